/*
 * Hosts four order lists in a ViewPager under a row of tab labels. onCreate runs initView, then
 * initData, then initListener. That order matters because initData needs mViewPager and
 * initListener needs both the labels and the pager. Subclasses supply the title, the fragments and
 * the onTabSelected hook. A label click jumps the pager to its page. Each page change then
 * recolours the labels and calls onTabSelected.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.fragment.ALLOrderFragment;
import com.bf.crc360_new.fragment.ForthegoodsFragment;
import com.bf.crc360_new.fragment.HavethegoodsFragment;
import com.bf.crc360_new.fragment.NotpayingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分订单: four tabs, 0 未付款 (NotpayingFragment), 1 待收货 (ForthegoodsFragment), 2 已收货
 * (HavethegoodsFragment), 3 全部 (ALLOrderFragment). The drug orders are the same screen over their
 * own fragments (MyDrugOrderFragmengActivity).
 */
public class MyOrderFragmengActivity extends FragmentActivity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private TextView[] mTVTabs;
	/**
	 * This is protected so that subclasses can read the shown page, as MyDrugOrderFragmengActivity
	 * does with getCurrentItem.
	 */
	protected ViewPager mViewPager;
	private List<Fragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder_fragment);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		// getScreenTitle is called inside onCreate, before initData, so an override must not rely
		// on fragments or listeners.
		mTVTitle.setText(getScreenTitle());
		mTVTabs = new TextView[] {
				(TextView) findViewById(R.id.tv_myorder_fragment_notpay),
				(TextView) findViewById(R.id.tv_myorder_fragment_forthegoods),
				(TextView) findViewById(R.id.tv_myorder_fragment_havethegoods),
				(TextView) findViewById(R.id.tv_myorder_fragment_all) };
		mViewPager = (ViewPager) findViewById(R.id.viewpager_myorder_fragment);
		// Page 0 is shown first, so its label is highlighted here. The page-change listener only
		// recolours labels on later changes.
		setTab(0);
	}

	protected String getScreenTitle() {
		return "积分订单";
	}

	/** The four tabs' fragments, in tab order. */
	protected List<Fragment> createFragments() {
		// NotpayingFragment must be page 0: ForthegoodsFragment loads only in
		// setUserVisibleHint(true), which the pager calls for the first page before its view
		// exists. Keeping all four alive means their views exist before they are shown.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new NotpayingFragment());
		fragments.add(new ForthegoodsFragment());
		fragments.add(new HavethegoodsFragment());
		fragments.add(new ALLOrderFragment());
		return fragments;
	}

	/** Called when the pager shows another tab. */
	protected void onTabSelected(int position) {
	}

	private void initData() {
		// mFragments must be filled before the adapter is set, because getItem and getCount read
		// it.
		mFragments = createFragments();
		// With four pages, a limit of 3 covers every other page from any position. From page 0 it
		// keeps pages 1 to 3, and from page 3 it keeps pages 0 to 2, so no fragment's view is torn
		// down when switching.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
	}

	private void initListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(MyOrderFragmengActivity.this);
			}
		});
		for (int i = 0; i < mTVTabs.length; i++) {
			// This is a final copy so each listener keeps its own index; tab 2's listener always
			// selects page 2.
			final int position = i;
			mTVTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false skips the scroll animation, but onPageSelected still fires, so the
					// highlight and the hook still run.
					mViewPager.setCurrentItem(position, false);
				}
			});
		}
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
				onTabSelected(position);
			}
		});
	}

	/** Whitens the chosen tab's label and dims the others. */
	private void setTab(int position) {
		for (int i = 0; i < mTVTabs.length; i++)
			mTVTabs[i].setTextColor(getResources().getColor(i == position ? R.color.white : R.color.trans_white));
	}

	/**
	 * FragmentPagerAdapter calls getItem only when it has no fragment for a position yet. The
	 * instances in mFragments are what it attaches.
	 */
	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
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
			// Returning true consumes the key here, so super.onKeyDown never sees it.
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
