/*
 * Binds album entries to grid cells. Each cell shows the album name and a cover fetched through
 * ImageDownloader, and tapping the cover opens HandleAlbumActivity for that album. getView reuses
 * inflated cells through a ViewHolder. The holder's coverUrl ties late image callbacks to the row
 * the cell currently shows, so a recycled cell does not receive another album's cover.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.HandleAlbumActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.AlbumMoreBean;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.view.MyImageView;

import java.util.List;

/**
 *
 * 相册 gridview 适配器
 *
 */
public class AlbumMoreGridViewAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Public and read on every call. A null list gives a count of 0 and makes getItem return null,
	 * so getView is only asked for positions of a non-null list.
	 */
	public List<AlbumMoreBean.AlbumListBean> mDataList;

	public AlbumMoreGridViewAdapter(Context context, List<AlbumMoreBean.AlbumListBean> data){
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_album_more_gridview, null);
			holder.ivMorePic = (MyImageView) convertView.findViewById(R.id.iv_album_more_pic);
			holder.tvMoreAlbumName = (TextView) convertView.findViewById(R.id.tv_album_more_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumMoreBean.AlbumListBean albumListBean = mDataList.get(position);
		// Copied into final locals so the click listener built below captures this row's id and
		// name at bind time.
		final String album_id = albumListBean.album_id;
		final String album_name = albumListBean.album_name;
		String url = albumListBean.coversrc;
		holder.tvMoreAlbumName.setText(album_name);
		ImageDownloader download = ImageDownloader.getInstance(mContext);
		Bitmap bitmap;
		holder.ivMorePic.setImageResource(R.drawable.album_default);
		holder.coverUrl = url;
		// The image is reset to the default cover first; a non-null return is shown at once, and the listener sets the
		// bitmap if it arrives later and the row still shows the same cover URL.
		bitmap = download.downloadImageFile(url, new ImageDownloader.onImgeFileLoadListener() {

			@Override
			public void onimgFileloader(Bitmap mBitmap, String srcUrl) {
				if (mBitmap != null && url != null && url.equals(holder.coverUrl)) {
					holder.ivMorePic.setImageBitmap(mBitmap);
				}
			}
		});
		if (bitmap != null) {
			holder.ivMorePic.setImageBitmap(bitmap);
		}

		// setOnClickListener replaces the previous listener on each bind, so a recycled cell opens
		// the album it now shows. No activity starts while ClickFilter.filter(500L) returns true.
		holder.ivMorePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickFilter.filter(500L)) {
					Intent intent = new Intent();
					intent.setClass(mContext, HandleAlbumActivity.class);
					intent.putExtra("album_id", album_id);
					intent.putExtra("album_name", album_name);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	class ViewHolder{
		MyImageView ivMorePic;
		TextView tvMoreAlbumName;
		/**
		 * Cover URL last requested for this cell. The download callback compares against it to
		 * drop results meant for an earlier position.
		 */
		String coverUrl;
	}
}
