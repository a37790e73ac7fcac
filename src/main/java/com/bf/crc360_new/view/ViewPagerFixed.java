/*
 * Wraps both ViewPager touch entry points, onTouchEvent and onInterceptTouchEvent. An
 * IllegalArgumentException from either is printed and turned into a false return. Any other
 * exception still propagates.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的ViewPager。多指触摸时ViewPager可能抛出IllegalArgumentException（pointerIndex out of range），
 * 这里吞掉该异常，避免崩溃。
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// This is reached only after the exception, and false reports the event as not handled.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// False after the exception means the pager does not take the gesture away from its child.
		return false;
	}
}
