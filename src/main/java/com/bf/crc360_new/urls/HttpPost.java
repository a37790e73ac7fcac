/*
 * Runs a POST on a pool thread and hands the outcome to a DataCallback on the thread that owns
 * handler, with an optional progress dialog. setContext must be called before postConn: it stores
 * the context and builds the HttpConn from R.string.url, both in static fields, so the context set
 * last is shared by every instance. The worker reports a code through handler: 0 on IOException, 2
 * when U.isempty(result) is true, and 1 with the body. handleMessage closes the dialog and routes
 * these to postErro, postResultNull or processData. exParamMap is not sent; it is handed back to
 * the callback.
 */
package com.bf.crc360_new.urls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bf.crc360_new.R;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：处理httppost请求，
 * 
 */
public class HttpPost {
	
	protected  static HttpConn conn;
	private static Context mContext;

	public interface OnTaskCompleted {
		void onTaskCompleted(JSONObject json);
	}

	private ProgressDialog progressDialog;

	/**
	 * Dismisses any dialog still showing before creating a new one, so at most one is tracked.
	 */
	protected void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	/**
	 * mContext must be an Activity for this cast. The dialog is dismissed only when the activity
	 * is not finishing and AppManager's isexit check returns true.
	 */
	protected void closeProgressDialog() {
		if (mContext != null) {
			boolean isfinish = ((Activity) mContext).isFinishing();

			if (!isfinish) {
				try {

					if (AppManager.getInstance().isexit(mContext)) {
						if (progressDialog!=null) {
							progressDialog.dismiss();
							progressDialog=null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setContext(Context activity) {
		mContext = activity;
		conn=new HttpConn(mContext.getString(R.string.url),mContext);
	}
	
	
	/**
	 * processData receives the response body and the caller's exParamMap.
	 */
	public interface DataCallback<T> {
		abstract void processData(T paramObject, HashMap<String, String> map);
		
		void postErro(HashMap<String, String> paramMap);
		
		void postResultNull(HashMap<String, String> paramMap);
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates this HttpPost, and
	 * callbacks run there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			@SuppressWarnings("unchecked")
			HashMap<String, String> paramMap = (HashMap<String, String>) ((Object[]) msg.obj)[0];
			@SuppressWarnings("unchecked")
			DataCallback<String> callback = (DataCallback<String>) ((Object[]) msg.obj)[1];
			switch (msg.what) {
			// Code 0 is an IOException. msg.obj carries the caller's extra parameters and its callback.
			case 0:
				Toast.makeText(HttpPost.mContext, "网络异常", Toast.LENGTH_SHORT).show();
				LogUtils.e("网络连接异常", mContext + "");
				callback.postErro(paramMap);
				break;
			case 1:
				Bundle data = msg.getData();
				String result = data.getString("result");
				callback.processData(result, paramMap);
				break;
			case 2:
				Toast.makeText(HttpPost.mContext, "网络异常", Toast.LENGTH_SHORT).show();
				callback.postResultNull(paramMap);
				break;

			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * paramMap is posted to requstrStr; exParamMap and callback travel with the message and return
	 * to the callback.
	 */
	public void postConn(final String requstrStr,
			final HashMap<String, String> paramMap,
			final HashMap<String, String> exParamMap,
			final DataCallback<String> callback, boolean isShowDialog) {
		if (isShowDialog) {
			showProgressDialog();
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			String result;

			@Override
			public void run() {
				try {
					result = conn.postResult(requstrStr, paramMap);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = new Object[] { exParamMap, callback };
					handler.sendMessage(msg);
					return;
				}
				
				// An empty result is reported as code 2 instead of being passed to processData.
				if (U.isempty(result)) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = new Object[] { exParamMap, callback };
					handler.sendMessage(msg);
					return;
				}

				Message msg = new Message();
				msg.what = 1;
				msg.obj = new Object[] { exParamMap, callback };
				// The body travels in the Bundle under "result", which handleMessage reads back
				// with the same key.
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
				handler.sendMessage(msg);

			}
		});
	}
}
