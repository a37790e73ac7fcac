package com.bf.crc360_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.SharedServiceUtil;

import stubserver.StubServer;

/** 测试的基类：每个测试一个新的替身服务器（数据从 data.json 重新读入），以及等待界面的方法 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Statics outlive a test: ClickFilter's last click, on the previous test's clock;
		// SharedServiceUtil's instance, which holds the previous test's application and its prefs;
		// and the Volley queue, which holds back a request to a URL whose earlier request was
		// answered onto the previous test's main looper.
		ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", -1L);
		ReflectionHelpers.setStaticField(SharedServiceUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(VolleryInstance.class, "instance", null);
		server = new StubServer("stubs/server/data.json").start(StubServer.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in through the login screen, as the user does, and returns the main screen it opens. */
	protected MainActivity logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(password);
		login.findViewById(R.id.tv_login_now).performClick();
		return waitFor(MainActivity.class);
	}

	/** Runs the main looper until the app starts the given activity (answers come from other threads), and builds it. */
	protected <T extends Activity> T waitFor(Class<T> cls) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(cls.getName())) {
				return Robolectric.buildActivity(cls, next).setup().get();
			}
			sleep();
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** Taps the view and returns the activity that the tap starts. */
	protected <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return waitFor(cls);
	}

	/** Runs the main looper for the given time. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the view once ClickFilter's window since the previous tap has passed, and runs what it posts. */
	protected static void click(View view) {
		idle(600);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers arrive from other threads). */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until a toast with the given text shows. */
	protected void waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ShadowToast.showedToast(text)) {
				return;
			}
			sleep();
		}
		throw new AssertionError("no toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast());
	}
}
