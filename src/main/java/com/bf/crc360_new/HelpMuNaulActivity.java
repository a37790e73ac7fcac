/*
 * Shows a static help layout whose only behaviour is a back image that closes the screen. onCreate
 * registers with AppManager, then runs findView, an empty processLogic and setListener in turn.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bf.crc360_new.common.AppManager;

/**
 * 帮助手册
 *
 */
public class HelpMuNaulActivity extends Activity {

	private ImageView mTVBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Must come before setContentView; placing it after addActivity has no effect on this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_munaul);
		initView();
	}

	private void initView() {
		findView();
		processLogic();
		setListener();
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_help_munaul_back);
	}

	private void processLogic() {

	}

	private void setListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes through plain finish(), not through AppManager like the other screens.
				finish();
			}
		});
	}

}
