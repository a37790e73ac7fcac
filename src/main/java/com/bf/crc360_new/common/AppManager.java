/*
 * Custom Application class that runs once at process start. It records itself as a static
 * instance, sets the save directory and initialises the shared image loader before any screen uses
 * them. It also keeps a list of open Activities so that one Activity, all Activities of a class,
 * or every Activity can be finished. Other classes read its static paths, such as ImageUtils with
 * savePath and FileUtils through getInstance().getCacheDir().
 */
package com.bf.crc360_new.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类（清单中的 application）：保存打开的 Activity 栈、应用内的存储路径与分享用的 App ID，
 * 并在启动时初始化一次图片加载器。
 */
public class AppManager extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance() returns null if called earlier.
	 */
	private static AppManager instance;
	/**
	 * Holds Activities in insertion order, and addActivity keeps each entry unique; screens are
	 * expected to add themselves, and finishActivity removes them.
	 */
	private List<Activity> activityStack = new ArrayList<Activity>();

	/** 头像拍照、裁剪用的目录，相对于外部存储根目录 */
	public static String path = "/crc360/photo/";
	/** 下载图片的目录，相对于外部存储根目录 */
	public static String Imagepath = "/crc360/image/";
	/** 保存图片（头像、分享图标）的绝对目录，以 "/" 结尾；在 onCreate 中设置 */
	public static String savePath;
	/** QQ 分享的 App ID（占位） */
	public static String QQAPI = "100000000";
	/** 微信分享的 App ID（占位） */
	public static String wxAPP_ID = "wx0000000000000000";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageUtils builds its file paths by appending the image name directly to this value, so
		// it has to keep its trailing "/".
		savePath = Environment.getExternalStorageDirectory().getPath() + "/crc360/save/";
		// 列表页面直接调用 displayImage，所以图片加载器在这里为整个应用初始化
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Images are cached in memory and on disk by default, so a displayImage call with no
		// options of its own reuses both caches.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public static AppManager getInstance() {
		return instance;
	}

	/** 加入 Activity 栈 */
	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 结束指定的 Activity 并移出栈；已经结束的不再重复结束 */
	public void finishActivity(Context context) {
		// The entry is removed first, so a context that was never added is still finished, and one
		// that is already gone from the list is handled without error.
		activityStack.remove(context);
		// Skips finish() on an Activity that is already closing; a Context that is not an Activity
		// is only removed from the list.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}

	/** 结束栈中所有该类的 Activity */
	public void finishActivityclass(Class<?> cls) {
		// Loops over a copy because finishActivity removes entries from activityStack; iterating
		// the live list would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Matches the exact class only, so a subclass of cls is not finished.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** 结束所有 Activity，退出应用 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	/** 该 Activity 是否还在栈中 */
	public boolean isexit(Context context) {
		// Returns true while the Activity is still in the list; after finishActivity or exit it
		// returns false.
		return activityStack.contains(context);
	}
}
