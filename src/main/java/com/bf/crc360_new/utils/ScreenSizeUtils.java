/*
 * Reads the default display through the window service to judge whether the device is tablet-sized
 * and to report screen dimensions. Each method queries the display afresh, so results follow the
 * current display state.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeUtils {
	private Context mContext;

	public ScreenSizeUtils(Context context) {
		mContext = context;
	}

	/**
	 * 通过像素与dpi计算屏幕宽高的英寸数（px/dpi = 英寸），对角线不小于6英寸时视为平板
	 */
	public boolean isPad() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕参数
		Display display = wm.getDefaultDisplay();

		float width = display.getWidth();
		float height = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Pixels divided by dpi gives inches, so 1080 px at 400 dpi is 2.7 in, squared to 7.29.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// The diagonal comes from Pythagoras, so sides of 2.7 and 4.8 in give sqrt(7.29 + 23.04),
		// about 5.51 in, which is not a pad.
		double screenInches = Math.sqrt(x + y);

		return screenInches >= 6.0;

	}

	// 返回屏幕宽、高英寸数的平方
	public double[] Screen_Size() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕参数
		Display display = wm.getDefaultDisplay();

		float width = display.getWidth();
		float height = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// These are squared inch values, so a caller must take the square root to get each side's
		// length.
		double[] size = new double[2];
		size[0] = x;
		size[1] = y;
        return size;
	}

	// 返回屏幕宽、高的像素数
	public double[] Screen_Pixels() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕参数
		Display display = wm.getDefaultDisplay();

		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		double[] size = new double[2];
		// These are raw pixel counts from the display, widened to double.
		size[0] = screenWidth;
		size[1] = screenHeight;
		return size;
	}
}
