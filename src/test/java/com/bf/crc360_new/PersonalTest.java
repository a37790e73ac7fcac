/*
 * Covers the personal centre and the screens behind it against the stub server. These include the
 * profile, nick and sex editing, paged C-coin and integral records, and the settings screen with
 * sharing, update check, password change and logout, plus the yearly agreement. Most tests log in
 * and open the centre through openPersonal or personalFrom, which wait until the centre shows the
 * server's current nick. They then click on with open and poll with until. Several tests edit the
 * server's live data between steps and check both the screen and the server. prefs reads the
 * "service" preferences where the login keeps uid, nick and version.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** 个人中心与设置：资料、昵称与性别、C币与积分记录、设置页、修改密码、退出、会议签到、协议达成 */
public class PersonalTest extends ServerTest {

	@Test
	public void personalCentreShowsTheServersProfileAndStoresTheNick() {
		MainActivity main = logIn("13800000001", "123456");
		// Changed since this login (say on another phone): my/ brings the new nick.
		server.find("users", "uid", "1").addProperty("nick", "张老板");
		// personalFrom waits for the server's current nick, here 张老板, so the checks below run only
		// after the centre's own request has answered.
		MyPersonalActivity personal = personalFrom(main);
		assertEquals("60", text(personal, R.id.tv_fragment_personal_peas));
		assertEquals("150", text(personal, R.id.tv_fragment_personal_integral));
		assertEquals("金紫荆", text(personal, R.id.tv_fragment_personal_ytd));
		assertEquals(R.drawable.personal_message_hint, shadowOf(((ImageView) personal.findViewById(R.id.iv_fragment_personal_msg)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, personal.findViewById(R.id.iv_fragment_personal_action_hint).getVisibility());
		assertEquals(View.INVISIBLE, personal.findViewById(R.id.iv_fragment_personal_order_hint).getVisibility());
		// The order screens read the nick under "nickname".
		assertEquals("张老板", prefs().getString("nickname", null));
	}

	@Test
	public void profileShowsNameSexMaskedPhoneAreaAndAddress() {
		PersonalMessageActivity profile = open(openPersonal("13800000001"), R.id.roudiv_fragment_personal_headimg, PersonalMessageActivity.class);
		// The phone is shown with its middle four digits hidden: 13800000001 becomes 138 + **** +
		// 0001.
		until(() -> "138****0001".equals(text(profile, R.id.tv_personal_phone)));
		assertEquals("张店长", text(profile, R.id.tv_personal_name));
		assertEquals("男", text(profile, R.id.tv_personal_sex));
		assertEquals("广东省深圳市南山区", text(profile, R.id.tv_personal_area));
		assertEquals("科技园一路1号", text(profile, R.id.tv_personal_address));
	}

	@Test
	public void changedNickAndSexAreSavedAndShownBack() {
		PersonalMessageActivity profile = open(openPersonal("13800000001"), R.id.roudiv_fragment_personal_headimg, PersonalMessageActivity.class);
		until(() -> "张店长".equals(text(profile, R.id.tv_personal_name)));

		UpdatemyNameActivity name = open(profile, R.id.rlt_personal_name, UpdatemyNameActivity.class);
		assertEquals("张店长", text(name, R.id.edt_updatname_username));
		((EditText) name.findViewById(R.id.edt_updatname_username)).setText("小张");
		name.findViewById(R.id.tv_updatename_save).performClick();
		// Robolectric does not hand a finished activity's result to its parent on its own, so
		// returnResult delivers it and the profile refreshes.
		returnResult(name, profile);
		assertEquals("小张", text(profile, R.id.tv_personal_name));
		assertEquals("小张", server.find("users", "uid", "1").get("nick").getAsString());
		assertEquals("小张", prefs().getString("nickname", null));

		UpdatemySexActivity sex = open(profile, R.id.rlt_personal_sex, UpdatemySexActivity.class);
		((Spinner) sex.findViewById(R.id.spinner_update_genre)).setSelection(2);
		// The spinner's selection callback is posted, so the looper is idled before saving.
		// Position 2 ends up as 女 on screen and genre "2" on the server.
		shadowOf(Looper.getMainLooper()).idle();
		sex.findViewById(R.id.tv_update_genre_save).performClick();
		returnResult(sex, profile);
		assertEquals("女", text(profile, R.id.tv_personal_sex));
		assertEquals("2", server.find("users", "uid", "1").get("genre").getAsString());
	}

	@Test
	public void nickTooShortIsRefusedOnTheScreenAndTooLongByTheServer() {
		logIn("13800000001", "123456");
		// Started directly with a "username" extra holding the current nick, with no navigation.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatemyNameActivity.class).putExtra("username", "张店长");
		UpdatemyNameActivity name = Robolectric.buildActivity(UpdatemyNameActivity.class, intent).setup().get();
		EditText edit = name.findViewById(R.id.edt_updatname_username);
		edit.setText("张");
		name.findViewById(R.id.tv_updatename_save).performClick();
		// One character fails the check on the screen, so the toast is there right after the
		// click.
		assertEquals("请输入最少2个字符", ShadowToast.getTextOfLatestToast());
		// Seventeen characters pass the screen's check and are refused by the server. The screen
		// stays open and the stored nick is unchanged.
		edit.setText("一二三四五六七八九十一二三四五六七");
		name.findViewById(R.id.tv_updatename_save).performClick();
		waitForToast("昵称长度过长，请尽量减少使用表情");
		assertFalse(name.isFinishing());
		assertEquals("张店长", server.find("users", "uid", "1").get("nick").getAsString());
	}

	@Test
	public void coinHistoryPagesToTheLastPage() {
		MyPeasActivity peas = open(openPersonal("13800000001"), R.id.lin_fragment_personal_peas, MyPeasActivity.class);
		ListView list = peas.findViewById(R.id.lv_mypeas_detail);
		// The adapter count includes one footer row, so 15 + 1 means a first page of 15 records.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("兑换商品", ((TextView) row.findViewById(R.id.tv_item_mypeas_itemview_info)).getText().toString());
		assertEquals("-30", ((TextView) row.findViewById(R.id.tv_item_mypeas_itemview_changinfo)).getText().toString());
		// Row 15 is the footer, and this same view is checked again after more rows load.
		TextView footer = (TextView) ((View) list.getAdapter().getView(15, null, list)).findViewById(R.id.tv_item_textview_loadmore);
		assertEquals("加载完毕", footer.getText().toString());

		// Scrolling to the end loads the next page: 3 more records make 18 plus the footer, and
		// the footer switches to more_null.
		scrollToBottom(list);
		until(() -> list.getAdapter().getCount() == 18 + 1);
		assertEquals(peas.getString(R.string.more_null), footer.getText().toString());
		// A second scroll after the last page must add nothing. 500 ms of looper time lets any
		// request it started finish.
		scrollToBottom(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(18 + 1, list.getAdapter().getCount());
	}

	@Test
	public void integralHistoryShowsCreditRecordsInPages() {
		MyIntegralActivity integral = open(openPersonal("13800000001"), R.id.lin_fragment_personal_integral, MyIntegralActivity.class);
		ListView list = integral.findViewById(R.id.lv_myintegral_detail);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("积分商城兑换", ((TextView) row.findViewById(R.id.tv_item_myintegral_itemview_info)).getText().toString());
		assertEquals("-50", ((TextView) row.findViewById(R.id.tv_item_myintegral_itemview_changinfo)).getText().toString());
		scrollToBottom(list);
		until(() -> list.getAdapter().getCount() == 18 + 1);
	}

	@Test
	public void userWithoutRecordsSeesNoRecordsAndAShortListHidesTheFooter() {
		MyPersonalActivity personal = openPersonal("13800000002");
		MyIntegralActivity integral = open(personal, R.id.lin_fragment_personal_integral, MyIntegralActivity.class);
		until(() -> integral.findViewById(R.id.tv_myintegral_null).getVisibility() == View.VISIBLE);
		assertEquals("没有记录", text(integral, R.id.tv_myintegral_null));

		// Moves user 3's coin records to user 2 in the server's data, so user 2's coin list then
		// has two records.
		for (JsonElement e : server.array("coin_logs")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals("3")) {
				e.getAsJsonObject().addProperty("uid", "2");
			}
		}
		MyPeasActivity peas = open(personal, R.id.lin_fragment_personal_peas, MyPeasActivity.class);
		ListView list = peas.findViewById(R.id.lv_mypeas_detail);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 1);
		TextView footer = (TextView) ((View) list.getAdapter().getView(2, null, list)).findViewById(R.id.tv_item_textview_loadmore);
		// With only two rows, fewer than the 15 of a full page, the footer is hidden.
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void settingsOpenTheirScreensAndShareThroughTheStandIns() {
		MySystemSettingActivity settings = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_systemsetting, MySystemSettingActivity.class);
		assertEquals("软件更新（V2.0）", text(settings, R.id.tv_moresetting_update));
		open(settings, R.id.tv_moresetting_aboutwe, AboutUSActivity.class);
		open(settings, R.id.tv_moresetting_help, HelpMuNaulActivity.class);
		open(settings, R.id.tv_moresetting_feedback, FeedBackActivity.class);
		open(settings, R.id.tv_moresetting_catch, MyFileCatchActivity.class);

		settings.findViewById(R.id.tv_moresetting_shared).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.lin_moresetting_share).getVisibility());
		settings.findViewById(R.id.lin_moresetting_share_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share result comes back as a toast, which carries the share page URL. The share
		// panel is hidden afterwards.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onComplete: "));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("http://share.example/share.html"));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.lin_moresetting_share).getVisibility());
	}

	@Test
	public void oneTapOnQzoneSharesOnce() {
		MySystemSettingActivity settings = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_systemsetting, MySystemSettingActivity.class);
		settings.findViewById(R.id.tv_moresetting_shared).performClick();
		// Counting toasts around the tap shows that one tap yields exactly one share result.
		int before = ShadowToast.shownToastCount();
		settings.findViewById(R.id.lin_moresetting_share_qqspace).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount() - before);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onComplete: "));
	}

	@Test
	public void updateCheckSaysUpToDateAndANewerStoredVersionOpensTheUpdate() {
		MySystemSettingActivity settings = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_systemsetting, MySystemSettingActivity.class);
		// The login stored version 2, matching the V2.0 shown, so the first check reports the app
		// is up to date.
		assertEquals("2", prefs().getString("version_code", null));
		settings.findViewById(R.id.tv_moresetting_update).performClick();
		assertEquals("这已经是最新版本", ShadowToast.getTextOfLatestToast());

		// The check reads the stored value at click time, so writing 3 makes the next click show
		// the update dialog with no waiting.
		prefs().edit().putString("version_code", "3").commit();
		settings.findViewById(R.id.tv_moresetting_update).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneDoesNot() {
		MySystemSettingActivity settings = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_systemsetting, MySystemSettingActivity.class);
		UpdatePassWordActivity pwd = open(settings, R.id.tv_moresetting_changepwd, UpdatePassWordActivity.class);
		fillPasswords(pwd, "123456", "654321");
		// Waits until the latest dialog is no longer the progress dialog, that is, until the
		// server's answer dialog is up.
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(LoginActivity.class);
		// Confirming closes both the password screen and the settings screen on the way to login.
		assertTrue(pwd.isFinishing() && settings.isFinishing());
		assertEquals("654321", server.find("users", "phone", "13800000001").get("password").getAsString());

		// A fresh login screen must now refuse the old password, while the new one logs in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText("123456");
		login.findViewById(R.id.tv_login_now).performClick();
		waitForToast("密码错误");
		logIn("13800000001", "654321");
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() {
		logIn("13800000001", "123456");
		UpdatePassWordActivity pwd = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
		// The old password given is wrong, so the server refuses and keeps 123456.
		fillPasswords(pwd, "000000", "654321");
		waitForToast("旧密码错误");
		assertEquals("123456", server.find("users", "phone", "13800000001").get("password").getAsString());
	}

	@Test
	public void logoutGoesToLoginAndTheNextStartDoesNotLogInSilently() {
		MySystemSettingActivity settings = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_systemsetting, MySystemSettingActivity.class);
		settings.findViewById(R.id.btn_moresetting_logout).performClick();
		waitFor(LoginActivity.class);
		assertTrue(settings.isFinishing());

		// updateversion 2 is stored under "userInfo" before the start screen runs. After 2.1 s of
		// looper time the screen it starts is login, not main.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putInt("updateversion", 2).commit();
		Robolectric.buildActivity(APPStartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void agreementShowsEachQuarter() {
		HealthActivity health = open(openPersonal("13800000001"), R.id.rlt_fragment_personal_health, HealthActivity.class);
		MyAgreementActivity agreement = open(health, R.id.tv_health_agreement, MyAgreementActivity.class);
		until(() -> "2016年度协议达成".equals(text(agreement, R.id.tv_item_activity_title_view_title)));
		// Quarter A shows 4000 reached against a 5000 PV target, which is 80%. After switching to
		// summer, 5500 gives 110% of that same 5000.
		assertEquals("4000", text(agreement, R.id.tv_target_a));
		assertEquals("80%", text(agreement, R.id.tv_target_reach_a));
		assertEquals("不低于 5000 PV", text(agreement, R.id.tv_target_num_a));
		agreement.findViewById(R.id.tv_target_summer).performClick();
		assertEquals("5500", text(agreement, R.id.tv_target_a));
		assertEquals("110%", text(agreement, R.id.tv_target_reach_a));
	}

	@Test
	public void terminalWithoutAgreementGetsTheServersMessage() {
		// User 3's terminal has no agreement data, so the screen's request ends with the server's
		// message.
		logIn("13800000003", "123456");
		Robolectric.buildActivity(MyAgreementActivity.class).setup();
		waitForToast("暂无协议达成数据");
	}

	/** Logs in and opens the personal centre from the home page's personal icon; waits for my/. */
	private MyPersonalActivity openPersonal(String phone) {
		return personalFrom(logIn(phone, "123456"));
	}

	private MyPersonalActivity personalFrom(MainActivity main) {
		MyPersonalActivity personal = open(main, R.id.iv_fragment_home_personal, MyPersonalActivity.class);
		// Uses the uid the login stored to read the server's current nick. The wait ends only once
		// the centre shows that nick.
		String nick = server.find("users", "uid", prefs().getString("uid", null)).get("nick").getAsString();
		until(() -> nick.equals(text(personal, R.id.tv_fragment_personal_myname)));
		return personal;
	}

	/** Waits for the child to finish and hands its result to the parent that started it. */
	private void returnResult(Activity child, Activity parent) {
		until(child::isFinishing);
		// The child's own intent is passed as the request intent, together with the result code
		// and data it set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void fillPasswords(UpdatePassWordActivity pwd, String old, String now) {
		((EditText) pwd.findViewById(R.id.edt_updatepassword_oldpwd)).setText(old);
		((EditText) pwd.findViewById(R.id.edt_updatepassword_newpwd)).setText(now);
		((EditText) pwd.findViewById(R.id.edt_updatepassword_pwdtow)).setText(now);
		pwd.findViewById(R.id.btn_updatepassword_makesure).performClick();
	}

	/** The user scrolls the list to its last row and lets go. */
	private static void scrollToBottom(ListView list) {
		// Reads the list's private scroll listener by reflection; it is null if the screen set
		// none.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		// A first visible row of 0 with n of n rows visible puts the last row on screen. The IDLE
		// state then acts as the finger lifting.
		l.onScroll(list, 0, n, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("service", Context.MODE_MULTI_PROCESS);
	}
}
