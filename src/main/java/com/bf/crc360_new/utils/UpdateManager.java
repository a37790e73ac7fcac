/*
 * Shows a non-cancelable update prompt. On confirm it queues the APK download with the system
 * DownloadManager, which saves it in the app's external Downloads directory and shows a
 * notification when done.
 */
package com.bf.crc360_new.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

/**
 * 版本更新：弹框提示有新版本，用户确认后从 url 下载新的安装包（系统下载管理器，完成后在通知栏点击安装）。
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param url 新版本安装包的下载地址
	 * @param versionCode 新版本号
	 * @param updateMsg 更新说明，为 null 时显示默认提示
	 */
	public void checkUpdateInfo(final String url, final int versionCode, String updateMsg) {
		// Without an update message, a built-in fixed message is shown.
		String message = updateMsg != null ? updateMsg : "发现新版本，请更新后使用";
		new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk(url, versionCode);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void downloadApk(String url, int versionCode) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle("CRC360");
			request.setDescription("正在下载新版本");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setMimeType("application/vnd.android.package-archive");
			// The file name carries the version code, so versionCode 12 saves as crc360_12.apk.
			request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "crc360_" + versionCode + ".apk");
			DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
			// The toast only means the download was queued; its progress and result come from the
			// system notification.
			CommonUtils.showToast(mContext, "正在下载新版本...");
		} catch (Exception e) {
			// 下载地址不是 http/https 时无法下载
			e.printStackTrace();
			CommonUtils.showToast(mContext, "下载失败");
		}
	}
}
