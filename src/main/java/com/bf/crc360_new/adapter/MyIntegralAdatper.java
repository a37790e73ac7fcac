/*
 * Shows a list of IntegralBean records, each row holding the intro text, the change text and a
 * time. The time comes from pubdate, read as seconds and multiplied by 1000. A record from the
 * current day shows only hour and minute, a record from any other day shows year-month-day, and a
 * pubdate of zero or less leaves the field blank.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.IntegralBean;
import com.bf.crc360_new.utils.U;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyIntegralAdatper extends BaseAdapter {
    /**
     * Held by reference; changes the caller makes to this list are what getCount and getView read.
     */
    private List<IntegralBean> mListItem;
    private Context mContext;
    public MyIntegralAdatper(List<IntegralBean> listitem,Context ctx){
        mListItem=listitem;
        mContext=ctx;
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
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_myintegral_itemview,null);
            holder.tvchange= (TextView) convertView.findViewById(R.id.tv_item_myintegral_itemview_changinfo);
            holder.tvinfo= (TextView) convertView.findViewById(R.id.tv_item_myintegral_itemview_info);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_item_myintegral_itemview_time);
            convertView.setTag(holder);
        }else {
            // Holder views are reused. An empty field or a non-positive time clears the row's old
            // text below.
            holder= (ViewHolder) convertView.getTag();

        }

        IntegralBean bean=mListItem.get(position);
        String info=bean.getIntro();
        String changinfo=bean.getChangeinfo();
        long time=bean.getPubdate();
        if(!U.isempty(info))
            holder.tvinfo.setText(info);
        else
            holder.tvinfo.setText("");
        if(!U.isempty(changinfo))
            holder.tvchange.setText(changinfo);
        else
            holder.tvchange.setText("");
        if(time>0){
           long timeMillis= System.currentTimeMillis();
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // pubdate is in seconds, hence the multiplication by 1000 before it is formatted as
            // milliseconds.
            String sp_time=sf.format(time*1000);
            String current_time=sf.format(timeMillis);
            // Both dates use the same pattern and default locale, so equal strings mean the same
            // calendar day; a record made this morning, for example, shows as something like 09:30
            // instead of its date.
            if(sp_time.equals(current_time)){
                SimpleDateFormat sf1=new SimpleDateFormat("HH:mm",Locale.getDefault());
                holder.tvTime.setText(sf1.format(time*1000));
            }else
            holder.tvTime.setText(sp_time);
        }
        else
            holder.tvTime.setText("");

        return convertView;
    }
    class ViewHolder{
        TextView tvchange;
        TextView tvinfo;
        TextView tvTime;
    }
}
