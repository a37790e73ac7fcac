/*
 * Fills camera list cells from CameraBean items: an album title whose first four characters are
 * tinted red, a goods count, and a small cover image loaded through ImageDownloader. Cells are
 * recycled via a ViewHolder. Its url field records the cover requested for the row, so the
 * download callback only paints the image while the cell still belongs to that URL.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.CameraBean;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.utils.U;

import java.util.List;

/**
 *
 * 摄像头 图文列表(摄像头-文件)
 *
 */
public class CameraFileGridviewAdapter extends BaseAdapter{

	private Context mContext;
	private List<CameraBean> mlistItem;

	public CameraFileGridviewAdapter(Context ctx,List<CameraBean> mlistbean){
		this.mContext = ctx;
		this.mlistItem = mlistbean;
	}

	@Override
	public int getCount() {
		// Needs a non-null list, since size() is called on it directly.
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
		CameraBean bean = mlistItem.get(position);
		String name = bean.getAlbum_title();
		int  goods_num = bean.getGoods_num();
		// getCoversrc() is dereferenced directly, so each bean needs a cover object; only its
		// small variant is used.
		String url = bean.getCoversrc().getSmall();
		if(!U.isempty(name)){
			// Titles longer than four characters get a red span over characters 0 to 3; for
			// example "ABCDEF" shows "ABCD" in red and "EF" in the default color. Titles of four
			// characters or fewer are set plain, and an empty title writes "" so no text from a
			// recycled cell remains.
			if(name.length() > 4){
				SpannableString spanString = new SpannableString(name);
				ForegroundColorSpan span2 = new ForegroundColorSpan(Color.RED);
				spanString.setSpan(span2, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvname.setText(spanString);
			}else{
				holder.tvname.setText(name);
			}
		}else{
			holder.tvname.setText("");
		}
		// The goods count view is hidden on every row, though its text is still written; a count
		// of 12 becomes "12".
		holder.tvgoods.setVisibility(View.GONE);
		if(goods_num!=0){
			holder.tvgoods.setText(goods_num+"");
		}else{
			holder.tvgoods.setText("0");
		}
		// The placeholder is set before any request so a recycled cell does not keep the previous
		// row's image. An empty URL leaves the placeholder in place.
		holder.ivsign.setImageResource(R.drawable.image_show_null);
		holder.url = url;
		if(!U.isempty(url)){
			ImageDownloader download = ImageDownloader.getInstance(mContext);
			Bitmap bitmap;
			bitmap = download.downloadImageFile(url, new ImageDownloader.onImgeFileLoadListener() {

				@Override
				public void onimgFileloader(Bitmap mBitmap, String srcUrl) {
					if (mBitmap != null && url.equals(holder.url)) {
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
		String url;
	}
}
