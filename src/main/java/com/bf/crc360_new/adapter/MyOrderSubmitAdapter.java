/*
 * Lists the items of an order being submitted, built from maps keyed "pname", "pnum" and "pprice".
 * Each row shows the name, the quantity prefixed with x and the price prefixed with a dollar sign.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.utils.U;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderSubmitAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, so getCount and getView follow the caller's later changes to the list.
     */
    private ArrayList<HashMap<String,String>> mListItem;
    public MyOrderSubmitAdapter(Context ctx,ArrayList<HashMap<String,String>> listitem){
        this.mContext=ctx;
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

    /**
     * Only rows inflated here carry a ViewHolder tag, which the else branch relies on when
     * casting.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_ordersubmit_item,null);
            holder.tvName= (TextView) convertView.findViewById(R.id.tv_item_ordersubmit_item_name);
            holder.tvNum= (TextView) convertView.findViewById(R.id.tv_item_ordersubmit_item_number);
            holder.tvPrice= (TextView) convertView.findViewById(R.id.tv_item_ordersubmit_item_price);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // A missing key makes get return null and toString throw a NullPointerException, so every
        // map needs pname, pnum and pprice.
        String name=mListItem.get(position).get("pname").toString();
        String num=mListItem.get(position).get("pnum").toString();
        String price=mListItem.get(position).get("pprice").toString();
        // An empty value clears the recycled row's text.
        if(!U.isempty(name))
            holder.tvName.setText(name);
        else
            holder.tvName.setText("");
        // For example, pnum "2" and pprice "15" show as x2 and $15.
        if(!U.isempty(num))
            holder.tvNum.setText("x"+num);
        else
            holder.tvNum.setText("");
        if(!U.isempty(price))
            holder.tvPrice.setText("$"+price);
        else
            holder.tvPrice.setText("");
        return convertView;
    }
    /**
     * Row views found once when inflated and reused through the tag.
     */
    class ViewHolder{
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
    }
}
