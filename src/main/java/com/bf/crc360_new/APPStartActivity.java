/*
 * Splash screen that decides where the user goes at launch. After a version change it opens the
 * guide screen. Otherwise, if a saved login name exists and the remembered-password flag is not
 * "no", it posts a hardware-ID login request, and the login callback either starts an update, or
 * stores the returned user data and opens the main screen. Every other path ends at the login
 * screen after a delay. A successful silent login also posts device details to a second endpoint.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;

import com.bf.crc360_new.common.APPScreenConfig;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.ScreenSizeUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.utils.UpdateManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPStartActivity extends Activity {
    private Context mContext;
    private SharedPreferences mSharePrefrence;
    /**
     * Read in progressLogic and reused by DoPostMessage for app_version, so progressLogic must run
     * before any trace request is built.
     */
    private PackageInfo version;
    /**
     * Created only in the non-guide branch of progressLogic; LoginCallback writes through it,
     * which works because DoLogin is reached only from that same branch.
     */
    private SharedServiceUtil mSSUtils;
    private String mLogin_name;
    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_start);
        mContext = APPStartActivity.this;
        initView();
        // Built after initView; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        findView();
        progressLogic();
        setLisenter();
    }

    private void findView() {

    }

    private void progressLogic() {
        // The screen bucket is set before any navigation, so screens started from here can read
        // APPScreenConfig.ScreenSize.
        AddPhoneConfig();
        version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mSharePrefrence = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Defaults to 1 when the key is missing. For example, a stored 5 and an installed
        // versionCode of 6 sends the user to the guide.
        int INTUPDATE = mSharePrefrence.getInt("updateversion", 1);
        SharedPreferences.Editor editor = mSharePrefrence.edit();
        // Overwritten with the current code before the comparison below, so the guide appears once
        // per upgrade. On a fresh install with versionCode 1 the default 1 is not less than 1, so
        // the guide is skipped.
        editor.putInt("updateversion", version.versionCode);
        editor.commit();

        if (INTUPDATE < version.versionCode) {//new Version run,run guide
            Intent guide = new Intent();
            guide.setClass(getApplicationContext(), GuideActivity.class);
            startActivity(guide);
            finish();
            // Both finish and the AppManager call are made so the manager's activity list stays in
            // step with the back stack.
            AppManager.getInstance().finishActivity(APPStartActivity.this);
        } else {
            mSSUtils = new SharedServiceUtil(getApplicationContext());
            mLogin_name = mSSUtils.getVaues("login_name", null);
            String remd = mSSUtils.getVaues("remd_pwd", "no");
            // A missing flag defaults to "no", so an unknown state is treated as not remembered
            // and leads to the login screen.
            if (remd.equals("no")) {
                // The 2000 ms delay keeps the splash visible before the login screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent login = new Intent();
                        login.setClass(APPStartActivity.this.getApplicationContext(), LoginActivity.class);
                        APPStartActivity.this.startActivity(login);
                        finish();
                        AppManager.getInstance().finishActivity(mContext);
                    }
                }, 2000);
            } else {
                // A remembered flag with an empty saved name also falls through to the login
                // screen.
                if (!U.isempty(mLogin_name)) {
                    DoLogin(mLogin_name);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent login = new Intent();
                            login.setClass(APPStartActivity.this.getApplicationContext(), LoginActivity.class);
                            APPStartActivity.this.startActivity(login);
                            finish();
                            AppManager.getInstance().finishActivity(mContext);
                        }
                    }, 2000);
                }

            }
        }
    }

    private void AddPhoneConfig() {
        ScreenSizeUtils SSUitle = new ScreenSizeUtils(APPStartActivity.this);
        double[] screensize = SSUitle.Screen_Pixels();
        double width = screensize[0];
        double height = screensize[1];
        // The first branch whose upper bounds fit both dimensions wins. Index 0 is treated as
        // width and index 1 as height. For 720x1280, the first branch fails because 1280 > 800,
        // and the second fits, giving 3. For 1080x1920, the fourth branch fits, giving 7.
        if (height <= 800 && width <= 480) {
            APPScreenConfig.ScreenSize = 2;
        } else if (height <= 1280 && width <= 800) {
            APPScreenConfig.ScreenSize = 3;
        } else if (height <= 1680 && width <= 1024) {
            APPScreenConfig.ScreenSize = 5;
        } else if (height <= 1920 && width <= 1280) {
            APPScreenConfig.ScreenSize = 7;
        } else if (height <= 2200 && width <= 1280) {
            APPScreenConfig.ScreenSize = 10;
        } else
        {
            APPScreenConfig.ScreenSize = 11;
        }
    }

    private void setLisenter() {


    }

    private void DoLogin(String name) {
        // The device ID serves as hw_id. When it is empty, the Wi-Fi MAC address is used instead,
        // and the result is also published in G.PHONEIMEI.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (U.isempty(imei)) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                imei = info.getMacAddress();
            }
        }
        G.PHONEIMEI = imei;
        PackageInfo version = null;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // version_code and app_code both carry versionCode. LoginCallback later reads app_code
        // back to compare it with the server's update version.
        if (version != null) {
            map.put("version_code", "" + version.versionCode);
            map.put("app_code", "" + version.versionCode);
        }
        map.put("version_name", version.versionName);
        map.put("username", name);
        map.put("hw_id", imei);
        HttpPost mPost = new HttpPost();
        mPost.setContext(APPStartActivity.this);
        // The same map is passed as both request parameters and the extra map handed to the
        // callbacks, which is how LoginCallback recovers app_code.
        mPost.postConn("login_hwid/", map, map, LoginCallback, false);
    }

    /**
     * Every branch here ends by opening an activity except two: a null result does nothing, and
     * the update path hands control to UpdateManager.
     */
    HttpPost.DataCallback<String> LoginCallback = new HttpPost.DataCallback<String>() {
        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            String app_version = exParamMap.get("app_code");
            if (result != null) {
                LogUtils.e("无密码登陆", result);
                try {
                    JSONObject JSONdata = new JSONObject(result);
                    // Only code 100 counts as success; any other code sends the user to the login
                    // screen after 2000 ms.
                    int code = Integer.parseInt(JSONdata.getString("code"));
                    if (code == 100) {
                        JSONObject respond = JSONdata.getJSONObject("respond");
                        JSONObject request = JSONdata.getJSONObject("request");
                        JSONObject userinfo = respond.getJSONObject("userinfo");
                        JSONObject uc_login = respond.getJSONObject("uc_login");
                        // A missing key in any of these nested objects throws JSONException, which
                        // leads to the login-screen fallback below.
                        int is_master = uc_login.getInt("is_master");
                        String uid = userinfo.getString("uid");
                        String nick = uc_login.getString("nick");
                        String mobile = request.getString("username");
                        String ucid = userinfo.getString("ucid");
                        int has_crc = userinfo.getInt("has_crc");
                        int firstLoging = respond.getInt("is_first_login");
                        String terminal_code = uc_login.getString("terminal_code");
                        String terminal_name = uc_login.getString("terminal_name");
                        G.Term_code = terminal_code;
                        String url = "";
                        String version_code = "1";
                        // The update block is optional. Without it, url stays "" and version_code
                        // stays "1", so no update starts unless app_code is below 1.
                        try {
                            JSONObject update = respond.getJSONObject("update");
                            url = update.getString("url");
                            version_code = update.getString("version_code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        G.FirstLogin = firstLoging;
                        if (has_crc == 0) {
                            G.Has_CRC = 0;
                        } else {
                            G.Has_CRC = has_crc;
                        }
                        if (is_master != 0) {
                            G.BL_IS_master = true;
                        } else {
                            G.BL_IS_master = false;
                        }
                        // If either parse fails, the already-set value stays; if both fail, both
                        // stay 1 and the update check is skipped.
                        int old_version = 1;
                        int new_version = 1;
                        try {
                            old_version = Integer.parseInt(app_version);
                            new_version = Integer.parseInt(version_code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, app_code "5" and server version_code "6" start
                        // UpdateManager. In that case nothing is saved and the splash does not
                        // navigate.
                        if (new_version > old_version) {
                            UpdateManager managere = new UpdateManager(APPStartActivity.this);
                            managere.checkUpdateInfo(url, new_version, null);
                        } else {
                            G.BLLogin = true;
                            // Values are written positionally into slots 0, 4 and 5 of
                            // SharedServiceUtil, so the order of each array must match what that
                            // class reads back.
                            mSSUtils.setValuse(0, new String[]{mobile, null, uid, "yes", ucid, nick});
                            mSSUtils.setValuse(4, new String[]{terminal_code, "" + has_crc, "" + is_master, terminal_name});
                            mSSUtils.setValuse(5, new String[]{url, version_code});
                            // The main screen opens after 1000 ms, while DoPostMessage below runs
                            // at once, so the trace request is sent while the splash is still
                            // showing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent login = new Intent();
                                    login.setClass(APPStartActivity.this, MainActivity.class);
                                    APPStartActivity.this.startActivity(login);
                                    finish();
                                    AppManager.getInstance().finishActivity(mContext);
                                }
                            }, 1000);
                           DoPostMessage(ucid, mobile, terminal_code);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent login = new Intent();
                                login.setClass(getApplicationContext(), LoginActivity.class);
                                startActivity(login);
                                finish();
                                AppManager.getInstance().finishActivity(mContext);
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing field read with a getter, falls back to the
                    // login screen like a failed login.
                    e.printStackTrace();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent login = new Intent();
                            login.setClass(getApplicationContext(), LoginActivity.class);
                            startActivity(login);
                            finish();
                            AppManager.getInstance().finishActivity(mContext);
                        }
                    }, 2000);
                }
            }
        }

        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
            // An empty response and a transport error (postErro below) both end the same way: the
            // login screen after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent login = new Intent();
                    login.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(login);
                    finish();
                    AppManager.getInstance().finishActivity(mContext);
                }
            }, 2000);
        }

        @Override
        public void postErro(HashMap<String, String> exParamMap) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent login = new Intent();
                    login.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(login);
                    finish();
                    AppManager.getInstance().finishActivity(mContext);
                }
            }, 2000);
        }
    };

    /**
     * Sends device model, OS release, hardware ID and app version for the logged-in user. It
     * repeats the device-ID-then-MAC fallback of DoLogin, and it reads the version field set in
     * progressLogic.
     */
    private void DoPostMessage(String ucid, String username, String term_code) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String phonename = Build.MODEL;
        String os_phone = android.os.Build.VERSION.RELEASE;
        if (U.isempty(imei)) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                imei = info.getMacAddress();
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ucid", ucid);
        map.put("username", username);
        map.put("term_code", term_code);
        map.put("hw_id", imei);
        map.put("hw_type", phonename);
        map.put("os_type", "android");
        map.put("os_version", os_phone);
        map.put("app_version", "" + version.versionCode);
        HttpPost mpost = new HttpPost();
        mpost.setContext(this);
        mpost.postConn("trace_login/", map, map, messagCallback, false);
    }

    /**
     * Only logs the response; empty and failed results are ignored and never affect navigation.
     */
    HttpPost.DataCallback<String> messagCallback = new HttpPost.DataCallback<String>() {
        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            if (result != null) {
                LogUtils.e("设备信息收集", result);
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back ends the whole process rather than finishing the activity, so any pending
                // delayed navigation never runs.
                System.exit(0);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect comes before the view action starts; onStop reverses this order, ending the
        // action before disconnecting.
        client.connect();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "APPStart Page",
                Uri.parse("http://host/path"), Uri.parse("android-app://com.bf.crc360_new/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction("http://schema.org/ViewAction", "APPStart Page",
                Uri.parse("http://host/path"), Uri.parse("android-app://com.bf.crc360_new/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
