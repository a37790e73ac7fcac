/*
 * Shows a static screen with a title bar. onCreate inflates the layout, sets the title and makes
 * the back icon finish the screen through AppManager. The back key does the same in onKeyDown.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

/**
 * 销售提醒: a title bar and a plain text; nothing in the app feeds it reminders.
 */
public class SaleRemindActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sale_remind);
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("销售提醒");
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(SaleRemindActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(this);
		}
		// After finishing, the back key is still passed to super.onKeyDown.
		return super.onKeyDown(keyCode, event);
	}
}
