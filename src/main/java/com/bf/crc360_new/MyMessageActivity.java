/*
 * Shows one message from an intent. onCreate binds the views and then calls showMessage with the
 * launching intent. onNewIntent calls showMessage again with each later intent, so an instance
 * already on top replaces its text instead of a second screen opening. Title, content and time are
 * all rewritten on each call, so nothing from the previous message is left behind.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.bean.MyMessageBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.U;

/**
 * 消息详情: title, time and content of the MyMessageBean in extra "msginfo". The notification opens
 * it with FLAG_ACTIVITY_SINGLE_TOP, so a newer message arrives through onNewIntent.
 */
public class MyMessageActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private TextView mTVMsgTitle;
	private TextView mTVMsgTime;
	private TextView mTVMsgContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mymessage);
		findView();
		setListner();
		// This runs after findView because showMessage writes into the bound text views.
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this message, not the one that first
		// created the activity.
		setIntent(intent);
		showMessage(intent);
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("消息详情");
		mTVMsgTitle = (TextView) findViewById(R.id.tv_mymessage_title);
		mTVMsgTime = (TextView) findViewById(R.id.tv_mymessage_time);
		mTVMsgContent = (TextView) findViewById(R.id.tv_mymessage_content);
	}

	/**
	 * The intent must carry a MyMessageBean under "msginfo", because bean is read without a null
	 * check. A pubdate of 0 or less blanks the time, so an older time is not left showing.
	 */
	private void showMessage(Intent intent) {
		MyMessageBean bean = (MyMessageBean) intent.getSerializableExtra("msginfo");
		mTVMsgTitle.setText(bean.getTitle());
		mTVMsgContent.setText(bean.getContent());
		// pubdate is in seconds, as in MyMessageAdapter.
		if (bean.getPubdate() > 0)
			mTVMsgTime.setText(U.LongdatetoString("yyyy-MM-dd HH:mm", bean.getPubdate()));
		else
			mTVMsgTime.setText("");
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(MyMessageActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
