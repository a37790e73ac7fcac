/*
 * Places orders end to end against the stub server: points orders through SubmitOrdersActivity and
 * drug orders through SubmitDrugOrderActivity. Each starts from the cart or from an intent built
 * like the product page's. Submitting creates the order on the server and opens the SMS-code
 * dialog (a CustomDialog). payWithCode then requests a code, reads it from the server's log and
 * confirms it. Screens started for a result are built by the test from the captured intent, and
 * their results are handed back by hand. Checks cover the server's order, user credit, credit log,
 * stock and the local cart's rows.
 */
package com.bf.crc360_new.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.bf.crc360_new.MyOrderFragmengActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.ShoppingCartActivity;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.bf.crc360_new.fragment.ForthegoodsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** 下单：积分订单和药品订单的提交、短信验证码、支付；验证码错误、没有收货地址 */
public class PlaceOrderTest extends OrderTestBase {

	/** Settled from the cart; default address, service contacts, submit, the code, payment; the order is listed, its row leaves the cart. */
	@Test
	public void aPointsOrderIsPlacedPaidAndListed() {
		// A points product (type 1) priced at 100 with no business or spec, so the cart shows it
		// in the points list.
		cart("P08", "购物袋", 1, "100", 1, null, null, null);
		logIn("13800000001", "123456");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// The all-check selects the row; settling takes only checked rows.
		click(cart.findViewById(R.id.shopping_car_all_check));
		click(cart.findViewById(R.id.update_order));
		Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
		SubmitOrdersActivity submit = Robolectric.buildActivity(SubmitOrdersActivity.class, intent).setup().get();
		View screen = submit.getWindow().getDecorView();
		// The default address loads asynchronously; the consignee name appearing marks its
		// arrival.
		until(() -> "张三".equals(text(screen, R.id.submit_detial_name)));
		assertEquals("收货地址: 广东省深圳市南山区科技园一路1号", text(screen, R.id.submit_detial_adress));
		// The total is 1 × 100 points.
		assertEquals("积分: 100", text(screen, R.id.submit_order_total));

		ListView contacts = contacts(submit.findViewById(R.id.tv_submit_orders_connect));
		assertEquals(2, items(contacts));
		// Item 0 must start ACTION_DIAL (the dialer, not a direct call) with the first contact's
		// tel: URI.
		contacts.performItemClick(null, 0, 0);
		Intent dial = shadowOf(submit).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		click(submit.findViewById(R.id.submit_order));
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// The order is created on submit, before any code, so newest() (the last order in the
		// server's array) is already the new one, with status 0.
		JsonObject placed = newest();
		assertEquals("0", placed.get("status").getAsString());
		assertEquals("100", placed.get("price").getAsString());
		assertEquals("张三", placed.get("consignee").getAsString());
		// The cart row is gone as soon as the order exists, before payment.
		assertEquals(0, cartRows(1));
		payWithCode(null);
		waitForToast("兑换成功");
		// placed is the server's live object, so the same reference now shows status 1.
		assertEquals("1", placed.get("status").getAsString());
		// The user's credit falls from 150 (as aWrongCodePaysNothing finds it untouched) by the
		// order's 100 to 50, and the credit log's last entry records -100.
		assertEquals("50", server.find("users", "ucid", "1001").get("credit").getAsString());
		JsonArray history = server.array("credit_logs");
		assertEquals("-100", history.get(history.size() - 1).getAsJsonObject().get("changeinfo").getAsString());
		assertEquals(199, server.find("products", "id", "P08").get("stock").getAsInt());
		// The submit screen finishes after a delay, so the idle runs past it before isFinishing is
		// checked.
		idle(1100);
		assertTrue(submit.isFinishing());
		// Returning RESULT_CANCELED with no data is enough to make the cart reload, and it now
		// shows its empty view.
		shadowOf(cart).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_fragment_integral_shoppingcart_null).getVisibility());

		MyOrderFragmengActivity orders = Robolectric.buildActivity(MyOrderFragmengActivity.class).setup().get();
		click(orders.findViewById(R.id.tv_myorder_fragment_forthegoods));
		ListView list = (ListView) CartTest.fragment(orders.getSupportFragmentManager().getFragments(), ForthegoodsFragment.class)
				.getView().findViewById(R.id.lv_order_dai_shou_huo);
		// The 待发货 tab of the points orders lists four orders, with the new one first.
		until(() -> items(list) == 4);
		assertEquals(placed.get("number").getAsString(), text(row(list, 0), R.id.tv_item_mydrugorder_statu_no));
		assertEquals("待发货", text(row(list, 0), R.id.tv_item_mydrugorder_statu_statu));
	}

	/** A wrong code is refused on the screen: nothing is paid and the dialog stays. */
	@Test
	public void aWrongCodePaysNothing() {
		logIn("13800000001", "123456");
		SubmitOrdersActivity submit = pointsOrder();
		until(() -> "张三".equals(text(submit.getWindow().getDecorView(), R.id.submit_detial_name)));
		click(submit.findViewById(R.id.submit_order));
		// "000000" is typed instead of the logged code, so the screen must refuse it with a toast.
		payWithCode("000000");
		waitForToast("验证码错误");
		// The dialog stays open for another try; the order keeps status 0 and the credit stays at
		// 150.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", newest().get("status").getAsString());
		assertEquals("150", server.find("users", "ucid", "1001").get("credit").getAsString());
	}

	/** Without an address the order can't be submitted: the alert is declined and submit asks for an address. */
	@Test
	public void noAddressNoOrder() {
		// This user has no address, so the submit screen opens an alert about it.
		logIn("13800000003", "123456");
		SubmitOrdersActivity submit = pointsOrder();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Dismissing the alert declines it; submit must then refuse with a toast.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(submit.findViewById(R.id.submit_order));
		waitForToast("请先选择您的收货地址");
		// The idle gives any stray request time to arrive, so the unchanged count of 17 orders
		// shows that none was made.
		idle(500);
		assertEquals(17, server.array("orders").size());
	}

	/** Two businesses checked in the drug cart make two orders, held until the code confirms them; then the rows leave the cart. */
	@Test
	public void aDrugOrderIsConfirmedWithTheCode() {
		// Two drug (type 2) rows from different businesses, B01 and B02, so one submit makes two
		// orders.
		cart("D01", "阿莫西林胶囊", 2, "25.50", 2, "B01", "华润广东医药", "D01-S1");
		cart("D05", "维生素C片", 1, "0", 2, "B02", "华润深圳医药", "D05-S1");
		logIn("13800000001", "123456");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		click(cart.findViewById(R.id.tv_shopping_cart_drug));
		ListView groups = (ListView) cart.findViewById(R.id.lv_drug_shopping_cart_normal);
		// Checking each group's title selects that business's rows.
		click(row(groups, 0).findViewById(R.id.checkbox_item_shoppingcart_drug_title));
		click(row(groups, 1).findViewById(R.id.checkbox_item_shoppingcart_drug_title));
		click(cart.findViewById(R.id.tv_fragment_drug_shoppingcart_update));
		Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
		SubmitDrugOrderActivity submit = Robolectric.buildActivity(SubmitDrugOrderActivity.class, intent).setup().get();
		// The quantity is 2 + 1 = 3 across both businesses.
		assertEquals("数量 : 3", text(submit.getWindow().getDecorView(), R.id.tv_submit_drug_order_num));
		assertEquals("华润广东医药", text(row((ListView) submit.findViewById(R.id.lv_submit_drug_order_normal), 0), R.id.tv_item_submit_drug_order_title));

		click(submit.findViewById(R.id.tv_submit_drug_order_submit));
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		JsonArray all = server.array("orders");
		// One order per business is appended in list order, so the second-last order belongs to
		// B01 and the last to B02.
		JsonObject first = all.get(all.size() - 2).getAsJsonObject(), second = newest();
		assertEquals("B01", first.get("code").getAsString());
		// B01's price is 2 × 25.50 = 51.00.
		assertEquals("51.00", first.get("price").getAsString());
		assertEquals("B02", second.get("code").getAsString());
		// Drug orders carry an "unconfirmed" mark until the code confirms them; after payWithCode
		// neither order has it.
		assertTrue(second.has("unconfirmed"));
		payWithCode(null);
		waitForToast("下单成功");
		assertFalse(first.has("unconfirmed") || second.has("unconfirmed"));
		assertEquals(0, cartRows(2));
	}

	/** The order screen as the product page's "buy now" starts it: P08, quantity 1. */
	private SubmitOrdersActivity pointsOrder() {
		ArrayList<OrderDetial> products = new ArrayList<OrderDetial>();
		products.add(new OrderDetial(0, "P08", 1, "购物袋", "http://127.0.0.1:8360/img/P08.png", false, "100", null, 1, false));
		Bundle args = new Bundle();
		args.putSerializable("submitproduct", products);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrdersActivity.class)
				.putExtra("bundle", args).putExtra("total", "100").putExtra("totalnum", "1").putExtra("directly", "1");
		return Robolectric.buildActivity(SubmitOrdersActivity.class, intent).setup().get();
	}

	private JsonObject newest() {
		JsonArray all = server.array("orders");
		// The server appends new orders, so the last element is the newest.
		return all.get(all.size() - 1).getAsJsonObject();
	}

}
