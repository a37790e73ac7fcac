/*
 * Binds promotion entries to list rows, each with a title, a cover loaded by Universal Image
 * Loader, and a status badge. The badge compares the adapter's timeStamp with each item's start
 * and end times. Whatever timeStamp holds at bind time decides every badge drawn in that pass.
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
import com.bf.crc360_new.bean.PromotionsInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 点击热点listView 适配器
 *
 */
public class FragmentFreshListAdapter extends BaseAdapter{

	private Context mContext;
	public List<PromotionsInfoBean.ListBean> mDataList;
    /**
     * Public reference time in the same unit as starttime and endtime. It is read on each getView,
     * so changing it affects rows bound afterwards.
     */
    public long timeStamp;
	public FragmentFreshListAdapter(Context context, List<PromotionsInfoBean.ListBean> data, long timeStamp){
		this.mContext = context;
		this.mDataList = data;
        this.timeStamp = timeStamp;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for it.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_fragment_fresh_listview, null);
			holder.ivImg = (ImageView)convertView.findViewById(R.id.iv_item_fragment_fresh_listview);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_item_fragment_fresh_title);
			holder.ivStateImg = (ImageView)convertView.findViewById(R.id.iv_item_fragment_fresh_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PromotionsInfoBean.ListBean listBean = mDataList.get(position);
        // Both boundaries count as limited time. With start 100 and end 200, a timeStamp of 100 or
        // 200 shows the limited-time badge, 99 shows the upcoming one and 201 the past one. The
        // three branches cover every value, so a recycled row's badge is always replaced.
        final long startTime = listBean.starttime;
        final long endTime = listBean.endtime;
        // 服务器当前时间大于结束时间：已过期
        // 服务器当前时间大于开始时间小于结束时间：限时促销
        // 服务器当前时间小于开始时间：即将推送
        if(timeStamp < startTime){
            holder.ivStateImg.setImageResource(R.drawable.fragment_fresh_will_push);
        }else if(timeStamp >= startTime&& timeStamp <= endTime){
            holder.ivStateImg.setImageResource(R.drawable.fragment_fresh_limit_time);
        }else if(timeStamp > endTime){
            holder.ivStateImg.setImageResource(R.drawable.fragment_fresh_past_action);
        }
       holder.tvTitle.setText(listBean.title); // 标题
        // img
		ImageLoader.getInstance().displayImage(listBean.coversrc, holder.ivImg);
		return convertView;
	}
	class ViewHolder{
		ImageView ivImg;
		TextView  tvTitle;
		ImageView ivStateImg;
	}
}
