/*
 * Shows a dialog where the user types a verification code and can ask for a new code, with a
 * 60-second cooldown on asking again. onCreate inflates layoutRes and wires the confirm, cancel
 * and request-code views to onClick. It also installs a text watcher that keeps passwordStr and
 * the confirm button's enabled state in step with the input. Confirm hands passwordStr to
 * InputDialogListener.onOK; the request-code view calls sumbit_request_code and starts MyCount,
 * which relabels that view each second and re-enables it at the end. setListener must be called
 * first, since confirm and request-code both skip their work when no listener is set.
 */
package com.bf.crc360_new.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.U;

public class CustomDialog extends Dialog implements
        View.OnClickListener{
    public static PopupWindow pop;
    Context context;
   public static  boolean falg = false;
    /**
     * Default layout; the two constructors that take resLayout replace it. It must be set before
     * the dialog is created, since onCreate passes it to setContentView.
     */
    int layoutRes = R.layout.customdialog;// 布局文件id
    private Button confirmBtn, cancelBtn;
    private EditText gridpassword;
    /**
     * Last non-empty trimmed input, written by the text watcher and read by the confirm branch of
     * onClick.
     */
    private String passwordStr = "";
    private InputDialogListener mDialogListener;
   TextView request_Code;
    /**
     * Timer for the current request-code cooldown; null until the first code is requested.
     */
    private MyCount myCount;
    private boolean mBLGetCode = true;
    /**
     * This constructor keeps the default layout, R.layout.customdialog.
     */
    public CustomDialog(Context context) {
        super(context);
        this.context= context;
      
    }

    /**
     * Any layout passed here must contain the ids password, confirm_btn, cancel_btn and
     * custom_tv_request_code, because onCreate looks them up and calls methods on each one.
     */
    public CustomDialog(Context context, int resLayout) {
        super(context);
        this.context = context;
        this.layoutRes=resLayout;
    }

    public CustomDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes=resLayout;
    }
    public void setListener(InputDialogListener inputDialogListener){
        this.mDialogListener=inputDialogListener;
    }
    public void setReset(){
        if (myCount != null) {
          myCount.cancel();
          // cancel() alone does not call onFinish, so onFinish is invoked directly to restore the
          // label and re-enable the view at once. Before the first code request myCount is null
          // and this does nothing.
          myCount.onFinish();
        }
    }
    public interface InputDialogListener {
        void onOK(String result);
        void sumbit_request_code();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard and asks for the keyboard to be shown, so the
        // code field and buttons stay visible while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(layoutRes);
        gridpassword=(EditText) findViewById(R.id.password);
        setCanceledOnTouchOutside(false);
        confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
        cancelBtn = (Button) this
                .findViewById(R.id.cancel_btn);
        request_Code=(TextView)this.findViewById(R.id.custom_tv_request_code);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        request_Code.setOnClickListener(this);
       gridpassword.setOnClickListener(this);
       gridpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Any edit that leaves the field empty, including the clear after onOK, disables
                // confirm. Otherwise the trimmed text is saved, so " 1234 " is stored as "1234".
                if (arg0.length() == 0) {
                    confirmBtn.setEnabled(false);
                    confirmBtn.setClickable(false);
                } else {
                    passwordStr = gridpassword.getText().toString().trim();
                    confirmBtn.setClickable(true);
                    confirmBtn.setEnabled(true);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
           int view_id=v.getId();
           switch (view_id){
               case R.id.confirm_btn://确定提交
                     if(mDialogListener!=null){
                         // When passwordStr fails the U.isempty check, a toast asks for the code
                         // and onOK is not called.
                         if(U.isempty(passwordStr)){
                             CommonUtils.Toast(context,"请输入验证码");
                             return;
                         }
                         mDialogListener.onOK( passwordStr);
                         // Clearing the field runs the text watcher, which disables confirm until
                         // new text is typed.
                         gridpassword.setText("");
                         confirmBtn.setClickable(true);
                     }
                   break;
               case R.id.cancel_btn://取消
                     dismiss();
                   break;
               case R.id.custom_tv_request_code://获取验证码
                   if(mBLGetCode){
                       if(mDialogListener!=null){
                           mDialogListener.sumbit_request_code();
                           request_Code.setEnabled(false);
                           // Each request builds a fresh timer of 60000 ms that ticks every 1000
                           // ms. The field is overwritten, so setReset only reaches the latest
                           // timer.
                           myCount = new MyCount(60000, 1000);
                           myCount.start();

                       }
                   }
                   break;
           }
    }
  /**
   * Drives the request-code label: each tick shows the seconds left, and the finish restores the
   * prompt and makes the view clickable again.
   */
  class MyCount extends CountDownTimer {
      public MyCount(long millisInFuture, long countDownInterval) {
          super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
          request_Code
                  .setText("获取验证码");
          request_Code.setEnabled(true);
          mBLGetCode = true;
      }

      @Override
      public void onTick(long millisUntilFinished) {
          request_Code .setEnabled(false);
          // Integer division drops the remainder, so 45300 ms left shows as 请等待(45s).
          request_Code
                  .setText("请等待(" + millisUntilFinished / 1000
                          + "s)");
      }
  }

}
