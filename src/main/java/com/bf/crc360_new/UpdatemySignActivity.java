/*
 * Edits the user's signature text and posts it to the server. onCreate builds the views.
 * ProcessLogic then fills the editor from the launching intent's "signature" extra and fetches the
 * input method service, before setListener wires up the buttons. Save posts the text only when it
 * has at least three characters. A server code of 100 returns result 0 with the saved signature,
 * cancel returns result 1, and touches that reach the activity itself hide the soft keyboard.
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
 * 修改个性签名的Activity
 */
public class UpdatemySignActivity extends Activity {

	private TextView mTVCancle,mTVSave;
	
	private EditText mEdtSignature;
	
	//软件盘
	private InputMethodManager mInputManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//加载布局
		setContentView(R.layout.activity_updat_sign);
		//初始化view
		initeView();
	}
	
	/**
	 * 初始化View
	 */
	private void initeView() {
		findView(); 
		ProcessLogic();
		setListener();
	}

	/**
	 * 获取控件
	 */
	private void findView() {
		mTVCancle = (TextView)findViewById(R.id.tv_update_sign_cancle);
		mTVSave = (TextView)findViewById(R.id.tv_update_sign_save);
		mEdtSignature = (EditText)findViewById(R.id.edt_update_sign_sign);
	}
	
	/**
	 * 逻辑处理
	 */
	private void ProcessLogic() {
		
		if(getIntent()!=null){
			
			// The existing signature is shown only when U.isempty reports it non-empty; otherwise
			// the editor keeps its layout default.
			if(!U.isempty(getIntent().getExtras().getString("signature"))){
				String username=getIntent().getExtras().getString("signature");
				mEdtSignature.setText(username);
			}
			
			// mInputManager is assigned only here, and onTouchEvent depends on it.
			mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
	}
	
	/**
	 * 设置监听
	 */
	private void setListener() {
		
		mTVSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String signature = mEdtSignature.getText().toString();
				// Empty text gets a prompt. Text of length 3 or more is submitted, so "abc" is
				// posted, while shorter text such as "ab" gets the minimum-length toast. Length
				// counts UTF-16 chars, so one emoji can count as two.
				if(U.isempty(signature))
				{
					   Toast.makeText(UpdatemySignActivity.this, "请输入个性签", Toast.LENGTH_SHORT).show();
				}
				else if (signature.length()>=3){
				      DoUpdatUserInfo(signature);
				}
				else if (signature.length()<=3){
					Toast.makeText(UpdatemySignActivity.this, "请输入最小3个字", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		mTVCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}
	
	
	/**
	 * 提交修改
	 */
	private void DoUpdatUserInfo(String signature){
		
		// uid is read from shared storage and is null if it was never saved.
		String uid=SharedServiceUtil.getInstance(UpdatemySignActivity.this).getVaues("uid", null);
		HashMap<String, String> map  =new HashMap<String, String>();
		map.put("signature", signature);
		map.put("uid", uid);
		HttpPost mpost=new HttpPost();
		mpost.setContext(UpdatemySignActivity.this);
		mpost.postConn("userupdate/", map, map, Updatecallback, true);
	}
	
	HttpPost.DataCallback<String>Updatecallback=new HttpPost.DataCallback<String>(){
		@Override
		public void processData(String paramObject,HashMap<String, String> exParamMap){
			
			if(paramObject!=null){
				
              try {
					JSONObject datajson=new JSONObject(paramObject);
					LogUtils.e("updatesignature", paramObject);
					int code = datajson.getInt("code");
					// Code 100 returns the signature echoed under "request" with result 0 and
					// closes the screen. Code 211 is reported as an over-long signature with a
					// hint about emoji. Code 200 and all other codes show a generic retry message
					// and keep the screen open.
					switch (code) {
					case 100:
						JSONObject requestobj=datajson.getJSONObject("request");
						String signature= requestobj.getString("signature");
						  Toast.makeText(UpdatemySignActivity.this, "修改成功",
								  Toast.LENGTH_SHORT).show();
						  Intent intent=new Intent();
						   intent.putExtra("signature",signature);
						   setResult(0, intent);
						   finish();
						break;
					case 200:
						  Toast.makeText(UpdatemySignActivity.this, "修改失败，请重试",
								  Toast.LENGTH_SHORT).show();
						break;
					case 211:
						  Toast.makeText(UpdatemySignActivity.this, "签名长度过长，请尽量减少使用表情。",
								  Toast.LENGTH_SHORT).show();
						break;
					default:
						 Toast.makeText(UpdatemySignActivity.this, "修改失败，请重试",
								  Toast.LENGTH_SHORT).show();
						break;
					}
			  
					
				} catch (Exception e) {
					// Parse errors are only printed, so the screen stays open and no message is
					// shown.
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
    public boolean onTouchEvent(MotionEvent event) {  
        // Activity.onTouchEvent only receives touches that no view consumed. A tap on blank space
        // therefore hides the keyboard on ACTION_DOWN for the focused view's window, and the event
        // still goes on to default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
            	mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
                        InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }  
        return super.onTouchEvent(event);  
    }  
	
	
}
