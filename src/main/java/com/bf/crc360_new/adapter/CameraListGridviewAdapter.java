/*
 * Fills camera list cells with CameraListBean data: name, goods count and a small cover fetched
 * through ImageDownloader. It inflates the same row layout and view ids as the camera file
 * adapter. The requested cover URL is stored as the ImageView's tag, so the asynchronous callback
 * can tell whether the cell has since been rebound to another item.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.CameraListBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;

import java.util.List;

/**
 *
 *摄像头 右上角列表数据 适配器
 *
 */
public class CameraListGridviewAdapter extends BaseAdapter{

	private Context mContext;
	private List<CameraListBean> mlistItem;

	public CameraListGridviewAdapter(Context ctx,List<CameraListBean> mlistbean){
		this.mContext = ctx;
		this.mlistItem = mlistbean;
	}

	@Override
	public int getCount() {
		// size() is called without a null check, so the list passed in must not be null.
		return mlistItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistItem.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_item_camerafile_camera, null);
			holder.tvname = (TextView)convertView.findViewById(R.id.tv_item_item_camera_file_camera_name);
			holder.tvgoods = (TextView)convertView.findViewById(R.id.tv_item_item_camera_file_camera_goods);
			holder.ivsign = (ImageView)convertView.findViewById(R.id.iv_item_item_camera_file_camera_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CameraListBean bean = mlistItem.get(position);
		String name = bean.getName();
		int goods = bean.getGoods();
		// Each bean needs a non-null cover object; only the small image URL is read.
		String url = bean.getCoversrc().getSmall();
		if(!U.isempty(name)){
			holder.tvname.setText(name);
		}
		// The goods count is written as decimal text, so 7 shows "7" and 0 shows "0".
		if(goods!=0){
			holder.tvgoods.setText(goods+"");
		}else{
			holder.tvgoods.setText("0");
		}
		// No image is requested for an empty URL. A non-null return is shown at once, and the
		// listener sets the bitmap if it arrives later while the row still shows the same URL.
		holder.ivsign.setImageResource(R.drawable.image_show_null);
		// The tag is written even for an empty URL. A late callback from an earlier binding of
		// this cell then fails the equals check and cannot overwrite the placeholder.
		holder.ivsign.setTag(url);
		if(!U.isempty(url)){
			ImageDownloader download = ImageDownloader.getInstance(mContext);
			Bitmap bitmap;
			bitmap = download.downloadImageFile(url, new ImageDownloader.onImgeFileLoadListener() {

				@Override
				public void onimgFileloader(Bitmap mBitmap, String srcUrl) {
					if (mBitmap != null && url.equals(holder.ivsign.getTag())) {
						holder.ivsign.setImageBitmap(mBitmap);
					}
				}
			});
			if (bitmap != null) {
				holder.ivsign.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}
	class ViewHolder{
		TextView tvname;
		TextView tvgoods;
		ImageView ivsign;
	}
}
