/*
 * Drives the terminal-completion screen against the stub server. open() logs in the user without a
 * terminal and reaches the screen through the personal centre. It then asks for the invite code
 * and polls until both that code and the province list have arrived. The tests pick a region on
 * the popup wheels and save, submit an unknown invite code, or tap the region field with the
 * server stopped. Each test checks the screen, the toasts and the server's data.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.common.G;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.widget.WheelView;

import stubserver.StubServer;

/** 绑定终端（个人中心的完善资料）：终端名称取邀请码，滚轮选地区，保存后重新登录即是新终端 */
public class ImproveInfoTest extends ServerTest {

	/**
	 * Static state outlives a test's application: SharedServiceUtil keeps its first caller's context,
	 * ClickFilter the time of the last click on an earlier test's clock.
	 */
	/** Logs in as the user without a terminal and opens the screen from the personal centre. */
	private ImproveInfoActivity open() throws InterruptedException {
		MainActivity main = logIn("13800000002", "123456");
		// The pause puts clock time between this click and the clicks before it.
		SystemClock.sleep(600);
		main.findViewById(R.id.iv_fragment_home_personal).performClick();
		MyPersonalActivity personal = waitFor(MyPersonalActivity.class);
		personal.findViewById(R.id.rlt_fragment_personal_complete_msg).performClick();
		ImproveInfoActivity improve = waitFor(ImproveInfoActivity.class);
		((EditText) improve.findViewById(R.id.edt_improveinfo_term_code)).setText("华润天河药房");
		improve.findViewById(R.id.btn_improverinfo_getcode).performClick();
		EditText invite = improve.findViewById(R.id.edt_improveinfo_invite_code);
		// Runs at most 100 rounds, each of 100 ms of looper time plus 20 ms of real sleep so the
		// replies can arrive. On timeout the loop just ends and the assertion below fails.
		for (int i = 0; i < 100 && (invite.getText().length() == 0 || improve.provinceList.isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals("CRC002", invite.getText().toString());
		return improve;
	}

	/** Opens the region picker and returns its content. */
	private static View picker(ImproveInfoActivity improve) {
		SystemClock.sleep(600);
		improve.findViewById(R.id.edt_improveinfo_addrees).performClick();
		// Takes the latest popup, so this relies on the click above having opened a new one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void inviteCodeAndWheelsBindTheNewTerminal() throws Exception {
		ImproveInfoActivity improve = open();
		// The first popup is confirmed untouched; the wheels changed below belong to a second
		// popup.
		picker(improve).findViewById(R.id.btn_confirm).performClick();
		View wheels = picker(improve);
		// With three provinces loaded, index 1 on the city and district wheels gives 广州市 and 越秀区
		// under 广东省, as the address text confirms.
		assertEquals(3, improve.provinceList.size());
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
		wheels.findViewById(R.id.btn_confirm).performClick();
		assertEquals("广东省 广州市 越秀区", ((TextView) improve.findViewById(R.id.edt_improveinfo_addrees)).getText().toString());

		improve.findViewById(R.id.tv_improverinfo_message).performClick();
		waitForToast("资料已完善,请重新登录");
		waitFor(LoginActivity.class);
		// Saving wrote the chosen district into the server's terminal T002. Only a new login
		// brings T002 into G.Term_code.
		assertEquals("越秀区", server.find("terminals", "code", "T002").get("district").getAsString());
		logIn("13800000002", "123456");
		assertEquals("T002", G.Term_code);
	}

	@Test
	public void unknownInviteCodeIsRefused() throws Exception {
		ImproveInfoActivity improve = open();
		((EditText) improve.findViewById(R.id.edt_improveinfo_invite_code)).setText("CRC999");
		improve.findViewById(R.id.tv_improverinfo_message).performClick();
		waitForToast("邀请码错误");
		assertEquals("0", server.find("users", "phone", "13800000002").get("terminal_code").getAsString());
	}

	@Test
	public void pickerWithoutTheAreaTreeAsksToWait() throws Exception {
		server.stop();
		// Built directly, since open() would wait for provinces that cannot arrive while the
		// server is down.
		ImproveInfoActivity improve = Robolectric.buildActivity(ImproveInfoActivity.class).setup().get();
		improve.findViewById(R.id.edt_improveinfo_addrees).performClick();
		waitForToast("地址未加载完成，请稍后重试");
		// A new server from the same seed file goes back on the same port and into the field.
		server = new StubServer("stubs/server/data.json").start(StubServer.PORT);
	}
}
