/*
 * Two static helpers. The first encodes a bitmap as PNG bytes and can recycle it afterwards. The
 * second logs a message at debug or error level and posts a short Toast to the activity's UI
 * thread, so it can be called from any thread.
 */
package com.bf.crc360_new.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 分享（微信、QQ）用的小工具：图片转字节数组、在界面线程弹提示并写日志。
 */
public class Util {

	private static final String TAG = "Util";

	/** 位图压成PNG字节（微信消息的缩略图）；needRecycle为true时随后回收位图 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The pixels are already encoded into output at this point, so recycling loses
			// nothing, but the caller must not use bmp afterwards.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void toastMessage(final Activity activity, final String message) {
		toastMessage(activity, message, null);
	}

	/** logLevel为"e"时按错误写日志，否则按调试写 */
	public static void toastMessage(final Activity activity, final String message, String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		} else {
			Log.d(TAG, message);
		}
		// The log is written at once on the calling thread, while the Toast appears only when the
		// UI thread runs this Runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
