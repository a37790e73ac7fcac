/*
 * Builds and shows a standard AlertDialog and forwards button clicks to a listener. The cancel
 * text becomes the negative button, others[0] the positive button and others[1] the neutral
 * button.
 */
package com.bf.crc360_new.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：一个取消按钮（可以没有）和若干其他按钮，点击后通知监听者。
 */
public class MyDialog {

	/**
	 * confirm receives the text of the button that was pressed, so callers tell buttons apart by
	 * their labels.
	 */
	public interface OnAlertViewClickListener {
		/** 点击了其他按钮，参数为按钮上的文字 */
		void confirm(String result);

		/** 点击了取消按钮 */
		void cancel();
	}

	/**
	 * @param iconRes 图标，0 表示不显示
	 * @param title 标题（提示内容）
	 * @param message 详细内容，可以为 null
	 * @param cancel 取消按钮的文字，为 null 时没有取消按钮
	 * @param others 其他按钮的文字（最多两个）
	 */
	public static void showAlertView(Context context, int iconRes, String title, String message, String cancel,
			final String[] others, final OnAlertViewClickListener listener) {
		// The listener must be non-null whenever at least one button is added, because the click
		// handlers call it directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		builder.setTitle(title);
		if (message != null) {
			builder.setMessage(message);
		}
		// 只能通过按钮关闭
		builder.setCancelable(false);
		if (cancel != null) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.cancel();
				}
			});
		}
		// Entries after others[1] are ignored; for example cancel null with others {"OK"} gives a
		// single OK button.
		if (others != null && others.length > 0) {
			builder.setPositiveButton(others[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.confirm(others[0]);
				}
			});
		}
		if (others != null && others.length > 1) {
			builder.setNeutralButton(others[1], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.confirm(others[1]);
				}
			});
		}
		// AlertDialog closes itself after any of these button clicks, so the handlers do not call
		// dismiss.
		builder.show();
	}
}
