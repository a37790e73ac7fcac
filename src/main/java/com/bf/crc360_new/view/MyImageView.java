/*
 * An ImageView subclass with no behaviour of its own; its only constructor is the two-argument one
 * used by XML inflation.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册格子里的图片控件（相册列表、相册详情、更多相册）。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
