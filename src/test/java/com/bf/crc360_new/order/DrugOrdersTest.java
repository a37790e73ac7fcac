/*
 * Drives the drug-order screen and its four tabs through Robolectric against the stub server, then
 * checks both the rows shown and the order records the server holds. Each test starts with open(),
 * which logs in and waits until every tab has its first load. Steps then switch tabs, press a
 * row's buttons and answer the app's alerts with confirm(). Results are awaited through the toast
 * the app shows, because answers arrive asynchronously. order() reads the server's copy, so each
 * check proves the change reached the server and not just the list. The row counts asserted here
 * follow from the server's data and from the earlier steps in the same test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.DetailMyDrugOrderActivity;
import com.bf.crc360_new.MyDrugOrderCommentActivity;
import com.bf.crc360_new.MyDrugOrderFragmengActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_ALL;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Inbound;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Procss;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Receipt;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** 药品订单：四个标签、取消、确认收货、删除、再次订购、订单详情（物流、客服），评论订单 */
public class DrugOrdersTest extends OrderTestBase {
	/**
	 * Tests append two digits to this prefix to name a drug order; for example, YP + "17" is the
	 * order that heads the 未付款 tab.
	 */
	static final String YP = "YP2026110100";

	/** Each tab lists its states; cancel, confirm receipt (the tab is then empty), delete and reorder. */
	@Test
	@SuppressWarnings("unchecked")
	public void tabsListByStateAndRowsOfferTheirActions() {
		// open() returns only once the 未付款 (Procss) tab holds two orders, so the single row left
		// after the cancel below is the other one.
		MyDrugOrderFragmengActivity orders = open();
		ListView procss = list(orders, Fragment_myDurgOrder_Procss.class);
		assertEquals(YP + "17", text(row(procss, 0), R.id.tv_item_mydrugorder_statu_no));
		// The orderstatu button runs the action for the row's state; on an unpaid row it cancels.
		// It asks first, so confirm() presses the alert's positive button.
		click(row(procss, 0).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("取消订单成功");
		// Status -1 is the value the server stores for a cancelled order; the same order is later
		// shown as 已取消 in the 全部 tab.
		assertEquals(-1, order(YP + "17").get("status").getAsInt());
		assertEquals(1, items(procss));

		// Switching tabs makes the tab reload, and the answer comes later, so the count is polled
		// with until rather than read at once.
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		ListView inbound = list(orders, Fragment_myDurgOrder_Inbound.class);
		until(() -> items(inbound) == 1);
		assertEquals("已发货", text(row(inbound, 0), R.id.tv_item_mydrugorder_statu_statu));
		click(row(inbound, 0).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("收货成功");
		// Confirming receipt sets order 15 to status 3, which removes it from this tab; with no
		// rows left, the tab's empty-tips view shows.
		assertEquals(3, order(YP + "15").get("status").getAsInt());
		assertEquals(View.VISIBLE, tab(orders, Fragment_myDurgOrder_Inbound.class).findViewById(R.id.lin_fragment_mydrugorder_unpay_tips).getVisibility());

		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		ListView receipt = list(orders, Fragment_myDurgOrder_Receipt.class);
		// Three rows: the two received orders the comment test finds on a fresh start, plus order
		// 15 received just above.
		until(() -> items(receipt) == 3);
		// On a received row the same orderstatu button deletes, and the assertNull below shows
		// that row 1 was order 13.
		click(row(receipt, 1).findViewById(R.id.tv_item_mydrugorder_statu_orderstatu));
		confirm();
		waitForToast("删除成功");
		assertNull(order(YP + "13"));
		// row() builds a new view from the adapter, so after the delete, row 1 is a different
		// order, whose repeat button reorders it.
		click(row(receipt, 1).findViewById(R.id.tv_item_mydrugorder_statu_repeat));
		// The reorder start is read from the application's shadow rather than the activity's.
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SubmitDrugOrderActivity.class.getName(), again.getComponent().getClassName());
		// Reordering passes a bundle whose "submitproduct" list holds one entry per business; this
		// order's first group is business B01 with a product of quantity 2.
		ArrayList<DrugProdbean> groups = (ArrayList<DrugProdbean>) again.getBundleExtra("bundle").getSerializable("submitproduct");
		assertEquals("B01", groups.get(0).getBuss_dis().getCode());
		assertEquals(2, groups.get(0).getListitem().get(0).getProduct_num());

		click(orders.findViewById(R.id.tv_myorder_fragment_all));
		ListView all = list(orders, Fragment_myDurgOrder_ALL.class);
		// Five rows in 全部 after one order was deleted; the first row is the order cancelled at the
		// start.
		until(() -> items(all) == 5);
		assertEquals("已取消", text(row(all, 0), R.id.tv_item_mydrugorder_statu_statu));
	}

	/** After an order placed meanwhile, the reloaded 未付款 tab still offers 取消订单 on each unaccepted order (its rows are reused). */
	@Test
	public void theReloadedProcessingTabKeepsEachCancelButton() {
		MyDrugOrderFragmengActivity orders = open();
		// deepCopy gives a separate object, so renaming it to number 18 leaves order 17 as it is;
		// adding it to the server's array makes it part of the next load.
		JsonObject placed = order(YP + "17").deepCopy();
		placed.addProperty("number", YP + "18");
		server.array("orders").add(placed);
		// Leaving for another tab and coming back makes 未付款 reload, now with three orders.
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		click(orders.findViewById(R.id.tv_myorder_fragment_notpay));
		ListView procss = list(orders, Fragment_myDurgOrder_Procss.class);
		until(() -> items(procss) == 3);
		// getChildAt reads the row views the list has actually laid out and reuses, unlike row(),
		// which builds a fresh one. The pause lets layout catch up with the reload.
		idle(500);
		assertEquals(YP + "17", text(procss.getChildAt(1), R.id.tv_item_mydrugorder_statu_no));
		// Order 17 is still unaccepted, so its control bar, which holds the cancel button, must
		// stay visible even in a reused row view.
		assertEquals(View.VISIBLE, procss.getChildAt(1).findViewById(R.id.lin_item_mydrugorder_statu_control).getVisibility());
	}

	/** The details show the business, the quantity, the tracking steps and the service contacts, which dial. */
	@Test
	public void detailsShowTheBusinessLogisticsAndContacts() {
		MyDrugOrderFragmengActivity orders = open();
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		ListView inbound = list(orders, Fragment_myDurgOrder_Inbound.class);
		until(() -> items(inbound) == 1);
		// Tapping the row's product area opens the details screen; waitFor waits until that
		// activity is running.
		click(row(inbound, 0).findViewById(R.id.lin_item_mydrugorder_statu_prod));
		DetailMyDrugOrderActivity details = waitFor(DetailMyDrugOrderActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals("华润北京医药", text(screen, R.id.tv_detail_mydrugorder_buss));
		assertEquals("数量: 3 件", text(screen, R.id.tv_detail_mydrugorder_number));
		ListView steps = (ListView) details.findViewById(R.id.lv_drug_order_detail_logistics);
		// The tracking steps come from their own request after the screen opens, so their count is
		// polled.
		until(() -> items(steps) == 2);
		// contacts() keeps tapping the title bar's right button until the contacts have arrived
		// and their dialog is open.
		ListView contacts = contacts(details.findViewById(R.id.tv_item_activity_title_view_right));
		// Clicking position 1 must start a dial intent whose data is the second contact's tel:
		// URI.
		contacts.performItemClick(null, 1, 1);
		assertEquals("tel:13900001111", shadowOf(details).getNextStartedActivity().getDataString());
	}

	/** A received order gets one comment a product (none may be empty); the product then holds them and the row shows 已评论. */
	@Test
	public void aReceivedOrderIsCommentedOncePerProduct() {
		MyDrugOrderFragmengActivity orders = open();
		click(orders.findViewById(R.id.tv_myorder_fragment_havethegoods));
		ListView receipt = list(orders, Fragment_myDurgOrder_Receipt.class);
		// On a fresh start the 已收货 tab holds two orders; row 1 is order 12, whose status is
		// checked below.
		until(() -> items(receipt) == 2);
		click(row(receipt, 1).findViewById(R.id.tv_item_mydrugorder_statu_comment));
		// The comment screen is started for a result. Robolectric only records the start, so the
		// test builds the activity from the captured intent itself.
		Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
		MyDrugOrderCommentActivity comment = Robolectric.buildActivity(MyDrugOrderCommentActivity.class, intent).setup().get();
		ListView products = (ListView) comment.findViewById(R.id.lv_mydrugorder_commnet_normal);
		assertEquals(2, items(products));
		// Only the first product gets text, so the first submit must be refused with the
		// empty-comment toast.
		type(products, 0, "效果很好");
		click(comment.findViewById(R.id.tv_mydrugorder_comment_submit));
		waitForToast("评论内容不能为空");
		type(products, 1, "送货及时");
		idle(1000);
		click(comment.findViewById(R.id.tv_mydrugorder_comment_submit));
		waitForToast("评论成功");
		// Once every product has a comment, the server sets the order to status 4.
		assertEquals(4, order(YP + "12").get("status").getAsInt());
		JsonArray all = server.array("comments");
		// The submit adds one comment per product at the end of the server's comments, so size - 2
		// is the first product's (D01), carrying its bought count of 2 and user 1001.
		JsonObject first = all.get(all.size() - 2).getAsJsonObject();
		assertEquals("D01", first.get("pid").getAsString());
		assertEquals("效果很好", first.get("content").getAsString());
		assertEquals("2", first.get("buyCount").getAsString());
		assertEquals("1001", first.get("uid").getAsString());

		// Hands the comment screen's result code and intent back to the orders activity, as the
		// system does when that screen finishes; the row must then read 已评论.
		shadowOf(orders).receiveResult(intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		assertEquals("已评论", text(row(receipt, 1), R.id.tv_item_mydrugorder_statu_statu));
	}

	/** Touches the product's comment field, as the user does before typing, and types the text. */
	private static void type(ListView products, int position, String text) {
		// The comment field is the first child of the row's comment container, which the cast to
		// ViewGroup relies on.
		EditText field = (EditText) ((ViewGroup) row(products, position).findViewById(R.id.lin_item_mydrugorder_comment_view)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP at (1, 1) reaches the field before setText, so whatever the row does on
		// touch runs first, as it does for a real tap. Event times use SystemClock.uptimeMillis
		// because MotionEvent times are on that clock.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		field.setText(text);
	}

	/** Logs in and opens the drug orders, waiting for the first tab's orders. */
	private MyDrugOrderFragmengActivity open() {
		logIn("13800000001", "123456");
		// setup() takes the activity through create, start and resume, which creates the four tab
		// fragments and starts their loads.
		MyDrugOrderFragmengActivity orders = Robolectric.buildActivity(MyDrugOrderFragmengActivity.class).setup().get();
		until(() -> items(list(orders, Fragment_myDurgOrder_Procss.class)) == 2);
		// every tab's first load is in before a tab change reloads it, or both answers fill the list
		until(() -> items(list(orders, Fragment_myDurgOrder_Inbound.class)) > 0 && items(list(orders, Fragment_myDurgOrder_Receipt.class)) > 0
				&& items(list(orders, Fragment_myDurgOrder_ALL.class)) > 0);
		// The short idle lets pending work on the main looper finish before the test starts
		// clicking.
		idle(500);
		return orders;
	}

	private static View tab(MyDrugOrderFragmengActivity a, Class<? extends Fragment> cls) {
		// CartTest.fragment picks the fragment of the given class from the manager's list; its
		// view exists only once that fragment has been created.
		return CartTest.fragment(a.getSupportFragmentManager().getFragments(), cls).getView();
	}

	private static ListView list(MyDrugOrderFragmengActivity a, Class<? extends Fragment> cls) {
		// All four drug tabs use the same list id, so the id is looked up inside the chosen tab's
		// own view to get that tab's list.
		return (ListView) tab(a, cls).findViewById(R.id.pulllist_fragment_mydrugorder_unpay);
	}
}
