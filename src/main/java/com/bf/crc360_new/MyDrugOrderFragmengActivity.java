package com.bf.crc360_new;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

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
public class MyDrugOrderFragmengActivity extends MyOrderFragmengActivity {
	private Fragment_myDurgOrder_Receipt mReceiptFragment;
	/** The tabs' reload handlers, by tab index. */
	private Handler[] mHandlers = new Handler[4];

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

	@Override
	protected String getScreenTitle() {
		return "药品订单";
	}

	@Override
	protected List<Fragment> createFragments() {
		mReceiptFragment = new Fragment_myDurgOrder_Receipt();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_myDurgOrder_Procss());
		fragments.add(new Fragment_myDurgOrder_Inbound());
		fragments.add(mReceiptFragment);
		fragments.add(new Fragment_myDurgOrder_ALL());
		return fragments;
	}

	/** The chosen tab reloads its orders. */
	@Override
	protected void onTabSelected(int position) {
		if (mHandlers[position] != null)
			mHandlers[position].sendEmptyMessage(position);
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
			} else {
				onTabSelected(current);
			}
		}
	}
}
