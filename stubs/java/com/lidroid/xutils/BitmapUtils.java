/*
 * Stand-in for xUtils' BitmapUtils (xUtils is not served by any registry): display hands the
 * image on to Universal Image Loader, set up with its defaults if the app has not set it up.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	public BitmapUtils(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void display(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
