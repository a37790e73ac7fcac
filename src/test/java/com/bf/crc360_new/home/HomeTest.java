/*
 * Tests the main screen's three-tab pager, the home page's banners and hot news, and the
 * new-message popup shown after login. Each test logs in through ServerTest, then drives the pager
 * with synthesised touches or icon taps, compares icons by the resource they were created from,
 * and follows the screens that taps start. Some checks reach past the UI: one fetches a post page
 * over HTTP from the stub server, and the popup tests read and change the server's message
 * records.
 */
package com.bf.crc360_new.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bf.crc360_new.DetailMessageInfoActivity;
import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MyActionActivity;
import com.bf.crc360_new.MyMessageActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.TipsListActivity;
import com.bf.crc360_new.bean.MyMessageBean;

/** 主界面的三个标签、首页的横幅和热点资讯、登录后的新消息提醒 */
public class HomeTest extends HomeAreaTest {

	@Test
	public void tabsFollowIconsAndSwipesAndBackTwiceLeaves() {
		MainActivity main = logIn("13800000001", "123456");
		ViewPager pager = main.findViewById(R.id.viewpager_main_fragment);
		ImageView home = main.findViewById(R.id.iv_main_home), prod = main.findViewById(R.id.iv_main_prod),
				action = main.findViewById(R.id.iv_main_personal);
		// One swipe moves from home to page 1; the product icon switches to its highlighted
		// drawable and home goes back to plain.
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.table_hospital_effect, shadowOf(prod.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.table_home, shadowOf(home.getDrawable()).getCreatedFromResId());

		// Tapping the activity icon jumps straight to page 2 and moves the highlight.
		action.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.table_activity_center_effect, shadowOf(action.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.table_hospital, shadowOf(prod.getDrawable()).getCreatedFromResId());

		// The first back press only toasts; a second one soon after finishes the main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一次返回键退出");
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** A finger swipe from right to left: the next page. */
	private static void swipeLeft(ViewPager pager) {
		// DOWN at 90% of the width, five MOVEs every 20 ms each 16% further left, then UP at 10%
		// at 120 ms; on a 480 px pager the x values go 432, 355.2, 278.4, 201.6, 124.8, 48, 48, a
		// fast drag over most of the page.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.16f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	@Test
	public void homeShowsNewsAndBannersAndOpensThem() throws Exception {
		MainActivity main = logIn("13800000001", "123456");
		ListView news = main.findViewById(R.id.lv_fragment_home_normal);
		until(() -> news.getAdapter() != null);
		// The hot-news list has no header: five items, row 0 being the first post.
		assertEquals(5, news.getCount());
		assertEquals("感冒季常备药指南", ((TextView) row(news, 0).findViewById(R.id.tv_item_fragment_home_hotspot_title)).getText().toString());
		// The home screen stores each banner's image URL in the "service" prefs.
		assertEquals("http://127.0.0.1:8360/img/banner1.png",
				main.getSharedPreferences("service", Context.MODE_PRIVATE).getString("banner1", null));

		tapRow(news, 0);
		DetailMyTipsActivity post = waitFor(DetailMyTipsActivity.class);
		assertEquals("http://127.0.0.1:8360/page/tips/1", post.getIntent().getStringExtra("url"));
		assertEquals("医药资讯", ((TextView) post.findViewById(R.id.tv_item_activity_title_view_title)).getText().toString());
		// Fetches the post URL with plain java.net to show the stub server really serves the page
		// the screen would load.
		try (InputStream in = new URL(post.getIntent().getStringExtra("url")).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>感冒季常备药指南</h1>"));
		}

		// Banner 4 points at a web page, so it opens the page screen rather than an app screen.
		click(main.findViewById(R.id.iv_fragment_home_banner4));
		DetailMessageInfoActivity page = waitFor(DetailMessageInfoActivity.class);
		assertEquals("http://127.0.0.1:8360/page/lecture", page.getIntent().getStringExtra("url"));
	}

	@Test
	public void appBannersOpenTheScreenTheirValueNames() {
		MainActivity main = logIn("13800000001", "123456");
		until(() -> ((ListView) main.findViewById(R.id.lv_fragment_home_normal)).getAdapter() != null);
		// Banners 1 and 3 open app screens; banner 2 instead switches the main pager to page 2 and
		// the activity centre's own pager to page 1.
		click(main.findViewById(R.id.iv_fragment_home_banner1));
		waitFor(TipsListActivity.class);
		click(main.findViewById(R.id.iv_fragment_home_banner3));
		waitFor(MyActionActivity.class);
		click(main.findViewById(R.id.iv_fragment_home_banner2));
		until(() -> ((ViewPager) main.findViewById(R.id.viewpager_main_fragment)).getCurrentItem() == 2);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager_fragment_action_myViewPage)).getCurrentItem());
	}

	/** The new-message dialog, once it shows (the loading dialogs are AlertDialogs too). */
	private AlertDialog popup() {
		// ShadowAlertDialog keeps the latest AlertDialog, and the loading dialogs are
		// ProgressDialogs, a subclass, so the wait skips them until the message dialog shows.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newMessagePopupOpensTheMessage() {
		logIn("13800000001", "123456");
		AlertDialog dialog = popup();
		assertEquals("您的订单已发货", shadowOf(dialog).getTitle().toString());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 2581 carries an intent that opens the message screen
		// with the message bean.
		Intent open = shadowOf(shadowOf(nm).getNotification(2581).contentIntent).getSavedIntent();
		assertEquals(MyMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("您的订单已发货", ((MyMessageBean) open.getSerializableExtra("msginfo")).getTitle());

		// The positive button opens the message, cancels the notification and has the server mark
		// the message as pushed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MyMessageActivity message = waitFor(MyMessageActivity.class);
		assertEquals("您的订单已由仓库发出，请注意查收。", ((TextView) message.findViewById(R.id.tv_mymessage_content)).getText().toString());
		assertNull(shadowOf(nm).getNotification(2581));
		assertTrue(server.find("messages", "msg_id", "1").has("pushed"));
	}

	@Test
	public void eachNewMessagePopsUpOnce() {
		// Marking message 1 as pushed before login makes the popup show the next unpushed message;
		// the change lasts only for this test's server.
		server.find("messages", "msg_id", "1").addProperty("pushed", true);
		logIn("13800000001", "123456");
		assertEquals("系统通知2", shadowOf(popup()).getTitle().toString());
	}

	/** The lists of the two tabs, 资讯 then 景区. */
	private List<ListView> tipsLists(TipsListActivity screen) {
		ViewPager pager = screen.findViewById(R.id.viewpager_tipslist_myViewPage);
		// Waits until both tab fragments exist, so instantiateItem hands back those fragments.
		until(() -> screen.getSupportFragmentManager().getFragments().size() == 2);
		List<ListView> lists = new ArrayList<ListView>();
		for (int i = 0; i < 2; i++) {
			Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			// Both tabs use the same list id, so each list is found inside its own fragment's
			// view.
			lists.add(list(tab.getView().findViewById(R.id.lv_morespot_normal)));
		}
		return lists;
	}

	@Test
	public void hotNewsTabsListTheirTipsAndOpenPosts() {
		MainActivity main = logIn("13800000001", "123456");
		click(main.findViewById(R.id.tv_fragment_home_more));
		List<ListView> tabs = tipsLists(waitFor(TipsListActivity.class));
		// Tab 0's first page holds 20 posts and tab 1 holds 3, each under one header row.
		until(() -> tabs.get(0).getCount() == 1 + 20 && tabs.get(1).getCount() == 1 + 3);
		assertEquals("黄山云海", ((TextView) row(tabs.get(1), 1).findViewById(R.id.tv_item_information_title)).getText().toString());

		tapRow(tabs.get(0), 1);
		DetailMyTipsActivity post = waitFor(DetailMyTipsActivity.class);
		assertEquals("http://127.0.0.1:8360/page/tips/1", post.getIntent().getStringExtra("url"));
	}

	@Test
	public void hotNewsPagesUpToTheLastAndRefreshesFromTheFirst() {
		MainActivity main = logIn("13800000001", "123456");
		click(main.findViewById(R.id.tv_fragment_home_more));
		ListView news = tipsLists(waitFor(TipsListActivity.class)).get(0);
		until(() -> news.getCount() == 1 + 20);
		toBottom(news);
		pull((View) news.getParent(), -200);
		// The second page adds one post and a third pull toasts that all are loaded.
		until(() -> news.getCount() == 1 + 21);
		toBottom(news);
		pull((View) news.getParent(), -200);
		waitForToast("已经全部加载完毕");

		toTop(news);
		// Back at the top, a downward drag refreshes from the first page, which brings the count
		// back to 1 + 20.
		pull((View) news.getParent(), 200);
		until(() -> news.getCount() == 1 + 20);
	}
}
