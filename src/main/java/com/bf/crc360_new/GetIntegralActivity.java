/*
 * Shows a credits web page in a WebView under a title bar set to a fixed caption. The page address
 * is the R.string.url base plus "extra/credit.html", and both the back image and the back key
 * close the screen through AppManager.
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
 * 
 * 获取积分界面
 * 
 */
public class GetIntegralActivity extends Activity {
	private ImageView mTVBack;// 返回
	private TextView mTVTitle;// 标题
	private WebView mWebNormal;// 网页加载

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getintegral);
		initView();
	}

	/**
	 * initView
	 */
	private void initView() {
		findView();
		Processlogic();
		setListner();
	}

	/**
	 * findView
	 */
	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("获取积分");
		mWebNormal = (WebView) findViewById(R.id.web_getintegral_normal);
	}

	/**
	 * Processlogic
	 */
	private void Processlogic() {
		// The path is joined by plain concatenation, so the base string must end with a slash for
		// the address to be well formed.
		mWebNormal.loadUrl(getString(R.string.url) + "extra/credit.html");
	}

	/**
	 * setListner
	 */
	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(GetIntegralActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only closes this screen; unlike ForgetPwdActivity it opens no other activity.
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
