/*
 * Resets a password through an SMS code for the phone number passed in the "telephone" extra,
 * which is never typed on this screen. The get-code button posts to "sms/". On success it starts a
 * 60-second MyCount countdown, and mBLGetCode blocks further requests until the countdown finishes
 * or a request fails. The submit button checks the code and both passwords locally, then posts
 * them to "forget/". UpdatePwdCallback maps the server's result code to a message, or on success
 * shows a dialog that opens AddInfoActivity or LoginActivity depending on "need_repair".
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {
    private EditText mChangePwd;
    private EditText mConfirmationPwd;
    private TextView mBtnSubmit;
    private EditText mEdtCode;
    private TextView mBtnGetCode;
    /**
     * Phone number from the "telephone" extra. It stays null when the extra is missing, and
     * DogetPhone then blocks code requests.
     */
    private String mMynumber;
    /**
     * True when a code may be requested; it turns false while the countdown runs and true again
     * when it finishes or a request fails.
     */
    private boolean mBLGetCode=true;
    private MyCount mMyCount;
    private String newPwd;
    /**
     * newPwd and confirmationPwd are trimmed copies of the fields, refreshed on each submit click.
     */
    private String confirmationPwd;
    private InputMethodManager mInputManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        AppManager.getInstance().addActivity(this);
        init();
    }

    private void init()
    {
        findView();
        progressLogic();
        setListener();
    }

    private void findView()
    {
        mChangePwd = (EditText) findViewById(R.id.et_change_password);
        mConfirmationPwd = (EditText) findViewById(R.id.et_confirmation_pwd);
        mBtnSubmit = (TextView) findViewById(R.id.btn_changePwd_sure);
        mBtnGetCode = (TextView) findViewById(R.id.btn_changepwd_getcode);
        mEdtCode = (EditText) findViewById(R.id.et_changepwd_code);
    }
    private void progressLogic()
    {
        Intent intent = getIntent();
        // Only a non-null "telephone" string is copied, so mMynumber keeps null otherwise.
        if (intent.getExtras()!=null) {
            if (intent.getExtras().getString("telephone") != null) {
                mMynumber = intent.getExtras().getString("telephone");
            }
        }
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    private void setListener()
    {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent untrimmed while both passwords are trimmed, so spaces inside
                // the code field count toward its length.
                String code = mEdtCode.getText().toString();
                newPwd = mChangePwd.getText().toString().trim();
                confirmationPwd = mConfirmationPwd.getText().toString().trim();
                if (DoPwdNotNull(code,newPwd,confirmationPwd,mMynumber)) {
                    DoChangePassword(code,newPwd,confirmationPwd,mMynumber);
                }
            }
        });
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while mBLGetCode is false, i.e. during the countdown.
                if (mBLGetCode) {
                    if (DogetPhone(mMynumber)) {
                        GetPhoneCode(mMynumber);
                    }
                }
            }
        });
    }

    private void DoChangePassword(String code,String newpwd,String renewpwd,String phone)
    {
        // The server receives both the password and its repeat, so it can also reject mismatches
        // (result code 201 in UpdatePwdCallback).
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("verify", code);
        map.put("newpassword", newpwd);
        map.put("renewpassword", renewpwd);
        HttpPost mPost = new HttpPost();
        mPost.setContext(ChangePasswordActivity.this);
        // The same map is passed for both map arguments of postConn.
        mPost.postConn("forget/", map, map, UpdatePwdCallback, true);

    }

    /**
     * 根据输入的手机号，获取验证码
     * */
    private void GetPhoneCode(String mphone)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mphone);
        HttpPost mPost = new HttpPost();
        mPost.setContext(this);
        mPost.postConn("sms/", map, map, GetCodeCallback, true);
    }


    /**
     * 判断用户输入的新密码是否符合要求
     * */
    private boolean DoPwdNotNull(String code,String newpwd,String pwdagaint,String phone)
    {
        // Checks run in order and stop at the first failure with its own toast. A code needs at
        // least 3 characters and the new password at least 6 after trimming, so "12345" fails and
        // "123456" passes. The repeat must equal the new password exactly.
        boolean isValid = false;
        if (U.isempty(code)) {
            Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (code.length()<3) {
            Toast.makeText(this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (U.isempty(newpwd)) {
            Toast.makeText(this,"请输入新的密码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (newpwd.length()<6) {
            Toast.makeText(this,"密码的长度最少6个字符",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (U.isempty(pwdagaint)) {
            Toast.makeText(this,"请再次输入密码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (!pwdagaint.equals(newpwd)) {
            Toast.makeText(this,"请输入相同的密码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else {
            isValid = true;
        }
        return isValid;
    }

    private boolean DogetPhone(String num)
    {
        boolean isValid= false;
        if (U.isempty(num)) {
            Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else if (!U.isNumeric(num)||num.length()<=8) {
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return isValid;
        }else {
            isValid = true;
        }
        return isValid;
    }
    HttpPost.DataCallback<String> UpdatePwdCallback = new HttpPost.DataCallback<String>() {
        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            if (result != null) {
                LogUtils.e("changepwd",result);
                try {
                    JSONObject JSONdata = new JSONObject(result);
                    // "code" is read as a string and then parsed. A non-numeric string throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    int code = Integer.parseInt(JSONdata.getString("code"));
                    if (code == 100) {
                        // need_repair is read before the dialog is built. If "respond" or
                        // "userinfo" is missing, a JSONException goes to the handler below and no
                        // dialog appears.
                        String mIsMaster = JSONdata.getJSONObject("respond").getJSONObject("userinfo").getString("need_repair");
                        TextView title = new TextView(ChangePasswordActivity.this);
                        title.setText("提示");
                        title.setPadding(10, 10, 10, 10);
                        title.setGravity(Gravity.CENTER);
                        title.setTextColor(getResources().getColor(R.color.green));
                        title.setTextSize(23);
                        TextView msg = new TextView(ChangePasswordActivity.this);
                        msg.setText("初始化密码成功!");
                        msg.setTextColor(getResources().getColor(R.color.black));
                        msg.setPadding(10, 10, 10, 10);
                        msg.setGravity(Gravity.CENTER);
                        msg.setTextSize(18);
                        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "1" leads to AddInfoActivity and also closes any
                                // VerificationActivity. Every other value returns to LoginActivity
                                // with the same phone number.
                                if (mIsMaster.equals("1")) {
                                    Intent intent = new Intent();
                                    intent.setClass(ChangePasswordActivity.this, AddInfoActivity.class);
                                    intent.putExtra("telephone",mMynumber);
                                    startActivity(intent);
                                    AppManager.getInstance().finishActivity(ChangePasswordActivity.this);
                                    AppManager.getInstance().finishActivityclass(VerificationActivity.class);
                                }else {
                                    Intent intent = new Intent();
                                    intent.setClass(ChangePasswordActivity.this, LoginActivity.class);
                                    intent.putExtra("telephone",mMynumber);
                                    startActivity(intent);
                                    AppManager.getInstance().finishActivity(ChangePasswordActivity.this);
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                        builder.setCustomTitle(title);
                        builder.setView(msg);
                        // The dialog is cancelable, so dismissing it without pressing "确定" leaves
                        // the user on this screen.
                        builder.setCancelable(true);
                        builder.setPositiveButton("确定", onClick);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else if(code == 201){
                        Toast.makeText(ChangePasswordActivity.this,"两次密码不一致!",Toast.LENGTH_SHORT).show();
                    }else if(code == 202){
                        Toast.makeText(ChangePasswordActivity.this,"用户不存在!",Toast.LENGTH_SHORT).show();
                    }else if(code == 210){
                        Toast.makeText(ChangePasswordActivity.this,"验证码错误!",Toast.LENGTH_SHORT).show();
                    }else if(code == 209){
                        Toast.makeText(ChangePasswordActivity.this,"验证码已过期!",Toast.LENGTH_SHORT).show();
                    }else if(code == 220){
                        Toast.makeText(ChangePasswordActivity.this,"重置密码失败!",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ChangePasswordActivity.this,"重置密码失败!",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this,"服务器返回数据异常，请稍后重试!",Toast.LENGTH_SHORT).show();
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

    HttpPost.DataCallback<String> GetCodeCallback = new HttpPost.DataCallback<String>() {

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            if (result != null) {
                LogUtils.e("getcode",result);
                try {
                    JSONObject JSONData = new JSONObject(result);
                    // getInt accepts either a JSON number or a numeric string for "code".
                    int code = JSONData.getInt("code");
                    if ( code == 100) {
                        // 60000 ms in 1000 ms steps gives roughly one onTick per second for a
                        // minute.
                        mMyCount = new MyCount(60000,1000);
                        mMyCount.start();
                        mBLGetCode = false;
                        Toast.makeText(ChangePasswordActivity.this,"验证码已发送",Toast.LENGTH_SHORT).show();
                    }else {
                        // Any non-100 result resets the button and cancels a running countdown so
                        // the user can retry at once.
                        mBtnGetCode.setText("获取验证码");
                        mBtnGetCode.setFocusable(true);
                        mBLGetCode = true;
                        if (mMyCount != null) {
                            mMyCount.cancel();
                        }
                        Toast.makeText(ChangePasswordActivity.this,"手机号码错误，请重新输入手机号码",Toast.LENGTH_SHORT).show();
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
    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the screen is
        // destroyed.
        if (mMyCount != null) {
            mMyCount.cancel();
        }
        super.onDestroy();
    }
    /**
     * 点击空白处时隐藏软键盘
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches that no view consumed, i.e. taps on blank space; it hides the
        // keyboard of whichever view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mInputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Re-enables requests once the 60 seconds pass; the label changes to "重新获取" instead of
            // the original "获取验证码".
            mBtnGetCode.setText("重新获取");
            mBtnGetCode.setFocusable(true);
            mBLGetCode = true;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnGetCode.setFocusable(false);
            // Whole seconds are shown rounded down, e.g. 59999 ms left shows 59.
            mBtnGetCode.setText("请等待("+millisUntilFinished / 1000 + ")秒");
        }

    }
}
