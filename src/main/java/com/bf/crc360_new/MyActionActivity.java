/*
 * Shows the user's joined activities as a paged list. Each request asks for 15 items, and each new
 * page is appended when the user scrolls to the bottom. DoGetMyAction posts the request,
 * getMyActionCallback reads the page info and advances mPage, and JSON parses the list into
 * mListItem and refreshes the adapter. mPage and mLoading are shared between these steps: mPage
 * becomes -1 after the last page, mLoading is true while a request is outstanding, and either one
 * blocks further requests. A footer row serves as the load-more indicator, and tapping a data row
 * opens its detail screen.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bf.crc360_new.adapter.MyActionAdapter;
import com.bf.crc360_new.bean.MyActionBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActionActivity extends Activity {
	private TextView mTVTitle;
	private ImageView mTVBack;
	private ListView mLVAction;//我参加的活动
	private List<MyActionBean> mListItem;
	private Context mContext;
	private MyActionAdapter mAdapter;
	/**
	 * Next page to request, starting at 1. It is set to -1 once the server reports the last page,
	 * which makes DoGetMyAction skip every later call.
	 */
	private int mPage=1;
	/**
	 * True from sending a request until any of the three callback methods runs, so a repeated
	 * scroll-idle event cannot send the same page twice.
	 */
	private boolean mLoading;
	private TextView mTVLoadmore;
	private RelativeLayout mRltEmpty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addActivity(this);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaction);
		initView();
	}
	private void initView() {

		findView();
		// processLogic sets mContext before the first request, which reads shared settings through
		// it. The scroll listener checks for a null mAdapter because the adapter only exists once
		// the first page has arrived.
		processLogic();
		setListener();
	}
	private void findView() {
		mTVBack=(ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle=(TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("我参加的活动");
		mLVAction=(ListView) findViewById(R.id.lv_myaction_jionin);
		View view=LayoutInflater.from(this).inflate(R.layout.item_textview_loadmore, null);
		mTVLoadmore=(TextView) view.findViewById(R.id.tv_item_textview_loadmore);
		mRltEmpty=(RelativeLayout) findViewById(R.id.rlt_myaction_empty);
		mTVLoadmore.setText("加载更多");
		// The footer is itself a list row, placed after the last data item, so the scroll and
		// click listeners both allow for it.
		mLVAction.addFooterView(view);
	}
	private void processLogic() {
		mContext=this;
		DoGetMyAction();
	}
	private void setListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(MyActionActivity.this);			}
		});
		mLVAction.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				 // Only an idle list loads more, so a fling requests at most one page when it
				 // stops.
				 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& mAdapter != null && lastItemIndex == mAdapter.getCount() - 1)
				 {
					 //加载下一页数据,数据增加
					 DoGetMyAction();
				 }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // Index of the last visible row, less one more for the footer. Example: with 15
				 // data rows plus the footer, firstVisibleItem 5 and visibleItemCount 11 give 5 +
				 // 11 - 2 = 14, which meets the check above for a count of 15.
				 lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});
		mLVAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击底部“加载更多”时没有对应的数据项
				if(position>=mListItem.size()){
					return;
				}
				String terminal_code = SharedServiceUtil.getInstance(mContext).getVaues("terminal_code",null);
				String action_id=mListItem.get(position).getId();
				String title=mListItem.get(position).getTitle();
				// The terminal code is appended to the target. The url extra is only added when
				// the result is longer than 15 characters; otherwise the detail screen gets only
				// the id and title.
				String url=mListItem.get(position).getTarget()+terminal_code;
				Intent intent=new Intent();
				intent.putExtra("id", action_id);//传递文章id
				intent.putExtra("title", title);
				if(url.length()>15){
					intent.putExtra("url", url);
				 }
				intent.setClass(mContext, DetailMessageInfoActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
    /**
	 * 获取我参加的活动
	 */
	HttpPost.DataCallback<String> getMyActionCallback=new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String result, HashMap<String, String> exParamMap) {
			// Cleared on every outcome, failures included, so the next scroll can request again; a
			// failed page keeps the same mPage and is retried then.
			mLoading=false;
			if(result!=null){
				if(mRltEmpty.isShown()){
					mRltEmpty.setVisibility(View.GONE);
				}
				LogUtils.e("action_log", result);
				try {
					JSONObject dataJson=new JSONObject(result);
					int code=dataJson.getInt("code");
					switch (code) {
					
					case 100:
						//加载更多
						JSONObject respond=dataJson.getJSONObject("respond");
						JSONObject pageinfo=respond.getJSONObject("pageinfo");							
						String strpage=pageinfo.getString("p");  //第几页
						String strp_max=pageinfo.getString("p_max");//最大页数
						int intpage=Integer.parseInt(strpage);
						int p_max=Integer.parseInt(strp_max);
						// Example: p 2 with p_max 3 sets mPage to 3 and keeps the load-more text,
						// while p 3 with p_max 3 sets mPage to -1 and shows the more_null text.
						if(intpage<p_max){
							mPage=intpage+1;
							mTVLoadmore.setText("加载更多");

						}else{
							mPage=-1;
							String more_null=mContext.getResources().getString(R.string.more_null);
							mTVLoadmore.setText(more_null);
						}
						// The page number decides whether JSON replaces the list (page 1) or
						// appends to it.
						JSON(respond, intpage);

						break;
					case 201://显示空布局
						if(!mRltEmpty.isShown()){
							mRltEmpty.setVisibility(View.VISIBLE);
						}
						break;
					// Only the footer text changes here; mPage stays the same, so a later scroll
					// requests the same page again.
					case 204:
						String more_null=mContext.getResources().getString(R.string.more_null);
						mTVLoadmore.setText(more_null);
						break;
					default:
						String message=dataJson.getString("respond");
						CommonUtils.Toast(mContext, message);
						break;
					}
				} catch (Exception e) {
					// Parse errors, including a non-numeric p or p_max, are only printed, and the
					// footer can keep the loading text set by the request.
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
			mLoading=false;
		}
		
		@Override
		public void postErro(HashMap<String, String> exParamMap) {
			mLoading=false;
		}

	};
	/**
	 * 获得我参与的活动数据
	 */
	private void DoGetMyAction() {
	 if(mPage>0&&!mLoading){
		String uid=SharedServiceUtil.getInstance(mContext).getVaues("ucid",null);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("ucid", uid);
		map.put("p", mPage+"");
		map.put("num", "15");
		// Set before posting so that a scroll event arriving before the reply cannot pass the
		// guard above.
		mLoading=true;
		HttpPost mPost = new HttpPost();
		mPost.setContext(mContext);
		mPost.postConn("myactivity2/", map, null, getMyActionCallback, false);
		mTVLoadmore.setText("加载中...");
	 }
	}
	
	/**
	 * 解析数组
	 * @param respond
	 * @param page
	 */
	private void JSON(JSONObject respond, int page) {
		if (page == 1) {
			// 第一页，重新创建列表
			mListItem = new ArrayList<MyActionBean>();
		}
		List<MyActionBean> listitem = new ArrayList<MyActionBean>();
		try {// json解析
			// If the list key is missing, listitem stays empty and no rows are added, but the
			// adapter step below still runs.
			JSONArray JsonArray = respond.getJSONArray("list");
			Gson gson = new Gson();
			listitem = gson
					.fromJson(
							JsonArray.toString(),
							new TypeToken<ArrayList<MyActionBean>>() {
							}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < listitem.size(); i++) {
			MyActionBean bean = listitem.get(i);
			mListItem.add(bean);
		}
		// Later pages rely on a page-1 reply having created mAdapter from mListItem; appended rows
		// are announced by notifying that adapter.
		if (page == 1) {
			mAdapter = new MyActionAdapter(mListItem, mContext);
			mLVAction.setAdapter(mAdapter);
		} else {
			// 数组增加
			mAdapter.notifyDataSetChanged();
		}

		// Counts all loaded rows, not just this page. A first page of 8 hides the footer, but once
		// 15 or more rows are loaded this never hides it.
		if (mListItem.size() < 15)// 小于15
		{
			mTVLoadmore.setVisibility(View.GONE);
		}
	}    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also closes the screen through AppManager before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(MyActionActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
