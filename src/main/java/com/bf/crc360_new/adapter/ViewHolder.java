/*
 * Pairs one inflated row view with a cache of its child views. getHolder either builds a holder,
 * which inflates the layout and tags the row with itself, or returns the tag of a recycled row.
 * getView then looks each child id up only the first time it is asked for.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的行ViewHolder：第一次按布局生成行视图并挂在tag上，之后复用；getView按id缓存子控件。
 */
public class ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** convertView为空时新建行，否则取出它上面的ViewHolder（position只是调用方传来的行号，不影响复用） */
	public static ViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// The tag is a ViewHolder for any row built here, because the constructor tags each one.
		// For a recycled row, layoutId is ignored.
		return (ViewHolder) convertView.getTag();
	}

	/** 行视图里id为viewId的控件 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// A lookup that found nothing stores null, which reads back as absent, so such an id is
		// searched again on every call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public View getmConvertView() {
		return mConvertView;
	}
}
