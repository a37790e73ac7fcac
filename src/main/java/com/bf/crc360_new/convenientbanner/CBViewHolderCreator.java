/*
 * Factory interface for banner pages. ConvenientBanner asks it for a fresh Holder for each page,
 * calls createView once and then updateUI with that page's data item.
 */
package com.bf.crc360_new.convenientbanner;

import android.content.Context;
import android.view.View;

/**
 * 轮播图每一页的Holder工厂：ConvenientBanner每建一页就调用一次createHolder()。
 */
public interface CBViewHolderCreator<H extends CBViewHolderCreator.Holder<?>> {

	/**
	 * Must return a new Holder on each call, because every page keeps its own view.
	 */
	H createHolder();

	/** 一页的视图：先createView，再用该页的数据updateUI */
	interface Holder<T> {

		View createView(Context context);

		void updateUI(Context context, int position, T data);
	}
}
