/*
 * Shows a titled page with a back image and two text links, one opening an agreement screen and
 * one opening a protocol screen. onCreate registers with AppManager, then runs findView,
 * processLogic and setListener in order. processLogic stores the activity in mContext, which the
 * click listener and onKeyDown hand to AppManager and to Intent.setClass. A single listener
 * instance serves all three views and chooses its action by view id.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

public class HealthActivity extends Activity {
	private TextView mTVAgreement, mTVDemand, mTVTitle;
	/**
	 * Null until processLogic runs; it is set before setListener attaches the listener, so clicks
	 * always see it.
	 */
	private Context mContext;
	private ImageView mTVReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_health);
		initView();
	}

	private void initView() {
		findView();
		processLogic();
		setListener();
	}

	private void findView() {
		mTVAgreement = (TextView) findViewById(R.id.tv_health_agreement);
		mTVDemand = (TextView) findViewById(R.id.tv_health_agreement_demand);
		mTVReturn = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("健康中国梦");
	}

	private void processLogic() {
		mContext = this;
	}

	private void setListener() {
		mTVReturn.setOnClickListener(listener);
		mTVAgreement.setOnClickListener(listener);
		mTVDemand.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_item_activity_title_view_left:
				AppManager.getInstance().finishActivity(mContext);
				break;
			case R.id.tv_health_agreement:
				Intent tract = new Intent();
				tract.setClass(mContext, MyAgreementActivity.class);
				startActivity(tract);
				break;
			case R.id.tv_health_agreement_demand:
				Intent intent = new Intent();
				// Only the protocol link passes the boolean extra bl_activity, set to true.
				intent.putExtra("bl_activity", true);
				intent.setClass(mContext, CRCProtocolActivtity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The back key closes the screen through AppManager, and the event then still reaches the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
}
