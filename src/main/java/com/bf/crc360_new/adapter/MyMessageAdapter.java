/*
 * Shows a list of MyMessageBean messages, each row giving title, content and publication date. The
 * title's text colour depends on the message status. Every field is rewritten on each bind, so
 * recycled rows carry no values from earlier messages.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MyMessageBean;
import com.bf.crc360_new.utils.U;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount and getView see the caller's later edits to this list.
     */
    private List<MyMessageBean> mListItem;
    private Context mCotnext;
    /**
     * Note the argument order here: the list comes before the Context.
     */
    public MyMessageAdapter(List<MyMessageBean> listItem, Context ctx){
        mCotnext=ctx;
        this.mListItem=listItem;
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
        // Ids are the row positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mCotnext).inflate(R.layout.item_mymessage_info,null);
            holder.tvTitle= (TextView) convertView.findViewById(R.id.tv_item_mymessage_info_title);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_item_mymessage_info_time);
            holder.tvcontent= (TextView) convertView.findViewById(R.id.tv_item_mymessage_info_content) ;
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        MyMessageBean bean=mListItem.get(position);
        String title=bean.getTitle();
        String conteString=bean.getContent();
        int statue=bean.getStatus();
        long time=bean.getPubdate();
        // Status 0 gives a black title; any other value, including negative ones, gives the
        // text_color resource. Both branches set the colour, so a recycled row always gets the
        // colour of the message now bound.
        if(statue==0)
            holder.tvTitle.setTextColor(mCotnext.getResources().getColor(R.color.black));
        else
            holder.tvTitle.setTextColor(mCotnext.getResources().getColor(R.color.text_color));
        // An empty title or content clears the view, so a recycled row never shows the previous
        // message's text.
        if(!U.isempty(title))
            holder.tvTitle.setText(title);
        else
            holder.tvTitle.setText("");
        if(!U.isempty(conteString))
            holder.tvcontent.setText(conteString);
        else
            holder.tvcontent.setText("");
        // Only a positive pubdate is formatted as yyyy-MM-dd; otherwise the date is cleared.
        if(time>0){
            String strtime=U.LongdatetoString("yyyy-MM-dd",time);
            holder.tvTime.setText(strtime);

        }else {
            holder.tvTime.setText("");
        }
        return convertView;

    }
    class ViewHolder{
        TextView tvTitle;
        TextView tvcontent;
        TextView tvTime;
    }
}
