/*
 * Checks the personal centre's collected products and its sale reminder. It goes from login
 * through the personal centre to the products tab of the collection and pulls the grid up for more
 * pages. It checks which detail screen a tap starts and whether a user without complete
 * information is sent to complete it.
 */
package com.bf.crc360_new.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.DetailProductActivity;
import com.bf.crc360_new.ImproveInfoActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.MyCollecionActivity;
import com.bf.crc360_new.MyPersonalActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SaleRemindActivity;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.fragment.ProductFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** 个人中心：我收藏的产品、销售提醒 */
public class ProductCollectionTest extends ProductTestBase {

	@Test
	public void myCollectedProductsComeInPagesAndATapOpensTheProduct() {
		PullToRefreshGridView pull = collectedProducts("13800000001");
		GridView grid = pull.getRefreshableView();
		// The first page holds 15 products.
		until(() -> items(grid) == 15);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("毛巾礼盒", ((TextView) cell.findViewById(R.id.tv_item_interal_product_name)).getText().toString());
		// The first pull up brings page two, 15 + 1 = 16; the next one finds nothing more.
		pullUpUntil(pull, "加载完成");
		assertEquals(16, items(grid));
		pullUpUntil(pull, "已经全部加载完毕");

		grid.performItemClick(null, 0, 0);
		// Cell 0 is points product P06, so a DetailProductActivity is started.
		Intent points = started(DetailProductActivity.class);
		assertEquals("P06", ((ProductBean) points.getBundleExtra("bundle").getSerializable("prodmsg")).getId());
		// The idle lets ClickFilter's half second pass so the second tap is accepted.
		idle(500);
		grid.performItemClick(null, 6, 6);
		// Cell 6 is drug D11, which starts a DetailDrugProductActivity.
		Intent drug = started(DetailDrugProductActivity.class);
		assertEquals("D11", ((ProductBean) drug.getBundleExtra("bundle").getSerializable("prodmsg")).getId());
	}

	@Test
	public void anEmptyCollectionShowsTheEmptyView() {
		// The third user has nothing collected.
		PullToRefreshGridView pull = collectedProducts("13800000003");
		// The empty view is looked up in the grid's parent, next to the grid.
		View empty = ((View) pull.getParent()).findViewById(R.id.rlt_product_fragment_empty);
		until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, items(pull.getRefreshableView()));
	}

	@Test
	public void theSaleReminderOpensFromThePersonalCentreForABoundUserOnly() {
		click(personalCentre("13800000001"), R.id.rlt_fragment_personal_sold);
		assertEquals("销售提醒", text(waitFor(SaleRemindActivity.class), R.id.tv_item_activity_title_view_title));

		// The second user is refused the reminder and sent to complete his information.
		click(personalCentre("13800000002"), R.id.rlt_fragment_personal_sold);
		started(ImproveInfoActivity.class);
		assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
	}

	private MyPersonalActivity personalCentre(String phone) {
		MainActivity main = logIn(phone, "123456");
		click(main, R.id.iv_fragment_home_personal);
		return waitFor(MyPersonalActivity.class);
	}

	/** The products tab of my collection, reached through the personal centre. */
	private PullToRefreshGridView collectedProducts(String phone) {
		click(personalCentre(phone), R.id.rlt_fragment_personal_mycollection);
		MyCollecionActivity collection = waitFor(MyCollecionActivity.class);
		click(collection, R.id.ll_mycollection_product_layout);
		for (Fragment f : collection.getSupportFragmentManager().getFragments()) {
			if (f instanceof ProductFragment) {
				// The fragment's grid is returned from the first ProductFragment found in the
				// collection screen's fragment manager.
				return (PullToRefreshGridView) f.getView().findViewById(R.id.gv_fragment_products_list);
			}
		}
		throw new AssertionError("no ProductFragment");
	}

	/** Scrolls the grid to its end and pulls up until the toast shows. */
	private void pullUpUntil(PullToRefreshGridView pull, String toast) {
		until(() -> {
			// Each try scrolls the grid to its end, drags upward by 300 pixels, then reports
			// whether the awaited toast has been shown.
			pull.getRefreshableView().smoothScrollBy(5000, 100);
			idle(500);
			drag(pull, -300);
			idle(500);
			return ShadowToast.showedToast(toast);
		});
	}
}
