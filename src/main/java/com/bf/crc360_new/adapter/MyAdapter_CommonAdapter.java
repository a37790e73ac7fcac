/*
 * Implements count, item and id lookups over the held list and leaves getView abstract. getItem
 * returns T, so subclasses get typed items without a cast.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表adapter的基类：持有Context和数据列表，子类只写getView（配合ViewHolder.getHolder）。
 */
public abstract class MyAdapter_CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;

	public MyAdapter_CommonAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item when the list changes.
		return position;
	}
}
