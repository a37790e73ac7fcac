/*
 * Reports every scroll change of this ScrollView to a single optional listener after the base
 * class has handled it. A new listener replaces the old one, and null stops the reports.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置告诉监听器的ScrollView（商品详情页）。
 */
public class ScrollViewX extends ScrollView {

	private OnScrollViewListener mOnScrollViewListener;

	public ScrollViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener l) {
		mOnScrollViewListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollViewListener != null) {
			// l and t are the new horizontal and vertical scroll offsets in pixels, and oldl and
			// oldt are the previous ones.
			mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollViewListener {
		void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt);
	}
}
