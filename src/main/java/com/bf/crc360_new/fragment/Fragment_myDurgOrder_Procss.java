/*
 * Shows one page-based order list with status "0" and genre "2" in a pull-to-refresh list, backed
 * by the shared mListItem list and mAdapter. onCreateView builds the views and sends the first
 * request. Pull-down refresh, the host activity's handler message 0 and the adapter callback
 * OnAdapterRefresh all reset or redraw that same list. getOrderDatas posts page 1 and fills the
 * list, while getMoreDatas posts the current page counter and appends. loadSeq goes up each time
 * the list is cleared, so a load-more reply that arrives late is dropped instead of being appended
 * to the new list.
 */
package com.bf.crc360_new.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.MyDrugOrderFragmengActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.MyDrugOrderAdapter;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.ralnetia.pulltorefreshlistview.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未付款订单列表界面
 */
public class Fragment_myDurgOrder_Procss extends Fragment implements OnMyDrugOrderRefresh {
	//要用到的组件
	private View mLayout;//包含fragment的布局
	private Context mContext;
	PullRefreshAndLoadMoreListView mListView;
	LinearLayout mBarLayout;//加载ProgressBar布局
	LinearLayout mTipsLayout;//空布局
	String uid;
	/**
	 * Number of the last page requested, and the page sent by getMoreDatas; it starts at 1 because
	 * getOrderDatas always asks for page 1.
	 */
	int page = 1;
	/**
	 * Set to true once a load-more reply has a status other than 100; after that, a load-more
	 * gesture only shows the end message.
	 */
	boolean isEnd = false;
	int loadSeq = 0;//列表每次清空时递增，用于丢弃过期的加载更多结果
	MyDrugOrderAdapter mAdapter;
	List<Order_Data> mListItem;

	/**
	 * Message 0 can reach mHandler before onCreateView has created the views and the list, so the
	 * handler checks this flag first.
	 */
	private boolean isPrepared = false;//fragment布局是否准备完毕
	/**
	 * Sent as the status parameter in both requests and put in front of each logged reply.
	 */
	private String mStrStatus = "0";
	private boolean isFirst = true;//是否首次进入

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MyDrugOrderFragmengActivity, or this cast throws ClassCastException;
		// registering mHandler lets the activity post message 0 to reload this list.
		MyDrugOrderFragmengActivity mActivity =
				(MyDrugOrderFragmengActivity) activity;
		mActivity.setHandler(mHandler, null, null, null);//设置切换fragment入口与fragment控制界面

		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated with a null parent, so the view is not attached to a container here.
		mLayout = inflater.inflate(R.layout.fragment_mydurgorder_unpay, null);

		initView();

		isPrepared = true;
		return mLayout;
	}

	private void initView() {
		findView();
		setListener();
	}

	private void findView() {
		mListView = (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.pulllist_fragment_mydrugorder_unpay);
		mBarLayout = (LinearLayout) mLayout.findViewById(R.id.lin_fragment_mydrugorder_unpay_progressbar);
		mTipsLayout = (LinearLayout) mLayout.findViewById(R.id.lin_fragment_mydrugorder_unpay_tips);

		// Read from shared preferences under "ucid" with a null default, then passed to the
		// adapter and both requests.
		uid = new SharedServiceUtil(getActivity()).getVaues("ucid", null);

		mListItem = new ArrayList<Order_Data>();
		mAdapter = new MyDrugOrderAdapter(getActivity(), mListItem,Fragment_myDurgOrder_Procss.this, uid);
		mListView.setAdapter(mAdapter);

		//首次进入请求网络数据
		if (isFirst) {
			// isFirst is cleared here, so a later onCreateView on the same instance rebuilds an
			// empty list without sending a request.
			page = 1;
			isEnd = false;
			isFirst = false;
			getOrderDatas();
			mListView.mBar.setVisibility(View.VISIBLE);
			mListView.mText.setText("加载中...");
		}
	}

	private void setListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				    //设置刷新，将页面重置为第一页，并把设置的变量全部初始
					mListItem.clear();
					// Makes any load-more reply still in flight see an old seq value, so it is
					// dropped rather than appended after this refresh.
					loadSeq++;
					mAdapter.notifyDataSetChanged();
					page = 1;
					isEnd = false;
					getOrderDatas();
					mListView.mBar.setVisibility(View.VISIBLE);
					mListView.mText.setText("加载中...");
			}
		});
		mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				//加载更多监听事件
                /*如果总的数据项除以10不大于当前的页数-1时，则显示已全部加载完毕 */
				if (mListItem.size() / 10 > page - 1) {
					// Bumped before the request is sent; the error listener in getMoreDatas
					// decrements it again if the request fails.
					page++;
					if (isEnd) {
						mListView.onLoadMoreComplete();
						mListView.mBar.setVisibility(View.GONE);
						mListView.mText.setText("~~~已没有更多订单啦~~~");
					} else {
						getMoreDatas();
					}

				} else {
					mListView.onLoadMoreComplete();
					mListView.mBar.setVisibility(View.GONE);
					mListView.mText.setText("~~~已没有更多订单啦~~~");
				}

			}
		});

	}

	/**
	 * 获取订单
	 */
	private void getOrderDatas() {
		String url1 = getString(R.string.url_store);
		String url_ = url1 + "ApiOrder/List";
		StringRequest request = new StringRequest(Request.Method.POST, url_, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					if (result != null) {
						LogUtils.e("未付款订单", mStrStatus + result);
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("status"));
						// 100 means the data came back. 600 swaps the list for the empty-tips
						// layout. Any other code shows the server's message, if there is one, as a
						// toast.
						if (code == 100) {
							mListItem.addAll(JsonTools(result));
							mAdapter.notifyDataSetChanged();

							//如果返回的条数小于10，则把底部状态栏隐藏
							mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);

							mBarLayout.setVisibility(View.GONE);
							mTipsLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mListView.onRefreshComplete();
						} else {
							mListView.onRefreshComplete();
							mBarLayout.setVisibility(View.GONE);
							if (code == 600) {
								mListView.setVisibility(View.GONE);
								mTipsLayout.setVisibility(View.VISIBLE);
							} else {
								String message = JSONdata.getString("message");
								if (!U.isempty(message)) {
									CommonUtils.Toast(mContext, message);
								}
							}

							mBarLayout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mListView.onRefreshComplete();
					mBarLayout.setVisibility(View.GONE);
					Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				mBarLayout.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("genre", "2");
				// Always page 1, because this request is only used for the first load or after a
				// reset.
				map.put("page", "1");
				map.put("status", mStrStatus);
				map.put("pagesize", "10");
				return map;
			}
		};
		//将请求放入请求队列中
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}

	/**
	 * 解析订单
	 */
	public List<Order_Data> JsonTools(String json) {
		// Starts as an empty list, so a reply with no "data" array, or one that fails to parse,
		// returns an empty list because the exceptions are caught.
		ArrayList<Order_Data> list = new ArrayList<Order_Data>();
		try {
			JSONObject js = new JSONObject(json);
			JSONArray jsonArray = js.getJSONArray("data");
			Gson gson1 = new Gson();
			list = gson1.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<Order_Data>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 加载更多时，获取下一页数据
	 */
	private void getMoreDatas() {
		String url1 = getString(R.string.url_store);
		final String url_ = url1 + "ApiOrder/List";
		// Captures the reset counter at the time the request is made; each listener compares it
		// with the current value.
		final int seq = loadSeq;
		StringRequest request = new StringRequest(Request.Method.POST, url_,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The list was cleared after this request was sent, so the footer is
						// closed and the old data is discarded.
						if (seq != loadSeq) {
							mListView.onLoadMoreComplete();
							return;
						}
						if (result != null) {
							int mAdapterCount = mListItem.size();
							try {
								LogUtils.e("未付款订单", mStrStatus + result);
								JSONObject JSONdata = new JSONObject(result);
								int code = Integer.parseInt(JSONdata
										.getString("status"));
								if (code == 100) {
									List<Order_Data> mmlist = new ArrayList<Order_Data>();
									mmlist = JsonTools(result);
									mListItem.addAll(mmlist);
									mAdapter.notifyDataSetChanged();
									mListView.onLoadMoreComplete();
								} else {
									// Any status other than 100 on load-more is taken to mean
									// there are no more orders.
									isEnd = true;

									mListView.onLoadMoreComplete();
									mListView.mBar.setVisibility(View.GONE);
									mListView.mText.setText("~~~已没有更多订单啦~~~");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mListView.onLoadMoreComplete();
				if (seq == loadSeq) {
					// Undoes the page increment from onLoadMore so the next gesture asks for the
					// same page again. This is skipped for an old request, because a reset has
					// already set page to 1.
					page--;
					Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("genre", "2");
				// Volley reads this when it builds the request body, so it sends the value after
				// onLoadMore's increment.
				map.put("page", "" + page);
				map.put("status", mStrStatus);
				map.put("pagesize", "10");
				return map;
			}
		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}
	@Override
	public void OnAdapterRefresh() {
		// When the adapter's changes leave the list empty, the list is hidden and the empty-tips
		// layout is shown.
		if(mListItem.size()==0){
			mTipsLayout.setVisibility(View.VISIBLE);
			mBarLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
	//处理刷新消息的Handler
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; other values are ignored.
			switch (msg.what) {
				case 0:
					if (isPrepared) {
						//设置刷新，将页面重置为第一页，并把设置的变量全部初始
						mListItem.clear();
						mAdapter.notifyDataSetChanged();
						page = 1;
						isEnd = false;
						mListView.setVisibility(View.GONE);
						mBarLayout.setVisibility(View.VISIBLE);
						mTipsLayout.setVisibility(View.GONE);
						// Like pull-down refresh, this drops any load-more reply that is still
						// pending.
						loadSeq++;
						if (NetUtil.isNetConnected(getActivity())) {
							getOrderDatas();
						} else {
							// With no network nothing is requested, so the list and the progress
							// bar both stay hidden and only the toast appears.
							mBarLayout.setVisibility(View.GONE);
							Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};





}
