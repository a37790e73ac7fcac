package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.ProductComment;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comment rows of a product (ApiComment/List): the commenter's picture and nick, the time, the
 * comment and how many the commenter bought. The list is the caller's; it appends pages and calls
 * notifyDataSetChanged.
 */
public class ProductCommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProductComment> mListItem;
	/**
	 * The product genre as passed by the caller; the rows look the same for every genre.
	 */
	private int mType;

	public ProductCommentAdapter(Context context, ArrayList<ProductComment> listItem, int type) {
		mContext = context;
		mListItem = listItem;
		mType = type;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_comment, null);
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_item_product_comment_thumb);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tv_item_product_comment_nick);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_product_comment_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_product_comment_content);
			holder.tvBuyCount = (TextView) convertView.findViewById(R.id.tv_item_product_comment_buycount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductComment bean = mListItem.get(position);
		holder.tvNick.setText(bean.nick);
		holder.tvTime.setText(bean.time);
		holder.tvContent.setText(bean.content);
		if (!U.isempty(bean.buyCount)) {
			holder.tvBuyCount.setText("购买数量: " + bean.buyCount + "件");
		} else {
			holder.tvBuyCount.setText("");
		}
		// The default head stays when the comment has no picture; a recycled row gets it back first,
		// and the load still under way for the row's previous commenter is cancelled.
		ImageLoader.getInstance().cancelDisplayTask(holder.ivThumb);
		holder.ivThumb.setImageResource(R.drawable.touxiang);
		if (!U.isempty(bean.thumb)) {
			ImageLoader.getInstance().displayImage(bean.thumb, holder.ivThumb);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivThumb;
		TextView tvNick, tvTime, tvContent, tvBuyCount;
	}
}
