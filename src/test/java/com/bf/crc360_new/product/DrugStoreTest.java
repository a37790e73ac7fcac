/*
 * Drives the drug store through the app's own screens. Each test logs a user in and reaches the
 * drug tab or a drug's detail screen through storeTab and openDrug. It then acts by clicks and
 * typed text and checks the views, the latest toast, the intent the app starts, the local cart
 * rows read through SqliteService, or the server's collections through collected. The cart checks
 * read rows with user id 1001 and a second argument of 2, while the points store tests read theirs
 * with 1.
 */
package com.bf.crc360_new.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.ImproveInfoActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MoreCommentsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.WebProductInfoActivity;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.fragment.FragmentDrug;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.view.AutoLoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreGridView;

/** 药品：目录和搜索、详情、加入购物车、立即购买、收藏、简介、全部评论 */
public class DrugStoreTest extends ProductTestBase {
	/**
	 * Start of every picture URL these tests expect the screens to load; the detail and brief
	 * tests append the drug's file names to it.
	 */
	static final String IMG = "http://127.0.0.1:8360/img/";

	@Test
	public void drugCatalogueLoadsPagesAsItScrollsAndSearchShowsTheMatches() {
		// storeTab has already waited until the grid holds items, so ten here means the first page
		// arrived in full.
		FragmentDrug drug = storeTab(logIn("13800000001", "123456"), R.id.intergral_select_layout, FragmentDrug.class);
		View tab = drug.getView();
		PullRefreshAndLoadMoreGridView grid = (PullRefreshAndLoadMoreGridView) tab.findViewById(R.id.jifen_gridView1);
		assertEquals(10, items(grid));
		// The limit banner stays hidden for this user, unlike for the user in the last test.
		assertEquals(View.GONE, tab.findViewById(R.id.rlt_item_fragment_integral_limit).getVisibility());
		// Page two adds two items, 10 + 2 = 12. After that, scrolling finds no more, and only the
		// footer text in mText changes while the count stays at 12.
		scrollUntil(grid, "page 2", () -> items(grid) == 12);
		scrollUntil(grid, "the end", () -> grid.mText.getText().toString().equals("~~~已没有更多产品啦~~~"));
		assertEquals(12, items(grid));

		((EditText) tab.findViewById(R.id.edt_fragment_interfral_search)).setText("胶囊");
		click(tab.findViewById(R.id.iv_fragment_intergral_search));
		ListView result = (ListView) tab.findViewById(R.id.lv_fragment_interfral_product);
		// The search answer comes later, so the test waits for the result list to show before
		// reading its adapter.
		until(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(3, result.getAdapter().getCount());
		View row = result.getAdapter().getView(0, null, result);
		assertEquals("阿莫西林胶囊", ((TextView) row.findViewById(R.id.tv_search_result_name)).getText().toString());
		// Search rows put a space after the colon, unlike the detail screen's "￥:25.50".
		assertEquals("￥: 25.50", ((TextView) row.findViewById(R.id.iv_search_result_integral)).getText().toString());
		// While search results show, the catalogue grid is hidden.
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void drugDetailsShowPicturesPriceStockSpecsBusinessesAndFirstComments() {
		// openDrug has waited for the name, the spec adapter and the business answer, so the
		// spinners can be read at once.
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		assertEquals("阿莫西林胶囊", text(d, R.id.tv_detail_drug_product_name));
		assertEquals("￥:25.50", text(d, R.id.tv_detail_drug_product_price));
		assertEquals("库存: 120件", text(d, R.id.tv_detail_drug_product_stock));
		// The banner's pager is its first child; a count of 2 means one page for each picture.
		ViewPager banner = (ViewPager) ((ViewGroup) d.findViewById(R.id.banner_detail_drug_product_banner)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// The content web view loads the drug's content picture by URL, which the Robolectric
		// shadow reports back.
		assertEquals(IMG + "D01_content.png", shadowOf((WebView) d.findViewById(R.id.tw_fragment1)).getLastLoadedUrl());
		assertEquals(2, ((Spinner) d.findViewById(R.id.spinner_item_detail_product_addtocart_spec)).getAdapter().getCount());
		assertEquals(2, ((Spinner) d.findViewById(R.id.spinner_item_detail_product_addtocart_buss)).getAdapter().getCount());

		// The specifications and comments sections are reached by clicks on the detail screen
		// itself, without a new activity.
		click(d, R.id.id_ll_order_specifications);
		assertEquals("中国", text(d, R.id.order_origin));
		assertEquals("24个月", text(d, R.id.order_Shelf_life));
		click(d, R.id.id_ll_order_comments);
		ListView comments = (ListView) d.findViewById(R.id.lgs_fragment2);
		// Only ten comments show here; the rest come through the link checked last, which leads to
		// MoreCommentsActivity.
		assertEquals(10, comments.getAdapter().getCount());
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("服务好", ((TextView) row.findViewById(R.id.tv_item_product_comment_content)).getText().toString());
		assertEquals("王店长", ((TextView) row.findViewById(R.id.tv_item_product_comment_nick)).getText().toString());
		assertEquals("点击查看更多评论", text(d, R.id.tv_order_detial_view_more_comments));
	}

	/** A reused comment row of a commenter with no picture keeps the default head, not the previous commenter's picture. */
	@Test
	public void reusedCommentRowWithoutPictureKeepsTheDefaultHead() {
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		click(d, R.id.id_ll_order_comments);
		ListView comments = (ListView) d.findViewById(R.id.lgs_fragment2);
		// Here the test waits on the adapter itself, because the comments answer arrives after the
		// click.
		until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
		// With the memory cache cleared, the avatar must load again, so its result can arrive
		// after the row has been bound again.
		ImageLoader.getInstance().clearMemoryCache();
		View row = comments.getAdapter().getView(1, null, comments); // 药效明显, by a commenter with a picture
		// The same row view is bound again, now to a commenter without a picture, while the avatar
		// load started for row 1 is still pending.
		comments.getAdapter().getView(0, row, comments); // 服务好, by one with none
		ImageView loaded = new ImageView(d);
		// Loading the same avatar into a separate view shows when that picture has arrived; the
		// idle that follows lets the row's own pending load finish too.
		ImageLoader.getInstance().displayImage(IMG + "avatar1.png", loaded);
		until(() -> loaded.getDrawable() != null);
		idle(300);
		ImageView head = row.findViewById(R.id.iv_item_product_comment_thumb);
		// Had the earlier load reached the row, its head would hold the loaded bitmap instead of
		// the touxiang resource.
		assertEquals(R.drawable.touxiang, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addingToTheCartStoresTheRowLocallyAndTheBadgeCountsIt() {
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		// The cart is empty, so the badge is hidden and badge returns null.
		assertNull(badge(d, R.id.order_detail_product_shoppingcart));
		click(d, R.id.lin_detail_drug_product_shoppingcart);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rlt_item_detail_product_addtocart).getVisibility());
		// One press of add takes the quantity from 1 to 2, which the badge then shows; the second
		// spec, D01-S2, is then selected.
		click(d, R.id.tv_item_detail_product_addtocart_add);
		((Spinner) d.findViewById(R.id.spinner_item_detail_product_addtocart_spec)).setSelection(1);
		click(d, R.id.tv_item_detail_product_addtocart_sure);
		assertEquals("恭喜您，产品已添加到购物车！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", badge(d, R.id.order_detail_product_shoppingcart));

		// the same drug, spec and business again: the quantities add up in one row
		click(d, R.id.lin_detail_drug_product_shoppingcart);
		// The dialog opens again and is confirmed with quantity 1 and the same spec and business,
		// so this adds to the existing row: 2 + 1 = 3.
		click(d, R.id.tv_item_detail_product_addtocart_sure);
		// A single row proves the two additions merged instead of being stored as two rows.
		List<Map<String, String>> rows = new SqliteService(d).getProduct("1001", 2);
		assertEquals(1, rows.size());
		assertEquals("D01", rows.get(0).get("product_id"));
		assertEquals("3", rows.get(0).get("product_num"));
		assertEquals("D01-S2", rows.get(0).get("spec_id"));
		assertEquals("B01", rows.get(0).get("buss_code"));
		assertEquals("3", badge(d, R.id.order_detail_product_shoppingcart));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buyingNowOpensTheOrderScreenWithTheDrugAndLeavesTheCartAlone() {
		// The drug at position 1 is D02.
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 1);
		click(d, R.id.lin_detail_drug_product_shopping_now);
		// Two presses of add take the quantity from 1 to 3.
		click(d, R.id.tv_item_detail_product_addtocart_add);
		click(d, R.id.tv_item_detail_product_addtocart_add);
		click(d, R.id.tv_item_detail_product_addtocart_sure);
		// started hands back the intent without building the order screen.
		Intent order = started(SubmitDrugOrderActivity.class);
		// The order screen receives the lines grouped by business: each DrugProdbean carries one
		// business and its lines.
		ArrayList<DrugProdbean> groups = (ArrayList<DrugProdbean>) order.getBundleExtra("bundle").getSerializable("submitproduct");
		assertEquals("B01", groups.get(0).getBuss_dis().getCode());
		OrderDetial line = groups.get(0).getListitem().get(0);
		assertEquals("D02", line.getProduct_id());
		assertEquals(3, line.getProduct_num());
		assertEquals("D02-S1", line.getSpec().getId());
		// Buying now adds no row to the local cart.
		assertTrue(new SqliteService(d).getProduct("1001", 2).isEmpty());
	}

	@Test
	public void collectingAndUncollectingChangeTheServersCollectionAndTheIcon() {
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		ImageView icon = (ImageView) d.findViewById(R.id.iv_detail_drug_product_collection);
		// The drug starts out uncollected.
		assertEquals(R.drawable.details_collection, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(d, R.id.lin_detail_drug_product_collection);
		// The toast comes with the server's answer, so the server and the icon are checked only
		// after it.
		waitForToast("收藏成功！");
		assertTrue(collected("1001", "D01"));
		assertEquals(R.drawable.details_collection_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A second click, taken because click waits out ClickFilter's half second, reverses the
		// collection.
		click(d, R.id.lin_detail_drug_product_collection);
		waitForToast("取消收藏");
		assertFalse(collected("1001", "D01"));
		assertEquals(R.drawable.details_collection, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void briefOpensTheIntroductionPage() {
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		click(d, R.id.lin_detail_drug_product_brief);
		// waitFor builds the introduction page, so its title and web view can be read.
		WebProductInfoActivity page = waitFor(WebProductInfoActivity.class);
		assertEquals("产品简介", text(page, R.id.tv_item_activity_title_view_title));
		assertEquals(IMG + "D01_detailed.png", shadowOf((WebView) page.findViewById(R.id.web_detail_messageinfo_normal)).getLastLoadedUrl());
	}

	@Test
	public void allCommentsLoadTenAPageAsTheListScrolls() {
		DetailDrugProductActivity d = openDrug(logIn("13800000001", "123456"), 0);
		click(d, R.id.id_ll_order_comments);
		// the link to all comments comes with the first comments' answer
		until(() -> text(d, R.id.tv_order_detial_view_more_comments).equals("点击查看更多评论"));
		click(d, R.id.tv_order_detial_view_more_comments);
		MoreCommentsActivity more = waitFor(MoreCommentsActivity.class);
		AutoLoadMoreListView list = (AutoLoadMoreListView) more.findViewById(R.id.lv_order_products_comments);
		// The list fills from the server, first ten comments, then two more on page two, as in the
		// catalogue test.
		until(() -> items(list) == 10);
		scrollUntil(list, "page 2", () -> items(list) == 12);
		scrollUntil(list, "the end", () -> list.mText.getText().toString().equals("~~~已没有更多评论啦~~~"));
		assertEquals(12, items(list));
	}

	@Test
	public void theCartRefusesADrugOutOfStockOrShortOfTheQuantityOrWithoutABusiness() {
		MainActivity main = logIn("13800000001", "123456");
		// The drug at position 5 has no stock, so the dialog never opens.
		DetailDrugProductActivity d = openDrug(main, 5);
		assertEquals("库存: 0件", text(d, R.id.tv_detail_drug_product_stock));
		click(d, R.id.lin_detail_drug_product_shoppingcart);
		assertEquals("产品暂无库存", ShadowToast.getTextOfLatestToast());
		// Buying now is refused as well: the quantity dialog stays hidden.
		click(d, R.id.lin_detail_drug_product_shopping_now);
		assertEquals(View.GONE, d.findViewById(R.id.rlt_item_detail_product_addtocart).getVisibility());

		d = openDrug(main, 2);
		click(d, R.id.lin_detail_drug_product_shoppingcart);
		((EditText) d.findViewById(R.id.edt_item_detail_product_addtocart_num)).setText("201");
		// A quantity of 201 is refused as more than the stock.
		click(d, R.id.tv_item_detail_product_addtocart_sure);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

		// The drug at position 8 has no business to deliver it, so confirming is refused.
		d = openDrug(main, 8);
		click(d, R.id.lin_detail_drug_product_shoppingcart);
		click(d, R.id.tv_item_detail_product_addtocart_sure);
		assertEquals("您没有配送商业，请提交您的意见反馈", ShadowToast.getTextOfLatestToast());
		// None of the three refusals left a row in the cart.
		assertTrue(new SqliteService(d).getProduct("1001", 2).isEmpty());
	}

	@Test
	public void aUserWithoutATerminalIsSentToCompleteHisInformation() {
		// The second user is the one sent to complete his information.
		MainActivity main = logIn("13800000002", "123456");
		DetailDrugProductActivity d = openDrug(main, 0);
		FragmentDrug drug = null;
		for (android.support.v4.app.Fragment f : prodTabs(main)) {
			if (f instanceof FragmentDrug) {
				drug = (FragmentDrug) f;
			}
		}
		// For this user the limit banner on the drug tab is shown.
		assertEquals(View.VISIBLE, drug.getView().findViewById(R.id.rlt_item_fragment_integral_limit).getVisibility());
		for (int id : new int[] { R.id.lin_detail_drug_product_shoppingcart, R.id.lin_detail_drug_product_shopping_now,
				R.id.lin_detail_drug_product_collection }) {
			click(d, id);
			// started takes the intent off the queue, so each pass waits for a start of its own.
			started(ImproveInfoActivity.class);
			assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, d.findViewById(R.id.rlt_item_detail_product_addtocart).getVisibility());
		// settle gives any collect request time to reach the server before the test checks that no
		// collection was made.
		settle();
		assertFalse(collected("1002", "D01"));
	}
}
