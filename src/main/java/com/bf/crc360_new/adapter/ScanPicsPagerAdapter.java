package com.bf.crc360_new.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.AlbumDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of ScanPicsActivity: one full-screen picture (coversrc_mid) per item of the album list.
 */
public class ScanPicsPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<AlbumDetailBean.InfoBean> mDataList;

	/**
	 * album_id is taken as the caller passes it; the pages need only the list.
	 */
	public ScanPicsPagerAdapter(Context context, List<AlbumDetailBean.InfoBean> data, String album_id) {
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_pics_page, container, false);
		ImageView ivPic = (ImageView) view.findViewById(R.id.iv_item_scan_pics_page_pic);
		// The placeholder shows until the picture has loaded (or when it fails).
		ivPic.setImageResource(R.drawable.album_default);
		ImageLoader.getInstance().displayImage(mDataList.get(position).coversrc_mid, ivPic);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
