/*
 * Lists photo-album categories, one row per AlbumCateBean, with the category name, a nested grid
 * of its albums and a "more" link. The nested MyGridView gets a fresh PhotoAlbumPicsAdapter on
 * each bind, so that inner adapter decides how many album tiles appear. Tapping the "more" link
 * opens AlbumMoreActivity with the category's name and id as extras.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.AlbumMoreActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.AlbumInfoBean;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.view.MyGridView;

import java.util.List;

public class PhotoAlbumGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumInfoBean.AlbumBean.AlbumCateBean> mDataList;

	public PhotoAlbumGridViewAdapter(Context context,
			List<AlbumInfoBean.AlbumBean.AlbumCateBean> data) {
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = View.inflate(mContext, R.layout.item_photo_album_gridview, null);
			holder.tvPhotoAlbumMore = (TextView) convertView.findViewById(R.id.tv_photoalbum__more);
			holder.tvPhotoAlbumName = (TextView) convertView.findViewById(R.id.tv_photoalbum_albumcate);
			holder.mgvPhotoAlbumGridView = (MyGridView) convertView.findViewById(R.id.mgv_photo_album_mygridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumInfoBean.AlbumBean.AlbumCateBean albumCateBean = mDataList.get(position);
		final String album_cate_name = albumCateBean.album_cate_name;
		holder.tvPhotoAlbumName.setText(album_cate_name);
		final String albumCateId = albumCateBean.album_cate_id;
		List<AlbumInfoBean.AlbumBean.AlbumCateBean.AlbumListBean> albumListBeans = albumCateBean.album_list;
		// Without an album list the grid's adapter is cleared, so a recycled row does not show the
		// albums of the category it held before.
		if(albumListBeans != null) {
			holder.mgvPhotoAlbumGridView.setAdapter(new PhotoAlbumPicsAdapter(mContext, albumListBeans));
			// No fading edge, a cache colour hint of 0 and a transparent selector keep the inner
			// grid from drawing its own highlight over the tiles.
			holder.mgvPhotoAlbumGridView.setFadingEdgeLength(0);
			holder.mgvPhotoAlbumGridView.setCacheColorHint(0);
			holder.mgvPhotoAlbumGridView.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
		} else {
			holder.mgvPhotoAlbumGridView.setAdapter(null);
		}
		// A new listener is set on every bind so it captures this row's name and id, not those of
		// the row the view showed before recycling.
		holder.tvPhotoAlbumMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation happens only when ClickFilter.filter(500) returns false.
				if(!ClickFilter.filter(500)) {
					Intent intent = new Intent();
					intent.setClass(mContext, AlbumMoreActivity.class);
					intent.putExtra("album_cate_name",album_cate_name);
					intent.putExtra("album_cate_id", albumCateId);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {

		MyGridView mgvPhotoAlbumGridView;

		TextView tvPhotoAlbumName;

		TextView tvPhotoAlbumMore;
		
	}

}
