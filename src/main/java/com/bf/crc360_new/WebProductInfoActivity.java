package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.U;

/**
 * 产品简介: the product's introduction page, extra "url" (from the product detail screens).
 */
public class WebProductInfoActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private WebView mWebProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_productinfo);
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
		mTVTitle.setText("产品简介");
		mWebProduct = (WebView) findViewById(R.id.web_web_productinfo_normal);
	}

	private void Processlogic() {
		mWebProduct.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView.
		mWebProduct.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (!U.isempty(url))
			mWebProduct.loadUrl(url);
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(WebProductInfoActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the pages opened here first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebProduct.canGoBack()) {
				mWebProduct.goBack();
				return true;
			}
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
