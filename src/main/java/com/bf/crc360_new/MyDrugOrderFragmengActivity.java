package com.bf.crc360_new;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_ALL;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Inbound;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Procss;
import com.bf.crc360_new.fragment.Fragment_myDurgOrder_Receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品订单: four tabs, 0 未付款 (Procss), 1 待收货 (Inbound), 2 已收货 (Receipt), 3 全部 (ALL). Each
 * fragment hands its reload Handler in through setHandler; tab i reloads on message i.
 */
public class MyDrugOrderFragmengActivity extends FragmentActivity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private TextView[] mTVTabs;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private Fragment_myDurgOrder_Receipt mReceiptFragment;
	/** The tabs' reload handlers, by tab index. */
	private Handler[] mHandlers = new Handler[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mydrugorder_fragment);
		initView();
		initData();
		initListener();
	}

	/**
	 * Called by each fragment in onAttach with its own handler and null for the others; only the
	 * non-null ones are kept.
	 */
	public void setHandler(Handler procss, Handler inbound, Handler receipt, Handler all) {
		Handler[] handlers = { procss, inbound, receipt, all };
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] != null)
				mHandlers[i] = handlers[i];
		}
	}

	private void initView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("药品订单");
		mTVTabs = new TextView[] {
				(TextView) findViewById(R.id.tv_mydrugorder_fragment_procss),
				(TextView) findViewById(R.id.tv_mydrugorder_fragment_inbound),
				(TextView) findViewById(R.id.tv_mydrugorder_fragment_receipt),
				(TextView) findViewById(R.id.tv_mydrugorder_fragment_all) };
		mViewPager = (ViewPager) findViewById(R.id.viewpager_mydrugorder_fragment);
		setTab(0);
	}

	private void initData() {
		mReceiptFragment = new Fragment_myDurgOrder_Receipt();
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new Fragment_myDurgOrder_Procss());
		mFragments.add(new Fragment_myDurgOrder_Inbound());
		mFragments.add(mReceiptFragment);
		mFragments.add(new Fragment_myDurgOrder_ALL());
		// All four stay alive, so their handlers always act on live views.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new DrugOrderPagerAdapter(getSupportFragmentManager()));
	}

	private void initListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(MyDrugOrderFragmengActivity.this);
			}
		});
		for (int i = 0; i < mTVTabs.length; i++) {
			final int position = i;
			mTVTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position, false);
				}
			});
		}
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
				// The chosen tab reloads its orders.
				if (mHandlers[position] != null)
					mHandlers[position].sendEmptyMessage(position);
			}
		});
	}

	/** Whitens the chosen tab's label and dims the others. */
	private void setTab(int position) {
		for (int i = 0; i < mTVTabs.length; i++)
			mTVTabs[i].setTextColor(getResources().getColor(i == position ? R.color.white : R.color.trans_white));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyDrugOrderAdapter opens MyDrugOrderCommentActivity on this activity (request 100); it
		// answers 100 with the commented row under "postion". The 已收货 tab marks that row
		// commented; another tab reloads.
		if (requestCode == 100 && resultCode == 100 && data != null) {
			int current = mViewPager.getCurrentItem();
			if (current == 2) {
				mReceiptFragment.setUpdateStatus(data.getIntExtra("postion", -1));
			} else if (mHandlers[current] != null) {
				mHandlers[current].sendEmptyMessage(current);
			}
		}
	}

	class DrugOrderPagerAdapter extends FragmentPagerAdapter {

		public DrugOrderPagerAdapter(FragmentManager fm) {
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
