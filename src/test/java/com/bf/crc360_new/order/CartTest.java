/*
 * Tests the points cart and the drug cart, seeded straight into the local SQLite cart through
 * OrderTestBase's cart helper, whose arguments are code, name, quantity, price, cart type (1
 * points, 2 drug), business code, business name and a sku. Each test taps checkboxes, the edit
 * toggle, + and delete, and checks the on-screen totals against the rows the database keeps.
 * Settling starts the order screen for a result; the tests read that intent rather than build the
 * screen.
 */
package com.bf.crc360_new.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.ShoppingCartActivity;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.fragment.FragmentProd;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.sqlite.SqliteService;

/** 购物车：积分购物车和药品购物车的行、数量、勾选、删除、合计，结算进入提交订单 */
public class CartTest extends OrderTestBase {

	/** Rows from the local cart; a checked row counts, + writes the quantity, a deleted row leaves; settle hands the selection on. */
	@Test
	public void pointsCartCountsTheCheckedRowsAndSettles() {
		// The points cart holds 800 × 1 and 100 × 2, so checking the first row gives 800, raising
		// it to 2 gives 1600, and checking all gives 1600 + 200 = 1800.
		cart("P01", "保温杯", 1, "800", 1, null, null, null);
		cart("P08", "购物袋", 2, "100", 1, null, null, null);
		MainActivity main = logIn("13800000001", "123456");
		click(main.findViewById(R.id.iv_main_prod));
		// Finds the product tab's fragment among the main screen's fragments to reach its cart
		// icon.
		View prod = fragment(main.getSupportFragmentManager().getFragments(), FragmentProd.class).getView();
		click(prod.findViewById(R.id.iv_fragment_prod_gowuche));
		ShoppingCartActivity cart = waitFor(ShoppingCartActivity.class);
		// The totals sit outside the list, so they are looked up from the screen's root view.
		View page = cart.findViewById(R.id.lv_intergal_shopping_cart_normal).getRootView();
		ListView list = (ListView) page.findViewById(R.id.lv_intergal_shopping_cart_normal);
		assertEquals(2, items(list));
		View first = row(list, 0);
		assertEquals("保温杯", text(first, R.id.tv_item_shoppingcart_integral_name));
		assertEquals("积分: 800", text(first, R.id.tv_item_shoppingcart_integral_integral));

		click(first.findViewById(R.id.checkbox_item_shoppingcart_intergral_prod));
		assertEquals("800", text(page, R.id.shopping_order_total));
		// The edit toggle comes before + so the quantity can be changed.
		click(first.findViewById(R.id.tv_item_shoppingcart_integral_edt));
		click(first.findViewById(R.id.tv_item_shoppingcart_integral_add));
		assertEquals("1600", text(page, R.id.shopping_order_total));
		assertEquals("2", text(page, R.id.tv_shopping_prod_num));
		// + writes the new quantity to the database at once, as the string "2".
		assertEquals("2", rows(1).get(0).get("product_num"));
		click(page.findViewById(R.id.shopping_car_all_check));
		assertEquals("1800", text(page, R.id.shopping_order_total));
		click(row(list, 1).findViewById(R.id.tv_item_shoppingcart_integral_delet));
		// Deleting asks first; confirm answers the dialog, after which the row leaves both the
		// list and the database and the total drops back to 1600.
		confirm();
		assertEquals(1, items(list));
		assertEquals(1, cartRows(1));
		assertEquals("1600", text(page, R.id.shopping_order_total));

		click(page.findViewById(R.id.update_order));
		Intent order = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(SubmitOrdersActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1600", order.getStringExtra("total"));
		// totalnum counts quantities, here the one remaining row of two.
		assertEquals("2", order.getStringExtra("totalnum"));
	}

	/** Rows grouped by business; a group's check takes its lines, edit changes and deletes, submit hands the checked groups on. */
	@Test
	@SuppressWarnings("unchecked")
	public void drugCartGroupsByBusinessAndSubmitsTheCheckedGroups() {
		cart("D01", "阿莫西林胶囊", 2, "25.50", 2, "B01", "华润广东医药", "D01-S1");
		cart("D03", "板蓝根颗粒", 1, "12.80", 2, "B01", "华润广东医药", "D03-S1");
		cart("D05", "维生素C片", 1, "0", 2, "B02", "华润深圳医药", "D05-S1");
		logIn("13800000001", "123456");
		// The cart screen is built directly after login rather than through the product tab.
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		click(cart.findViewById(R.id.tv_shopping_cart_drug));
		ListView list = (ListView) cart.findViewById(R.id.lv_drug_shopping_cart_normal);
		assertEquals(2, items(list));
		assertEquals("华润广东医药", text(row(list, 0), R.id.tv_item_shoppingcart_drug_title));
		assertEquals(2, items((ListView) row(list, 0).findViewById(R.id.lv_item_shoppingcart_drug)));

		// Checking group B01 checks both of its lines: 2 + 1 gives "数量 : 3".
		click(row(list, 0).findViewById(R.id.checkbox_item_shoppingcart_drug_title));
		assertEquals("数量 : 3", text(cart.getWindow().getDecorView(), R.id.tv_fragment_drug_shoppingcart_num));
		click(row(list, 0).findViewById(R.id.tv_item_shoppingcart_drug_edt));
		// + on the group's first line raises D01 from 2 to 3, so the count becomes 4.
		click(line(list, 0, 0).findViewById(R.id.tv_item_item_shoppingcart_drug_add));
		assertEquals("数量 : 4", text(cart.getWindow().getDecorView(), R.id.tv_fragment_drug_shoppingcart_num));
		assertEquals("3", rows(2).get(0).get("product_num"));
		click(row(list, 1).findViewById(R.id.tv_item_shoppingcart_drug_edt));
		// Deleting group B02's only line removes the whole group, leaving one group and two stored
		// drug rows.
		click(line(list, 1, 0).findViewById(R.id.tv_item_item_shoppingcart_drug_delet));
		confirm();
		assertEquals(1, items(list));
		assertEquals(2, cartRows(2));

		click(cart.findViewById(R.id.tv_fragment_drug_shoppingcart_update));
		Intent order = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(SubmitDrugOrderActivity.class.getName(), order.getComponent().getClassName());
		// Only the checked group B01 is handed on, with both its lines.
		ArrayList<DrugProdbean> groups = (ArrayList<DrugProdbean>) order.getBundleExtra("bundle").getSerializable("submitproduct");
		assertEquals(1, groups.size());
		assertEquals("B01", groups.get(0).getBuss_dis().getCode());
		assertEquals(2, groups.get(0).getListitem().size());
	}

	/** The line view of a group's nested list. */
	private static View line(ListView groups, int group, int line) {
		// Each group row holds its own nested list of lines.
		return row((ListView) row(groups, group).findViewById(R.id.lv_item_shoppingcart_drug), line);
	}

	private static List<Map<String, String>> rows(int type) {
		// Reads the stored cart rows of the given type under the fixed key "1001".
		return new SqliteService(RuntimeEnvironment.getApplication()).getProduct("1001", type);
	}

	/**
	 * Returns the first fragment of the class, and fails the test if none is there.
	 */
	static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> cls) {
		for (Fragment f : fragments) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}
}
