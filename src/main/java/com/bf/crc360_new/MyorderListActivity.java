/*
 * Order hub screen: after registering with AppManager and inflating its layout, it sets the title
 * bar text, opens MyDrugOrderFragmengActivity or MyOrderFragmengActivity from the two rows, and
 * closes itself through AppManager on the back icon or the Back key.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

public class MyorderListActivity extends Activity{
	private Context mContext;
	private ImageView mTVBack;
	private TextView mTVDrugOrder;
	private TextView mTVIntergralOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myorder_list);
		InitView();
	}
	/**
	 * view init
	 */
	private void InitView(){
		findView();
		// ProcessLogic sets mContext before setListener, and every listener uses it.
		ProcessLogic();
		setListener();
	}
	/**
	 * find view
	 */
	private void findView(){
		TextView tv=(TextView)findViewById(R.id.tv_item_activity_title_view_title);
		tv.setText("我的订单");
		mTVBack=(ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVDrugOrder=(TextView) findViewById(R.id.tv_myorder_list_drug);
		mTVIntergralOrder=(TextView) findViewById(R.id.tv_myorder_list_integral);
	}
	private void ProcessLogic(){
		mContext=this;
	}
	/**
	 * listerner
	 */
	private void setListener(){
		mTVBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext is this activity, so AppManager closes this screen.
				AppManager.getInstance().finishActivity(mContext);
			}
		});
		mTVIntergralOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The integral row opens MyOrderFragmengActivity, while the drug row below opens
				// MyDrugOrderFragmengActivity.
				Intent intent=new Intent();
				intent.setClass(mContext, MyOrderFragmengActivity.class);
				startActivity(intent);
			}
		});
		mTVDrugOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, MyDrugOrderFragmengActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			 // The screen is removed through AppManager and the key still goes to the default
			 // handling.
			 AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

}
