/*
 * Drives a password-reset screen: the user enters a mobile number, asks the server for an SMS
 * code, then submits that code with a new password typed twice. Button clicks run local checks in
 * DogetPhone and DoPwdNotNull before posting through HttpPost, and the two DataCallback fields
 * parse the JSON replies, showing a toast for each result code and returning to LoginActivity on
 * success. The mBLGetCode flag and the MyCount timer share state: an accepted code request starts
 * a 60-second countdown and blocks further requests until it ends or a later failed reply resets
 * it. The field listeners only restyle input boxes, turning an empty field red when it loses
 * focus.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends Activity {
	private Button mBtnGetCode;// 获取验证码
	private Button mBtnChangePwd;// 确定修改

	private EditText mEdtMobile;// 手机号
	private EditText mEdtCode;// 验证码
	private EditText mEdtNewPwd;// 新密码
	private EditText mEdtPwdAgaint;// 再次输入密码

	private ImageView mTVBack;

	/**
	 * Gate for the get-code button; cleared only when the server accepts a code request, and set
	 * again by the countdown's onFinish or by a rejected reply.
	 */
	private boolean mBLGetCode = true;// 是否可获取验证码

	/**
	 * A new timer is created for each accepted code request; onDestroy cancels it so no tick
	 * updates the button after the screen is gone.
	 */
	private MyCount mMyCount; // 计时器
	/**
	 * Filled from the mobile field on every submit click; the 220 reply branch reads it to pass
	 * the number on, because that branch does not take the number from the response.
	 */
	protected String phone;

	/**
	 * Set in ProgressLogic and read by onTouchEvent, so initView must run before any touch is
	 * handled.
	 */
	private InputMethodManager mInputManager;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens LoginActivity and then closes this screen through AppManager, the
		// same as tapping the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(ForgetPwdActivity.this, LoginActivity.class);
			startActivity(i);
			AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		AppManager.getInstance().addActivity(this);
		initView();
		
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
        // Order matters: findView must fill the widget fields before setListener attaches
        // listeners to them, or the listener calls would hit null fields.
        findView();
        ProgressLogic();
        setListener();
	}

	/**
	 * findView
	 */
	private void findView() {
		mBtnGetCode = (Button) findViewById(R.id.btn_forgetpwd_getcode);
		mBtnChangePwd = (Button) findViewById(R.id.btn_forgetpwd_sure);
		mEdtMobile = (EditText) findViewById(R.id.edt_forgetpwd_mobile);
		mEdtCode = (EditText) findViewById(R.id.edt_forgetpwd_code);
		mEdtNewPwd = (EditText) findViewById(R.id.edt_forgetpwd_newpwd);
		mEdtPwdAgaint = (EditText) findViewById(R.id.edt_forgetpwd_pwdagaint);
		mTVBack = (ImageView) findViewById(R.id.tv_forgetpwd_back);
	}

	/**
	 * ProgressLogic
	 */
	private void ProgressLogic() {
		mInputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Tapping a field that already has focus fires no focus change, so this click handler
		// restores the normal look after a failed submit has marked the field red.
		mEdtMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtMobile.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtMobile.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});

		mEdtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Gaining focus clears any error style; losing focus with empty text turns the box
				// and hint red and puts back the hint text, while non-empty text leaves the look
				// unchanged.
				if (hasFocus) {
					mEdtMobile.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtMobile.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else if (hasFocus == false) {
					if (U.isempty(mEdtMobile.getText().toString())) {
						mEdtMobile.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtMobile.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtMobile.setHint("手机号码");
					}
				}
			}
		});

		mEdtCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtCode.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtCode.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});

		mEdtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mEdtCode.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtCode.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else if (hasFocus == false) {
					if (U.isempty(mEdtCode.getText().toString())) {
						mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtCode.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtCode.setHint("验证码");
					}
				}
			}
		});

		mEdtNewPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});

		mEdtNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else if (hasFocus == false) {
					if (U.isempty(mEdtNewPwd.getText().toString())) {
						mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtNewPwd.setHint("设置密码");
					}
				}
			}
		});

		mEdtNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else if (hasFocus == false) {
					if (U.isempty(mEdtNewPwd.getText().toString())) {
						mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtNewPwd.setHint("设置密码");
					}
				}
			}
		});

		mEdtPwdAgaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtPwdAgaint.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtPwdAgaint.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});

		mEdtPwdAgaint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					mEdtPwdAgaint.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtPwdAgaint.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else if (hasFocus == false) {
					if (U.isempty(mEdtPwdAgaint.getText().toString())) {
						mEdtPwdAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtPwdAgaint.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtPwdAgaint.setHint("确认密码");
					}
				}
			}
		});

		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a countdown is running the flag is false and clicks are ignored; otherwise
				// only a number that passes DogetPhone is sent.
				if (mBLGetCode) {
					String phonenumber = mEdtMobile.getText().toString();
					boolean isPhone = DogetPhone(phonenumber);
					if (isPhone) {
						GetPhoneCode(phonenumber);
					}
				}
			}
		});

		mBtnChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String code = mEdtCode.getText().toString();
				String newpwd = mEdtNewPwd.getText().toString();
				String pwdagaint = mEdtPwdAgaint.getText().toString();
				// Stored in the field before validation, so the 220 branch of UpdatePwdCallback
				// can reuse the typed number.
				phone = mEdtMobile.getText().toString();
				boolean isValid = DoPwdNotNull(code, newpwd, pwdagaint, phone);
				if (isValid) {
					DoChangePassword(code, newpwd, pwdagaint, phone);
				}
			}
		});

		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ForgetPwdActivity.this, LoginActivity.class);
				startActivity(i);
				AppManager.getInstance().finishActivity(ForgetPwdActivity.this);
			}
		});

	}
	
	/**
	 * 重置密码
	 * 
	 * @param code
	 * @param newpwd
	 * @param renewpwd
	 * @param phone
	 */
	private void DoChangePassword(String code, String newpwd, String renewpwd, String phone) {
		// Both password entries are sent even though DoPwdNotNull has already compared them; reply
		// code 201 reports a mismatch found on the server side.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("verify", code);
		map.put("newpassword", newpwd);
		map.put("renewpassword", renewpwd);
		HttpPost mPost = new HttpPost();
		mPost.setContext(this);
		mPost.postConn("forget/", map, map, UpdatePwdCallback, true);
	}

	/**
	 * 忘记密码回调
	 */
	HttpPost.DataCallback<String> UpdatePwdCallback = new HttpPost.DataCallback<String>() {
		@Override
		public void processData(String result, HashMap<String, String> exParamMap) {
			if (result != null) {
				LogUtils.e("forgetPassword", result);
				try {
					// A reply without "code" or "request" raises JSONException, which is only
					// logged, so the screen stays as it is with no toast; "request" is read before
					// the switch, so even error replies need that object to produce a message.
					JSONObject JSONdata = new JSONObject(result);
					String code = JSONdata.getString("code");
					int mCode = Integer.parseInt(code);
					JSONObject request = JSONdata.getJSONObject("request");
					switch (mCode) {
					// Codes 100 and 203 take the same path: a success toast, then LoginActivity is
					// opened with the mobile number echoed in the reply's request object as the
					// "telephone" extra, and this screen is closed.
					case 100:
						String telephone = request.getString("mobile");
						CommonUtils.showToast(ForgetPwdActivity.this, "恭喜找回密码成功");
						Intent i = new Intent();
						i.setClass(ForgetPwdActivity.this, LoginActivity.class);
						i.putExtra("telephone", telephone);
						startActivity(i);
						AppManager.getInstance().finishActivity(ForgetPwdActivity.this);
						break;
					case 201:
						CommonUtils.showToast(ForgetPwdActivity.this, "两次密码不一致!");
						break;
					case 202:
						CommonUtils.showToast(ForgetPwdActivity.this, "用户不存在!");
						break;
					case 203:
						String telephone2 = request.getString("mobile");
						CommonUtils.showToast(ForgetPwdActivity.this, "恭喜找回密码成功");
						Intent i2 = new Intent();
						i2.setClass(ForgetPwdActivity.this, LoginActivity.class);
						i2.putExtra("telephone", telephone2);
						startActivity(i2);
						AppManager.getInstance().finishActivity(ForgetPwdActivity.this);
						break;
					case 205:
						CommonUtils.showToast(ForgetPwdActivity.this, "账号信息异常，请联系客服!");
						break;
					case 206:
						CommonUtils.showToast(ForgetPwdActivity.this, "账号信息异常，请联系客服!");
						break;
					case 209:
						CommonUtils.showToast(ForgetPwdActivity.this, "验证码已过期!");
						break;
					case 210:
						CommonUtils.showToast(ForgetPwdActivity.this, "验证码错误!");
						break;
					case 211:
						CommonUtils.showToast(ForgetPwdActivity.this, "该手机尚未发生验证码!");
						break;
					// Unlike the success codes, this branch opens AddInfoActivity with the locally
					// typed number and does not close this screen.
					case 220:
						CommonUtils.showToast(ForgetPwdActivity.this, "未完善信息，请先完善信息!");
						Intent repair = new Intent(ForgetPwdActivity.this, AddInfoActivity.class);
						repair.putExtra("telephone", phone);
						startActivity(repair);
						break;
					// Any code not listed, for example 204 or 207, ends here with a generic
					// reset-failed toast.
					default:
						CommonUtils.showToast(ForgetPwdActivity.this, "重置密码失败!");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {

		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {

		}
	};

	/**
	 * 获取验证码
	 */
	private void GetPhoneCode(String mphone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mphone);
		map.put("type", "forget");
		HttpPost mPost = new HttpPost();
		mPost.setContext(this);
		mPost.postConn("sms/", map, map, GetCodeCallback, true);
	}

	/**
	 * 获取验证码回调
	 */
	HttpPost.DataCallback<String> GetCodeCallback = new HttpPost.DataCallback<String>() {
		@Override
		public void processData(String result, HashMap<String, String> exParamMap) {
			if (result != null) {
				try {
					JSONObject dataJson = new JSONObject(result);
					LogUtils.e("getcode", result);

					// The code is read directly as an int here; any parse failure is caught by the
					// broad catch below and only printed.
					int code = dataJson.getInt("code");

					if (code == 100) {

						// 60000 ms counted down in 1000 ms ticks gives roughly 60 label updates;
						// clearing the flag right after starting makes the get-code click a no-op
						// until onFinish.
						mMyCount = new MyCount(60000, 1000);
						mMyCount.start();
						mBLGetCode = false;
						CommonUtils.showToast(ForgetPwdActivity.this, "验证码已发送");
					} else {
						mBtnGetCode.setText("获取验证码");
						mBtnGetCode.setFocusable(true);
						mBLGetCode = true;
						if (mMyCount != null) {
							mMyCount.cancel();
						}
						String respond = dataJson.getString("respond");
						if (!U.isempty(respond)) {
							CommonUtils.Toast(ForgetPwdActivity.this, respond);
						} else {
							CommonUtils.showToast(ForgetPwdActivity.this, "手机号码错误，请重新输入手机号码");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {
		}
	};

	/**
	 * 判断输入是否有效
	 */
	private boolean DoPwdNotNull(String code, String newpwd, String pwdagaint, String phone) {
		// Checks run in a fixed order and stop at the first failure, so only one field is marked
		// red and one toast is shown per click. The rules are: phone not empty; code not empty and
		// at least 3 characters, so "12" fails; new password at least 6 characters; confirmation
		// not empty and equal to the new password.
		boolean isValid = false;
		if (U.isempty(phone)) {
			mEdtMobile.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtMobile.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请输入正确的手机号码");
		} else if (U.isempty(code)) {
			mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtCode.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请输入验证码");
		} else if (code.length() < 3) {
			mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtCode.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请输入正确的验证码");
		} else if (U.isempty(newpwd)) {
			mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请输入新的密码");
		} else if (newpwd.length() < 6) {
			mEdtNewPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtNewPwd.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "密码的长度最少6个字符");
		} else if (U.isempty(pwdagaint)) {
			mEdtPwdAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtPwdAgaint.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请再次输入密码");
		} else if (!pwdagaint.equals(newpwd)) {
			mEdtPwdAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtPwdAgaint.setHintTextColor(getResources().getColor(R.color.red));
			CommonUtils.showToast(ForgetPwdActivity.this, "请输入相同的密码");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 判断手机号码是否有效
	 */
	private boolean DogetPhone(String num) {
		// A number is accepted only if it is non-empty, passes U.isNumeric and is longer than 8
		// characters: "12345678" has length 8 and is rejected, while "123456789" passes the length
		// test.
		boolean isNum = false;
		if (U.isempty(num)) {
			CommonUtils.showToast(this, "请输入手机号码");
		} else if (!U.isNumeric(num) || num.length() <= 8) {
			CommonUtils.showToast(this, "请输入正确的手机号码");
		} else {
			isNum = true;
		}
		return isNum;
	}

	/**
	 * Countdown that locks the get-code button after an accepted request and unlocks it when time
	 * runs out.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and focusability and re-opens the gate, so the next click can
			// request a new code.
			mBtnGetCode.setText("获取验证码");
			mBtnGetCode.setFocusable(true);
			mBLGetCode = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mBtnGetCode.setFocusable(false);
			// Integer division truncates: 59500 ms left shows as 59 seconds.
			mBtnGetCode.setText("请等待(" + millisUntilFinished / 1000 + ")秒");
		}
	}

	@Override
    protected void onDestroy() {
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		super.onDestroy();
	}

	/** 监听界面布局，点击空白处收起软键盘 */
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no child view consumed, so a press on
		// empty space hides the keyboard of whichever view currently has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
