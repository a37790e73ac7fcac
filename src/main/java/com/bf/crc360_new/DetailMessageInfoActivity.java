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
 * 活动详情: shows the page at extra "url" in a WebView, titled by extra "title" (the page's own
 * title when that is absent). Either extra may be missing (MainActivity sends only the url,
 * MyActionActivity drops a short url); extra "id" is not used. The app's other web page screens
 * are this screen with their own title.
 */
public class DetailMessageInfoActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private WebView mWebInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_messageinfo);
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
		mWebInfo = (WebView) findViewById(R.id.web_detail_messageinfo_normal);
	}

	private void Processlogic() {
		final String title = getPageTitle();
		if (!U.isempty(title))
			mTVTitle.setText(title);
		mWebInfo.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView; without a title extra the page title becomes the title.
		mWebInfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String pagetitle = view.getTitle();
				if (U.isempty(title) && !U.isempty(pagetitle))
					mTVTitle.setText(pagetitle);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (!U.isempty(url))
			mWebInfo.loadUrl(url);
	}

	/** The title shown above the page; null shows the page's own title. */
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(DetailMessageInfoActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the pages opened here first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebInfo.canGoBack()) {
				mWebInfo.goBack();
				return true;
			}
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
