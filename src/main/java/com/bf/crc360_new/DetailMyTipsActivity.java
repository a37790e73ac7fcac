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
 * 资讯详情: shows the post at extra "url" in a WebView, titled by extra "board_name" (the page's
 * own title when that is absent).
 */
public class DetailMyTipsActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private WebView mWebTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_mytips);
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
		mWebTips = (WebView) findViewById(R.id.web_detail_mytips_normal);
	}

	private void Processlogic() {
		final String board_name = getIntent().getStringExtra("board_name");
		if (!U.isempty(board_name))
			mTVTitle.setText(board_name);
		mWebTips.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView; without a board name the page title becomes the title.
		mWebTips.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
				if (U.isempty(board_name) && !U.isempty(title))
					mTVTitle.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (!U.isempty(url))
			mWebTips.loadUrl(url);
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(DetailMyTipsActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the pages opened here first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebTips.canGoBack()) {
				mWebTips.goBack();
				return true;
			}
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
