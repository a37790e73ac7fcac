/*
 * Fills the product rows of an order's detail list with each product's name, quantity and price,
 * and hands the picture URL to Universal Image Loader. Row views and child lookups come from
 * ViewHolder.getHolder using the inherited mContext and mDatas.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单详细商品列表
 * 
 */
public class OrderDetailAdapter extends MyAdapter_CommonAdapter<product> {

	public OrderDetailAdapter(Context context, List<product> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = ViewHolder.getHolder(mContext,convertView, parent, R.layout.item_myorder_exchage_show2, position);
		product bean = mDatas.get(position);
		((TextView)holder.getView(R.id.detial_tv_exchange_name)).setText(bean.getName());
		((TextView)holder.getView(R.id.detial_tv_exchange_number)).setText("x"+bean.getNumber());
		((TextView)holder.getView(R.id.detial_tv_exchange_num_exchange_num)).setText(bean.getPrice());
		//加载商品图片到图片控件显示
		ImageLoader.getInstance().displayImage(bean.getPicture(), (ImageView) holder.getView(R.id.detial_order_order_images));

		return holder.getmConvertView();
	}
}
