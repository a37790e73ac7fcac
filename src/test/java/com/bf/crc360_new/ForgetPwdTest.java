package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import java.time.Duration;

/** 忘记密码：短信验证码和新密码；资料不全的店长账号先去完善单位资料（AddInfoActivity） */
public class ForgetPwdTest extends ServerTest {

	/** From the login screen's "忘记密码" link: fills the form with the SMS code and submits. */
	private void reset(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_forgetpassowrd).performClick();
		ForgetPwdActivity f = waitFor(ForgetPwdActivity.class);
		((EditText) f.findViewById(R.id.edt_forgetpwd_mobile)).setText(phone);
		f.findViewById(R.id.btn_forgetpwd_getcode).performClick();
		waitForToast("验证码已发送");
		((EditText) f.findViewById(R.id.edt_forgetpwd_code)).setText(RegisterTest.smsCode(server, phone, "forget"));
		((EditText) f.findViewById(R.id.edt_forgetpwd_newpwd)).setText(password);
		((EditText) f.findViewById(R.id.edt_forgetpwd_pwdagaint)).setText(password);
		f.findViewById(R.id.btn_forgetpwd_sure).performClick();
	}

	@Test
	public void newPasswordLogsIn() {
		reset("13800000001", "654321");
		waitForToast("恭喜找回密码成功");
		LoginActivity login = waitFor(LoginActivity.class);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.edt_login_user)).getText().toString());
		logIn("13800000001", "654321");
	}

	@Test
	public void aShortNumberGetsNoCode() {
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((EditText) f.findViewById(R.id.edt_forgetpwd_mobile)).setText("1380000");
		f.findViewById(R.id.btn_forgetpwd_getcode).performClick();
		waitForToast("请输入正确的手机号码");
	}

	@Test
	public void incompleteCompanyOpensItsDataWithThePhone() {
		reset("13800000003", "654321");
		AddInfoActivity info = waitFor(AddInfoActivity.class);
		waitForText(info, R.id.et_info_company_name, "华润朝阳药房");
		assertEquals("北京市北京市朝阳区", ((TextView) info.findViewById(R.id.tv_info_company_address)).getText().toString());
	}

	@Test
	public void companyDataIsChangedWithThePickedRegion() throws Exception {
		Intent start = new Intent().putExtra("telephone", "13800000003");
		AddInfoActivity info = Robolectric.buildActivity(AddInfoActivity.class, start).setup().get();
		waitForText(info, R.id.et_info_company_name, "华润朝阳药房");
		info.findViewById(R.id.tv_info_company_address).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		AddressSelectorActivity selector = Robolectric.buildActivity(AddressSelectorActivity.class, pick).setup().get();
		until(() -> ((Spinner) selector.findViewById(R.id.spinner1)).getCount() == 3);
		((Spinner) selector.findViewById(R.id.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((Spinner) selector.findViewById(R.id.spinner3)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		selector.findViewById(R.id.btn_select_address).performClick();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals("上海市上海市徐汇区", ((TextView) info.findViewById(R.id.tv_info_company_address)).getText().toString());

		((EditText) info.findViewById(R.id.et_info_company_detail_address)).setText("淮海路8号");
		info.findViewById(R.id.tv_activity_title_info_right).performClick();
		LoginTest.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = waitFor(LoginActivity.class);
		assertEquals("13800000003", ((EditText) login.findViewById(R.id.edt_login_user)).getText().toString());
		JsonObject t = server.find("terminals", "code", "T003");
		assertEquals("上海市 上海市 徐汇区 淮海路8号", t.get("state").getAsString() + " " + t.get("city").getAsString() + " "
				+ t.get("district").getAsString() + " " + t.get("address").getAsString());
	}

	@Test
	public void regionPickerTellsOfAFailedLoad() throws Exception {
		server.stop();
		Robolectric.buildActivity(AddressSelectorActivity.class).setup();
		waitForToast("网络异常");
		server = new StubServer("stubs/server/data.json").start(StubServer.PORT);
	}

	/** Runs the main looper until the text view shows the text (a Volley answer fills it). */
	private static void waitForText(Activity a, int id, String text) {
		for (int i = 0; i < 100 && !text.equals(((TextView) a.findViewById(id)).getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
	}
}
