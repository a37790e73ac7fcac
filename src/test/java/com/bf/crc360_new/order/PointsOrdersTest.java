/*
 * Covers the points-order screens against the stub server: the menu that opens them, the four tabs
 * and the rows' state actions. It also covers the 全部 tab's paging and pull-to-refresh, its
 * behaviour on a failed load, and the details with tracking and contacts. open() logs in and waits
 * for the 未付款 tab, and list() maps a tab's fragment class to its list id. pull() and scrollUntil()
 * feed the list touch events and scrolls as a finger would, so the list asks for a refresh or for
 * the next page. Server changes made mid-test, such as stopping it or editing a status, show up in
 * the next load.
 */
package com.bf.crc360_new.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.bf.crc360_new.MyDrugOrderFragmengActivity;
import com.bf.crc360_new.MyOrderFragmengActivity;
import com.bf.crc360_new.MyPersonalActivity;
import com.bf.crc360_new.MyorderListActivity;
import com.bf.crc360_new.OrderdetailsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.fragment.ALLOrderFragment;
import com.bf.crc360_new.fragment.ForthegoodsFragment;
import com.bf.crc360_new.fragment.HavethegoodsFragment;
import com.bf.crc360_new.fragment.NotpayingFragment;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreListView;

import stubserver.StubServer;

/** 积分订单：订单菜单、四个标签、分页和刷新、结算、取消、确认收货、删除、继续下单、订单详情和物流 */
public class PointsOrdersTest extends OrderTestBase {
	/**
	 * Tests append two digits to this prefix to name a points order; for example, JF + "11" heads
	 * the 全部 tab.
	 */
	static final String JF = "JF2026110100";

	/** The personal centre's orders row opens the menu, which opens both order screens. */
	@Test
	public void theOrdersMenuOpensBothOrderScreens() {
		logIn("13800000001", "123456");
		MyPersonalActivity personal = Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
		click(personal.findViewById(R.id.rlt_fragment_personal_myorder));
		MyorderListActivity menu = waitFor(MyorderListActivity.class);
		click(menu.findViewById(R.id.tv_myorder_list_integral));
		// The menu starts each screen without a result, so the next started activity names it.
		assertEquals(MyOrderFragmengActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		click(menu.findViewById(R.id.tv_myorder_list_drug));
		assertEquals(MyDrugOrderFragmengActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each tab lists its states; the 全部 tab loads its second page as it scrolls, and a pull reloads it. */
	@Test
	public void tabsListByStateAndTheAllTabPages() {
		MyOrderFragmengActivity orders = open();
		assertEquals(2, items(list(orders, NotpayingFragment.class)));
		assertEquals("未结算", text(row(list(orders, NotpayingFragment.class), 0), R.id.tv_item_mydrugorder_statu_statu));
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		until(() -> items(list(orders, ForthegoodsFragment.class)) == 3);
		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		until(() -> items(list(orders, HavethegoodsFragment.class)) == 4);

		click(orders.findViewById(R.id.tv_myorder_fragment_all));
		PullRefreshAndLoadMoreListView all = list(orders, ALLOrderFragment.class);
		// The first page of 全部 holds 10 orders, so the last order arrives only when a scroll asks
		// for page two.
		until(() -> items(all) == 10);
		assertEquals(JF + "11", text(row(all, 0), R.id.tv_item_mydrugorder_statu_no));
		scrollUntil(all, () -> items(all) == 11);
		assertEquals("已取消", text(row(all, 10), R.id.tv_item_mydrugorder_statu_statu));
		// mText is the list's footer text; once no page is left, it shows the end message.
		scrollUntil(all, () -> "~~~已没有更多订单啦~~~".equals(all.mText.getText().toString()));
		// Leaving and coming back reloads 全部 from its first page, dropping page two.
		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		click(orders.findViewById(R.id.tv_myorder_fragment_all));
		until(() -> items(all) == 10);
		scrollUntil(all, () -> items(all) == 11);
		// Order 11 is changed directly in the server's data so the pull's reload must show the new
		// state.
		order(JF + "11").addProperty("status", 1);
		pull(all);
		// A pull waits about a second before it loads, so the idle runs past that before polling.
		idle(1100);
		// The refresh goes back to the first page of 10, and the first row now reads 待发货.
		until(() -> items(all) == 10 && "待发货".equals(text(row(all, 0), R.id.tv_item_mydrugorder_statu_statu)));
	}

	/** The 全部 tab shown before its first load answers lists each order once; a failed load leaves its list to pull. */
	@Test
	public void theAllTabListsEachOrderOnceAndStaysAfterAFailedLoad() throws Exception {
		logIn("13800000001", "123456");
		MyOrderFragmengActivity orders = Robolectric.buildActivity(MyOrderFragmengActivity.class).setup().get();
		// performClick is used rather than click so the tab is shown at once, before its first
		// load has answered.
		orders.findViewById(R.id.tv_myorder_fragment_all).performClick();
		PullRefreshAndLoadMoreListView all = list(orders, ALLOrderFragment.class);
		until(() -> items(all) == 10);
		// Waits a real second by the wall clock, so a late second answer would have time to add
		// its rows; the count must still be 10.
		long end = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > end);
		assertEquals(10, items(all));

		// With the server stopped, the reload after the tab switch fails.
		server.stop();
		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		click(orders.findViewById(R.id.tv_myorder_fragment_all));
		// The progress bar is hidden after the failure, and the list stays visible for a pull.
		until(() -> tab(orders, ALLOrderFragment.class).findViewById(R.id.order_have_pay_progress_bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, all.getVisibility());
		// Restarts the stub server on its port from the same data file, so the server field is
		// live again.
		server = new StubServer("stubs/server/data.json").start(StubServer.PORT);
	}

	/** Leaving the orders within the second that a pull waits ends nothing badly. */
	@Test
	public void leavingRightAfterAPullIsQuiet() {
		logIn("13800000001", "123456");
		ActivityController<MyOrderFragmengActivity> controller = Robolectric.buildActivity(MyOrderFragmengActivity.class).setup();
		click(controller.get().findViewById(R.id.tv_myorder_fragment_forthegoods));
		PullRefreshAndLoadMoreListView coming = list(controller.get(), ForthegoodsFragment.class);
		until(() -> items(coming) == 3);
		// The pull's load runs after its delay, so destroying the activity right away ends the
		// screen while that load is still pending.
		pull(coming);
		controller.pause().stop().destroy();
		// The idle runs the pending load after destroy; the test passes if nothing throws.
		idle(1100);
	}

	/** Settle with the code, too few points, cancel (the tab is then empty), confirm receipt, delete and reorder. */
	@Test
	public void rowsOfferTheActionsOfTheirState() {
		MyOrderFragmengActivity orders = open();
		ListView unpaid = list(orders, NotpayingFragment.class);
		// On an unpaid row the repeat button settles the order and opens the SMS-code dialog.
		click(row(unpaid, 0).findViewById(R.id.tv_item_mydrugorder_statu_repeat));
		payWithCode(null);
		waitForToast("兑换成功");
		assertEquals(1, order(JF + "11").get("status").getAsInt());
		// Settling order 11 takes credit from 150 to 50, which is too little for the next order.
		assertEquals("50", server.find("users", "ucid", "1001").get("credit").getAsString());
		until(() -> items(unpaid) == 1);
		// The remaining unpaid order is order 10; asking for its code is refused with the
		// low-balance toast, and the dialog is dismissed.
		click(row(unpaid, 0).findViewById(R.id.tv_item_mydrugorder_statu_repeat));
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_tv_request_code));
		waitForToast("您的积分余额不足");
		ShadowDialog.getLatestDialog().dismiss();
		click(row(unpaid, 0).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("取消订单成功");
		assertEquals(-1, order(JF + "10").get("status").getAsInt());
		// With both unpaid orders gone, the tab's empty-tips view shows.
		assertEquals(View.VISIBLE, tab(orders, NotpayingFragment.class).findViewById(R.id.order_not_pay_progress_bar_tips).getVisibility());

		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		ListView coming = list(orders, ForthegoodsFragment.class);
		// Four rows: the three on a fresh start plus order 11, settled above.
		until(() -> items(coming) == 4);
		assertEquals("确认收货", text(row(coming, 2), R.id.tv_item_mydrugorder_statu_orderstatu));
		// Row 2's action reads 确认收货; confirming sets order 08 to status 3.
		click(row(coming, 2).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("收货成功");
		assertEquals(3, order(JF + "08").get("status").getAsInt());

		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		ListView received = list(orders, HavethegoodsFragment.class);
		// Five rows: the four on a fresh start plus order 08.
		until(() -> items(received) == 5);
		click(row(received, 4).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("删除成功");
		// Deleting row 4 removes order 02 from the server altogether.
		assertNull(order(JF + "02"));
		click(row(received, 1).findViewById(R.id.tv_item_mydrugorder_statu_repeat));
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SubmitOrdersActivity.class.getName(), again.getComponent().getClassName());
		// The reorder passes the old order's total of 1000 points and 3 units; its second line is
		// P08 with quantity 2.
		assertEquals("1000", again.getStringExtra("total"));
		assertEquals("3", again.getStringExtra("totalnum"));
		@SuppressWarnings("unchecked")
		List<OrderDetial> lines = (List<OrderDetial>) again.getBundleExtra("bundle").getSerializable("submitproduct");
		assertEquals("P08", lines.get(1).getProduct_id());
		assertEquals(2, lines.get(1).getProduct_num());
	}

	/** A shipped order's details show the consignee, the products, the tracking steps newest first and the service contacts. */
	@Test
	public void detailsShowTheOrderItsLogisticsAndTheServiceContacts() {
		MyOrderFragmengActivity orders = open();
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		ListView coming = list(orders, ForthegoodsFragment.class);
		until(() -> items(coming) == 3);
		// On a fresh start, row 2 of 待发货 is order 07, whose number the details show.
		click(row(coming, 2).findViewById(R.id.lin_item_mydrugorder_statu_prod));
		OrderdetailsActivity details = waitFor(OrderdetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals("张三", text(screen, R.id.order_detial_name));
		assertEquals("订单编号: " + JF + "07", text(screen, R.id.tv_order_details_No));
		assertEquals("药箱", text(row((ListView) details.findViewById(R.id.order_detial_listview1), 0), R.id.detial_tv_exchange_name));
		ListView steps = (ListView) details.findViewById(R.id.lv_order_detail_logistics);
		// The tracking adapter is set only when the steps arrive; the newest step comes first.
		until(() -> steps.getAdapter() != null);
		assertEquals(2, items(steps));
		assertEquals("【深圳市】快件已到达 南山营业部，正在派件", text(row(steps, 0), R.id.tv_item_order_detail_stream_content));
		assertEquals(View.VISIBLE, details.findViewById(R.id.lin_order_detail_logistices).getVisibility());
		assertEquals(2, items(contacts(details.findViewById(R.id.tv_order_right))));
	}

	/** Logs in and opens the points orders, waiting for the 未付款 tab's first page. */
	private MyOrderFragmengActivity open() {
		logIn("13800000001", "123456");
		MyOrderFragmengActivity orders = Robolectric.buildActivity(MyOrderFragmengActivity.class).setup().get();
		// Any row in 未付款 marks its first load as done; the idle lets pending work settle.
		until(() -> items(list(orders, NotpayingFragment.class)) > 0);
		idle(500);
		return orders;
	}

	private static View tab(MyOrderFragmengActivity a, Class<? extends Fragment> cls) {
		// The tab fragment's view exists only after the fragment has been created.
		return CartTest.fragment(a.getSupportFragmentManager().getFragments(), cls).getView();
	}

	private static PullRefreshAndLoadMoreListView list(MyOrderFragmengActivity a, Class<? extends Fragment> cls) {
		// Each tab class maps to a list id: 未付款 to lv_order_wei_fa_huo, 待发货 to
		// lv_order_dai_shou_huo, and any other class, such as 已收货 and 全部, to lv_order_yi_shou_huo.
		int id = cls == NotpayingFragment.class ? R.id.lv_order_wei_fa_huo : cls == ForthegoodsFragment.class ? R.id.lv_order_dai_shou_huo : R.id.lv_order_yi_shou_huo;
		return (PullRefreshAndLoadMoreListView) tab(a, cls).findViewById(id);
	}

	/** Pulls the list down from its top, as a finger does to refresh it. */
	private static void pull(ListView list) {
		// A pull works only from the list's top, so the list is first set to position 0 and given
		// time to lay out.
		list.setSelection(0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 5; i++) {
			// Sends one DOWN, three MOVEs and one UP, 10 ms apart at x = 10. Y is 10 + i*i*100,
			// giving 10, 110, 410, 910 and 1610, a long downward drag.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, 10 + i * i * 100, 0));
		}
	}

	/** Scrolls the list to its end from the top until the condition holds (each fling to the end asks for a page). */
	private static void scrollUntil(ListView list, java.util.function.BooleanSupplier condition) {
		until(() -> {
			// Scrolling is skipped when the condition already holds, so no extra page is asked
			// for.
			if (condition.getAsBoolean()) {
				return true;
			}
			// Each round starts from the top so the fling travels through the whole list to its
			// end.
			list.setSelection(0);
			idle(100);
			// Scrolls 5000 pixels over one second, far enough to reach the end. The 2.2-second
			// idle covers the scroll and the page request it triggers.
			list.smoothScrollBy(5000, 1000);
			idle(2200);
			return condition.getAsBoolean();
		});
	}
}
