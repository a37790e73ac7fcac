/*
 * Covers the activity-centre tab (brand and market lists), the promotions tab and the "my
 * activities" screen reached from a home banner, all against the stub server. Most lists sit
 * inside pull-to-refresh views, and their counts include one header row, so 1 + 15 means a first
 * page of 15 items. Paging is tested by scrolling to the bottom and dragging up 200 px on the pull
 * view, then waiting for the toast that says a page loaded or that nothing is left.
 */
package com.bf.crc360_new.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.bf.crc360_new.BrandActivity;
import com.bf.crc360_new.DetailMessageInfoActivity;
import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MyActionActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.common.G;

/** 活动中心（品牌活动、市场活动）、限时促销和我参加的活动 */
public class ActionTest extends HomeAreaTest {

	private ListView brands(MainActivity main) {
		// This icon switches the main pager to the activity centre, whose brand list then fills
		// with a header plus 15 brands.
		main.findViewById(R.id.iv_main_personal).performClick();
		ListView brands = list(main, R.id.lv_brand_fragment_list);
		until(() -> brands.getCount() == 1 + 15);
		return brands;
	}

	@Test
	public void brandActivityOpensItsNewsAndTheirPosts() {
		ListView brands = brands(logIn("13800000001", "123456"));
		// click, not performClick, so ClickFilter's window since the previous tap has passed and
		// the tap is not dropped.
		click(row(brands, 1).findViewById(R.id.iv_brand_fragment_img));
		BrandActivity brand = waitFor(BrandActivity.class);
		assertEquals("感康品牌周", ((TextView) brand.findViewById(R.id.tv_item_activity_title_view_title)).getText().toString());
		ListView news = list(brand.findViewById(R.id.lv_brand_activity_list));
		until(() -> news.getCount() == 1 + 15);

		tapRow(news, 1);
		assertEquals("http://127.0.0.1:8360/page/tips/1", waitFor(DetailMyTipsActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void brandListPagesToItsEndAndABrandWithoutNewsSaysSo() {
		ListView brands = brands(logIn("13800000001", "123456"));
		// The drag goes to the PullToRefreshListView that holds the list, since list() returns the
		// inner ListView.
		View pullList = (View) brands.getParent();
		toBottom(brands);
		pull(pullList, -200);
		waitForToast("加载完成");
		// The second page adds one brand, 1 + 15 becoming 1 + 16; a third pull finds nothing more.
		assertEquals(1 + 16, brands.getCount());
		toBottom(brands);
		pull(pullList, -200);
		waitForToast("已经全部加载完毕");

		// Row 2 is the second brand, whose news list is empty, so its screen toasts instead of
		// listing.
		click(row(brands, 2).findViewById(R.id.iv_brand_fragment_img));
		waitFor(BrandActivity.class);
		waitForToast("列表为空");
	}

	@Test
	public void aWrongTokenIsRefused() {
		// G.gudiToke is a static the app sends to the server; a wrong value brings back the
		// authorisation-failure toast. The finally block puts back the value the other tests run
		// with, because statics outlive a test and ServerTest resets only three of them.
		G.gudiToke = "wrong";
		try {
			logIn("13800000001", "123456").findViewById(R.id.iv_main_personal).performClick();
			waitForToast("授权认证失败");
		} finally {
			G.gudiToke = "YOUR_API_TOKEN";
		}
	}

	@Test
	public void marketActivityOpensItsPage() {
		MainActivity main = logIn("13800000001", "123456");
		main.findViewById(R.id.iv_main_personal).performClick();
		// Inside the activity centre this layout switches to the market list, which holds three
		// items under its header.
		main.findViewById(R.id.ll_action_market_layout).performClick();
		ListView market = list(main, R.id.lv_market_fragment_list);
		until(() -> market.getCount() == 1 + 3);
		click(row(market, 1).findViewById(R.id.iv_market_image));
		DetailMessageInfoActivity page = waitFor(DetailMessageInfoActivity.class);
		assertEquals("http://127.0.0.1:8360/page/activity/31", page.getIntent().getStringExtra("url"));
		assertEquals("店员技能大赛", ((TextView) page.findViewById(R.id.tv_item_activity_title_view_title)).getText().toString());
	}

	@Test
	public void promotionsShowTheirStateAgainstTheServerTimeAndPage() {
		MainActivity main = logIn("13800000001", "123456");
		main.findViewById(R.id.iv_main_prod).performClick();
		ListView promotions = list(main, R.id.lv_fragment_fresh_listview);
		View pullList = (View) promotions.getParent();
		until(() -> promotions.getCount() == 1 + 5);
		// Rows 1, 3 and 5 show the three states: running, coming and past.
		assertEquals(R.drawable.fragment_fresh_limit_time, state(promotions, 1));
		assertEquals(R.drawable.fragment_fresh_will_push, state(promotions, 3));
		assertEquals(R.drawable.fragment_fresh_past_action, state(promotions, 5));

		toBottom(promotions);
		pull(pullList, -200);
		waitForToast("加载完成");
		// The one promotion on the second page is a past one.
		assertEquals(R.drawable.fragment_fresh_past_action, state(promotions, 6));
		toBottom(promotions);
		pull(pullList, -200);
		waitForToast("已经全部加载完毕");

		tapRow(promotions, 1);
		assertEquals("http://127.0.0.1:8360/page/promotion/1", waitFor(DetailMessageInfoActivity.class).getIntent().getStringExtra("url"));
	}

	private static int state(ListView list, int position) {
		// Drawables are compared by the resource each was created from, which Robolectric's shadow
		// records.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.iv_item_fragment_fresh_state)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myActivitiesPageAndOpenWithTheTerminalCode() {
		MainActivity main = logIn("13800000001", "123456");
		// The home list getting an adapter shows the home screen has loaded before its banner is
		// tapped.
		until(() -> ((ListView) main.findViewById(R.id.lv_fragment_home_normal)).getAdapter() != null);
		click(main.findViewById(R.id.iv_fragment_home_banner3));
		MyActionActivity actions = waitFor(MyActionActivity.class);
		ListView list = actions.findViewById(R.id.lv_myaction_jionin);
		until(() -> list.getCount() == 15 + 1);
		toBottom(list);
		// This list is a plain ListView, so the drag goes to the list itself; the first page holds
		// 15 activities and the second adds one.
		pull(list, -200);
		until(() -> list.getCount() == 16 + 1);
		// The extra row follows the items (row 0 below is the first activity) and shows the
		// no-more-data text once paging ends.
		assertEquals("没有更多数据了", ((TextView) actions.findViewById(R.id.tv_item_textview_loadmore)).getText().toString());

		tapRow(list, 0);
		DetailMessageInfoActivity page = waitFor(DetailMessageInfoActivity.class);
		// The opened URL carries the logged-in user's terminal code, T001 for this number, and the
		// activity's id rides along separately.
		assertEquals("http://127.0.0.1:8360/page/activity/11?term_code=T001", page.getIntent().getStringExtra("url"));
		assertEquals("11", page.getIntent().getStringExtra("id"));
	}

	@Test
	public void noJoinedActivitiesShowTheEmptyView() {
		// This user has joined no activities.
		MainActivity main = logIn("13800000003", "123456");
		until(() -> ((ListView) main.findViewById(R.id.lv_fragment_home_normal)).getAdapter() != null);
		click(main.findViewById(R.id.iv_fragment_home_banner3));
		MyActionActivity actions = waitFor(MyActionActivity.class);
		until(() -> actions.findViewById(R.id.rlt_myaction_empty).getVisibility() == View.VISIBLE);
	}
}
