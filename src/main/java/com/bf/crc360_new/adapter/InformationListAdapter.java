/*
 * Binds collected information items into list rows with title, date, description and an icon.
 * Field values are read directly from the bean and set without empty checks. Icons are loaded
 * through Universal Image Loader, which handles caching and recycled rows.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MyCollectionTipsBean;
import com.bf.crc360_new.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 咨询界面的ListView适配器
 */

public class InformationListAdapter extends BaseAdapter {
    private Context mContext;
    public List<MyCollectionTipsBean.PagerListBean> mDataList;

    public InformationListAdapter(Context context, List<MyCollectionTipsBean.PagerListBean> data) {
        this.mContext = context;
        this.mDataList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and `getItem` returns null for it.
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
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the ListView lays the row out with default layout
            // params.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_fragment_information_listview, null);
            holder.TvTitle = convertView.findViewById(R.id.tv_item_information_title);
            holder.TvTime = convertView.findViewById(R.id.tv_item_information_time);
            holder.tvDesc = convertView.findViewById(R.id.tv_item_information_desc);
            holder.ivIcon = convertView.findViewById(R.id.iv_item_information_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //数据更新
        MyCollectionTipsBean.PagerListBean pagerListBean = mDataList.get(position);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        // The `1000L` literal makes the product a long, so a seconds value such as 1500000000
        // becomes 1500000000000 ms without int overflow. There is no zero check, so 0 formats as
        // the epoch date in the device time zone.
        String date = sDateFormat.format(pagerListBean.created_at * 1000L);
        holder.TvTitle.setText(pagerListBean.title);
        holder.TvTime.setText(date);
        holder.tvDesc.setText(pagerListBean.content);
        // Universal Image Loader ties the request to the ImageView, so an older load for a
        // recycled row does not replace the newer icon.
        ImageLoader.getInstance().displayImage(pagerListBean.coversrc, holder.ivIcon);

        return convertView;
    }

    class ViewHolder {
        TextView TvTitle;
        TextView TvTime;
        TextView tvDesc;
        RoundAngleImageView ivIcon;
    }


}
