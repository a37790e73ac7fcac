/*
 * Loads bitmaps by URL through a memory LRU cache. A cache hit is returned at once; a miss returns
 * null, downloads on its own three-thread pool, caches the bitmap and calls the listener on the
 * main thread with the bitmap or null.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片下载：内存中有就直接返回，否则后台下载，下载完（失败时为 null）在主线程回调。
 */
public class ImageDownloader {

	private static ImageDownloader instance;
	private LruCache<String, Bitmap> mCache;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whatever thread called
	 * downloadImageFile.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 图片下载用自己的线程，不占用网络请求的线程池
	private ExecutorService mPool = Executors.newFixedThreadPool(3);

	public interface onImgeFileLoadListener {
		void onimgFileloader(Bitmap bitmap, String url);
	}

	private ImageDownloader() {
		// 用最大内存的 1/8 缓存图片
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts the bitmap's pixel bytes, so eviction follows memory use instead of entry
				// count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/** 返回缓存中的图片；没有时返回 null，并在下载后回调 listener */
	public Bitmap downloadImageFile(final String url, final onImgeFileLoadListener listener) {
		// A null URL skips the cache and still goes to the pool, where download fails and the
		// listener gets null.
		if (url != null) {
			Bitmap bitmap = mCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Failed downloads are not cached, so the next request for the same URL tries
				// again.
				if (bitmap != null) {
					mCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onimgFileloader(bitmap, url);
					}
				});
			}
		});
		// The caller has to treat null as "pending" and wait for the listener.
		return null;
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data that is not an image, which reaches the listener
			// the same way as a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
