/*
 * Takes a phone number, logs in with it and a hardware id, and routes the user according to the
 * server's answer. Next reads the field and calls DoLogin, which builds the request from the
 * device id and the package version. LoginCallback parses the reply, writes global state into G
 * and SharedServiceUtil, and opens MainActivity, RegisterActivity or LoginActivity. After a
 * successful login, DoPostMessage posts device details and the reply is only logged. The version
 * field is filled in DoLogin and read again in DoPostMessage, so that order matters.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.utils.UpdateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * ClassName:VerificationActivity
 * </p>
 * <p>
 * Function: 验证手机号码,登录回调核对
 * </p>
 */
public class VerificationActivity extends Activity {

	private Context mContext;

	private TextView mTVNext;

	private EditText mEtNumber;

	private ImageView mTVBack;

	/**
	 * Read from the field again on each Next click; progressLogic only captures the initial text.
	 */
	private String mPhoneNumber;// 用户输入的手机号

	private boolean mNumberIsExist = false;

	private int mHasPwd = 0;
	
	private String mTerminal_code;
	private String mIsMaster;
	private String mIsRepair;
    /**
     * Package info set by DoLogin; DoPostMessage later reads versionCode from it.
     */
    private PackageInfo version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verification);
		AppManager.getInstance().addActivity(this);

		mContext = this;

		init();
	}

	/**
	 * startup
	 */
	private void init() {
		findView();

		progressLogic();

		setListener();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_verification_back);
		mTVNext = (TextView) findViewById(R.id.tv_verification_next);
		mEtNumber = (EditText) findViewById(R.id.et_verification_number);
	}

	/**
	 * 处理逻辑判断接口
	 */
	private void progressLogic() {

		mPhoneNumber = mEtNumber.getText().toString().trim();
	}

	/**
	 * 监听器
	 */
	private void setListener() {
		mTVNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneNumber = mEtNumber.getText().toString().trim();
				// A trimmed number that is empty only shows a toast, so "  " is rejected. Any
				// non-empty text is sent without format checks.
				if (U.isempty(mPhoneNumber)) {
					CommonUtils.showToast(VerificationActivity.this,
							"手机号码不能为空");
				} else {
					DoLogin(mPhoneNumber);
				}
			}
		});
	}
	
    private void DoLogin(String telephone){
    	TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   //获取系统服务  
        String imei=telephonyManager.getDeviceId();  //取出IMEI 
        
        // When the device id is empty, the Wi-Fi MAC address is used instead. Whichever value
        // results is also stored in G.PHONEIMEI.
        if (U.isempty(imei)) {
			WifiManager wm=(WifiManager)getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				imei =wm.getConnectionInfo().getMacAddress();
			}
		}
        G.PHONEIMEI = imei;
		try {
			version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap<String,String>map=new HashMap<String, String>();
		// version_code and app_code both carry the installed versionCode. The callback compares
		// app_code with the server's update version.
		if (version != null) {
			map.put("version_code", ""+version.versionCode);
			map.put("app_code",""+version.versionCode);
		}
		map.put("version_name", version.versionName);
		map.put("username", telephone);
		 map.put("hw_id",imei);
	    HttpPost mPost= new HttpPost();
		 mPost.setContext(mContext);
		 mPost.postConn("login_hwid/", map, map, LoginCallback, false);
	}
    /**
	 * 登录
	 */
	HttpPost.DataCallback<String> LoginCallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String paramObject,HashMap<String, String> exParamMap) {
			// Expects exParamMap to hold the app_code and username keys that DoLogin put into the
			// map it passed as both map arguments.
			String app_version=exParamMap.get("app_code");
			String telephone=exParamMap.get("username");
			if (paramObject != null) {
				LogUtils.e("无密码登陆", paramObject);
				try {
					JSONObject JSONdata = new JSONObject(paramObject);
					// code is read as a string and then parsed, so it works whether the reply
					// holds "100" or 100.
					int code = Integer.parseInt(JSONdata.getString("code"));
					// Code 100 means the login succeeded. userinfo and uc_login under respond
					// supply uid, ucid, nick and the terminal data, and request echoes the
					// username.
					if (code == 100) {
						JSONObject respond=JSONdata.getJSONObject("respond");
						JSONObject request=JSONdata.getJSONObject("request");
					    JSONObject userinfo=respond.getJSONObject("userinfo");
					    JSONObject uc_login=respond.getJSONObject("uc_login");
					    int is_master=uc_login.getInt("is_master");
					    String uid=userinfo.getString("uid");
					    String nick=uc_login.getString("nick");
					    String mobile=request.getString("username");	
					    String ucid=userinfo.getString("ucid");
					    int has_crc=userinfo.getInt("has_crc");
					    int firstLoging=respond.getInt("is_first_login");
					    String terminal_code=uc_login.getString("terminal_code");
					    String terminal_name=uc_login.getString("terminal_name");
					    G.Term_code = terminal_code;
					    String url = "",version_code="1";
						// The update block is optional. Without it, url stays empty and
						// version_code stays "1".
						try {
							JSONObject update = respond.getJSONObject("update");
							url = update.getString("url");
							version_code = update.getString("version_code");
						} catch (Exception e) {
							e.printStackTrace();
						}
					    G.FirstLogin =firstLoging;
					    if(has_crc ==0){
					    	G.Has_CRC = 0;
					    }else {
					    	G.Has_CRC=has_crc;
						}
					    G.BL_IS_master = (is_master == 0? false:true);
					    // Both values default to 1, so a parse failure never triggers an update.
					    // For example, app_code "5" with an update version_code of "6" gives 6 >
					    // 5, so the update dialog opens and login stops here without saving
					    // anything; "5" with "5" continues.
					    int old_version = 1,new_version = 1;
						try {
							old_version = Integer.parseInt(app_version);
							new_version = Integer.parseInt(version_code);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(new_version>old_version){
							UpdateManager managere=new UpdateManager(mContext);
							managere.checkUpdateInfo(url, new_version, null);
							return;
						}
						// Global and stored login state is written only after the version check
						// passes.
						G.BLLogin=true;
						 SharedServiceUtil mSSUtils = SharedServiceUtil.getInstance(mContext);
						   // Stores three arrays under group indices 0, 4 and 5. Element order is
						   // positional, for example group 5 holds url and then version_code.
						   mSSUtils.setValuse(0, new String[]{mobile,null,uid,"yes",ucid,nick});
						   mSSUtils.setValuse(4, new String[]{terminal_code,has_crc+"",is_master+"",terminal_name});
						   mSSUtils.setValuse(5, new String[]{url,version_code});
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						startActivity(intent);
						finish();
						// The screen is finished and also dropped from AppManager before the
						// device report is posted. DoPostMessage still runs because finish only
						// schedules the close.
						AppManager.getInstance().finishActivity(mContext);
						DoPostMessage(ucid, mobile, terminal_code);
					} else if (code == 201) {
						Intent login = new Intent();
						login.setClass(getApplicationContext(),
								RegisterActivity.class);
						login.putExtra("telephone", telephone);
						startActivity(login);
						finish();
					}
					else{
						Intent login = new Intent();
						login.setClass(getApplicationContext(),
								LoginActivity.class);
						login.putExtra("telephone", telephone);
						startActivity(login);
						finish();
					}
				} catch (JSONException e) {
					// A JSON parse failure also falls back to LoginActivity with the typed number.
					e.printStackTrace();
					Intent login = new Intent();
					login.setClass(getApplicationContext(),
							LoginActivity.class);
					login.putExtra("telephone", telephone);
					startActivity(login); 
					finish();
					AppManager.getInstance().finishActivity(mContext);
				}
			}
		}
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
			// An empty or failed reply waits 2000 ms, then opens LoginActivity without the number
			// and closes this screen.
			Handler mHander = new Handler();
			mHander.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent login = new Intent();
					login.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(login);
					finish();
					AppManager.getInstance().finishActivity(mContext);
				}
			}, 2000);
		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {
			Handler mHander = new Handler();
			mHander.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent login = new Intent();
					login.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(login);
					finish();
					AppManager.getInstance().finishActivity(mContext);
				}
			}, 2000);
		}
	};
	private void DoPostMessage(String ucid, String username, String term_code){
		
		// Collects the device id with the same Wi-Fi fallback as DoLogin, plus the model and OS
		// release from Build.
		TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   //获取系统服务  
        String imei=telephonyManager.getDeviceId();  //取出IMEI 
      String phonename = Build.MODEL; // 手机型号
	  String os_phone  = Build.VERSION.RELEASE; // 手机系统版本
        
        if (U.isempty(imei)) {
			WifiManager wm=(WifiManager)getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				imei =wm.getConnectionInfo().getMacAddress();
			}
		}
		HashMap<String,String>map=new HashMap<String, String>();
		map.put("ucid", ucid);
		map.put("username", username);
		map.put("term_code", term_code);
		map.put("hw_id", imei);
		map.put("hw_type", phonename);
		map.put("os_type", "android");
		map.put("os_version",os_phone);
		// Reads the version field set in DoLogin; this method is only reached after DoLogin has
		// run.
		map.put("app_version", version.versionCode+"");
		HttpPost mpost = new HttpPost();
		mpost.setContext(mContext);
		mpost.postConn("trace_login/", map, map,
				messagCallback, false);
	}
    /**
     * The reply to the device report is only logged, and nothing here depends on it.
     */
    HttpPost.DataCallback<String> messagCallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String paramObject,HashMap<String, String> exParamMap) {
			
			if (paramObject != null) {
				LogUtils.e("设备信息收集", paramObject);				
			}
		}

		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {

		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {

		}
	};
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// Back ends the whole process with System.exit(0) instead of returning to an earlier
			// screen, so for back the super call below is never reached.
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				 System.exit(0);
			}
			return super.onKeyDown(keyCode, event);
		}
}
