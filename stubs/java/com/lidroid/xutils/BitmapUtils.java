/*
 * Stand-in for xUtils' BitmapUtils (xUtils is not served by any registry): display hands the
 * image on to Universal Image Loader, which the app sets up in AppManager.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
