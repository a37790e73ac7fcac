/*
 * Hosts two carts in a ViewPager with a label for each. onCreate runs initView, then initData,
 * then initListener. The activity itself is the click listener for the back icon and both labels,
 * and it picks the action by view id. The pager's page-change listener keeps the label colours
 * matched to the shown page, whether the page changed by a swipe or by a label click.
 */
package com.bf.crc360_new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.shopcart.DrugShoppingCart_Fragment;
import com.bf.crc360_new.shopcart.InternalShoppingCartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车: two tabs, page 0 the points cart (InternalShoppingCartFragment) and page 1 the drug cart
 * (DrugShoppingCart_Fragment). The extras pid/pic/p_url of the detail screens are not used. The carts
 * start SubmitOrdersActivity and SubmitDrugOrderActivity from the fragment, so FragmentActivity hands
 * each result back to the fragment that asked.
 */
public class ShoppingCartActivity extends FragmentActivity implements OnClickListener {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private TextView mTVIntegral;
	private TextView mTVDrug;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_cart);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVIntegral = (TextView) findViewById(R.id.tv_shopping_cart_integral);
		mTVDrug = (TextView) findViewById(R.id.tv_shopping_cart_drug);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_shopping_cart);
		mTVTitle.setText("购物车");
		// Page 0 is shown first, so its label is highlighted before any page change is reported.
		setTab(0);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new InternalShoppingCartFragment());
		mFragments.add(new DrugShoppingCart_Fragment());
		// The list is filled before the adapter is set, because the adapter reads it. With only
		// two pages, the pager's default offscreen limit of 1 keeps both fragments alive.
		mViewPager.setAdapter(new CartPagerAdapter(getSupportFragmentManager()));
	}

	private void initListener() {
		mTVBack.setOnClickListener(this);
		mTVIntegral.setOnClickListener(this);
		mTVDrug.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
	}

	/** Whitens the chosen tab's label and dims the other. */
	private void setTab(int position) {
		mTVIntegral.setTextColor(getResources().getColor(position == 0 ? R.color.white : R.color.trans_white));
		mTVDrug.setTextColor(getResources().getColor(position == 1 ? R.color.white : R.color.trans_white));
	}

	@Override
	public void onClick(View v) {
		// The cases must match the ids bound in initView. Clicks from any other view fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.tv_item_activity_title_view_left:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.tv_shopping_cart_integral:
			// Without the scroll animation the pager jumps straight to the page, and
			// onPageSelected then recolours the labels.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.tv_shopping_cart_drug:
			mViewPager.setCurrentItem(1, false);
			break;
		default:
			break;
		}
	}

	/**
	 * getItem hands the pager the fragment instances created in initData, by position: 0 is the
	 * points cart and 1 is the drug cart.
	 */
	class CartPagerAdapter extends FragmentPagerAdapter {

		public CartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(this);
			// Returning true consumes the back key, so super.onKeyDown does not also handle it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
