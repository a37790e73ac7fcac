package com.bf.crc360_new.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.ServerTest;
import com.bf.crc360_new.utils.ClickFilter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** 产品区测试共用的步骤：打开产品页的标签和详情、等待服务器的回答、滚动和拖动列表 */
abstract class ProductTestBase extends ServerTest {

	/** Scrolls the list down to its end until the condition holds (each scroll to the end asks for a page). */
	protected void scrollUntil(AbsListView list, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + ", latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			// from the top each time: a fling that reaches the end asks for the next page
			list.setSelection(0);
			idle(100);
			list.smoothScrollBy(5000, 100);
			idle(300);
		}
	}

	/** Lets the app run a while: answers that arrive change what they change. */
	protected void settle() {
		for (int i = 0; i < 5; i++) {
			idle(100);
		}
	}

	/** Clicks as the user does, half a second after the last click (ClickFilter drops faster ones). */
	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Opens the product page's tab (drugs or points) and waits for its first page; returns the tab's fragment. */
	protected <T extends Fragment> T storeTab(MainActivity main, int tabId, Class<T> cls) {
		click(main, R.id.iv_main_prod);
		click(main, tabId);
		for (Fragment f : prodTabs(main)) {
			if (cls.isInstance(f)) {
				AbsListView grid = (AbsListView) f.getView().findViewById(R.id.jifen_gridView1);
				until(() -> items(grid) > 0);
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The product page's tab fragments, which it holds in its own fragment manager. */
	protected static java.util.List<Fragment> prodTabs(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.bf.crc360_new.fragment.FragmentProd) {
				return f.getChildFragmentManager().getFragments();
			}
		}
		throw new AssertionError("no FragmentProd");
	}

	/** Taps the drug at this position of the drug tab's grid and waits until its details, specs and comments are in. */
	protected DetailDrugProductActivity openDrug(MainActivity main, int position) {
		AbsListView grid = (AbsListView) storeTab(main, R.id.intergral_select_layout, com.bf.crc360_new.fragment.FragmentDrug.class)
				.getView().findViewById(R.id.jifen_gridView1);
		grid.performItemClick(null, position, position);
		DetailDrugProductActivity d = waitFor(DetailDrugProductActivity.class);
		Spinner spec = (Spinner) d.findViewById(R.id.spinner_item_detail_product_addtocart_spec);
		Spinner buss = (Spinner) d.findViewById(R.id.spinner_item_detail_product_addtocart_buss);
		// the businesses answer on their own: their list, or word that there is none
		until(() -> text(d, R.id.tv_detail_drug_product_name).length() > 0 && spec.getAdapter() != null
				&& (buss.getAdapter() != null || ReflectionHelpers.getField(d, "mStrBussMessage") != null));
		settle();
		return d;
	}

	/** The next activity the app starts, not built (its own area's server requests are not ours). */
	protected Intent started(Class<?> cls) {
		until(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The list's own items, without headers and footers. */
	protected static int items(AbsListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The number on the cart badge laid over the cart icon, or null when it is hidden. */
	protected static String badge(Activity a, int cartIconId) {
		TextView badge = (TextView) ((ViewGroup) a.findViewById(cartIconId).getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/** Whether the server holds pid in the user's collection. */
	protected boolean collected(String ucid, String pid) {
		for (JsonElement e : server.array("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("ucid").getAsString().equals(ucid) && c.get("pid").getAsString().equals(pid)) {
				return true;
			}
		}
		return false;
	}

	/** A finger drag over the view by dy pixels (negative: upwards). */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
