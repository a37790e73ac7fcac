/*
 * A WebView subclass with no behaviour of its own, built only through the XML-inflation
 * constructor.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情页显示图文详情的WebView。
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
