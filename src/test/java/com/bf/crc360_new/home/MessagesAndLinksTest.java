/*
 * Checks the screens reached from the personal centre, itself opened by a home-page icon: the
 * message list, favourite posts, the health page's links and the settings' about page. The helpers
 * chain: personal logs in and opens the personal centre, and messages and collection tap one step
 * further from there. Read state is told by a row title's text colour; paging and empty views are
 * checked as in the other list tests, with a second user who has no messages or favourites.
 */
package com.bf.crc360_new.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.bf.crc360_new.AboutUSActivity;
import com.bf.crc360_new.CRCProtocolActivtity;
import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.HealthActivity;
import com.bf.crc360_new.LicenseActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MessageListActivity;
import com.bf.crc360_new.MyAgreementActivity;
import com.bf.crc360_new.MyCollecionActivity;
import com.bf.crc360_new.MyMessageActivity;
import com.bf.crc360_new.MyPersonalActivity;
import com.bf.crc360_new.MySystemSettingActivity;
import com.bf.crc360_new.R;

/** 个人中心进入的我的消息、收藏的帖子、健康中国梦、帮助手册和关于我们 */
public class MessagesAndLinksTest extends HomeAreaTest {

	private MyPersonalActivity personal(String phone) {
		MainActivity main = logIn(phone, "123456");
		click(main.findViewById(R.id.iv_fragment_home_personal));
		return waitFor(MyPersonalActivity.class);
	}

	private ListView messages(String phone) {
		click(personal(phone).findViewById(R.id.iv_fragment_personal_msg));
		return waitFor(MessageListActivity.class).findViewById(R.id.lv_message_list_normal);
	}

	private int titleColor(ListView list, int position) {
		// row() builds a fresh view from the adapter's current data, so a colour change after
		// opening a message shows up here.
		return ((TextView) row(list, position).findViewById(R.id.tv_item_mymessage_info_title)).getCurrentTextColor();
	}

	@Test
	public void messagesTellUnreadFromReadAndAnOpenedOneTurnsRead() {
		ListView list = messages("13800000001");
		until(() -> list.getCount() == 15 + 1);
		// The extra row is not before the messages: row 0 is the first message, which opens
		// "您的订单已发货".
		int black = list.getResources().getColor(R.color.black), read = list.getResources().getColor(R.color.text_color);
		assertEquals(black, titleColor(list, 0));
		assertEquals(read, titleColor(list, 5));

		tapRow(list, 0);
		MyMessageActivity message = waitFor(MyMessageActivity.class);
		assertEquals("您的订单已发货", ((TextView) message.findViewById(R.id.tv_mymessage_title)).getText().toString());
		// Opening a message turns its row to the read colour without reloading the list.
		assertEquals(read, titleColor(list, 0));
	}

	@Test
	public void messagesPageToTheLastAndNoMessagesShowTheEmptyText() {
		ListView list = messages("13800000001");
		until(() -> list.getCount() == 15 + 1);
		toBottom(list);
		// The message list is a plain ListView, so the drag goes to the list itself.
		pull(list, -200);
		until(() -> list.getCount() == 16 + 1);

		// A second login in the same test, as a user with no messages.
		ListView none = messages("13800000003");
		View empty = ((View) none.getParent()).findViewById(R.id.tv_message_list_null);
		until(() -> empty.getVisibility() == View.VISIBLE);
		// With no messages the empty text beside the list shows and the list is hidden.
		assertEquals(View.GONE, none.getVisibility());
	}

	private MyCollecionActivity collection(String phone) {
		click(personal(phone).findViewById(R.id.rlt_fragment_personal_mycollection));
		return waitFor(MyCollecionActivity.class);
	}

	@Test
	public void favouriteTipsPageAndOpenThePost() {
		ListView list = list(collection("13800000001"), R.id.lv_fragment_information_list);
		// Favourites page 15 then 16 posts under one header, then a third pull finds nothing more.
		until(() -> list.getCount() == 1 + 15);
		toBottom(list);
		pull((View) list.getParent(), -200);
		waitForToast("加载完成");
		assertEquals(1 + 16, list.getCount());
		toBottom(list);
		pull((View) list.getParent(), -200);
		waitForToast("已经全部加载完毕");

		tapRow(list, 1);
		assertEquals("http://127.0.0.1:8360/page/tips/1", waitFor(DetailMyTipsActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void noFavouritesShowTheEmptyView() {
		MyCollecionActivity collection = collection("13800000003");
		// The empty view is looked up afresh each time, since it may not exist until the list
		// screen has been made.
		until(() -> collection.findViewById(R.id.rlt_information_fragment_empty) != null
				&& collection.findViewById(R.id.rlt_information_fragment_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void healthAndAboutPages() {
		MyPersonalActivity personal = personal("13800000001");
		click(personal.findViewById(R.id.rlt_fragment_personal_health));
		HealthActivity health = waitFor(HealthActivity.class);
		click(health.findViewById(R.id.tv_health_agreement));
		// nextStarted takes the agreement screen's intent without building it, so waitFor below
		// sees only the protocol screen.
		assertEquals(MyAgreementActivity.class.getName(), nextStarted());
		click(health.findViewById(R.id.tv_health_agreement_demand));
		assertTrue(waitFor(CRCProtocolActivtity.class).getIntent().getBooleanExtra("bl_activity", false));

		// The personal centre stays usable after the health screens opened on top of it.
		click(personal.findViewById(R.id.rlt_fragment_personal_systemsetting));
		MySystemSettingActivity settings = waitFor(MySystemSettingActivity.class);
		click(settings.findViewById(R.id.tv_moresetting_aboutwe));
		AboutUSActivity about = waitFor(AboutUSActivity.class);
		assertEquals("2.0", ((TextView) about.findViewById(R.id.tv_aboutwe_version)).getText().toString());
		click(about.findViewById(R.id.tv_aboutwe_privacy));
		waitFor(LicenseActivity.class);
	}
}
