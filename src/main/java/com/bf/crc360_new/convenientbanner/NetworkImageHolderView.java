/*
 * Banner page holder that shows one remote image. createView builds a stretched ImageView, and
 * updateUI loads the page's URL into it through the image loader that AppManager initialises.
 */
package com.bf.crc360_new.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的一页：一张网络图片，用Universal Image Loader按URL加载。
 */
public class NetworkImageHolderView implements CBViewHolderCreator.Holder<String> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		// FIT_XY stretches the image to the page size without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void updateUI(Context context, int position, String data) {
		// Relies on createView having run first on this same holder; the loader's default options
		// from AppManager apply.
		ImageLoader.getInstance().displayImage(data, imageView);
	}
}
