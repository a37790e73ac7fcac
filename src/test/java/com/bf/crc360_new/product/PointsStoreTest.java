/*
 * Drives the points store the way the drug store tests drive theirs. The tests open the points tab
 * through storeTab and read its grid and search results. They open a product's details with
 * openPoints, then check the latest toast, the order intent that started returns and the cart rows
 * read with second argument 1. The last test runs the same no-match search on the drug tab and the
 * points tab in turn.
 */
package com.bf.crc360_new.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.DetailProductActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.fragment.FragmentDrug;
import com.bf.crc360_new.fragment.FragmentIntegral;
import com.bf.crc360_new.sqlite.SqliteService;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreGridView;

/** 积分商城：目录和搜索、积分产品详情、加入购物车、立即兑换；两个商城的搜索没有结果时 */
public class PointsStoreTest extends ProductTestBase {

	@Test
	public void pointsCatalogueLoadsPagesAsItScrollsAndSearchShowsTheMatches() {
		// The points tab is reached through intergral_search_layout; the drug tab uses
		// intergral_select_layout.
		FragmentIntegral points = storeTab(logIn("13800000001", "123456"), R.id.intergral_search_layout, FragmentIntegral.class);
		View tab = points.getView();
		PullRefreshAndLoadMoreGridView grid = (PullRefreshAndLoadMoreGridView) tab.findViewById(R.id.jifen_gridView1);
		assertEquals(10, items(grid));
		View cell = grid.getAdapter().getView(0, null, grid);
		// Points cells show the price with no space after the colon.
		assertEquals("积分:800", ((TextView) cell.findViewById(R.id.tv_item_interal_product_prices)).getText().toString());
		// Page two adds a single item, 10 + 1 = 11.
		scrollUntil(grid, "page 2", () -> items(grid) == 11);
		scrollUntil(grid, "the end", () -> grid.mText.getText().toString().equals("~~~已没有更多产品啦~~~"));

		((EditText) tab.findViewById(R.id.edt_fragment_interfral_search)).setText("杯");
		click(tab.findViewById(R.id.iv_fragment_intergral_search));
		ListView result = (ListView) tab.findViewById(R.id.lv_fragment_interfral_product);
		// The result list becomes visible only once the search answer has arrived.
		until(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(1, result.getAdapter().getCount());
		View row = result.getAdapter().getView(0, null, result);
		assertEquals("保温杯", ((TextView) row.findViewById(R.id.tv_search_result_name)).getText().toString());
		assertEquals("单价: 800积分", ((TextView) row.findViewById(R.id.iv_search_result_integral)).getText().toString());
	}

	@Test
	public void aPointsProductGoesToTheCartAndIsExchangedNow() {
		DetailProductActivity d = openPoints(logIn("13800000001", "123456"), 0);
		assertEquals("保温杯", text(d, R.id.order_order_detial_name));
		assertEquals("800", text(d, R.id.order_order_detial_integral));
		assertEquals("30件", text(d, R.id.order_detial_stock));
		// Each add-to-cart click on this screen adds one unit without a quantity dialog, so two
		// clicks give one row with count 2.
		click(d, R.id.order_prpdect_addtocar);
		assertEquals("恭喜您，产品已添加到购物车！", ShadowToast.getTextOfLatestToast());
		click(d, R.id.order_prpdect_addtocar);
		List<Map<String, String>> rows = new SqliteService(d).getProduct("1001", 1);
		assertEquals(1, rows.size());
		assertEquals("P01", rows.get(0).get("product_id"));
		assertEquals("2", rows.get(0).get("product_num"));
		assertEquals("2", badge(d, R.id.order_detail_product_shoppingcart));

		// Exchanging now sends just one unit: a total of 800 points and a count of 1, flagged
		// directly "1", whatever the cart holds.
		click(d, R.id.order_prpdect_jifengoumai);
		Intent order = started(SubmitOrdersActivity.class);
		assertEquals("800", order.getStringExtra("total"));
		assertEquals("1", order.getStringExtra("totalnum"));
		assertEquals("1", order.getStringExtra("directly"));
		@SuppressWarnings("unchecked")
		List<OrderDetial> lines = (List<OrderDetial>) order.getBundleExtra("bundle").getSerializable("submitproduct");
		assertEquals("P01", lines.get(0).getProduct_id());
		assertEquals(1, lines.get(0).getProduct_num());
	}

	@Test
	public void aPointsProductOutOfStockDoesNotGoToTheCart() {
		// The product at position 6 has a stock of 0.
		DetailProductActivity d = openPoints(logIn("13800000001", "123456"), 6);
		assertEquals("0件", text(d, R.id.order_detial_stock));
		click(d, R.id.order_prpdect_addtocar);
		assertEquals("产品暂无库存", ShadowToast.getTextOfLatestToast());
		// Exchanging now is refused with the same toast as adding to the cart.
		click(d, R.id.order_prpdect_jifengoumai);
		assertEquals("产品暂无库存", ShadowToast.getTextOfLatestToast());
		assertTrue(new SqliteService(d).getProduct("1001", 1).isEmpty());
	}

	@Test
	public void aSearchWithoutAMatchSaysSoAndKeepsTheGridInBothStores() {
		MainActivity main = logIn("13800000001", "123456");
		// Both tabs get the same search, and each must keep its grid.
		for (Class<? extends android.support.v4.app.Fragment> cls : java.util.Arrays.asList(FragmentDrug.class, FragmentIntegral.class)) {
			View tab = storeTab(main, cls == FragmentDrug.class ? R.id.intergral_select_layout : R.id.intergral_search_layout, cls).getView();
			// Clearing the toasts keeps the first tab's toast from satisfying the wait on the
			// second tab.
			ShadowToast.reset();
			((EditText) tab.findViewById(R.id.edt_fragment_interfral_search)).setText("青霉素");
			click(tab.findViewById(R.id.iv_fragment_intergral_search));
			waitForToast("没有符合条件的产品");
			// With no match, the grid and its loading view stay visible and the result list stays
			// hidden.
			assertEquals(View.VISIBLE, tab.findViewById(R.id.jifen_gridView1).getVisibility());
			assertEquals(View.VISIBLE, tab.findViewById(R.id.home_gridview_loading).getVisibility());
			assertEquals(View.GONE, tab.findViewById(R.id.lv_fragment_interfral_product).getVisibility());
		}
	}

	/** Taps the points product at this position of the points tab and waits for its details. */
	private DetailProductActivity openPoints(MainActivity main, int position) {
		PullRefreshAndLoadMoreGridView grid = (PullRefreshAndLoadMoreGridView) storeTab(main, R.id.intergral_search_layout,
				FragmentIntegral.class).getView().findViewById(R.id.jifen_gridView1);
		// The grid's item click is run with no view, taking the position as the id.
		grid.performItemClick(null, position, position);
		DetailProductActivity d = waitFor(DetailProductActivity.class);
		// The details arrive after the screen opens, so the test waits until the name is filled,
		// then settles.
		until(() -> text(d, R.id.order_order_detial_name).length() > 0);
		settle();
		return d;
	}
}
