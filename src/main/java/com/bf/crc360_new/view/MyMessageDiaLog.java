/*
 * Reuses every setter of MyDrugDiaLog.Builder and adds a no-argument create() that passes theme 0
 * to create(int).
 */
package com.bf.crc360_new.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 消息提醒对话框（首页收到新消息时）：与 MyDrugDiaLog 相同的标题、内容和两个按钮，用默认主题创建。
 */
public class MyMessageDiaLog {

	public static class Builder extends MyDrugDiaLog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Dialog create() {
			return create(0);
		}
	}
}
