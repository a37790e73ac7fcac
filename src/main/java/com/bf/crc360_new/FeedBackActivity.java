/*
 * Builds a feedback form under a title bar. onCreate inflates the layout, findView binds and
 * titles the views, and setListner wires the back icon and the send text. Sending checks the
 * trimmed text and either prompts for content or thanks the user and closes. Nothing is done with
 * the typed text beyond that check.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.U;

/**
 * 意见反馈: a text box and a send button. No feedback endpoint exists, so sending only thanks the
 * user and closes the screen.
 */
public class FeedBackActivity extends Activity {
	private ImageView mTVBack;
	private TextView mTVTitle;
	private EditText mEdtContent;
	private TextView mTVSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		// findView must run before setListner, because the listeners are attached to the fields
		// findView assigns.
		findView();
		setListner();
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("意见反馈");
		mEdtContent = (EditText) findViewById(R.id.edt_feedback_content);
		mTVSend = (TextView) findViewById(R.id.tv_feedback_send);
	}

	private void setListner() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(FeedBackActivity.this);
			}
		});
		mTVSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed before the emptiness check, so "  ok " is judged
				// as "ok".
				String content = mEdtContent.getText().toString().trim();
				if (U.isempty(content)) {
					CommonUtils.showToast(FeedBackActivity.this, "请输入反馈内容");
				} else {
					CommonUtils.showToast(FeedBackActivity.this, "感谢您的反馈");
					AppManager.getInstance().finishActivity(FeedBackActivity.this);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After finishing, the key still goes to super.onKeyDown, and its result is returned.
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
