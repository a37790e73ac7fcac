/*
 * Shows the license agreement from an HTML file bundled with the app, in a WebView under a title
 * bar. All setup happens in onCreate, and the back image closes the screen.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

public class LicenseActivity extends Activity {

	private WebView mWeblaw;
	private ImageView mTVBack;
	private TextView mTVTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Views are looked up only after the content is set; before that, findViewById returns
		// null.
		setContentView(R.layout.activity_lincense);
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mWeblaw = (WebView) findViewById(R.id.web_lincense_normal);
		mTVTitle.setText("许可协议");
		mWeblaw.loadUrl("file:///android_asset/crc_permitw.html");
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish() is called first, and the activity is then also passed to
				// AppManager.finishActivity.
				finish();
				AppManager.getInstance().finishActivity(LicenseActivity.this);
			}
		});
	}
}
