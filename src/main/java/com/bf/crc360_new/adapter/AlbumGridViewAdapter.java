package com.bf.crc360_new.adapter;

import android.content.Context;

import com.bf.crc360_new.bean.AlbumDetailBean;

import java.util.List;

/**
 * Picture grid of AlbumActivity: the thumbnails of one album, as HandleAlbumAdapter shows them
 * without checkboxes (type 0).
 */
public class AlbumGridViewAdapter extends HandleAlbumAdapter {

	public AlbumGridViewAdapter(Context context, List<AlbumDetailBean.InfoBean> data) {
		super(context, data, 0);
	}
}
