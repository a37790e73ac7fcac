/*
 * Shows a list of MyActionBean items as rows of item_myaction_view, one row per position, and
 * reuses inflated rows through a ViewHolder kept in each row's tag. getView fills in the title and
 * content, a cover image fetched through the ImageDownloader singleton, a publish time, a
 * start--end range and a status label based on the current clock. Every date read from the bean is
 * in seconds and is multiplied by 1000 before formatting. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged to keep getCount and getView in step.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MyActionBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的活动Adapter
 * 
 */
public class MyActionAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. getCount, getItem and getView all index straight into it.
	 */
	private List<MyActionBean> mListItem;
	private Context mContext;

	public MyActionAdapter(List<MyActionBean> listitem, Context ctx) {
		mContext = ctx;
		mListItem = listitem;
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
		// The position doubles as the id, so an id follows the slot and not the item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached once in a ViewHolder. Otherwise the tag already holds the holder from
		// an earlier bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myaction_view, null);
			holder.IVhead=(ImageView)convertView.findViewById(R.id.iv_item_myaction_view_head);
			holder.tvContent=(TextView)convertView.findViewById(R.id.tv_item_myaction_view_content);
			holder.tvStar_End_date=(TextView)convertView.findViewById(R.id.tv_item_myaction_view_start_end);
			holder.tvPubdate=(TextView)convertView.findViewById(R.id.tv_item_myaction_view_pub_time);
			holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_item_myaction_view_title);
			holder.tvStatu=(TextView)convertView.findViewById(R.id.tv_item_myaction_view_statu);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyActionBean lbean = mListItem.get(position);
		String title=lbean.getTitle();
		String content=lbean.getContent();
		String imgurl=lbean.getCoversrc();
		long Pubdate=lbean.getPubdate();
		long Startdate=lbean.getStardate();
		long endate=lbean.getEnddate();
		
		//设置格式类型
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		//获取当前时间
		long timeMillis =System.currentTimeMillis();

		// Each text is set on both branches because a recycled row may still show another item's
		// values.
		if (!U.isempty(title)) {
			holder.tvTitle.setText(title);
		}else{
			holder.tvTitle.setText("");
		}
		
		if (!U.isempty(content)) {
			holder.tvContent.setText(content);
		}else{
			holder.tvContent.setText("");
		}
		
		// The image is cleared and the view is tagged with this row's url before the download
		// starts. This keeps a recycled row from showing the previous picture, and it lets the
		// listener check whether its url is still the current one.
		holder.IVhead.setImageBitmap(null);
		holder.IVhead.setTag(imgurl);
		if (!U.isempty(imgurl)) {
			// A non-null return is applied at once. The listener applies a bitmap handed to it later
			// only while the row still shows the same url.
			ImageDownloader download = ImageDownloader.getInstance(mContext);
			Bitmap lbitmap = download.downloadImageFile(imgurl,
					new ImageDownloader.onImgeFileLoadListener() {

						@Override
						public void onimgFileloader(Bitmap bitmap, String url) {
							if (bitmap != null && imgurl.equals(holder.IVhead.getTag())) {
								holder.IVhead.setImageBitmap(bitmap);
							}
						}
					});
			if (lbitmap != null) {
				holder.IVhead.setImageBitmap(lbitmap);
			}
			
		}
		//对像加工一下，如果是当天的，显示24小时制，其它显示日期
		if(Pubdate>0){
			// Pubdate is in seconds, hence the *1000; e.g. 1500000000 becomes 1500000000000 ms.
			// Comparing the two yyyy-MM-dd strings in the default time zone decides "same day".
			// When Pubdate is 0 or less the field is cleared.
			String sp_time=sf.format(new Date(Pubdate*1000));
			
			String current_time=sf.format(new Date(timeMillis));
			
			// On the same calendar day only HH:mm is shown, for example 09:05. On any other day
			// the yyyy-MM-dd string is shown.
			if (sp_time.equals(current_time)) {
				SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
				
				holder.tvPubdate.setText(sf1.format(new Date(Pubdate*1000)));
			
			}else{
				holder.tvPubdate.setText(sp_time);
			}
		}else{
			holder.tvPubdate.setText("");
		}
		
		// The range is shown only when both ends are positive, formatted as
		// yyyy-MM-dd--yyyy-MM-dd.
		if(Startdate>0&&endate>0){
			String starttime=sf.format(new Date(Startdate*1000));
			String endtime=sf.format(new Date(endate*1000));
		
			holder.tvStar_End_date.setText(starttime+"--"+endtime);
		}else{
			holder.tvStar_End_date.setText("");
		}
		
		
		//设置活动状态
		long nowtime=timeMillis/1000;

		// Both sides are in seconds. Before the start the item is not started, before the end it
		// is running, otherwise it has ended. For example, start 1500000000, end 1500086400 and
		// now 1500050000 give running. A start of 0 is never ahead of now, so such items go
		// straight to the end check.
		if(nowtime<Startdate){
			holder.tvStatu.setText("活动未开始");
			holder.tvStatu.setTextColor(mContext.getResources().getColor(R.color.green_stream));
			
		}else if(nowtime<endate){
			holder.tvStatu.setText("活动进行中");
			holder.tvStatu.setTextColor(mContext.getResources().getColor(R.color.titlebar));
		}		
		else {
			holder.tvStatu.setText("活动结束");
			holder.tvStatu.setTextColor(mContext.getResources().getColor(R.color.red));

		}
			return convertView;
	}

	/**
	 * Child views are looked up once per inflated row and stored in that row's tag.
	 */
	class ViewHolder {
		ImageView IVhead;//头图
		TextView tvTitle;//标题
		TextView tvContent;//导语
		TextView tvStatu;//活动状态
		TextView tvStar_End_date;//开始结束时间
		TextView tvPubdate;//发布时间
	}
}
