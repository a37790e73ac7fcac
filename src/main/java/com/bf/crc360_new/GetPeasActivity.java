/*
 * Shows a web page, loaded from the app's base URL string plus a fixed path, under a title bar
 * with a back image. onCreate registers the activity with AppManager, removes the window title,
 * sets the layout, then runs findView, Processlogic and setListner in that order, because the last
 * two use the views the first looks up. The back image and the hardware back key both close the
 * screen through AppManager.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

/**
 * Module:C币获取
 */
public class GetPeasActivity extends Activity {
	private WebView mWebNormal;
	private ImageView mTVBack;
	private TextView mTVTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Window features must be requested before setContentView; Android throws if the content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getpeas);
		initView();
	}

	private void initView() {
		findView();
		Processlogic();
		setListner();
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("C币获取");
		mWebNormal = (WebView) findViewById(R.id.web_getpeas_normal);
	}

	private void Processlogic() {
		// The path is appended directly to the string resource, with no separator added between
		// them.
		mWebNormal.loadUrl(getString(R.string.url) + "crc_extra/crc_coin.html");
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(GetPeasActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(GetPeasActivity.this);
		}
		// After the AppManager call the key event still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
