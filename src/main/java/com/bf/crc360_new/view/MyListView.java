/*
 * Measures a ListView with an AT_MOST height far taller than any screen, so it sizes to all its
 * rows and never scrolls by itself.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView（商品详情页的评论列表）：按全部行的高度测量，不自己滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加上很大的高度，ListView就把所有行都量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size clear of the MeasureSpec mode bits; the width spec
		// is passed on unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
