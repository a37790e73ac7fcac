/*
 * Tests registration through SMS code, password entered twice and the agreement checkbox, against
 * the stub server. openAndGetCode starts from the login screen's register link, checks the
 * agreement, asks for a code and fills both passwords. smsCode then reads the code the server
 * logged, so a test types exactly what was sent. A correct code creates an account that can log
 * in, and a wrong one creates none.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.common.G;

import stubserver.StubServer;

/** 注册：短信验证码、两次密码、同意协议；新账号随后可以登录 */
public class RegisterTest extends ServerTest {

	/** The code the server last sent to the phone, read from its log ("SMS <mobile> <type> <code>"). */
	static String smsCode(StubServer server, String mobile, String type) {
		// Keeps the last matching line, so the newest code wins after several requests, and gives
		// null if none was sent. For example, "SMS 13900000009 reg 123456" yields "123456".
		String code = null;
		for (String line : server.log.toArray(new String[0])) {
			if (line.startsWith("SMS " + mobile + " " + type + " ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** From the login screen's "注册" link: fills the form and asks for an SMS code. */
	private RegisterActivity openAndGetCode(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity r = waitFor(RegisterActivity.class);
		((EditText) r.findViewById(R.id.edt_register_mobile)).setText(phone);
		((CheckBox) r.findViewById(R.id.check_register_law)).setChecked(true);
		r.findViewById(R.id.btn_register_getcode).performClick();
		waitForToast("验证码已发送");
		((EditText) r.findViewById(R.id.edt_register_password)).setText("abcdef");
		((EditText) r.findViewById(R.id.edt_register_pwdagaint)).setText("abcdef");
		return r;
	}

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		RegisterActivity r = openAndGetCode("13900000009");
		// Tapping the agreement text opens the licence screen.
		r.findViewById(R.id.tv_register_agree_law).performClick();
		Intent law = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), law.getComponent().getClassName());

		((EditText) r.findViewById(R.id.edt_register_code)).setText(smsCode(server, "13900000009", "reg"));
		r.findViewById(R.id.btn_register_sure).performClick();
		AlertDialog done = LoginTest.waitForDialog();
		// The negative button leads back to the login screen with the new phone already filled in.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LoginActivity login = waitFor(LoginActivity.class);
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.edt_login_user)).getText().toString());

		logIn("13900000009", "abcdef");
		// A new account has no terminal, so its code is "0", and it counts as a first login.
		assertEquals("0", G.Term_code);
		assertEquals(1, G.FirstLogin);
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		RegisterActivity r = openAndGetCode("13900000009");
		((EditText) r.findViewById(R.id.edt_register_code)).setText("000000");
		r.findViewById(R.id.btn_register_sure).performClick();
		waitForToast("验证码错误，请重新输入验证码");
		assertNull(server.find("users", "phone", "13900000009"));
	}
}
