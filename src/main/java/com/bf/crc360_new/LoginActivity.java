/*
 * Shows a login form filled from stored "login_name"/"login_pwd" values or from a "telephone"
 * extra, checks the input, and posts the credentials with the app's version info to "login_new/".
 * LoginCallback reads the reply. On code 100 it either hands over to UpdateManager when the
 * server's version_code is higher than the app's, or saves the session in SharedServiceUtil slots
 * 0, 4 and 5, starts MainActivity and posts device details to "trace_login/". Code 202 offers
 * registration, and other codes toast the "respond" text. The screen closes itself when the user
 * leaves for registration or password reset, or after the trace post returns a reply.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.myDialog.MyDialog;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.utils.UpdateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText mEdtUserName;
	private EditText mEdtUserPassword;
	private TextView mTVLogin;
	private TextView mTVRigerster;
	private TextView mTVForgetPwd;

	private InputMethodManager mInputManager;
	/**
	 * Holds the values read from the fields when login is tapped, or the stored and extra values
	 * from progressLogic. mUsername is also what the 202 dialog passes on to RegisterActivity.
	 */
	private String mUsername;
	private String mPassword;

	/**
	 * Created in progressLogic. The username TextWatcher and LoginCallback both use it, so
	 * progressLogic must run before setListener.
	 */
	private SharedServiceUtil mSSUtiles;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Registers with AppManager so its finishActivity and exit calls can close this screen.
		AppManager.getInstance().addActivity(this);
		initView();
	}

	
	
	private void initView() {
		findView();
		// Order matters: progressLogic fills the fields before setListener attaches the
		// TextWatcher, so the prefilled user name does not clear the password or call
		// setRemoveData.
		progressLogic();
		setListener();
	}

	
	
	private void findView() {
		mEdtUserName = (EditText) findViewById(R.id.edt_login_user);
		mEdtUserPassword = (EditText) findViewById(R.id.edt_login_pwd);
		mTVLogin = (TextView) findViewById(R.id.tv_login_now);
		mTVRigerster = (TextView) findViewById(R.id.tv_login_register);
		mTVForgetPwd = (TextView) findViewById(R.id.tv_login_forgetpassowrd);
	}
	
	
	private void progressLogic() {
		mSSUtiles = new SharedServiceUtil(this);
		// Both lookups default to null when nothing has been stored yet.
		mUsername = mSSUtiles.getVaues("login_name", null);
		mPassword = mSSUtiles.getVaues("login_pwd", null);
		if (!U.isempty(mUsername)) {
			mEdtUserName.setText(mUsername);
		}
		if (!U.isempty(mPassword)) {
			mEdtUserPassword.setText(mPassword);
		}
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// a phone number handed over (e.g. from registration) replaces the stored login
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("telephone") != null) {
			mUsername = getIntent().getExtras().getString("telephone").toString();
			mEdtUserName.setText(mUsername);
			// The stored password belongs to the stored account, so it is dropped when another
			// number is handed in.
			mEdtUserPassword.setText("");
		}
	}
	
	

	private void setListener() {
		mEdtUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap restores the normal look, undoing the error styling set on blur or by
				// doMessageisNull.
				mEdtUserName.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtUserName.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});
		mEdtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEdtUserName.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtUserName.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else {
					// Leaving the field empty switches it to the error background and a red hint.
					// A field that still has text keeps whatever styling it had.
					if (!hasFocus && U.isempty(mEdtUserName.getText().toString())) {
						mEdtUserName.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtUserName.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtUserName.setHint("手机号码");
					}
				}
			}
		});
		mEdtUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEdtUserPassword.setBackgroundResource(R.drawable.bg_edt_login);
					mEdtUserPassword.setHintTextColor(getResources().getColor(R.color.text_hint_color));
				} else {
					if (!hasFocus && U.isempty(mEdtUserPassword.getText().toString())) {
						mEdtUserPassword.setBackgroundResource(R.drawable.bg_edt_login_error);
						mEdtUserPassword.setHintTextColor(getResources().getColor(R.color.light_red));
						mEdtUserPassword.setHint("密码");
					}
				}
			}
		});

		mEdtUserPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdtUserPassword.setBackgroundResource(R.drawable.bg_edt_login);
				mEdtUserPassword.setHintTextColor(getResources().getColor(R.color.text_hint_color));
			}
		});

		mTVLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUsername = mEdtUserName.getText().toString();
				mPassword = mEdtUserPassword.getText().toString();
				
				// doMessageisNull returns true for invalid input, so the request is sent only when
				// it returns false.
				if(!doMessageisNull(mUsername, mPassword)){
				  doLogin(mUsername,mPassword);
				}else {
					LogUtils.v("loginactivity", "login error");
				}
			}
		});

		mTVForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent forget=new Intent();
				 forget.setClass(LoginActivity.this, ForgetPwdActivity.class);
				 startActivity(forget);
				 // The login screen is closed once ForgetPwdActivity is started.
				 AppManager.getInstance().finishActivity(LoginActivity.this); 
			}
		});

		mTVRigerster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent register=new Intent();
				register.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(register);
				 AppManager.getInstance().finishActivity(LoginActivity.this);
			}
		});

		// a changed user name invalidates the remembered password
		mEdtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs on every edit, so each typed character clears the password again and
				// repeats setRemoveData(3).
				mEdtUserPassword.setText("");
				mSSUtiles.setRemoveData(3);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	/**
	 * Handles the "login_new/" reply. "app_code" is read from exParamMap; doLogin puts that key
	 * into the map it passes to postConn.
	 */
	HttpPost.DataCallback<String> LoginCallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String paramObject, HashMap<String, String> exParamMap){
			if(paramObject!=null){
				String app_version = exParamMap.get("app_code");
				JSONObject JSONdata;
				try {
					JSONdata = new JSONObject(paramObject);
				int  code =Integer.parseInt(JSONdata.getString("code"));
				switch (code) {
				// Success. A missing key in respond, request, userinfo, uc_login or update throws
				// JSONException, which is caught below, and then nothing further happens.
				case 100:
					JSONObject respond= JSONdata.getJSONObject("respond");
					JSONObject request=JSONdata.getJSONObject("request");
					JSONObject userinfo = respond.getJSONObject("userinfo");
					JSONObject uc_login = respond.getJSONObject("uc_login");
					JSONObject update =respond.getJSONObject("update");
					String terminal_code = uc_login.getString("terminal_code");
					G.Term_code = terminal_code;
					String terminal_name = uc_login.getString("terminal_name");
					int firstLoging=respond.getInt("is_first_login");
					int is_master =uc_login.getInt("is_master");
					String nick=uc_login.getString("nick");
					String uid=userinfo.getString("uid");
					String password = request.getString("password");
					String mobile =request.getString("username");
					String ucid=userinfo.getString("ucid");
					int has_crc =userinfo.getInt("has_crc");
					String url =update.getString("url");
					String version_code =update.getString("version_code");
					if(has_crc==0){
						G.Has_CRC=0;
					} else{
						G.Has_CRC=has_crc;
					}
					if(is_master==0){
						G.BL_IS_master = false;
					}else {
						G.BL_IS_master = true;
					}
					// Both values default to 1. new_version is parsed second, so a failure in
					// either parse leaves it at 1. For example, app_code "12" and version_code "x"
					// give 12 against 1, and the login goes ahead.
					int old_version=1;
					int new_version=1;
					try{
					old_version = Integer.parseInt(app_version);
					 new_version =Integer.parseInt(version_code);
					}catch(Exception e){
						e.printStackTrace();
					}
					G.FirstLogin = firstLoging;
					// For example, app 12 and server 13 show the update flow instead. No session
					// is saved and MainActivity is not started.
					if(new_version>old_version){
						UpdateManager managere=new UpdateManager(LoginActivity.this);
						managere.checkUpdateInfo(url,new_version,null);
					}else {
						G.BLLogin = true;
						// Slot 0 gets mobile, null, uid, "yes", ucid and nick. Slot 4 gets the
						// terminal code, has_crc, is_master and the terminal name as strings. Slot
						// 5 gets the update url and version code.
						mSSUtiles.setValuse(0, new String[] { mobile, null, uid, "yes", ucid, nick });
						mSSUtiles.setValuse(4, new String[] { terminal_code, "" + has_crc,is_master+"",terminal_name });
						mSSUtiles.setValuse(5, new String[] { url,version_code});
						Intent login = new Intent();
						login.setClass(LoginActivity.this, MainActivity.class);
						startActivity(login);
						// Sent after MainActivity starts; messagCallback closes this screen when
						// the reply arrives.
						DoPostMessage(ucid,mobile,terminal_code);
					}
					break;
				case 202:
				 // Account not found. Confirming opens RegisterActivity with the typed number as
				 // the "telephone" extra. The login screen is left open.
				 MyDialog.showAlertView(LoginActivity.this, R.drawable.dialog_icon,"账号不存在,是否去注册？", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
					@Override
					public void confirm(String param) {
						if(param.equals("确认")){
							Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
							intent.putExtra("telephone", mUsername);
							startActivity(intent);
						}
							
					}
					@Override
					public void cancel() {}
				});
					break;

				default:
					// Any other code toasts the "respond" value when it is non-empty. A missing
					// "respond" key throws JSONException.
					String 	messag  =JSONdata.getString("respond");
						if(!U.isempty(messag)){
							CommonUtils.showToast(LoginActivity.this, messag);
						}
					break;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Empty results and errors are ignored, so the user stays on the form with no message.
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {

		}
		@Override
		public void postErro(HashMap<String, String> exParamMap) {

		}
		
	};

	private void doLogin(String username, String password){
		 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		 String imei = telephonyManager.getDeviceId();
		 // without a device id the wifi MAC address identifies the device
		  if(U.isempty(imei)){
			 WifiManager manager = (WifiManager) this.getSystemService((Service.WIFI_SERVICE));
			if(manager!=null){
				WifiInfo info = manager.getConnectionInfo();
				  imei=info.getMacAddress();
			}
		 } 
		  // Stays null if the package lookup fails. The version keys are then left out, so
		  // LoginCallback's app_code parse fails, both versions stay 1, and the update check is
		  // skipped.
		  PackageInfo version =null;
		  try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		G.PHONEIMEI=imei;
		  HashMap<String, String> map= new HashMap<String,String>();
		  map.put("username", username);
		  map.put("password", password);
		  if(version!=null){
			  // "version_code" carries the versionName string, while "app_code" carries the
			  // integer versionCode that LoginCallback compares.
			  map.put("version_code", ""+ version.versionName);
				map.put("app_code", ""+version.versionCode);
		  }
		
		   HttpPost mPost = new HttpPost();
		   mPost.setContext(this);
		   mPost.postConn("login_new/", map, map, LoginCallback, true);
	      
	}
	
	/**
	 * Closes the login screen once the trace post returns a non-null reply. On error or an empty
	 * result, LoginActivity stays in the stack under MainActivity.
	 */
	HttpPost.DataCallback<String> messagCallback = new HttpPost.DataCallback<String>() {
		@Override
		public void postErro(HashMap<String, String> exParamMap) {}
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {}
		@Override
		public void processData(String paramObject, HashMap<String, String> exParamMap) {
			if(paramObject!=null){
				LogUtils.e("设备信息收集", paramObject);
				AppManager.getInstance().finishActivity(LoginActivity.this);
			}
		}
	};
	/**
	 * Uses the same device-id fallback as doLogin, then adds the device model, the OS release and
	 * the app's versionCode to the trace post.
	 */
	private void DoPostMessage(String ucid,String username,String term_code){
		 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		 String imei = telephonyManager.getDeviceId();
		 String phonename =Build.MODEL;
		 String os_phone =Build.VERSION.RELEASE;
		 if(U.isempty(imei)){
					WifiManager manager = (WifiManager) this.getSystemService((Service.WIFI_SERVICE));
					if(manager!=null){
						WifiInfo info = manager.getConnectionInfo();
						  imei=info.getMacAddress();
					}
		  } 
		  PackageInfo version =null;
		  try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			HashMap<String, String> map =new HashMap<String,String>();
			map.put("ucid", ucid);
			map.put("username", username);
			map.put("term_code", term_code);
			map.put("hw_id", imei);
			map.put("hw_type", phonename);
			map.put("os_type", "android");
			map.put("os_version", os_phone);
			map.put("app_version", ""+version.versionCode);
			
			HttpPost mpost = new HttpPost();
			mpost.setContext(this);
			mpost.postConn("trace_login/", map, map, messagCallback, false);
		
		
	}

	
	
	/**
	 * Returns true when the input is invalid. Each empty field first gets error styling. Then one
	 * toast is shown for the first check that fails, in this order: empty name, name failing
	 * U.reg_phone, empty password, password shorter than 6. For example, a valid name with "abc"
	 * fails on length 3.
	 */
	private boolean doMessageisNull(String name, String pwd) {
		boolean isInvalid=false;
		if (U.isempty(name)) {
			mEdtUserName.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtUserName.setHintTextColor(getResources().getColor(R.color.light_red));
			mEdtUserName.setHint("手机号码");
		}
		if (U.isempty(pwd)) {
			mEdtUserPassword.setBackgroundResource(R.drawable.bg_edt_login_error);
			mEdtUserPassword.setHintTextColor(getResources().getColor(R.color.light_red));
			mEdtUserPassword.setHint("密码");
		}
		if(U.isempty(name)){
			CommonUtils.showToast(this,"输入您的账号");
			isInvalid=true;
		}else {
			if(!U.reg_phone(name)){
				CommonUtils.showToast(this, "请输入正确的手机号码");
				isInvalid=true;
			}else {
				if(U.isempty(pwd)){
					CommonUtils.showToast(this, "请输入您的密码");
					isInvalid=true;
				}else {
					if(pwd.length()<6){
						CommonUtils.showToast(this, "密码长度最少为6个字符");
						isInvalid=true;
					}
				}
			}
		}
		return isInvalid;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The Activity only sees touches that no view consumed, so a tap on empty space hides the
		// soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	

}
