/*
 * Checks ClickFilter.filter against the Robolectric clock: false accepts a click and starts a new
 * 500 ms window, true drops a click.
 */
package com.bf.crc360_new.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** ClickFilter.filter：上次被接受的点击不到 ms 毫秒时返回 true */
@RunWith(RobolectricTestRunner.class)
public class ClickFilterTest {

	@Test
	public void filterDropsClicksInsideTheWindow() {
		// 远离之前测试留下的点击时间
		ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
		assertFalse(ClickFilter.filter(500));
		// A second call at the same instant falls inside the window.
		assertTrue(ClickFilter.filter(500));

		ShadowSystemClock.advanceBy(300, TimeUnit.MILLISECONDS);
		// 300 ms later is still inside the 500 ms window.
		assertTrue(ClickFilter.filter(500));

		// 被忽略的点击不更新时间：距上次接受的点击已 600 ms
		ShadowSystemClock.advanceBy(300, TimeUnit.MILLISECONDS);
		assertFalse(ClickFilter.filter(500));
		// The click accepted at 600 ms starts a new window, and the long argument is treated the
		// same.
		assertTrue(ClickFilter.filter(500L));
	}
}
