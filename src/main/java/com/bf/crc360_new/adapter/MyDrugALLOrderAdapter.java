/*
 * Shows drug orders as rows of item_mydrugorder_statu and reuses rows through a ViewHolder stored
 * in each row's tag. getView maps the order's numeric status to a status label and to the text and
 * visibility of the action, repeat and comment views. It then shows either a single product row or
 * a horizontal strip of thumbnails, along with a total item count. Tapping either product area
 * starts DetailMyDrugOrderActivity with the whole order passed as a Serializable under "order",
 * inside a Bundle stored as the "bundle" extra.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.DetailMyDrugOrderActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的药品订单Adapter
 * 
 */
public class MyDrugALLOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference. getCount and getView read it directly, so changes need
	 * notifyDataSetChanged.
	 */
	private List<Order_Data> mListItem;
	private Context mContext;
	private OnMyDrugOrderRefresh listener;
	private String mUcid;

	public MyDrugALLOrderAdapter(Context context, List<Order_Data> list,
			OnMyDrugOrderRefresh onMyDrugOrderRefresh, String ucid) {
		mContext = context;
		mListItem = list;
		this.listener = onMyDrugOrderRefresh;
		this.mUcid = ucid;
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, one is inflated and every child view is looked up once. A recycled
		// row brings its holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mydrugorder_statu, null);
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_no);
			holder.tvStatu = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_statu);
			holder.tvProdname = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_name);
			holder.tvSpec = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_spec);
			holder.tvTotalNum = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_num);
			holder.tvOrdercontrol = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_orderstatu);
			holder.tvOrderRepeat = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_repeat);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_comment);

			holder.ivoneProd = (ImageView) convertView
					.findViewById(R.id.iv_item_mydrugorder_statu_prod);

			holder.linoneProd = (LinearLayout) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_prod);

			holder.linmoreProd = (ViewGroup) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_moreprod);

			holder.linmoreControl = (LinearLayout) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_control);

			holder.ScrollProd = (HorizontalScrollView) convertView
					.findViewById(R.id.horizonsrcoll_item_mydrugorder_statu_prod);
			holder.tvline = (TextView) convertView.findViewById(R.id.bg_line);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both views are hidden on every bind, before the switch runs. No case makes them visible
		// again, so a recycled row never keeps them showing.
		holder.tvline.setVisibility(View.GONE);
		holder.linmoreControl.setVisibility(View.GONE);

		final Order_Data bean = mListItem.get(position);
		String orderno = bean.getNumber();
		int prodnum;

		if (!U.isempty(orderno)) {
			holder.tvOrderNo.setText(orderno);
		} else {
			holder.tvOrderNo.setText("");
		}

		// 0，'处理中'；1，'处理中'；2，'已发货';3，'已收货'；4，'已评论';-4，'已拒收'
		// -1，'已取消';-2，'已取消';-3，'已取消'

		int intstatu = bean.getStatus();
		// Each case sets the status label and the action text. Cases 3 and 4 differ only in the
		// comment text and show the comment and repeat views. Cases 0 to 2 hide those two views.
		switch (intstatu) {
		case 4:
			holder.tvStatu.setText("已评论");
			holder.tvOrdercontrol.setText("删除订单");
			holder.tvComment.setText("已评价");
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.tvStatu.setText("已收货");
			holder.tvOrdercontrol.setText("删除订单");
			holder.tvComment.setText("评价");
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.tvStatu.setText("已发货");
			holder.tvOrdercontrol.setText("确认收货");
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			break;
		case 1:
			holder.tvStatu.setText("处理中");
			holder.tvOrdercontrol.setText("取消订单");
			holder.linmoreControl.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			break;
		case 0:
			holder.tvStatu.setText("处理中");
			holder.tvOrdercontrol.setText("取消订单");
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			break;
		case -2:
		case -1:
			holder.tvStatu.setText("已取消");
			holder.tvOrdercontrol.setText("取消订单");
			holder.linmoreControl.setVisibility(View.GONE);
			break;
		case -3:
			holder.tvStatu.setText("已取消");
			holder.tvOrdercontrol.setText("取消订单");
			holder.linmoreControl.setVisibility(View.GONE);

			break;
		case -4:
			holder.tvStatu.setText("已拒收");
			holder.linmoreControl.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			break;
		// Any code not listed puts the cancelled text on the action and comment views and shows
		// the comment and repeat views.
		default:
			holder.tvOrdercontrol.setText("已取消");
			holder.tvComment.setText("已取消");
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			holder.linmoreControl.setVisibility(View.GONE);
			break;
		}
		// With no products both product views are hidden, the total is cleared and this returns
		// before the product block. One product uses the single row; two or more use the
		// horizontal strip.
		int prodsize = bean.getProduct().size();
		if (prodsize == 0) {
			holder.ScrollProd.setVisibility(View.GONE);
			holder.linoneProd.setVisibility(View.GONE);
			holder.tvTotalNum.setText("");
			return convertView;
		} else if (prodsize == 1) {
			holder.ScrollProd.setVisibility(View.GONE);
			holder.linoneProd.setVisibility(View.VISIBLE);
		} else {
			holder.ScrollProd.setVisibility(View.VISIBLE);
			holder.linoneProd.setVisibility(View.GONE);

		}
		// The single row always shows the first product. Name and spec are cleared when empty.
		String sprodname = bean.getProduct().get(0).getName();
		String prodspec = bean.getProduct().get(0).getSpecName();
		String url = bean.getProduct().get(0).getPicture();
		if (!U.isempty(sprodname)) {
			holder.tvProdname.setText(sprodname);
		} else {
			holder.tvProdname.setText("");
		}
		if (!U.isempty(prodspec)) {
			holder.tvSpec.setText(prodspec);
		} else {
			holder.tvSpec.setText("");
		}
		// The single-row picture is loaded through the Universal Image Loader singleton into the
		// cached ImageView.
		ImageLoader.getInstance().displayImage(url, holder.ivoneProd);
		prodnum = 0;

		// The strip is emptied before it is refilled. A recycled row still holds the previous
		// order's thumbnails, and without this they would pile up.
		holder.linmoreProd.removeAllViews();

		// One thumbnail is inflated per product on each bind, even when the strip is hidden for a
		// single product. Each product's number adds to prodnum, so products with numbers 2 and 3
		// give a total of 5.
		for (int i = 0; i < bean.getProduct().size(); i++) {
			String imgurl = bean.getProduct().get(i).getPicture();
			int num = bean.getProduct().get(i).getNumber();
			prodnum += num;
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_item_mydrugorder_statu_prod, null);
			ImageView imgview = (ImageView) view
					.findViewById(R.id.iv_item_item_mydrugorder_pord);
			// CENTER draws the picture at its own size in the middle of the view, with no scaling.
			imgview.setScaleType(ImageView.ScaleType.CENTER);
			ImageLoader.getInstance().displayImage(imgurl, imgview);
			holder.linmoreProd.addView(view);
		}
		// Html.fromHtml renders the count in red between the two literal parts, so prodnum 5 shows
		// as 共5件产品 with the 5 in red.
		holder.tvTotalNum.setText(Html.fromHtml("共" + "<font color=\"#ff0000\">"
				+ prodnum + "</font>" + "件产品"));
		// Both listeners capture the final bean, so a tap opens the detail screen for the order
		// bound at that moment. Each bind that reaches this point replaces them.
		holder.linoneProd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intents = new Intent();
				Bundle bundle = new Bundle();
				// putSerializable compiles only because Order_Data is Serializable. The detail
				// activity reads the order back under these two keys.
				bundle.putSerializable("order", bean);
				intents.putExtra("bundle", bundle);
				intents.setClass(mContext, DetailMyDrugOrderActivity.class);
				mContext.startActivity(intents);
			}
		});
		holder.linmoreProd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intents = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", bean);
				intents.putExtra("bundle", bundle);
				intents.setClass(mContext, DetailMyDrugOrderActivity.class);
				mContext.startActivity(intents);
			}
		});

		return convertView;
	}

	/**
	 * Child views are looked up once per inflated row and kept in that row's tag.
	 */
	class ViewHolder {
		TextView tvOrderNo;
		TextView tvStatu;
		ImageView ivoneProd;
		TextView tvProdname;
		TextView tvSpec;
		LinearLayout linoneProd;
		HorizontalScrollView ScrollProd;
		TextView tvTotalNum;
		TextView tvOrdercontrol;
		TextView tvline;
		TextView tvOrderRepeat;
		TextView tvComment;
		LinearLayout linmoreControl;
		/**
		 * Typed as ViewGroup because the code only calls removeAllViews, addView and
		 * setOnClickListener on it.
		 */
		ViewGroup linmoreProd;
	}
}
