/*
 * Debounces clicks with its own timestamp, separate from the one in CommonUtils. It also sends
 * users who have no bound terminal to the profile screen.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bf.crc360_new.ImproveInfoActivity;

/**
 * 点击过滤：间隔太短的点击被忽略；未绑定终端的用户先去完善资料。
 */
public class ClickFilter {

	/** 上次被接受的点击时间，-1 表示还没有点击 */
	private static long lastClickTime = -1;

	/** 距上次被接受的点击不到 ms 毫秒时返回 true（忽略这次点击） */
	public static boolean filter(long ms) {
		long time = SystemClock.uptimeMillis();
		// time < lastClickTime 只在时钟被重置时出现，按新的点击处理
		if (lastClickTime >= 0 && time >= lastClickTime && time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 用户还没有绑定终端（G.Term_code 为 "0"）：提示并打开完善资料页面 */
	public static void onstartActivity(Context context) {
		// Does not check G.Term_code itself; callers decide when to call it.
		CommonUtils.showToast(context, "请先完善资料");
		Intent intent = new Intent(context, ImproveInfoActivity.class);
		context.startActivity(intent);
	}
}
