/*
 * Exercises the phone-and-password login screen against the stub server. tryLogin builds a fresh
 * login screen, fills both fields and clicks without waiting, so each test chooses how to wait.
 * Checks made on the screen are read at once from the latest toast, while server replies are
 * awaited with waitForToast or waitForDialog. waitForDialog is static and is reused by the
 * registration tests.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.common.G;

/** 手机号加密码登录 */
public class LoginTest extends ServerTest {

	/**
	 * Returns right after the click; any server reply arrives later through the main looper.
	 */
	private LoginActivity tryLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(password);
		login.findViewById(R.id.tv_login_now).performClick();
		return login;
	}

	@Test
	public void knownAccountLogsInAndOpensMain() {
		logIn("13800000001", "123456");
		assertEquals("T001", G.Term_code);
		// Only the phone is remembered in the "service" preferences; the next line checks that no
		// password is stored.
		assertEquals("13800000001", RuntimeEnvironment.getApplication().getSharedPreferences("service", 0).getString("login_name", null));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("service", 0).getString("login_pwd", null));
	}

	@Test
	public void badPhoneOrShortPasswordIsRefusedOnScreen() {
		// Both refusals are read without waiting because validation happens before any request: a
		// 7-digit phone fails, then a 3-character password fails.
		tryLogin("1380000", "123456");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		tryLogin("13800000001", "123");
		assertEquals("密码长度最少为6个字符", ShadowToast.getTextOfLatestToast());
		// The server's login counter still at 1 shows that neither refused attempt was counted.
		assertEquals(1, server.find("users", "phone", "13800000001").get("logins").getAsInt());
	}

	@Test
	public void wrongPasswordIsToldAndStaysOnLogin() {
		tryLogin("13800000001", "654321");
		waitForToast("密码错误");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unknownAccountOffersRegistration() throws Exception {
		tryLogin("13900000009", "123456");
		AlertDialog dialog = waitForDialog();
		assertEquals("账号不存在,是否去注册？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RegisterActivity r = waitFor(RegisterActivity.class);
		assertEquals("13900000009", ((EditText) r.findViewById(R.id.edt_register_mobile)).getText().toString());
	}

	@Test
	public void newerServerVersionOffersUpdateInsteadOfLogin() throws Exception {
		// With the server's update version set to 3, the login answers with the update dialog
		// instead of opening the main screen.
		server.data.getAsJsonObject("update").addProperty("version_code", 3);
		tryLogin("13800000001", "123456");
		AlertDialog dialog = waitForDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Runs the main looper until an alert dialog other than the progress dialog shows. */
	static AlertDialog waitForDialog() throws InterruptedException {
		// Runs up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep, so about 10 s
		// of looper time. ProgressDialog is an AlertDialog subclass, so a loading spinner alone
		// never ends the wait.
		for (int i = 0; i < 100 && !isAlert(ShadowAlertDialog.getLatestAlertDialog()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("no dialog", isAlert(ShadowAlertDialog.getLatestAlertDialog()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * False for null, for any ProgressDialog and for a dialog no longer showing.
	 */
	private static boolean isAlert(AlertDialog d) {
		return d != null && !(d instanceof ProgressDialog) && d.isShowing();
	}
}
