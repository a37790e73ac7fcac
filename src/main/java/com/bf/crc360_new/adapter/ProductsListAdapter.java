/*
 * Shows product tiles in a grid, each with a cover image, a name and a price label whose prefix
 * depends on the product genre. getView recycles rows through a ViewHolder tag and loads covers
 * through Universal Image Loader. When screenSize() reports a diagonal over six inches, the
 * ll_integral layout of each newly inflated tile is resized using freshPhotoWidth() and
 * freshPhotoHeight(), both read from the default display. Smaller screens keep the layout's own
 * size.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MyCollectionProductsBean;
import com.bf.crc360_new.utils.U;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductsListAdapter extends BaseAdapter {

	private Context mContext;
	public List<MyCollectionProductsBean.ProductsListBean> mDataList;
	public ProductsListAdapter(Context context, List<MyCollectionProductsBean.ProductsListBean> data,PullToRefreshGridView gvProductsList) {
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {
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
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=  LayoutInflater.from(mContext).inflate(R.layout.item_interal_prodct_normal, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_interal_product_images);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_interal_product_name);
			holder.tvCredit = (TextView) convertView.findViewById(R.id.tv_item_interal_product_prices);
			
			// The resize happens only at inflation, so recycled views keep the size they got then.
			// Width is half of freshPhotoWidth() and height is half of freshPhotoHeight(), each
			// passed through U.dip2px.
			if (screenSize()>6.0) {
				LinearLayout llLayout=(LinearLayout) convertView.findViewById(R.id.ll_integral);
				LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(U.dip2px(mContext, freshPhotoWidth()/2),U.dip2px(mContext, freshPhotoHeight()/2));
				llLayout.setLayoutParams(lParams);
			}
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyCollectionProductsBean.ProductsListBean productsListBean=mDataList.get(position);

		//积分类型
		if(productsListBean.genre == 1) {
			// Genre 1 prices are shown as points: a null or "0" price becomes 积分:--, and a price
			// of "25" becomes 积分:25.
			if(productsListBean.price== null||productsListBean.price.equals("0")){
				holder.tvCredit.setText("积分:--");
			}else{
				holder.tvCredit.setText("积分:" + productsListBean.price);	
			}

		}else {
			// Other genres show a currency label: null gives 价格:暂无, "0" gives ￥:--, and any other
			// string is shown after ￥:.
			if(productsListBean.price!=null){
				if(!productsListBean.price.equals("0")&&productsListBean.price!=null){
					holder.tvCredit.setText("￥:" + productsListBean.price);					
				}else {
					holder.tvCredit.setText("￥:--");
				}
			}else {
				holder.tvCredit.setText("价格:暂无");
			}
		}
		holder.tvName.setText(productsListBean.name);

		ImageLoader.getInstance().displayImage(productsListBean.coversrc,holder.ivIcon);
		return convertView;
	}
	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvCredit;
	}

	 /**
	  * Estimates the diagonal in inches from pixel counts and density, taking 160 pixels per inch
	  * at density 1. For 1080 by 1920 at density 3.0, sqrt(1080² + 1920²) ≈ 2202.9 pixels divided
	  * by 480 gives about 4.59, below the six-inch threshold.
	  */
	 private double screenSize() {
	   
	   DisplayMetrics dm = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
	    
	    double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);  
		double diagonal = Math.sqrt(x + y);// 对角线像素数  
	    
		double screenInches = diagonal / (160 * dm.density);// 解析度除以dpi=尺寸（时）  
	    
	    return screenInches;
	}
	
	/**
	 * Returns the display height passed through U.px2dip, less 180; getView halves this for the
	 * tile height.
	 */
	public int freshPhotoHeight() {
		 
		 WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		 Display display = windowManager.getDefaultDisplay();
		 int screenHeight=display.getHeight();
		
		return U.px2dip(mContext, screenHeight)-180;
	}
	
	/**
	 * Returns the display width passed through U.px2dip, with no offset; getView halves this for
	 * the tile width.
	 */
	public int freshPhotoWidth() {
		 
		 WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		 Display display = windowManager.getDefaultDisplay();
		 int screenWidth=display.getWidth();
		
		return U.px2dip(mContext, screenWidth);
	}

}
