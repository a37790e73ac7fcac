/*
 * Binds favourited goods to list rows through the shared MyAdapter_CommonAdapter base, which
 * supplies mContext and mDatas. ViewHolder.getHolder yields the row holder for the given layout
 * and position, and each field is then looked up on it by view id. The cover is loaded with
 * Universal Image Loader.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.Crc_goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Collection_ProAdapter extends MyAdapter_CommonAdapter<Crc_goods> {

	public Collection_ProAdapter(Context context, List<Crc_goods> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, R.layout.item_my_collection_show, position);
		Crc_goods bean = mDatas.get(position);
		((TextView)holder.getView(R.id.order_order_title1)).setText(bean.getName());

		// A credit of exactly "0" is shown as "积分: --". Any other value is shown as given, so
		// "120" gives "积分: 120".
		if (bean.getCredit().equals("0")){
			((TextView)holder.getView(R.id.tv_collect_integral)).setText("积分: --");
		}else{
			((TextView)holder.getView(R.id.tv_collect_integral)).setText("积分: "+bean.getCredit());
		}

		((TextView)holder.getView(R.id.tv_collect_name)).setText(bean.getSimple_name());

		ImageLoader.getInstance().displayImage(bean.getCoversrc(), ((ImageView)holder.getView(R.id.order_order_pic1)));
		return  holder.getmConvertView();
	}
}
