/*
 * Edits the user's nickname. The screen is opened with the current name in the "username" extra,
 * which prefills the field. Save checks for at least 2 characters, then posts the nick and the
 * stored uid to "userupdate/", and Updatecallback acts on the reply code. On code 100 it stores
 * the nick the server echoed, returns it to the caller under "nick" with result code 0 and
 * finishes. Cancel returns result code 1 with no data, and failure codes show toasts. Tapping
 * outside the field hides the soft keyboard.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改个人中心的用户名
 */
public class UpdatemyNameActivity extends Activity {
	private EditText mEdtName;
	private ImageView mIVDelet;
	private InputMethodManager mInputManager;
	private TextView mTVCancle;
	private TextView mTVSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registration with AppManager happens first; requestWindowFeature still comes before
		// setContentView, as Android requires.
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatname);
		initeView();
	}

	/**
	 * 初始化
	 */
	private void initeView() {
		findView();
		ProcessLogic();
		setListener();

	}

	/**
	 * 寻找控件
	 */
	private void findView() {
		mTVCancle = (TextView) findViewById(R.id.tv_updatename_cancle);
		mTVSave = (TextView) findViewById(R.id.tv_updatename_save);
		mEdtName = (EditText) findViewById(R.id.edt_updatname_username);
		mIVDelet = (ImageView) findViewById(R.id.iv_updatename_delet_name);

	}

	/**
	 * 逻辑处理
	 */
	private void ProcessLogic() {
		// The field is prefilled only when the "username" extra is non-empty, and mInputManager is
		// assigned inside this branch; onTouchEvent relies on that assignment.
		if (getIntent() != null) {
			if (!U.isempty(getIntent().getExtras().getString("username"))) {
				String username = getIntent().getExtras().getString("username");
				mEdtName.setText(username);
			}
			// 获取软键盘服务
			mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		mTVSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mEdtName.getText().toString();
				if (U.isempty(name)) {
					Toast.makeText(UpdatemyNameActivity.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else if (name.length() < 2) {
					Toast.makeText(UpdatemyNameActivity.this, "请输入最少2个字符",
							Toast.LENGTH_SHORT).show();
				} else {
					DoUpdatUserInfo(name);
				}
			}
		});
		mTVCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 marks a cancel and 0 a successful save, so the caller can tell the
				// two apart.
				setResult(1);
				finish();
			}
		});
		mIVDelet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing only empties the field; nothing is sent to the server.
				mEdtName.setText("");
			}
		});

	}

	/**
	 * 修改用户名接口
	 * 
	 * @param name
	 */
	private void DoUpdatUserInfo(String name) {
		// The uid comes from stored preferences, with null passed as the default.
		String uid = SharedServiceUtil
				.getInstance(UpdatemyNameActivity.this).getVaues(
						"uid", null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nick", name);
		map.put("uid", uid);
		HttpPost mpost = new HttpPost();
		mpost.setContext(UpdatemyNameActivity.this);
		mpost.postConn("userupdate/", map, map, Updatecallback, true);
	}

	/**
	 * 修改用户名的返回回调接口
	 */
	HttpPost.DataCallback<String> Updatecallback = new HttpPost.DataCallback<String>() {

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {

		}

		@Override
		public void processData(String results,
				HashMap<String, String> exParamMap) {
			if (results != null) {
				try {
					JSONObject datajson = new JSONObject(results);
					LogUtils.e("updatename", results);
					int code = datajson.getInt("code");
					// Code 100 is success; 200 and any unknown code show the same retry message,
					// and 210 asks for a shorter nickname with fewer emoji.
					switch (code) {//JSON中code码判断
					case 100:
						// The nick is taken from the "request" object in the reply, not from the
						// typed text, so the stored and returned value is what the server echoed.
						JSONObject requstJson = datajson
								.getJSONObject("request");
						String nick = requstJson.getString("nick");
						// The nick is saved through SharedServiceUtil under index 7 as a
						// one-element array before the result is returned.
						SharedServiceUtil.getInstance(
								UpdatemyNameActivity.this).setValuse(
								7,
								new String[] { nick });

						Toast.makeText(UpdatemyNameActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("nick", nick);
						// The caller reads the new name from the "nick" extra when the result code
						// is 0.
						setResult(0, intent);
						UpdatemyNameActivity.this.finish();
						break;
					case 200:
						Toast.makeText(UpdatemyNameActivity.this, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 210:
						Toast.makeText(UpdatemyNameActivity.this,
								"昵称长度过长，请尽量减少使用表情", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						Toast.makeText(UpdatemyNameActivity.this, "修改失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {

		}
	};

	/**
	 * 重写onTouchEvent事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here; ACTION_DOWN on the empty area hides the
		// keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (UpdatemyNameActivity.this.getCurrentFocus() != null) {
				if (UpdatemyNameActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					// 隐藏软键盘
					mInputManager
							.hideSoftInputFromWindow(
									UpdatemyNameActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

				}

			}

		}
		return super.onTouchEvent(event);

	}

}
