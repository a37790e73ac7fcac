package com.bf.crc360_new.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息提醒对话框（首页收到新消息时）：标题、内容和两个按钮。按钮的监听器收到的是这个对话框本身。
 */
public class MyMessageDiaLog {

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

		public Dialog create() {
			return new AlertDialog.Builder(mContext)
					.setTitle(mTitle)
					.setMessage(mMessage)
					.setPositiveButton(mPositiveText, mPositiveListener)
					.setNegativeButton(mNegativeText, mNegativeListener)
					.create();
		}
	}
}
