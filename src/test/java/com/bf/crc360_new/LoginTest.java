package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.bf.crc360_new.common.G;

/** 手机号加密码登录 */
public class LoginTest extends ServerTest {

	@Test
	public void knownAccountLogsInAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText("123456");
		login.findViewById(R.id.tv_login_now).performClick();
		waitFor(MainActivity.class);
		assertEquals("T001", G.Term_code);
	}
}
