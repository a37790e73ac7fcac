/*
 * Drives the app's three ways in against the stub server that ServerTest starts fresh for each
 * test: a silent login from remembered prefs, the guide pager that fetches and caches the area
 * data, and the phone-number screen that either logs in or hands the number on to registration.
 * Each test builds its first activity with Robolectric, lets waitFor run the main looper until the
 * next screen starts, then checks the global terminal code, the server's own records or the cache
 * file.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.common.G;
import com.bf.crc360_new.utils.FileUtils;

/** 启动：记住登录时静默登录；引导页取地区数据后进手机号登录；手机号登录或去注册 */
public class StartTest extends ServerTest {

	/** 已装过本版本、记住了登录名的启动 */
	private void remember(String phone) {
		// Writes what a returning install would have: an update version in "userInfo", and the
		// login name with the remember flag in "service". commit writes synchronously, so the
		// values are in place before the next line builds the start screen.
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putInt("updateversion", 2).commit();
		app.getSharedPreferences("service", Context.MODE_PRIVATE).edit()
				.putString("login_name", phone).putString("remd_pwd", "yes").commit();
	}

	@Test
	public void rememberedLoginOpensMainElseLogin() {
		// The stub server knows this number, so the start screen logs in on its own and
		// G.Term_code becomes that user's code.
		remember("13800000003");
		Robolectric.buildActivity(APPStartActivity.class).setup();
		waitFor(MainActivity.class);
		assertEquals("T003", G.Term_code);
		assertEquals(2, server.find("users", "phone", "13800000003").get("logins").getAsInt());

		// Calling remember again overwrites the same prefs in the same application; with a number
		// the server does not know, the start screen opens the login screen and finishes itself.
		remember("13900000009");
		APPStartActivity refused = Robolectric.buildActivity(APPStartActivity.class).setup().get();
		waitFor(LoginActivity.class);
		assertTrue(refused.isFinishing());
	}

	@Test
	public void guideKeepsAreaTreeThenOpensPhoneLogin() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager_guide_view);
		// The guide has three pages; reaching the last one is what opens the phone-number screen.
		assertEquals(3, pager.getAdapter().getCount());
		File cache = new File(FileUtils.getCacheDir(), "address.json");
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		waitFor(VerificationActivity.class);
		// The cache file is read only after the next screen has opened, by which point the area
		// tree must have been written.
		String json = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
		assertTrue(json.contains("\"PRO_NAME\":\"广东省\""));
	}

	@Test
	public void phoneLoginKnownOpensMainUnknownRegisters() {
		VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		((EditText) v.findViewById(R.id.et_verification_number)).setText("13800000001");
		// A number the server knows goes straight to the main screen, with no password step.
		v.findViewById(R.id.tv_verification_next).performClick();
		waitFor(MainActivity.class);
		assertEquals("T001", G.Term_code);

		v = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		((EditText) v.findViewById(R.id.et_verification_number)).setText("13900000009");
		v.findViewById(R.id.tv_verification_next).performClick();
		// An unknown number opens registration with the number already filled in.
		RegisterActivity r = waitFor(RegisterActivity.class);
		assertEquals("13900000009", ((EditText) r.findViewById(R.id.edt_register_mobile)).getText().toString());
	}
}
