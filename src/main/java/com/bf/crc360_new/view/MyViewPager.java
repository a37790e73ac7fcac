/*
 * A ViewPager subclass with no behaviour of its own; its only constructor is the two-argument one
 * that XML inflation calls.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面放首页、产品、活动三个Fragment的ViewPager。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
