/*
 * Binds product beans to order rows. Each row shows name, specification, quantity and a picture
 * loaded with Universal Image Loader. Rows are recycled through the Viewholder class, so getView
 * only rebinds text and image for the new position.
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
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *
 * 药事活动用药订单list 列表 适配器
 *
 */
public class DetailMyDrugAdapter extends BaseAdapter{

	private Context mContext;
	private List<product> mListItem;

	public DetailMyDrugAdapter(Context context,List<product> listItem){

		this.mContext = context;
		this.mListItem = listItem;
	}
	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it directly.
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
		Viewholder holder;
		if(convertView == null){
			// Views are looked up once per inflated row and cached in its tag; later binds of the
			// same row reuse them.
			holder = new Viewholder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_mydrugorder_prod, null);
			holder.ivProd = (ImageView)convertView.findViewById(R.id.iv_item_detail_mydrugorder_prod_img);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_detail_mydrugorder_prod_name);
			holder.tvSpec = (TextView)convertView.findViewById(R.id.tv_item_detail_mydrugorder_prod_spec);
			holder.tvNumber = (TextView)convertView.findViewById(R.id.tv_item_detail_mydrugorder_prod_num);
			convertView.setTag(holder);
		}else{
			holder = (Viewholder) convertView.getTag();
		}
		product bean = mListItem.get(position);
		if(bean.getName() != null){
			holder.tvName.setText(bean.getName()); // 产品名称
		}
		if(bean.getSpecName() != null){
			holder.tvSpec.setText(bean.getSpecName()); //产品规格
		}
		// The quantity gets an X prefix, so a number of 3 shows as "X3".
		holder.tvNumber.setText("X"+bean.getNumber()); // 数量
		String url = bean.getPicture(); // 图片路径
		// ImageLoader is only asked for a non-empty URL. With an empty one, the image view is not
		// touched on this bind.
		if(!U.isempty(url)){
			ImageLoader.getInstance().displayImage(url, holder.ivProd);
		}
		return convertView;
	}
	class Viewholder{
		ImageView ivProd;
		TextView tvName;
		TextView tvSpec;
		TextView tvNumber;
	}
}
