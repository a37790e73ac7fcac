/*
 * File helpers for caching. The static getCacheDir returns the app's cache directory through
 * AppManager, and the singleton stores and reads web images by file name in the
 * Constants.BASE_IMAGE_CACHE directory.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bf.crc360_new.common.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件：getCacheDir 是应用的缓存目录（地区数据 address.json 存在这里）；
 * 实例方法按文件名在 Constants.BASE_IMAGE_CACHE 中缓存网页图片。
 */
public class FileUtils {

	private static FileUtils instance;
	private File mImageDir;

	private FileUtils() {
		// The directory is created once, when the singleton is first built.
		mImageDir = new File(Constants.BASE_IMAGE_CACHE);
		if (!mImageDir.exists()) {
			mImageDir.mkdirs();
		}
	}

	public static synchronized FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/** 应用的缓存目录（一定存在） */
	public static File getCacheDir() {
		// Depends on AppManager.onCreate having set the instance.
		return AppManager.getInstance().getCacheDir();
	}

	public boolean isFileExists(String fileName) {
		return new File(mImageDir, fileName).exists();
	}

	public Drawable getDrawable(String fileName) {
		// Returns null when the file is missing or cannot be decoded.
		return Drawable.createFromPath(new File(mImageDir, fileName).getPath());
	}

	/** 保存图片；drawable 为 null（下载失败）时不保存 */
	public void saveDrawable(Drawable drawable, String fileName) {
		// Skips null and any Drawable that is not bitmap-backed.
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(mImageDir, fileName));
			((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
