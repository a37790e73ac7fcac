/*
 * Shows a vertical timeline of StreamBean entries, each row with content text, time text, a
 * connecting line above and a status dot image. Rows are recycled through a Viewholder tag, and
 * when a holder is first made it records the dot's padding from the layout. Position 0 is drawn as
 * the latest entry, with a green dot and green text, the line hidden and the layout padding
 * restored. Every other row gets a grey dot, a visible line, fixed padding and the normal text
 * colours.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.StreamBean;

import java.util.ArrayList;
import java.util.List;

public class MyStreamAdapter extends BaseAdapter {

	private Context mContext;
	private List<StreamBean> mListItem;
	public MyStreamAdapter(Context context,ArrayList<StreamBean> listItem){
		mContext = context;
		mListItem = listItem;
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
		Viewholder holder;
		if(convertView == null){
			holder = new Viewholder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_stream, null);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tv_item_order_detail_stream_content);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_item_order_detail_stream_time);
			holder.ivline = (TextView)convertView.findViewById(R.id.iv_item_order_detail_stream_topline);
			holder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_item_order_detail_stream_status);
			// Saved once per inflated view, before any binding changes it. A recycled view may
			// carry the 16-pixel padding set for later rows, and row 0 must get back the layout's
			// own values.
			holder.statusPadding = new int[]{holder.ivStatus.getPaddingLeft(), holder.ivStatus.getPaddingTop(),
					holder.ivStatus.getPaddingRight(), holder.ivStatus.getPaddingBottom()};
			convertView.setTag(holder);
		}else{
			holder = (Viewholder)convertView.getTag();
		}
		StreamBean lbean = mListItem.get(position);
		// Null text becomes an empty string so a recycled row does not keep stale text.
		if(lbean.getContext() != null)
			holder.tvContent.setText(lbean.getContext());
		else
			holder.tvContent.setText("");
		if(lbean.getTime() != null)
			holder.tvTime.setText(lbean.getTime());
		else
			holder.tvTime.setText("");
		// Both branches set visibility, image, padding and both colours, because a view recycled
		// from row 0 would otherwise keep its green styling in a lower row.
		if(position==0){
			holder.ivline.setVisibility(View.INVISIBLE);
			holder.ivStatus.setImageResource(R.drawable.green_spot);
			holder.ivStatus.setPadding(holder.statusPadding[0], holder.statusPadding[1],
					holder.statusPadding[2], holder.statusPadding[3]);
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.green_stream));
			holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.green_stream));
		}else{
			holder.ivline.setVisibility(View.VISIBLE);
			holder.ivStatus.setImageResource(R.drawable.ash_spot);
			holder.ivStatus.setPadding(16, 16, 16, 16);
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.text_hint_color));
			holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_color));
		}
		
		return convertView;
	}
	class Viewholder{
		
		TextView tvContent,tvTime,ivline;
		
		ImageView ivStatus;

		int[] statusPadding;
		
	}

}
