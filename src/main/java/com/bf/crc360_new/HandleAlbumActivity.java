/*
 * Shows one album's pictures in a pull-to-refresh grid and loads them from the server 15 at a
 * time. A selecting mode makes taps check pictures instead of opening them. Checked pictures can
 * be shared to QQ, Qzone, a WeChat chat or the WeChat timeline from a bottom popup, and each share
 * builds one link listing the checked picture ids. getAlbumInfo posts the album id and page
 * number, and processData starts or extends mItemList, which the adapter, the share methods and
 * the download code all read. The field type holds the mode and is passed into each new adapter,
 * so a mode switch rebuilds the adapter.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bf.crc360_new.adapter.HandleAlbumAdapter;
import com.bf.crc360_new.bean.AlbumDetailBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.ImageUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.wxapi.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleAlbumActivity extends Activity implements OnClickListener{

	private static final String TAG = HandleAlbumActivity.class.getSimpleName();
	private ImageView mHandleAlbumBack;
	private TextView mTitle;
	private TextView mTvEdit;
	private TextView mTvCancle;
	private String album_id;
	private String album_name;
	private PullToRefreshGridView mPicList;
	private List<AlbumDetailBean.InfoBean> mItemList;
	private HandleAlbumAdapter mAdapter;
	/**
	 * Next page number sent as "p". It is reset to 1 on pull-down and set to the server-echoed
	 * page plus one after each successful load.
	 */
	private int mPager=1;
	/**
	 * Set by pull-down so a successful page-1 response shows the refresh toast once; it is cleared
	 * at that point.
	 */
	private boolean isRefreshing = false;
	private ImageView mCheckAll;
	private ImageView mIvDownload;
	private ImageView mIvShare;
	private LinearLayout mButtomLayout;
	private Handler mHandler;
	/**
	 * Message codes posted from download threads to mHandler; each one selects a single toast.
	 */
	private static final int LOAD_SUCCESS=1;
	private static final int LOAD_ERROR=-1;
	/**
	 * 0 while browsing, 1 while selecting. Each new HandleAlbumAdapter receives the value current
	 * when it is built.
	 */
	public int type;
	private AlbumDetailBean mAlbumDetailBean;
	/**
	 * Share popup. Its dismiss listener sets it back to null, so the next share tap builds a new
	 * one.
	 */
	private PopupWindow mPopupWindow;
	private LinearLayout mLinShareToQQ;
	private LinearLayout mLinShareToWx;
	private LinearLayout mLinShareToQzone;
	private LinearLayout mLinShareToWXChat;
	/**
	 * Used only for WeChat thumbnail requests and stopped in onDestroy; album pages go through the
	 * shared VolleryInstance queue instead.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Passed as "req_type" to both QQ and Qzone shares and checked in ShareListener.onCancel; this
	 * class keeps it at 1.
	 */
	private int shareType=1;
	private String mTencentAPI = AppManager.QQAPI;
	private Tencent mTencent;
	private final String wxAPP_ID = AppManager.wxAPP_ID;
	private IWXAPI wxApi;
	/**
	 * Side length in pixels of the square thumbnail attached to WeChat shares.
	 */
	private static final int THUMB_SIZE = 100;
	
	/**
	 * Views are bound before initData runs, because initData writes the title, hides the bottom
	 * bar and starts the first page request, whose response uses mPicList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_handle_album);
		AppManager.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		mHandleAlbumBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTvEdit = (TextView) findViewById(R.id.tv_handle_album_edit);
		mTvCancle = (TextView) findViewById(R.id.tv_handle_album_cancle);
		mPicList = (PullToRefreshGridView) findViewById(R.id.mgv_handle_album_gridview);
		mCheckAll = (ImageView) findViewById(R.id.iv_handle_album_check_all);
		mIvShare = (ImageView) findViewById(R.id.iv_handle_album_share);
		mButtomLayout = (LinearLayout) findViewById(R.id.lin_buttom_layout);
		//设置PullToRefreshGridView上拉下拉模式
		mPicList.setMode(Mode.BOTH);
		mPicList.setShowIndicator(false);
		mPicList.setShowDividers(0);
		mPicList.setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 设置下拉刷新文本
		mPicList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPicList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mPicList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

		// 设置上拉加载文本
		mPicList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPicList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mPicList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

	}
	/**
	 * Creates the thumbnail queue and the QQ and WeChat handles, reads album_id and album_name
	 * from the Intent, starts in browsing mode and requests page 1. The page data arrives later on
	 * the Volley callback.
	 */
	private void initData(){
		LogUtils.e("sd:",Environment.getExternalStorageDirectory().getAbsolutePath());
		mRequestQueue = Volley.newRequestQueue(this);
		type=0;//非编辑状态0，编辑状态1
		retToTencent();
		//将应用的appId注册到微信
		regToWx();
		if(mHandler==null){
			// Created here on the UI thread with that thread's looper, so messages sent from
			// download threads run handleMessage on the UI thread, where toasts can be shown.
			mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case LOAD_ERROR:
						CommonUtils.showToast(HandleAlbumActivity.this, "下载失败");
						break;
					case LOAD_SUCCESS:
						CommonUtils.showToast(HandleAlbumActivity.this, "下载完成!图片路径为/crc360/image/");
						break;
					default:
						break;
					}
				}

			};
		}

		if(getIntent()!=null){
			// album_id goes into every page request, so it is read before getAlbumInfo below.
			album_id = getIntent().getStringExtra("album_id");
			album_name = getIntent().getStringExtra("album_name");
			mTitle.setText(album_name);
		}
		mButtomLayout.setVisibility(View.GONE);
		getAlbumInfo();
	}

	/**
	 * wxApi is the object wechat later uses to send the share request, so registration happens
	 * once at start-up.
	 */
	private void regToWx() {
		wxApi = WXAPIFactory.createWXAPI(this,wxAPP_ID, false);
		wxApi.registerApp(wxAPP_ID);
	}

	private void retToTencent() {
		mTencent = Tencent.createInstance(mTencentAPI, this.getApplicationContext());

	}

	private void initListener() {
		mHandleAlbumBack.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		mTvCancle.setOnClickListener(this);
		mCheckAll.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		// While browsing, a tap opens ScanPicsActivity at that position with the whole loaded
		// list. While selecting, the tap flips that item's checked flag and redraws the grid.
		mPicList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(type==0){//非编辑状态0，编辑状态1
					Intent intent = new Intent(HandleAlbumActivity.this,ScanPicsActivity.class);
					intent.putExtra("album_id", album_id);
					intent.putExtra("album_name", album_name);
					intent.putExtra("position", position);
					// processData always creates mItemList as an ArrayList, so the cast to
					// Serializable holds.
					intent.putExtra("list", (Serializable)mItemList);
					startActivity(intent);
				}else{
					if(mItemList.get(position).isChecked()){
						mItemList.get(position).setChecked(false);
					}else{
						mItemList.get(position).setChecked(true);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// Pull-down restarts from page 1 and flags the refresh. Pull-up sends mPager as left by
		// the last successful load, which is the following page.
		mPicList.setOnRefreshListener(new OnRefreshListener2<GridView>(){//刷新监听
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mPager=1;
				isRefreshing=true;
				getAlbumInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				getAlbumInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_item_activity_title_view_left:
			// The back tap finishes the activity only when ClickFilter.filter(500) returns false.
			boolean b = ClickFilter.filter(500);
			if(!b){
				AppManager.getInstance().finishActivity(this);
			}
			break;
		case R.id.tv_handle_album_edit:

			// When G.Term_code is "0", selecting mode is not entered and
			// ClickFilter.onstartActivity is called instead.
			if(G.Term_code.equals("0")){
				ClickFilter.onstartActivity(this);
			}else{
				// Entering selecting mode shows the bottom bar, swaps Edit for Cancel and sets
				// type to 1. The adapter is replaced rather than notified because its mode is
				// fixed when it is built, and nothing is replaced before the first page has
				// loaded.
				if(!mButtomLayout.isShown()){
					mButtomLayout.setVisibility(View.VISIBLE);
					mTvEdit.setVisibility(View.INVISIBLE);
					mTvCancle.setVisibility(View.VISIBLE);
					type=1;
					if(mAdapter!=null){
						mAdapter=null;
						mAdapter=new HandleAlbumAdapter(this, mItemList,type);
						mPicList.setAdapter(mAdapter);
					}
				}
			}
			break;
		case R.id.tv_handle_album_cancle:
			// Cancel hides the bar, restores Edit, sets type back to 0 and rebuilds the adapter
			// with it. Items keep their checked flags.
			if(mButtomLayout.isShown()){
				mButtomLayout.setVisibility(View.GONE);
				mTvCancle.setVisibility(View.INVISIBLE);
				mTvEdit.setVisibility(View.VISIBLE);
				type=0;
				// After leaving edit mode, the next pull-up continues with the next page and
				// appends to the list.
				if(mAdapter!=null){
					mAdapter=null;
					mAdapter=new HandleAlbumAdapter(this, mItemList,type);
					mPicList.setAdapter(mAdapter);
				}
			}
			break;
		case R.id.iv_handle_album_check_all:
			// Check-all first counts checked items. If every item is checked, all are unchecked;
			// otherwise all are checked. With 5 items and 3 checked, all 5 become checked, and a
			// second tap unchecks all 5.
			if(mItemList!=null){
				int n = 0;
				for (int i = 0; i < mItemList.size(); i++) {
					boolean isChecked = mItemList.get(i).isChecked;
					if(isChecked){
						n++;
					}
				}
				for (int i = 0; i < mItemList.size(); i++) {
					if(n==mItemList.size()){
						mItemList.get(i).setChecked(false);
					}else{
						mItemList.get(i).setChecked(true);
					}
				}
				
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.iv_handle_album_share:
			if(mItemList!=null){
				// Only checked pictures count, and the popup is not shown when none are checked.
				List<String>picIds = new ArrayList<String>();
				for (int i = 0; i < mItemList.size(); i++) {
					AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
					boolean isChecked = infoBean.isChecked();
					if(isChecked){
						picIds.add(infoBean.pic_id);
					}
				}
				if(picIds.size()==0){
					CommonUtils.showToast(this, "未选择任何图片");
					return ;
				}
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View contentView = mLayoutInflater.inflate(R.layout.item_scan_pics, null);
				mLinShareToQQ = (LinearLayout) contentView.findViewById(R.id.lin_item_album_shareqq);
				mLinShareToWx = (LinearLayout) contentView.findViewById(R.id.lin_item_album_sharewx);
				mLinShareToQzone = (LinearLayout) contentView.findViewById(R.id.lin_item_album_share_qqzone);
				mLinShareToWXChat = (LinearLayout) contentView.findViewById(R.id.lin_item_album_share_wechat);
				// A popup is created only when none exists; the dismiss listener below nulls it,
				// so it lasts for one showing.
				if(mPopupWindow==null){
					mPopupWindow = new PopupWindow(contentView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}

				if(mPopupWindow!=null){
					setUpListener();
				}
				mPopupWindow.setFocusable(true);
				mPopupWindow.setTouchable(true); // 设置popupwindow可点击
				mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
				mPopupWindow.setOnDismissListener(new OnDismissListener(){

					@Override
					public void onDismiss() {
						mPopupWindow=null;
						LayoutParams params = getWindow().getAttributes();
						params.alpha=1f;
						getWindow().setAttributes(params);
					}
				});
				// 设置popupwindow的背景，点击空白处，popupwindow消失
				ColorDrawable dw = new ColorDrawable(0xb0000000);
				mPopupWindow.setBackgroundDrawable(dw);
				//有虚拟导航栏时，弹出层上移导航栏的高度
				int decorViewHeight = getWindow().getDecorView().getHeight();
				int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
				if (decorViewHeight > screenHeight) {
					mPopupWindow.showAtLocation((View) findViewById(R.id.lin_handle_album_title_layout), Gravity.BOTTOM, 0, getNavigationBarHeight()); 
				} else {
					mPopupWindow.showAtLocation((View) findViewById(R.id.lin_handle_album_title_layout), Gravity.BOTTOM, 0, 0);
				}
				// The activity window is dimmed to 40% alpha while the popup shows, and onDismiss
				// restores full alpha.
				LayoutParams activityParams = getWindow().getAttributes();
				activityParams.alpha=0.4f;
				getWindow().setAttributes(activityParams);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up the platform dimension named "navigation_bar_height" and returns its size in
	 * pixels.
	 */
	private int getNavigationBarHeight() {  
        Resources resources = getResources();  
        int resourceId = resources.getIdentifier("navigation_bar_height",  
                                "dimen", "android");  
        //获取NavigationBar的高度   
        int height = resources.getDimensionPixelSize(resourceId);   
        Log.v("dbw", "Navi height:" + height); 
        return height;  
    }
	
	/**
	 * A touch that reaches the activity while the popup shows dismisses it, then normal touch
	 * handling continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Each row closes the popup before sharing. The two WeChat rows pass 0 for a chat and 1 for
	 * the timeline.
	 */
	private void setUpListener() {
		mLinShareToQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				doShareToQQ();
			}
		});
		mLinShareToWx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				doShareToWechat(0);
			}
		});
		mLinShareToQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				doShareToQQZone();
			}
		});
		mLinShareToWXChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				doShareToWechat(1);
			}
		});

	}
	/**
	 * Collects the checked ids again and joins them with commas after the share endpoint, so ids
	 * 7, 9 and 12 give "albumcenter/?a=share&pic_id=7,9,12". The checked pictures' coversrc_mid
	 * URLs go into "imageUrl", and shareToQQ is posted to the Tencent SDK's main handler.
	 */
	private void doShareToQQ() {
		if(mItemList!=null){
			List<String>picIds = new ArrayList<String>();
			for (int i = 0; i < mItemList.size(); i++) {
				AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
				boolean isChecked = infoBean.isChecked();
				if(isChecked){
					picIds.add(infoBean.pic_id);
				}
			}
			if(picIds.size()==0){
				CommonUtils.showToast(this, "未选择任何图片");
				return ;
			}
			//分享到QQ
			String shareUrl = getString(R.string.url)+"albumcenter/?a=share&pic_id=";
			for (int j = 0; j < picIds.size(); j++) {
				// Every id except the last is followed by a comma.
				if(j!=picIds.size()-1){
					shareUrl+=picIds.get(j)+",";
				}else{
					shareUrl+=picIds.get(j);
				}
			}
			
			final ShareListener mQQShareListener = new ShareListener();
			final Bundle params = new Bundle();
			params.putInt("req_type", shareType);
			params.putString("title", album_name);
			params.putString("summary","相册分享，留住精彩时刻");
			params.putString("targetUrl",shareUrl);
			ArrayList<String>imageUrls = new ArrayList<String>();
			for (int i = 0; i < mItemList.size(); i++) {
				AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
				boolean isChecked = infoBean.isChecked();
				if(isChecked){
					imageUrls.add(infoBean.coversrc_mid);
				}
			}
			params.putStringArrayList("imageUrl",imageUrls);
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (null != mTencent) {
						mTencent.shareToQQ(HandleAlbumActivity.this, params, mQQShareListener);
					}

				}
			});
			
		}
	}
	/**
	 * Builds the same link and image list as the QQ share, adds "cflag" set to 1 and sends them
	 * through shareToQzone.
	 */
	private void doShareToQQZone() {
		if(mItemList!=null){
			List<String>picIds = new ArrayList<String>();
			for (int i = 0; i < mItemList.size(); i++) {
				AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
				boolean isChecked = infoBean.isChecked();
				if(isChecked){
					picIds.add(infoBean.pic_id);
				}
			}
			if(picIds.size()==0){
				CommonUtils.showToast(this, "未选择任何图片");
				return ;
			}
			//分享到Qzone
			String shareUrl = getString(R.string.url)+"albumcenter/?a=share&pic_id=";
			for (int j = 0; j < picIds.size(); j++) {
				if(j!=picIds.size()-1){
					shareUrl+=picIds.get(j)+",";
				}else{
					shareUrl+=picIds.get(j);
				}
			}

			final ShareListener mQQShareListener = new ShareListener();
			final Bundle params = new Bundle();
			
			params.putInt("cflag", 1);
			// 分享类型
			params.putInt("req_type", shareType);
			// 标题
			params.putString("title", album_name);
			// 摘要
			params.putString("summary", "相册分享，留住精彩时刻");
			// The target link is left out only when shareType is 6.
			if (shareType != 6) {
				// 内容跳转链接
				params.putString("targetUrl",shareUrl);
			}
			ArrayList<String>imageUrls = new ArrayList<String>();
			for (int i = 0; i < mItemList.size(); i++) {
				AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
				boolean isChecked = infoBean.isChecked();
				if(isChecked){
					imageUrls.add(infoBean.coversrc_mid);
				}
			}
			// 图片地址ArrayList
			params.putStringArrayList("imageUrl",imageUrls);
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (null != mTencent) {
						mTencent.shareToQzone(HandleAlbumActivity.this, params, mQQShareListener);
					}

				}
			});
		}
	}
	/**
	 * Receives the Tencent share outcome. Each case shows a toast, and success and error also show
	 * the SDK's response text.
	 */
	class ShareListener implements IUiListener {

		@Override
		public void onComplete(Object respond) {
			CommonUtils.showToast(HandleAlbumActivity.this, "分享成功");
			Util.toastMessage(HandleAlbumActivity.this, "onComplete: " + respond.toString());
		}

		@Override
		public void onError(UiError uiError) {
			CommonUtils.showToast(HandleAlbumActivity.this, "分享错误");
			Util.toastMessage(HandleAlbumActivity.this, "onError: " + uiError.errorMessage, "e");
		}

		@Override
		public void onCancel() {
			CommonUtils.showToast(HandleAlbumActivity.this, "分享取消");
			// The second cancel toast is skipped only when shareType is 5.
			if (shareType != 5) {
				Util.toastMessage(HandleAlbumActivity.this, "onCancel: ");
			}
		}
	}

	/**
	 * Results are passed on to mTencent so the Tencent SDK can finish shares started from this
	 * activity and call the ShareListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops only the thumbnail queue; page requests on the shared VolleryInstance queue are not
	 * stopped here.
	 */
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Builds the same comma-joined share link as the QQ shares. The first checked picture in list
	 * order supplies the thumbnail URL, and flag is passed on to choose between chat and timeline.
	 */
	private void doShareToWechat(int flag) {
		if(mItemList!=null){
			List<String>picIds = new ArrayList<String>();
			boolean isfirstPicUrl=true;
			String target=null;
			for (int i = 0; i < mItemList.size(); i++) {
				AlbumDetailBean.InfoBean infoBean = mItemList.get(i);
				boolean isChecked = infoBean.isChecked();
				if(isChecked){
					picIds.add(infoBean.pic_id);
					if(isfirstPicUrl){
						target = infoBean.coversrc_mid;
						isfirstPicUrl=false;
					}
				}
			}
			if(picIds.size()==0){
				CommonUtils.showToast(this, "未选择任何图片");
				return ;
			}
			String url = getString(R.string.url)+"albumcenter/?a=share&pic_id=";
			for (int j = 0; j < picIds.size(); j++) {
				if(j!=picIds.size()-1){
					url+=picIds.get(j)+",";
				}else{
					url+=picIds.get(j);
				}
			}
			if(url!=null){
				wechat(flag, url, target);
			}
		}

	}

	/**
	 * Builds a webpage message with the album name as title, but sends it only after the thumbnail
	 * download succeeds.
	 */
	private void wechat(int flag,String url,String picurl) {
		//初始化一个WXWebpageObject对象，填写分享的网页链接
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl=url;
		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = album_name;
		msg.description = "相册分享，留住精彩时刻";
		//从网络获取缩略图
		int index= url.lastIndexOf("/");
		String picName = url.substring(index+1);
		LogUtils.e("target", picurl);
		// The thumbnail is fetched before sending, so nothing is shared until this image arrives.
		// An error response ends the share with a failure toast.
		ImageRequest imgRequest = new ImageRequest(picurl,
				new Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if (response == null) {
					CommonUtils.showToast(HandleAlbumActivity.this, "图片不存在，分享失败");
				} else {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(response, THUMB_SIZE, THUMB_SIZE, true);
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					thumbBmp.recycle();
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// flag 0 sends to a chat; any other value sends to the timeline.
					req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
					boolean sendReq = wxApi.sendReq(req);
					// A false return from sendReq shows the failure toast.
					if(!sendReq){
						CommonUtils.showToast(HandleAlbumActivity.this, "图片分享失败");
					}
				}
			}
		}, 300, 200, Config.ARGB_8888, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.showToast(HandleAlbumActivity.this, "图片分享失败");
			}
		});
		mRequestQueue.add(imgRequest);
	}

	/**
	 * Appends the current time in milliseconds to the type, giving "webpage" followed by the
	 * millis. A null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Runs on a worker thread and reports back through mHandler, so the toasts appear on the UI
	 * thread. Only a 200 response writes the file, first as a .part file that replaces the picture
	 * once whole. Other status codes post LOAD_ERROR.
	 */
	private void getPicture(final String picUrl,final String filePath,final String picName) {
		InputStream input=null;
		FileOutputStream output=null;
		try {
			URL url = new URL(picUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is limited, to 5000 ms; no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				input = conn.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory().getPath()+filePath, picName);
				// Writing to a ".part" sibling keeps an interrupted download from appearing under
				// the final name.
				File part = new File(file.getPath() + ".part");
				if(!part.exists()){
					part.createNewFile();
				}
				output = new FileOutputStream(part);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
				// renameTo reports failure by returning false, which posts LOAD_ERROR.
				if(part.renameTo(file)){
					mHandler.sendEmptyMessage(LOAD_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(LOAD_ERROR);
				}
			}else{
				mHandler.sendEmptyMessage(LOAD_ERROR);
			}
		} catch (Exception e) {
			// Any exception, such as a failed connection or a missing directory, posts LOAD_ERROR.
			mHandler.sendEmptyMessage(LOAD_ERROR);
			e.printStackTrace();
		}finally{
			// A failure while closing also posts LOAD_ERROR, even when LOAD_SUCCESS was already
			// sent for the same file.
			try {
				if(input !=null){
					input.close();
				}
				if(output !=null){
					output.close();
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(LOAD_ERROR);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Does nothing when ClickFilter.filter(2000) returns true. Otherwise it requires mounted
	 * external storage, creates /crc360/image/ under it, and starts one thread for each checked
	 * picture not yet saved there.
	 */
	private void doDownLoad() {
		if(!ClickFilter.filter(2000)){
			if(mItemList!=null){
				if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					CommonUtils.showToast(this, "SD卡未挂载,请检查SD卡状态");
					return;
				}
				ArrayList<AlbumDetailBean.InfoBean> checkedBeans = new ArrayList<AlbumDetailBean.InfoBean>();
				int checkedCount=0;
				int savedCount=0;
				for (int i = 0; i < mItemList.size(); i++) {
					boolean isChecked = mItemList.get(i).isChecked();
					if(isChecked){
						checkedCount++;
						String url = mItemList.get(i).coversrc_mid;
						// The file name is the URL part after the last slash, so ".../a/b/123.jpg"
						// gives "123.jpg".
						int index= url.lastIndexOf("/");
						final String photoName = url.substring(index+1);
						String filepath="/crc360/image/";
						//判断本地是否存在该图片
						File file = new File(Environment.getExternalStorageDirectory().getPath()+filepath.trim());
						if(!file.exists()){
							try {
								file.mkdirs();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// checkedCount counts checked items and savedCount those already on disk. When
						// every checked picture exists locally, no request is made.
						boolean is_exist = ImageUtils.isFileExists(photoName,filepath);
						if(is_exist){
							savedCount++;
						}else{
							checkedBeans.add(mItemList.get(i));
						}
					}
				}
				if(checkedCount==0){
					CommonUtils.showToast(this, "未选择任何图片");
				}else{
					// With 4 pictures checked and all 4 saved, "download complete" shows at once.
					// With 4 checked and 1 saved, 3 threads start.
					if(checkedCount==savedCount){
						CommonUtils.showToast(this, "下载完成");
					}else{
						for (int i = 0; i < checkedBeans.size(); i++) {
							// The "downloading" toast shows once, before the first thread starts.
							if(i==0){
								CommonUtils.showToast(this, "正在下载...");
							}
							String url = checkedBeans.get(i).coversrc_mid;
							int index= url.lastIndexOf("/");
							final String photoName = url.substring(index+1);
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									getPicture(url,"/crc360/image/",photoName);
								}
							}).start();
						}
					}
				}
			}
		}

	}
	/**
	 * Posts the token, album id, page mPager and page size 15. Code 100 carries data: the page
	 * echoed in "request.p" sets mPager to p plus one, and processData builds or extends the list.
	 * Any other code stops the refresh animation and shows a toast for that code.
	 */
	private void getAlbumInfo() {
		String s = getString(R.string.url);
		String url = s +"albuminfo2/";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
			@Override
			public void onResponse(String result) {
				
				if(result!=null){
					LogUtils.e("handleAlbum_list", result);
					try {
						
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("code"));
						String respond = JSONdata.getString("respond");
						if(code==100){
							String jsonResult = JSONdata.getString("respond");
							JSONObject requestData=JSONdata.getJSONObject("request");
							int p=requestData.getInt("p");
							mPager=p+1;
							processData(jsonResult,p);
							// Page 1 shows the refresh toast only after a pull-down; later pages
							// always show the load toast. A response with p 3 sets mPager to 4 and
							// shows the load toast.
							if(p==1&&isRefreshing){
								isRefreshing=false;
								CommonUtils.showToast(HandleAlbumActivity.this, "刷新完成");
							}else if(p!=1){
								CommonUtils.showToast(HandleAlbumActivity.this, "加载完成");
							}
							
						}else{
							mPicList.onRefreshComplete();
							if(code==101){
								CommonUtils.showToast(HandleAlbumActivity.this, "授权码为空");
							}else if(code==102){
								CommonUtils.showToast(HandleAlbumActivity.this, "授权认证失败");
							}else if(code==110){
								CommonUtils.showToast(HandleAlbumActivity.this, "账号在其他设备登录");
							}else if(code==111){
								CommonUtils.showToast(HandleAlbumActivity.this, "设备id为空");
							}else if(code==200){
								CommonUtils.showToast(HandleAlbumActivity.this, "参数不完整");
							}else if(code==201){
								// Code 201 empties the grid and drops the adapter, so the next
								// successful load makes processData start a new list and adapter,
								// whatever its page.
								if(mAdapter!=null&&mAdapter.mDataList!=null){
									mAdapter.mDataList=null;
									mAdapter.notifyDataSetChanged();
									mAdapter = null;
								}
								CommonUtils.showToast(HandleAlbumActivity.this, "相片列表为空");
							}else if(code==202){
								// Code 202 leaves mPager unchanged, so another pull-up asks for
								// the same page again.
								CommonUtils.showToast(HandleAlbumActivity.this, "已经全部加载完毕");
							}else{
								CommonUtils.showToast(HandleAlbumActivity.this, respond);
							}
						}
					} catch (JSONException e1) {

						// A JSON error only stops the refresh animation; no toast is shown.
						e1.printStackTrace();
						mPicList.onRefreshComplete();
					}
				}


			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error stops the refresh animation and shows a generic toast.
				mPicList.onRefreshComplete();
				CommonUtils.showToast(HandleAlbumActivity.this, "网络异常");
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", G.gudiToke);
				map.put("album_id", album_id);
				map.put("p", mPager+"");

				map.put("num",15+"");
				// token 不写入日志
				LogUtils.e("handleAlbum_params_list","album_id="+album_id+", p="+mPager+", num=15");

				return map;
			}
		};
		VolleryInstance.getInstance(HandleAlbumActivity.this)
					.addToRequestQueue(request);
	}
	/**
	 * Stops the refresh animation first, parses respond with Gson into AlbumDetailBean and appends
	 * its albuminfo entries to mItemList. Page 1, or a missing adapter, starts a new list, so
	 * refreshed data replaces earlier pages. A null or empty albuminfo adds nothing.
	 */
	private void processData(String respond,int p) {
		mPicList.onRefreshComplete();
		if(p==1 || mAdapter==null){
			mItemList = new ArrayList<AlbumDetailBean.InfoBean>();
		}

		List<AlbumDetailBean.InfoBean> list= new ArrayList<AlbumDetailBean.InfoBean>();
		Gson gson = new Gson();
		mAlbumDetailBean=gson.fromJson(respond, AlbumDetailBean.class);
		if(mAlbumDetailBean!=null){
			list = mAlbumDetailBean.albuminfo;
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					AlbumDetailBean.InfoBean infoBean = list.get(i);
					mItemList.add(infoBean);
				}
			}
		}

		// A new adapter is built for page 1, or when the adapter was dropped. Other pages rely on
		// the adapter created then, and on the type that was current at that time.
		if(p==1 || mAdapter==null){
			mAdapter = new HandleAlbumAdapter(this, mItemList,type);
			mPicList.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}


}
