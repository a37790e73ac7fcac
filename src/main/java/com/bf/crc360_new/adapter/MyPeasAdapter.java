/*
 * Lists records in a ListView, each PeasBean row showing its info text, its change text and a
 * publish time. getView inflates item_mypeas_itemview only when no view is passed in for
 * recycling, caches the three TextViews in a ViewHolder stored as the view's tag, and rebinds
 * every field on each call. The time appears as HH:mm:ss when it falls on today's date, and as
 * yyyy-MM-dd otherwise.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.PeasBean;
import com.bf.crc360_new.utils.U;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyPeasAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as given, not copied, so getCount and getView see later changes to
	 * it once the adapter is notified.
	 */
	private ArrayList<PeasBean> mListItem;
	private Context mContext;
	public MyPeasAdapter(ArrayList<PeasBean> listitem,Context ctx){
		mContext=ctx;
		mListItem=listitem;	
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mypeas_itemview, null);
			holder.tvchange = (TextView)convertView.findViewById(R.id.tv_item_mypeas_itemview_changinfo);
			holder.tvinfo = (TextView)convertView.findViewById(R.id.tv_item_mypeas_itemview_info);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_item_mypeas_itemview_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 PeasBean bean=mListItem.get(position);
		 String info=bean.getInfo();
		 String changinfo=bean.getChangeinfo();
		 long time=bean.getPubdate();
		 // Both texts are set on every call, to an empty string when U.isempty is true, so a
		 // recycled row never keeps the previous row's text.
		 if(!U.isempty(info)){
			 holder.tvinfo.setText(info);
		 }else{
			 holder.tvinfo.setText("");
		 }
		if(!U.isempty(changinfo)){
			holder.tvchange.setText(changinfo);
		}else{
			holder.tvchange.setText("");
		}
		 // getPubdate is treated as seconds, hence the multiply by 1000; a value of zero or less
		 // clears the time view.
		 if(time>0){
			 //比较时间差
			 long timeMillis=System.currentTimeMillis();			 
			 // Both instants are formatted to a day string in the default time zone. Equal strings
			 // mean the record was published today, so only the clock time is shown; any other day
			 // shows just the date.
			 SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			 String sp_time=sf.format(time*1000);
			 String current_time=sf.format(timeMillis);
			 if(sp_time.equals(current_time)){
				 SimpleDateFormat sf1=new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				 holder.tvTime.setText(sf1.format(time*1000));		
			 }else{
				 holder.tvTime.setText(sp_time);	
			 }
		 }else{
			 holder.tvTime.setText("");
		 }
		 
		 
		return convertView;
	}
	class ViewHolder{
		
		TextView tvinfo;
		
		TextView tvchange;
		
		TextView tvTime;
		
	}

}
