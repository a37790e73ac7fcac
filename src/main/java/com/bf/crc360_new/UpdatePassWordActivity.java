/*
 * Lets a logged-in user change their password. DoEidtNotNull checks the three fields locally, then
 * UpdatePassword posts the old, new and repeated passwords with the stored login name to "repwd/",
 * and UpdatePwdCallback reacts to the numeric code in the reply. On code 100 it sets mBLUpdate,
 * clears stored data and shows a dialog whose button opens LoginActivity and closes the personal,
 * settings and main screens. Codes 201 to 204 show toasts, and 110 reports that the account logged
 * in on another phone. mBLUpdate is the shared state that turns the back arrow and the Back key
 * from simply closing this screen into a route to the login screen.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePassWordActivity extends Activity {
	private ImageView mTVBack;// 返回按钮
	private EditText mEdtNewPwd;// 新密码
	private EditText mEdtOldPwd;// 旧密码
	private EditText mEdtPwdTow;// 确认密码
	private Button mBtnMakeSure;// 确认修改
	/**
	 * False until the server answers with code 100; after that, leaving this screen sends the user
	 * to LoginActivity.
	 */
	private boolean mBLUpdate = false;
	/**
	 * Assigned in Processlogic and used by onTouchEvent, so initView must have run before any
	 * touch arrives.
	 */
	private InputMethodManager mInputManager;// 用于隐藏键盘

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_updatepassword);
		initView();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		findView();
		// Runs between findView and setLitener; it only obtains the input method manager.
		Processlogic();
		setLitener();
	}

	/**
	 * 寻找控件
	 */
	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_updatepassword_back);
		mEdtNewPwd = (EditText) findViewById(R.id.edt_updatepassword_newpwd);
		mEdtOldPwd = (EditText) findViewById(R.id.edt_updatepassword_oldpwd);
		mEdtPwdTow = (EditText) findViewById(R.id.edt_updatepassword_pwdtow);
		mBtnMakeSure = (Button) findViewById(R.id.btn_updatepassword_makesure);
	}

	/**
	 * 逻辑处理
	 */
	private void Processlogic() {
		// 获取软键盘服务
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 设置监听事件
	 */
	private void setLitener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a successful change, the back arrow opens the login screen and closes
				// MyPersonalActivity and MainActivity instead of just returning to them.
				if (mBLUpdate) {
					Intent intent = new Intent();
					intent.setClass(UpdatePassWordActivity.this,
							LoginActivity.class);
					startActivity(intent);
					AppManager.getInstance().finishActivityclass(
							MyPersonalActivity.class);
					AppManager.getInstance().finishActivityclass(
							MainActivity.class);
				}
				// This screen is closed in both cases, whether or not the password was changed.
				AppManager.getInstance().finishActivity(UpdatePassWordActivity.this);
			}
		});
		/** 确认修改 **/
		mBtnMakeSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldpwd = mEdtOldPwd.getText().toString();
				String newpwd = mEdtNewPwd.getText().toString();
				String renewpwd = mEdtPwdTow.getText().toString();
				// The request is sent only when every local check passes; each failed check shows
				// its own toast.
				if (DoEidtNotNull(oldpwd, newpwd, renewpwd)) {
					UpdatePassword(oldpwd, newpwd, renewpwd);
				}
			}
		});

	}

	/**
	 * 修改密码的方法
	 * 
	 * @param oldpwd
	 * @param newpwd
	 * @param renewpwd
	 */
	private void UpdatePassword(String oldpwd, String newpwd, String renewpwd) {
		// The stored login name is sent as "mobile", and null is passed as the default.
		String uid = new SharedServiceUtil(UpdatePassWordActivity.this)
				.getVaues("login_name", null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", uid);
		map.put("oldpassword", oldpwd);
		map.put("newpassword", newpwd);
		map.put("renewpassword", renewpwd);
		HttpPost mPost = new HttpPost();
		mPost.setContext(UpdatePassWordActivity.this);
		// The reply is handled asynchronously by UpdatePwdCallback below; this method does not
		// wait for it.
		mPost.postConn("repwd/", map, map, UpdatePwdCallback, true);

	}

	/**
	 * 密码修改返回
	 * */
	HttpPost.DataCallback<String> UpdatePwdCallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String results,
				HashMap<String, String> exParamMap) {
			// A null result is ignored, and postErro and postResultNull are empty, so those paths
			// show nothing to the user.
			if (results != null) {
				LogUtils.e("updatePwd", results);
				try {
					JSONObject updatapwdjs = new JSONObject(results);
					// Reading the code with getString and then parsing it accepts the code as a
					// JSON string or a number; "100" and 100 both give 100.
					int code = Integer.parseInt(updatapwdjs.getString("code"));
					if (code == 100) {
						// The flag is set before the dialog opens, so even if the dialog is
						// dismissed, the back arrow and the Back key still lead to the login
						// screen.
						mBLUpdate = true;
						SharedServiceUtil.getInstance(
								UpdatePassWordActivity.this).setRemoveData(1);
						// Title and message are built in code; setTextSize values are in sp and
						// the padding is in pixels.
						TextView title = new TextView(
								UpdatePassWordActivity.this);
						title.setText("提示");
						title.setPadding(10, 10, 10, 10);
						title.setGravity(Gravity.CENTER);
						title.setTextColor(getResources().getColor(
								R.color.green));
						title.setTextSize(23);
						TextView msg = new TextView(UpdatePassWordActivity.this);
						msg.setText("修改成功!");
						msg.setTextColor(getResources()
								.getColor(R.color.black));
						msg.setPadding(10, 10, 10, 10);
						msg.setGravity(Gravity.CENTER);
						msg.setTextSize(18);
						// The confirm button opens LoginActivity and then closes the personal
						// screen, this screen, the settings screen and the main screen through
						// AppManager.
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedServiceUtil.getInstance(
										UpdatePassWordActivity.this)
										.setRemoveData(1);
								Intent intent = new Intent();
								intent.setClass(UpdatePassWordActivity.this,
										LoginActivity.class);
								startActivity(intent);
								AppManager.getInstance().finishActivityclass(
										MyPersonalActivity.class);
								AppManager.getInstance().finishActivity(
										UpdatePassWordActivity.this);
								AppManager.getInstance().finishActivityclass(
										MySystemSettingActivity.class);
								AppManager.getInstance().finishActivityclass(
										MainActivity.class);
							}

						};
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UpdatePassWordActivity.this);

						builder.setCustomTitle(title);
						builder.setView(msg);

						// Because the dialog is cancelable, Back or an outside tap closes it
						// without running onClick.
						builder.setCancelable(true);
						builder.setPositiveButton("确定", onClick);
						AlertDialog dialog = builder.create();
						dialog.show();
					} else if (code == 201) {
						Toast.makeText(UpdatePassWordActivity.this,
								"两次密码不一致!", Toast.LENGTH_SHORT).show();
					} else if (code == 202) {
						Toast.makeText(UpdatePassWordActivity.this, "用户不存在",
								Toast.LENGTH_SHORT).show();
					} else if (code == 203) {
						Toast.makeText(UpdatePassWordActivity.this, "没有做任何修改",
								Toast.LENGTH_SHORT).show();
					} else if (code == 204) {
						Toast.makeText(UpdatePassWordActivity.this, "旧密码错误",
								Toast.LENGTH_SHORT).show();

					} else if (code == 110) {
						// The global login flag is cleared before the dialog appears, so it stays
						// false even if the user taps Cancel.
						G.BLLogin = false;
						TextView title = new TextView(
								UpdatePassWordActivity.this);
						title.setText("提示");
						title.setPadding(10, 10, 10, 10);
						title.setGravity(Gravity.CENTER);
						title.setTextColor(getResources().getColor(
								R.color.green));
						title.setTextSize(23);
						TextView msg = new TextView(UpdatePassWordActivity.this);
						msg.setText("你的账号已经在另一台手机上登录，请重新登录!");
						msg.setTextColor(getResources()
								.getColor(R.color.black));
						msg.setPadding(10, 10, 10, 10);
						msg.setGravity(Gravity.CENTER);
						msg.setTextSize(18);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UpdatePassWordActivity.this);

						builder.setCustomTitle(title);
						builder.setView(msg);

						builder.setCancelable(true);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setClass(
												UpdatePassWordActivity.this,
												LoginActivity.class);
										startActivity(intent);
										AppManager
												.getInstance()
												.finishActivityclass(
														MainActivity.class);

									}
								});
						// Cancel only closes the dialog; the user stays on this screen and
						// mBLUpdate remains false.
						builder.setNegativeButton("取消", null);
						AlertDialog dialog = builder.create();
						dialog.show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {
		}

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
		}
	};
	/**
	 * 判断edit是否为空
	 */
	private boolean DoEidtNotNull(String oldpwd, String newpwd, String pwdtow) {
		// Checks run in order and the first failure wins; for example, a new password "abc" with
		// an empty confirmation reports the length error, not the missing confirmation.
		if (U.isempty(oldpwd)) {
			Toast.makeText(UpdatePassWordActivity.this, "请输入旧密码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (U.isempty(newpwd)) {
			Toast.makeText(UpdatePassWordActivity.this, "请输入新密码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (newpwd.length() < 6) {
			Toast.makeText(UpdatePassWordActivity.this, "密码长度最少6个字符",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (U.isempty(pwdtow)) {
			Toast.makeText(UpdatePassWordActivity.this, "请输入确认密码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!pwdtow.equals(newpwd)) {
			Toast.makeText(UpdatePassWordActivity.this, "请输入相同的密码",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 重写onTouchEvent事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so touching the empty
		// area outside the fields hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (UpdatePassWordActivity.this.getCurrentFocus() != null) {
				if (UpdatePassWordActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					// 隐藏软键盘
					mInputManager
							.hideSoftInputFromWindow(
									UpdatePassWordActivity.this
											.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

				}

			}

		}

		return super.onTouchEvent(event);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default Back handling applies until the password has been changed successfully;
		// after that, Back also opens the login screen and closes MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mBLUpdate) {
			Intent intent = new Intent();
			intent.setClass(UpdatePassWordActivity.this, LoginActivity.class);
			startActivity(intent);
			AppManager.getInstance().finishActivityclass(MainActivity.class);
			AppManager.getInstance().finishActivity(UpdatePassWordActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
