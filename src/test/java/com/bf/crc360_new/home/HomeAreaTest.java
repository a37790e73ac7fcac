package com.bf.crc360_new.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.ServerTest;
import com.bf.crc360_new.utils.ClickFilter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 首页、资讯、活动和消息的测试共用的等待、点击和下拉/上拉 */
public abstract class HomeAreaTest extends ServerTest {

	/** Clicks the view as the user does, past ClickFilter's 500 ms between taps. */
	/** The class name of the screen the app started next, or null. */
	protected static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Taps row position of the list (counting its header rows) as the user does. */
	protected static void tapRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The view of row position (counting header rows), as the list's adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls the list to its last row. */
	protected static void toBottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list back to its top, header included. */
	protected static void toTop(ListView list) {
		for (int i = 0; i < 50 && list.canScrollVertically(-1); i++) {
			list.scrollListBy(-list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The list inside the pull-to-refresh view with this id, once its screen has made it. */
	protected ListView list(Activity screen, int id) {
		until(() -> screen.findViewById(id) != null);
		return list(screen.findViewById(id));
	}

	protected static ListView list(View pullList) {
		return ((PullToRefreshListView) pullList).getRefreshableView();
	}

	/** A finger drag of dy pixels down (positive) or up (negative) on the pull-to-refresh list. */
	protected static void pull(View pullList, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = pullList.getWidth() / 2f, y = pullList.getHeight() / 2f;
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
