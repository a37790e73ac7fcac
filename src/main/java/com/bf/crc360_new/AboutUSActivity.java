/*
 * About screen. It shows the app's version name, opens the text of the URL view as a link, opens
 * the license screen and closes on back.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;

public class AboutUSActivity extends Activity {

	private TextView mTVUrl;
	private TextView mTVVersion;
	private ImageView mTVBack;
	private TextView mTVPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_aboutwe);
		initView();

	}

	private void initView() {
		findView();
		processLogic();
		setListener();
	}

	private void findView() {
		mTVUrl = (TextView) findViewById(R.id.tv_aboutwe_url);
		mTVVersion = (TextView) findViewById(R.id.tv_aboutwe_version);
		mTVBack = (ImageView) findViewById(R.id.tv_aboutwe_back);
        mTVPrivacy = (TextView)findViewById(R.id.tv_aboutwe_privacy);
	}

	/**
	 * If the version lookup throws, the version view shows an empty string instead of failing the
	 * screen.
	 */
	private void processLogic() {
		String versionname = "";
		try {
			versionname = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mTVVersion.setText(versionname);

	}

	private void setListener() {
		mTVUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target URL comes from the view's own displayed text, so editing that text in
				// the layout changes where the link goes.
				String message = mTVUrl.getText().toString();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(message);
				intent.setData(content_url);
				startActivity(intent);

			}
		});

		mTVBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only finishes the activity; it does not remove this activity from AppManager,
				// unlike the splash screen's exits.
				finish();
			}
		});

        mTVPrivacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AboutUSActivity.this,LicenseActivity.class);
                startActivity(intent);
            }
        });

	}

	/**
	 * A missing package propagates as NameNotFoundException to processLogic, which catches it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

}
