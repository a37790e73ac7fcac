/*
 * Collects a title, a message and two button labels with their listeners, and create(theme) hands
 * them all to a platform AlertDialog.Builder.
 */
package com.bf.crc360_new.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框（删除商品、取消订单、确认收货、删除地址等）：标题、内容和两个按钮。按钮的监听器收到的是这个对话框本身。
 */
public class MyDrugDiaLog {

	/**
	 * Holds values only and builds nothing until create, so setters can run in any order, later
	 * calls overwrite earlier ones, and one builder can create several dialogs.
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/** theme为对话框主题，0表示默认主题 */
		public Dialog create(int theme) {
			// Any field that was never set is passed on as null, and theme goes to
			// AlertDialog.Builder's (Context, int) constructor.
			return new AlertDialog.Builder(mContext, theme)
					.setTitle(mTitle)
					.setMessage(mMessage)
					.setPositiveButton(mPositiveText, mPositiveListener)
					.setNegativeButton(mNegativeText, mNegativeListener)
					.create();
		}
	}
}
