/*
 * Fills the inner album grid of a category row with up to six album tiles, each showing a cover
 * image and the album name. Covers come from ImageDownloader. A placeholder is shown first, a
 * bitmap returned at once replaces it, and a later callback replaces it only if the row still
 * belongs to that cover URL. Tapping a cover opens HandleAlbumActivity with the album's id and
 * name.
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
import com.bf.crc360_new.bean.AlbumInfoBean;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.ImageDownloader;
import com.bf.crc360_new.view.MyImageView;

import java.util.List;

public class PhotoAlbumPicsAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumInfoBean.AlbumBean.AlbumCateBean.AlbumListBean> mDataList;

	public PhotoAlbumPicsAdapter(Context context,
			List<AlbumInfoBean.AlbumBean.AlbumCateBean.AlbumListBean> data) {
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {

		// Caps the tile count at six: a list of 4 shows 4 tiles, and a list of 9 shows only the
		// first 6.
		return mDataList != null && (mDataList.size() < 6 || mDataList.size() == 6 ) ? mDataList.size() : 6;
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
			convertView = View.inflate(mContext,R.layout.item_photo_album_pics_gridview, null);
			holder.ivPic = (MyImageView) convertView.findViewById(R.id.iv_photoalbumpics_pic);
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_photoalbumpics_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumInfoBean.AlbumBean.AlbumCateBean.AlbumListBean albumListBean = mDataList.get(position);
		final String album_id = albumListBean.album_id;
		final String album_name = albumListBean.album_name;
		holder.tvAlbumName.setText(album_name);

		ImageDownloader download = ImageDownloader.getInstance(mContext);
		// Final copy of the holder for the callback. The callback compares its URL against
		// coverUrl, which is overwritten whenever the view is rebound.
		ViewHolder finalHolder = holder;
		// The placeholder and the new coverUrl are set before the download starts. A recycled view
		// therefore drops its old cover, and a late callback for the old URL no longer matches.
		holder.ivPic.setImageResource(R.drawable.album_default);
		holder.coverUrl = albumListBean.coversrc;
		// The returned bitmap is shown at once when non-null; the listener sets a bitmap delivered
		// later if the row still shows the same cover URL.
		Bitmap bitmap = download.downloadImageFile(albumListBean.coversrc, new ImageDownloader.onImgeFileLoadListener() {
			@Override
			public void onimgFileloader(Bitmap bitmap, String url) {
				if(bitmap != null && url != null && url.equals(finalHolder.coverUrl)){
					finalHolder.ivPic.setImageBitmap(bitmap);
				}
			}
		});
		if(bitmap != null){
			holder.ivPic.setImageBitmap(bitmap);
		}
		holder.ivPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the album only when ClickFilter.filter(500) returns false.
				if(!ClickFilter.filter(500)) {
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

	class ViewHolder {

		MyImageView ivPic;

		TextView tvAlbumName;

		String coverUrl;
	}

}
