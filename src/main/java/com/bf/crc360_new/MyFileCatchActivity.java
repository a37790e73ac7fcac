package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.Constants;
import com.bf.crc360_new.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清除缓存: shows the size of the app's caches (FileUtils' cache dir and web-image dir, Universal
 * Image Loader's disk cache) and clears them and UIL's memory cache.
 */
public class MyFileCatchActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private TextView mTVSize;
	private TextView mTVClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfile_catch);
		findView();
		showSize();
		setListner();
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("清除缓存");
		mTVSize = (TextView) findViewById(R.id.tv_myfile_catch_size);
		mTVClear = (TextView) findViewById(R.id.tv_myfile_catch_clear);
	}

	private void showSize() {
		File cacheDir = FileUtils.getCacheDir();
		long size = getSize(cacheDir) + getSize(new File(Constants.BASE_IMAGE_CACHE));
		// UIL (set up by AppManager) may keep its disk cache inside the app cache dir, which is
		// already counted.
		File uilDir = ImageLoader.getInstance().getDiskCache().getDirectory();
		if (!uilDir.getPath().startsWith(cacheDir.getPath()))
			size += getSize(uilDir);
		mTVSize.setText("缓存大小：" + Formatter.formatFileSize(this, size));
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(MyFileCatchActivity.this);
			}
		});
		mTVClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				// The dirs stay: address.json and the images are written back into them.
				deleteFiles(FileUtils.getCacheDir());
				deleteFiles(new File(Constants.BASE_IMAGE_CACHE));
				showSize();
				CommonUtils.showToast(MyFileCatchActivity.this, "缓存已清除");
			}
		});
	}

	/** Total length of the files under dir (0 for a missing dir). */
	private long getSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				size += f.isDirectory() ? getSize(f) : f.length();
		}
		return size;
	}

	/** Deletes the files under dir, keeping the dirs. */
	private void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteFiles(f);
				else
					f.delete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
