package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动页：新安装先进引导页；再次启动、无记住的登录时，闪屏 2 秒后进登录页 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstInstallOpensGuideThenNextStartOpensLogin() {
		Robolectric.buildActivity(APPStartActivity.class).setup();
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		Robolectric.buildActivity(GuideActivity.class, guide).setup();

		Robolectric.buildActivity(APPStartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, login).setup();
	}
}
