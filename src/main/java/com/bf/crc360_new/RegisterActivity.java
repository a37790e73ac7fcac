/*
 * Runs the sign-up screen. The user enters a phone number, requests an SMS code, then enters the
 * code and a password twice and submits; both requests go through HttpPost and are answered by the
 * two callback fields. onCreate builds the screen in order: findView, which also applies the
 * normal colours through intdata, then ProgressLogic, which gets the keyboard service and an
 * optional prefilled phone, then setListener. Validation and server error codes paint fields red,
 * and intdata resets the colours before each request. The flag mBLGetCode and the MyCount timer
 * block the code button for sixty seconds after a successful code request.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    /**
     * The four inputs are phone, SMS code, password and password confirmation. The listeners, the
     * validator and both callbacks all read or repaint them.
     */
    private EditText mEdtCode, mEdtPhone, mEdtPwd, mEdtAgaint;
    private Button mBtnRegister, mBtngetCode;
    private ImageView mTVBack;
    private TextView mTVLaw;
    /**
     * Set only by the register click, just before validation. The code-request click uses its own
     * local variable of the same name instead.
     */
    protected String mphone;
    /**
     * True while a new code may be requested. GetCodeCallback sets it false on a code 100 reply,
     * and it becomes true again when the countdown finishes or a later reply is a failure. It only
     * changes when a reply arrives, not when the request is sent.
     */
    private boolean mBLGetCode = true;//验证码时间标识
    private CheckBox mCheckAgree;
    private InputMethodManager mInputManager;

    /**
     * Stays null until the first code 100 reply. Each such reply creates a new timer, and the
     * timer is cancelled on failure replies and in onDestroy.
     */
    private MyCount mMyCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window feature
        // cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        // Registering with AppManager lets the back paths and the success dialog finish this
        // screen through AppManager.
        AppManager.getInstance().addActivity(this);
        initView();
    }

    /**
     * The order matters. findView must fill every widget field before ProgressLogic writes the
     * phone text and before setListener attaches listeners.
     */
    private void initView() {
        findView();
        ProgressLogic();
        setListener();
    }

    private void findView() {
        mEdtPhone = (EditText) findViewById(R.id.edt_register_mobile);
        mEdtCode = (EditText) findViewById(R.id.edt_register_code);
        mEdtPwd = (EditText) findViewById(R.id.edt_register_password);
        mEdtAgaint = (EditText) findViewById(R.id.edt_register_pwdagaint);
        mBtnRegister = (Button) findViewById(R.id.btn_register_sure);
        mBtngetCode = (Button) findViewById(R.id.btn_register_getcode);
        mTVBack = (ImageView) findViewById(R.id.tv_register_back);
        mTVLaw = (TextView) findViewById(R.id.tv_register_agree_law);
        mCheckAgree = (CheckBox) findViewById(R.id.check_register_law);

        //设置文本后面那部分文字为蓝色
        SpannableString spanString = new SpannableString("我已阅读并同意《许可协议》");
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.BLUE);
        // Span indices 7 to 13 are end-exclusive. In the 13-character string they cover characters
        // 7 through 12, which are the bracketed agreement title, so only that part turns blue.
        spanString.setSpan(span2, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTVLaw.setText(spanString);
        intdata();
    }

    /**
     * Restores the normal hint and text colours on all four fields, and the normal background on
     * code, password and confirmation. The phone background is left as it is. Both button clicks
     * call this before validating, so errors from an earlier attempt are cleared before new ones
     * are painted.
     */
    private void intdata() {
        mEdtPhone.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        mEdtCode.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        mEdtPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        mEdtAgaint.setHintTextColor(getResources().getColor(R.color.text_hint_color));
        mEdtCode.setBackgroundResource(R.drawable.bg_edt_login);
        mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login);
        mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login);

        mEdtPhone.setTextColor(getResources().getColor(R.color.black));
        mEdtCode.setTextColor(getResources().getColor(R.color.black));
        mEdtPwd.setTextColor(getResources().getColor(R.color.black));
        mEdtAgaint.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Gets the keyboard service that onTouchEvent uses, and prefills the phone field from a
     * "telephone" extra. The success dialog sends an extra with this same key to LoginActivity.
     */
    private void ProgressLogic() {
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the extras bundle and the key can be missing. Checking both first avoids calling
        // toString on null when the screen is opened without a number.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("telephone") != null) {
            String telephone = getIntent().getExtras().getString("telephone").toString();
            mEdtPhone.setText(telephone);
        }
    }

    private void setListener() {
        // The four focus listeners share one pattern. Gaining focus restores the normal look.
        // Losing focus with empty text shows the error background, a red hint and the hint text
        // again. Leaving a field that has text changes nothing.
        mEdtPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login);
                    mEdtPhone.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                } else if (!hasFocus && U.isempty(mEdtPhone.getText().toString())) {
                    mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login_error);
                    mEdtPhone.setHintTextColor(getResources().getColor(R.color.light_red));
                    mEdtPhone.setHint("手机号码");
                }
            }
        });
        // A click on an already focused field fires no focus change. This click listener restores
        // the normal look in that case, for example after validation has marked the field red.
        mEdtCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtCode.setBackgroundResource(R.drawable.bg_edt_login);
                mEdtCode.setHintTextColor(getResources().getColor(R.color.text_hint_color));
            }
        });
        mEdtCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEdtCode.setBackgroundResource(R.drawable.bg_edt_login);
                    mEdtCode.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                } else if (!hasFocus && U.isempty(mEdtCode.getText().toString())) {
                    mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
                    mEdtCode.setHintTextColor(getResources().getColor(R.color.light_red));
                    mEdtCode.setHint("邀请码");
                }
            }
        });
        mEdtPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login);
                mEdtPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
            }
        });
        mEdtPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login);
                    mEdtPwd.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                } else if (!hasFocus && U.isempty(mEdtPwd.getText().toString())) {
                    mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
                    mEdtPwd.setHintTextColor(getResources().getColor(R.color.light_red));
                    mEdtPwd.setHint("设置密码");
                }
            }
        });
        mEdtAgaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login);
                mEdtAgaint.setHintTextColor(getResources().getColor(R.color.text_hint_color));
            }
        });
        mEdtAgaint.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login);
                    mEdtAgaint.setHintTextColor(getResources().getColor(R.color.text_hint_color));
                } else if (!hasFocus && U.isempty(mEdtAgaint.getText().toString())) {
                    mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
                    mEdtAgaint.setHintTextColor(getResources().getColor(R.color.light_red));
                    mEdtAgaint.setHint("确认密码");
                }
            }
        });

        // Requires the agreement box to be checked. While mBLGetCode is false (a countdown is
        // running), clicks do nothing and show no message.
        mBtngetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckAgree.isChecked()) {
                    String mphone = mEdtPhone.getText().toString();
                    // This guard only works once a reply has arrived. Two quick clicks before the
                    // first reply both send a request.
                    if (mBLGetCode) {
                        if (!U.isempty(mphone)) {
                            // intdata runs after the request is sent, so an earlier red phone
                            // error is cleared only when the number is non-empty.
                            DoGetInViteCode(mphone);
                            intdata();
                        } else {
                            mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtPhone.setTextColor(getResources().getColor(R.color.red));
                            mEdtPhone.setHintTextColor(getResources().getColor(R.color.red));
                            CommonUtils.showToast(RegisterActivity.this, "请输入手机号码");
                        }
                    }
                } else {
                    CommonUtils.showToast(RegisterActivity.this, "请选择同意许可协议");
                }
            }
        });
        // Requires the agreement box to be checked. It then resets the colours, reads all four
        // fields and sends the registration only when DoPwdNotNull passes. On failure,
        // DoPwdNotNull has already shown the message, and this branch only logs.
        mBtnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckAgree.isChecked()) {
                    intdata();
                    String code = mEdtCode.getText().toString();
                    String pwd = mEdtPwd.getText().toString();
                    String pwdtwo = mEdtAgaint.getText().toString();
                    mphone = mEdtPhone.getText().toString();
                    if (DoPwdNotNull(mphone, code, pwd, pwdtwo)) {
                        DoRegister(code, mphone, pwd, pwdtwo);
                    } else {
                        Log.v("registeractivity", "dealer register is error");
                    }
                } else {
                    CommonUtils.showToast(RegisterActivity.this, "请选择同意许可协议");
                }
            }
        });
        // The back image and the hardware back key (onKeyDown) do the same thing: open
        // LoginActivity, then finish this screen through AppManager.
        mTVBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishActivity(RegisterActivity.this);
            }
        });
        // Opens the license screen on top of this one without finishing it, so returning keeps the
        // entered data.
        mTVLaw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param mphone
     */
    private void DoGetInViteCode(String mphone) {
        // Sends the phone as "mobile" with type "reg" to the "sms/" endpoint. The reply is handled
        // in GetCodeCallback, which starts or resets the countdown.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mphone);
        map.put("type", "reg");
        HttpPost mPost = new HttpPost();
        mPost.setContext(RegisterActivity.this);
        // The same map goes in as the request parameters and as the extra map. Neither callback
        // here reads its extra map.
        mPost.postConn("sms/", map, map,
                GetCodeCallback, true);
    }

    /**
     * Posts the phone as "username" together with both passwords and the code as "verify" to
     * "reg_new/". The server checks the input again and answers through RegisterCallback with the
     * codes handled there.
     */
    private void DoRegister(String verify, String telephone, String pwd, String repassword) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", telephone);
        map.put("password", pwd);
        map.put("repassword", repassword);
        map.put("verify", verify);
        HttpPost mPost = new HttpPost();
        mPost.setContext(RegisterActivity.this);
        mPost.postConn("reg_new/", map, map,
                RegisterCallback, true);
    }

    /**
     * 不为空校验
     *
     * @param phone
     * @param code
     * @param pwd
     * @param pwdagaint
     * @return 全部校验通过时返回 true
     */
    private boolean DoPwdNotNull(String phone, String code, String pwd, String pwdagaint) {
        // The checks run in order and stop at the first failure, so only one field is marked and
        // one toast is shown. For example, phone and code filled with password "abc12" fails the
        // length check (5 < 6), and the confirmation is not checked at all.
        if (U.isempty(phone)) {
            mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtPhone.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "请输入手机号码 ");
            return false;
        } else if (U.isempty(code)) {
            mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtCode.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "请输入验证码");
            return false;
        } else if (U.isempty(pwd)) {
            mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtPwd.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "请输入密码");
            return false;
        } else if (pwd.length() < 6) {
            mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtPwd.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "密码的长度最少为6个字符");
            return false;
        } else if (U.isempty(pwdagaint)) {
            mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtAgaint.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "请再次输入密码");
            return false;
        } else if (!pwdagaint.equals(pwd)) {
            mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtAgaint.setHintTextColor(getResources().getColor(R.color.red));
            mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
            mEdtPwd.setHintTextColor(getResources().getColor(R.color.red));
            CommonUtils.showToast(RegisterActivity.this, "请输入相同的密码");
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed to super after LoginActivity is started and finish is
        // requested.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
            AppManager.getInstance().finishActivity(RegisterActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, such as taps on empty
        // areas. On touch down it hides the keyboard of the focused view, if there is one with a
        // window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handles the registration reply. The "code" string is parsed as an integer and picks a
     * branch. 100 shows the success dialog, 201 to 205 mark the field the server rejected, 206
     * only shows a toast, and any other code shows the server's "respond" text. A null result, a
     * null-result callback or a post error change nothing on screen.
     */
    HttpPost.DataCallback<String> RegisterCallback = new HttpPost.DataCallback<String>() {

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            JSONObject JSONdata;
            if (result != null) {
                LogUtils.e("RegistersResutl", result);
                try {
                    JSONdata = new JSONObject(result);
                    // "code" is read as a string and parsed here, while GetCodeCallback reads its
                    // "code" with getInt.
                    int code = Integer.parseInt(JSONdata.getString("code"));
                    switch (code) {
                        case 100:
                            JSONObject js = JSONdata.getJSONObject("request");
                            // The username comes from the server's echoed "request" object, not
                            // from the field. It is final so the dialog listener can pass it to
                            // LoginActivity.
                            final String telephone = js.getString("username");

                            TextView title = new TextView(RegisterActivity.this);
                            title.setText("提示");
                            title.setPadding(10, 10, 10, 10);
                            title.setGravity(Gravity.CENTER);
                            title.setTextColor(getResources().getColor(R.color.green));
                            title.setTextSize(23);
                            TextView msg = new TextView(RegisterActivity.this);
                            msg.setTextColor(getResources().getColor(R.color.black));
                            msg.setPadding(10, 10, 10, 10);
                            msg.setGravity(Gravity.CENTER);
                            msg.setTextSize(18);
                            msg.setText("注册成功！");
                            // Pressing the dialog button opens LoginActivity with the registered
                            // number as the "telephone" extra and finishes this screen.
                            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                                    intent.putExtra("telephone", telephone);
                                    startActivity(intent);
                                    AppManager.getInstance().finishActivity(RegisterActivity.this);
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                            builder.setCustomTitle(title);
                            builder.setView(msg);
                            // The dialog is cancelable, so dismissing it without pressing the
                            // button leaves the user on this screen with no navigation.
                            builder.setCancelable(true);
                            builder.setNegativeButton("确定", onClick);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            break;
                        // Codes 201 to 203 mirror the local checks in DoPwdNotNull for phone
                        // format, password length and matching confirmation. The field the server
                        // rejected is marked in red.
                        case 201:
                            CommonUtils.showToast(RegisterActivity.this, "手机号码格式不正确");
                            mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtPhone.setTextColor(getResources().getColor(R.color.red));
                            mEdtPhone.setHintTextColor(getResources().getColor(R.color.red));
                            break;
                        case 202:
                            CommonUtils.showToast(RegisterActivity.this, "密码至少为6位");
                            mEdtPwd.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtPwd.setTextColor(getResources().getColor(R.color.red));
                            mEdtPwd.setHintTextColor(getResources().getColor(R.color.red));
                            break;
                        case 203:
                            CommonUtils.showToast(RegisterActivity.this, "两次密码不一致");
                            mEdtAgaint.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtAgaint.setTextColor(getResources().getColor(R.color.red));
                            mEdtAgaint.setHintTextColor(getResources().getColor(R.color.red));
                            break;
                        case 204:
                            mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtCode.setTextColor(getResources().getColor(R.color.red));
                            mEdtCode.setHintTextColor(getResources().getColor(R.color.red));
                            CommonUtils.showToast(RegisterActivity.this, "验证码已过期，请重新获取验证码");
                            break;
                        case 205:
                            mEdtCode.setBackgroundResource(R.drawable.bg_edt_login_error);
                            mEdtCode.setTextColor(getResources().getColor(R.color.red));
                            mEdtCode.setHintTextColor(getResources().getColor(R.color.red));
                            CommonUtils.showToast(RegisterActivity.this, "验证码错误，请重新输入验证码");
                            break;
                        case 206:
                            CommonUtils.showToast(RegisterActivity.this, "该手机尚未发送验证码");
                            break;
                        // For an unlisted code, getString throws a JSONException if "respond" is
                        // absent, and the catch below only prints it. An empty message shows
                        // nothing.
                        default:
                            String message = JSONdata.getString("respond");
                            if(!U.isempty(message)) CommonUtils.Toast(RegisterActivity.this, message);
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
     * Handles the code-request reply. Code 100 starts a 60 s countdown, 400 means the number is
     * already registered, and any other code is treated as a bad phone number. Both non-100
     * branches cancel any running timer and reset the button label, so a new request is possible
     * at once.
     */
    HttpPost.DataCallback<String> GetCodeCallback = new HttpPost.DataCallback<String>() {

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 100) {
                        // The timer runs for 60000 ms with a tick every 1000 ms, so the button
                        // counts down for about a minute. Setting mBLGetCode false afterwards
                        // blocks the code button until onFinish.
                        mMyCount = new MyCount(60000, 1000);
                        mMyCount.start();
                        mBLGetCode = false;
                        CommonUtils.showToast(RegisterActivity.this, "验证码已发送");
                    } else if (code == 400) {
                        if (mMyCount != null) {
                            mMyCount.cancel();
                        }
                        mBLGetCode = true;
                        mBtngetCode.setText("获取验证码");
                        CommonUtils.showToast(RegisterActivity.this, "该手机号已注册,请直接登录！");
                    } else {
                        mEdtPhone.setBackgroundResource(R.drawable.bg_edt_login_error);
                        mEdtPhone.setTextColor(getResources().getColor(R.color.red));
                        mEdtPhone.setHintTextColor(getResources().getColor(R.color.red));
                        CommonUtils.showToast(RegisterActivity.this, "手机号码错误，请重新输入手机号码");
                        if (mMyCount != null) {
                            mMyCount.cancel();
                        }
                        mBLGetCode = true;
                        mBtngetCode.setText("获取验证码");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A null result or a post error leaves mBLGetCode unchanged, so after a failed first
        // request the button stays usable.
        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
        }

        @Override
        public void postErro(HashMap<String, String> exParamMap) {
        }
    };

    // 定义一个倒计时的内部类
    class MyCount extends CountDownTimer {
        /**
         * millisInFuture is the total duration and countDownInterval is the tick period. The only
         * caller passes 60000 and 1000.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label and focusability and sets mBLGetCode true, so the next click sends a
         * new request.
         */
        @Override
        public void onFinish() {
            mBtngetCode.setText("获取验证码");
            mBtngetCode.setFocusable(true);
            mBLGetCode = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtngetCode.setFocusable(false);
            // Integer division turns the remaining milliseconds into whole seconds, rounding down.
            // For example, 42500 ms left shows 42, and the last tick before onFinish can show 0.
            mBtngetCode.setText("请等待(" + millisUntilFinished / 1000 + ")秒");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching the button after the screen
        // is destroyed.
        if (mMyCount != null) mMyCount.cancel();
        super.onDestroy();
    }
}
