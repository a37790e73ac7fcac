/*
 * Settings screen that sends taps to the about, password, feedback, help and file-cache screens,
 * logs the user out, compares the installed version code with a stored one to start an update, and
 * shares a fixed title, summary and link to WeChat chat or timeline and to QQ or Qzone. onCreate
 * registers with the AppManager stack and then runs findView, processLogic and setListener in that
 * order, because the listeners and the version label need the views and SDK handles set up before
 * them. The share panel is shared state: the share row shows it, and most other actions, plus a
 * touch on the bare screen, hide it. A server version check with its response callback is also
 * defined here.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ImageUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.utils.UpdateManager;
import com.bf.crc360_new.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MySystemSettingActivity extends Activity {
	/**
	 * WeChat app id from AppManager, used both to create the IWXAPI handle and to register it in
	 * regToWx.
	 */
	private final String wxAPP_ID=AppManager.wxAPP_ID;
	private TextView mTVAboutWe,mTVChangePwd,mTVFeedBack,mTVHelp,
	mTVShare,mTVUpdate,mBtnLogout,mTVCatch
	,mTVPhoneNum;
	private ImageView mTVBack;
	private TextView mTVTitle;
	private Context mContext;
	private ProgressDialog dialog;
	private RelativeLayout mRLTCallME;
	
	//分享
	private Tencent mTencent;
	private LinearLayout mLinShareQQ,mLinShareWechat, mLinShareMontents
			,mLinShareQQSpace,mLinShareVisibale;
	private IWXAPI wxApi;
	/**
	 *  分享类型，为 5 时取消分享不提示
	 */
	private int shareType = 5;
	/**
	 * QQ app id passed to Tencent.createInstance in retToTencent.
	 */
	private String mTencentAPI=AppManager.QQAPI;
	/**
	 * Link carried by every share path (WeChat, QQ, Qzone), and also the fallback download URL
	 * when no "url" value is stored.
	 */
	private String mShareFileurl="http://share.example/share.html";
	private String mMessage="CRC平台为用户提供更好的资讯获取以及产品了解的渠道。";
	private String mStrTitle="CRC360 APP";
	/**
	 * One listener serves both shareToQQ and shareToQzone; since shareType starts at 5 and nothing
	 * here changes it, a cancel stays silent while complete and error always show a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				Util.toastMessage(MySystemSettingActivity.this, "onCancel: ");
			}
		}
		@Override
		public void onComplete(Object response) {
			Util.toastMessage(MySystemSettingActivity.this, "onComplete: " + response.toString());
		}
		@Override
		public void onError(UiError e) {
			Util.toastMessage(MySystemSettingActivity.this, "onError: " + e.errorMessage, "e");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with AppManager lets its finishActivity and finishActivityclass calls close
		// this screen later.
		AppManager.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moresetting);
		initView();
	}
	/**
	 * inite ui
	 */
	private void initView(){
		// Order matters: processLogic writes the update label into a view that findView looked up,
		// and setListener relies on mContext, wxApi and mTencent from processLogic.
		findView();
		processLogic();
		setListener();
	}
	/**
	 * find view
	 */
	private void findView(){
		mTVAboutWe=(TextView) findViewById(R.id.tv_moresetting_aboutwe);
		mTVChangePwd=(TextView) findViewById(R.id.tv_moresetting_changepwd);
		mTVFeedBack=(TextView) findViewById(R.id.tv_moresetting_feedback);
		mTVHelp=(TextView) findViewById(R.id.tv_moresetting_help);
		mTVShare=(TextView) findViewById(R.id.tv_moresetting_shared);
		mTVUpdate=(TextView) findViewById(R.id.tv_moresetting_update);
		mTVBack=(ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle=(TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("设置");
		mBtnLogout=(TextView) findViewById(R.id.btn_moresetting_logout);
		mLinShareQQ=(LinearLayout) findViewById(R.id.lin_moresetting_share_qq);
		mLinShareWechat=(LinearLayout) findViewById(R.id.lin_moresetting_share_wechat);
		mLinShareMontents=(LinearLayout) findViewById(R.id.lin_moresetting_share_montens);
		mLinShareQQSpace=(LinearLayout) findViewById(R.id.lin_moresetting_share_qqspace);
		// Share panel; its visibility is changed only by the other rows' listeners and by
		// onTouchEvent.
		mLinShareVisibale=(LinearLayout)findViewById(R.id.lin_moresetting_share);
		mTVCatch=(TextView) findViewById(R.id.tv_moresetting_catch);
		mTVPhoneNum=(TextView) findViewById(R.id.tv_personal_call_phone);
		mRLTCallME=(RelativeLayout) findViewById(R.id.rlt_personal_call_me);
	}
	/**
	 * processLogic 
	 */
	private void processLogic(){
		mContext=this;
		dialog=new ProgressDialog(mContext);
		//初始化版本信息
		PackageManager manager;
		manager = this.getPackageManager();
		PackageInfo info;
		try {
			// Flag 0 asks for no extra package data; only versionName is read, e.g. "2.1" gives
			// 软件更新（V2.1）, and an empty name leaves the layout text unchanged.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String  version = info.versionName;
			 if(!U.isempty(version))
			 {
				 mTVUpdate.setText("软件更新（V"+version+"）");
			 }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Both SDK handles must exist before any share tap; the QQ tasks still check mTencent for
		// null when they run.
		regToWx();
		retToTencent();
	}
	/**
	 * retToTencent
	 */
	private void retToTencent() {
		mTencent = Tencent.createInstance(mTencentAPI, this);
	}
	/**
	 * registe to wechat_fend_friend
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例wxAPP_ID
		wxApi = WXAPIFactory.createWXAPI(mContext, wxAPP_ID,false);
		// Registration happens once here, before wechatShare sends any request through wxApi.
		wxApi.registerApp(wxAPP_ID);
	}



	/** SET LISTERNER
	 * 
	 */
	private void setListener(){
		mTVCatch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				Intent intent=new Intent();
				intent.setClass(mContext, MyFileCatchActivity.class);
				startActivity(intent);
			}
		});
		mTVBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(MySystemSettingActivity.this);
			}
		});
		mTVAboutWe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				Intent intent=new Intent();
				intent.setClass(mContext, AboutUSActivity.class);
				startActivity(intent);
			}
		});
		mTVChangePwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				Intent intent=new Intent();
				intent.setClass(mContext, UpdatePassWordActivity.class);
				startActivity(intent);
			}
		});
		mTVFeedBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				Intent intent=new Intent();
				intent.setClass(mContext, FeedBackActivity.class);
				startActivity(intent);
			}
		});
		mTVHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				Intent intent=new Intent();
				intent.setClass(mContext, HelpMuNaulActivity.class);
				startActivity(intent);
			}
		});
		mTVShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.VISIBLE);
			}
		});
		mTVUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The download URL and latest version code come from stored values, defaulting to
				// the share link and "1".
				String mDownLoadUrl=SharedServiceUtil.getInstance(mContext).getVaues("url", mShareFileurl);
				String net_code=SharedServiceUtil.getInstance(mContext).getVaues("version_code", "1");
				int version_code=0;
				try {
					// A non-numeric stored code leaves version_code at 0, which cannot exceed any
					// positive installed code, so the toast branch runs.
					version_code = Integer.parseInt(net_code);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				PackageInfo version = null;
				try {
					version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}
				int oldversion=version.versionCode;
				// Example: stored 12 against installed 10 hands the URL and 12 to UpdateManager;
				// stored 10 against installed 10 shows the already-latest toast.
				if(version_code>oldversion)
				{
					UpdateManager mUpdate=new UpdateManager(mContext);
					mUpdate.checkUpdateInfo(mDownLoadUrl, version_code, null);
				}
				else{
					Toast.makeText(mContext, "这已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mBtnLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLinShareVisibale.setVisibility(View.INVISIBLE);
				// 3: 登出标记
				SharedServiceUtil.getInstance(mContext).setValuse(
						3, new String[]{"no"});
				// The login screen is started first, then the personal, main and settings screens
				// are closed through AppManager, so login is what remains on top.
				Intent intent=new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				AppManager.getInstance().finishActivityclass(MyPersonalActivity.class);
				AppManager.getInstance().finishActivityclass(MainActivity.class);
				AppManager.getInstance().finishActivity(MySystemSettingActivity.this);
			}
		});
		mLinShareWechat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flag 0 sends to a WeChat chat; the moments row below passes 1 for the timeline.
				wechatShare(0);
				mLinShareVisibale.setVisibility(View.INVISIBLE);
			}
		});
		mLinShareMontents.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				wechatShare(1);
				mLinShareVisibale.setVisibility(View.INVISIBLE);
			}
		});
		mLinShareQQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// QQ is given a local image path; if no file is there, the bundled logo is decoded
				// and handed to ImageUtils.saveImage under the name app_logo.9, and the path is
				// sent either way.
				String imgpath=AppManager.savePath+"app_logo.9.png";
				File file=new File(imgpath);
				if(!file.exists())
				{
					ImageUtils.saveImage(BitmapFactory.decodeResource(
							getResources(), R.drawable.app_logo),"app_logo.9");
				}
				Bundle params = new Bundle();
				// These keys are read by Tencent.shareToQQ; here imageUrl is a single string path.
				params.putInt("req_type", 1);
				params.putString("title", mStrTitle);
				params.putString("summary", mMessage);
				params.putString("targetUrl", mShareFileurl);
				params.putString("imageUrl", imgpath);
				params.putString("appName", "CRC360");
				doShareToQQ(params);
				mLinShareVisibale.setVisibility(View.INVISIBLE);
			}
		});
		mLinShareQQSpace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Bundle params = new Bundle();
				String imgpath=AppManager.savePath+"app_logo.9.png";
				File file=new File(imgpath);
				if(!file.exists())
				{
					ImageUtils.saveImage(BitmapFactory.decodeResource(
							getResources(), R.drawable.app_logo),"app_logo.9");
				}
				params.putInt("req_type", 1);
				params.putString("title", mStrTitle);// 标题
		 		params.putString("summary", mMessage);// 摘要
				params.putString("targetUrl",mShareFileurl);// 内容地址
				// For Qzone the same path is wrapped in a one-item list, because this call takes
				// imageUrl as a string list.
				ArrayList<String> alist=new ArrayList<String>();
				alist.add(imgpath);
			    params.putStringArrayList("imageUrl", alist);
				doShareToQzone(params);
			}
		});
		mRLTCallME.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	/**share to wechat or wechat zone
	 * 
	 */
	private void wechatShare(int flag) {
		// Builds a web-page message with the fixed link, title and summary plus the logo as
		// thumbnail, and sends it through wxApi to the scene picked by flag.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareFileurl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mStrTitle;
		msg.description = mMessage;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 selects WXSceneSession (a chat); any other value selects WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}
	
	/**
	 * share to qq
	 * 
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// The task runs later on the main handler, so mTencent is checked at that point.
				if (null != mTencent)
					mTencent.shareToQQ(MySystemSettingActivity.this, params, qqShareListener);
			}
		});
	}
	/**
	 * share to qq space
	 * 
	 */
	private void doShareToQzone(final Bundle params) {
		// Same main-thread posting as doShareToQQ, but calling shareToQzone with the same
		// listener.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent)
					mTencent.shareToQzone(MySystemSettingActivity.this, params, qqShareListener);
			}
		});

	}
	
	/**
	 * 获取客户端版本并请求更新信息
	 */
	private void DoGetUpdate(){
		// Sends the installed versionCode, or "1" when the package lookup fails, to the version/
		// endpoint; the same map goes as both request and extra parameters so UpadateCallBack can
		// read version_code back from exParamMap.
		PackageInfo version = null;
		try {
			version = mContext.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map=new HashMap<String, String>();
		if(version!=null)
			map.put("version_code", version.versionCode+"");
		else
			map.put("version_code", "1");
		HttpPost mPost=new HttpPost();
		mPost.setContext(mContext);
		mPost.postConn("version/", map, map, UpadateCallBack, true);
	}

	
	//更新
	HttpPost.DataCallback<String> UpadateCallBack = new HttpPost.DataCallback<String>(){

		@Override
		public void processData(String result,
				HashMap<String, String> exParamMap) {
			// The installed version comes back through the extra parameters that DoGetUpdate
			// passed in.
			String strmyversion=exParamMap.get("version_code");
			if(result!=null)
			{	
				LogUtils.e("updateResult", result);
				try {
					JSONObject JSONdata=new JSONObject(result);
					int code=Integer.parseInt(JSONdata.getString("code"));
					switch (code) {
					// 100 means the server sent version data, 201 and 202 show the already-latest
					// toast, and any other code does nothing.
					case 100:
						{
							// The request object is fetched and dropped; if it is missing,
							// JSONException ends handling before respond is read.
							JSONdata.getJSONObject("request");
							JSONObject respond=JSONdata.getJSONObject("respond");
							String strcode=respond.getString("version_code");
							// Both start at 1: if the server code won't parse, both stay 1 and no
							// prompt shows; with server 5 and an unreadable local code, 1 < 5
							// offers the update.
							int newversion=1,myversion=1;
							try {
								newversion=Integer.parseInt(strcode);
								myversion=Integer.parseInt(strmyversion);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(myversion<newversion)
							{
								// Choosing yes opens url with ACTION_VIEW; choosing no just closes
								// the dialog.
								final String url=respond.getString("url");
								new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("系统有最新版本，是否更新")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										 Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
								         it.setAction(Intent.ACTION_VIEW);
								         startActivity(it);
									}
								}).setNegativeButton("否", null)
								.create().show();
							}
							
						}
					
						break;
					case 201:
						Toast.makeText(mContext, "这是已经最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 202:
						Toast.makeText(mContext, "这是已经最新版本", Toast.LENGTH_SHORT).show();
						break;
					default:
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			 // Back removes this screen through AppManager and is still passed on to the default
			 // key handling.
			 AppManager.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onTouchEvent only gets touches that no child view consumed, so a press on bare
			// screen area hides the panel, using GONE where the listeners use INVISIBLE.
			if(mLinShareVisibale.getVisibility()==View.VISIBLE)
			{
				mLinShareVisibale.setVisibility(View.GONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

}
