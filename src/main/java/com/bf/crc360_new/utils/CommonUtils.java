/*
 * Toast helpers, a one-second double-click guard and a height helper that sizes a ListView to its
 * rows.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 提示信息、防重复点击，以及让 ScrollView 中的 ListView 显示全部行。
 */
public class CommonUtils {

	/**
	 * Independent of ClickFilter's timestamp, so the two guards do not affect each other.
	 */
	private static long lastClickTime = -1;

	public static void showToast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same behaviour as showToast.
	 */
	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** 1 秒内的再次点击返回 true（忽略这次点击） */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// A rejected click does not move lastClickTime, so the window counts from the last
		// accepted click.
		if (lastClickTime >= 0 && time >= lastClickTime && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 按所有行的高度设置 ListView 的高度（ListView 放在 ScrollView 中时用） */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds every row through the adapter without recycling, so the cost grows with the
			// row count.
			View item = adapter.getView(i, null, listView);
			// Measuring with 0,0 means unspecified width and height, so each row reports its
			// natural size.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; 3 rows of 100 px with a 2 px divider give
		// 300 + 2*2 = 304.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
