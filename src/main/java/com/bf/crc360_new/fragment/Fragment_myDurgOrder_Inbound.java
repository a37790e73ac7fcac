/*
 * Shows a paged list of drug orders with status "1" (待收货), fetched by POST from the store's
 * ApiOrder/List endpoint and parsed with Gson into Order_Data items. Creating the view wires the
 * list, adapter and listeners and starts the first page load once. Pull-to-refresh and message 1
 * from the host activity's handler both clear the list and reload page 1. Load-more fetches the
 * next page of 10. All paths share mListItem, which backs the adapter, and the paging state in
 * page and isEnd. isPrepared keeps the handler from touching views before onCreateView has built
 * them.
 */
package com.bf.crc360_new.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * [@title]不同订单页——待收货
 */

public class Fragment_myDurgOrder_Inbound extends Fragment implements
		OnMyDrugOrderRefresh {

	/**
	 * mBarLayout is the full-page progress shown while page 1 loads; mTipsLayout replaces the list
	 * when there are no orders.
	 */
	LinearLayout mBarLayout, mTipsLayout;
	PullRefreshAndLoadMoreListView mListView;
	/**
	 * Backing list handed to the adapter; every load appends here and then notifies the adapter,
	 * and every reload clears it first.
	 */
	List<Order_Data> mListItem;
	MyDrugOrderAdapter mAdapter;
	String uid;
	/**
	 * Page number of the most recent load-more request; getMoreDatas sends it, and its error path
	 * moves it back by one.
	 */
	int page = 1;
	private Context mContext;
	/**
	 * Set when a load-more response is not status 100; cleared on every full reload.
	 */
	boolean isEnd = false;
	private boolean isPrepared = false;
	private String mStrStatus = "1";//待收货
	/**
	 * Makes the automatic first load in findView happen once per fragment instance, even if the
	 * view is created again.
	 */
	private boolean isFirst = true;
	private View mLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity.
		MyDrugOrderFragmengActivity drugOrderActivity = (MyDrugOrderFragmengActivity) activity;
		// The field initializer has already built mHandler here, so the activity receives a live
		// handler and can post message 1 to force a reload.
		drugOrderActivity.setHandler(null, mHandler, null, null);
		mContext = activity;
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Full reload: empty the list, reset paging, and show the progress layout in place of
			// the list; the request is sent only when NetUtil reports a connection.
			case 1:
				if (isPrepared) {
					mListItem.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					isEnd = false;
					mListView.setVisibility(View.GONE);
					mBarLayout.setVisibility(View.VISIBLE);
					mTipsLayout.setVisibility(View.GONE);
					if (NetUtil.isNetConnected(getActivity())) {
						getOrderDatas();
					}
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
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
		mListView = (PullRefreshAndLoadMoreListView) mLayout
				.findViewById(R.id.pulllist_fragment_mydrugorder_unpay);
		mBarLayout = (LinearLayout) mLayout
				.findViewById(R.id.lin_fragment_mydrugorder_unpay_progressbar);
		mTipsLayout = (LinearLayout) mLayout
				.findViewById(R.id.lin_fragment_mydrugorder_unpay_tips);
		// With no stored "ucid" value the uid is the null default passed here, and it is sent
		// as-is in both requests.
		uid = new SharedServiceUtil(getActivity()).getVaues("ucid", null);
		mListItem = new ArrayList<Order_Data>();
		mAdapter = new MyDrugOrderAdapter(getActivity(), mListItem, this, uid);
		mListView.setAdapter(mAdapter);
		// isFirst turns false right away, so a later onCreateView builds the views but sends no
		// request.
		if (isFirst) {
			page = 1;
			isEnd = false;
			isFirst = false;
			getOrderDatas();
			mListView.mBar.setVisibility(View.VISIBLE);
			mListView.mText.setText("加载中...");
		}
	}

	private void setListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						mListItem.clear();
						mAdapter.notifyDataSetChanged();
						page = 1;
						isEnd = false;
						getOrderDatas();
						mListView.mBar.setVisibility(View.VISIBLE);
						mListView.mText.setText("加载中...");
					}
				});
		mListView
				.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Integer division detects whether the last page came back full. Example:
						// page 1 returned 10 rows, so 10/10 = 1 > 0, page becomes 2 and page 2 is
						// fetched. With only 7 rows, 7/10 = 0 is not > 0, so the end text is
						// shown.
						if (mListItem.size() / 10 > page - 1) {
							page += 1;
							if (isEnd) {
								mListView.onLoadMoreComplete();
								mListView.mBar.setVisibility(View.GONE);
								mListView.mText.setText("~~~已没有更多com订单啦~~~");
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * [@title]首次进入获取数据
	 * 
	 */
	private void getOrderDatas() {
		// Always requests page 1 whatever the page field holds. Status 100 appends rows, 600 shows
		// the empty tips, and any other status toasts the server message.
		String url_head = getString(R.string.url_store);
		String url_myDrugOrder = url_head + "ApiOrder/List";
		StringRequest mInfoRequest = new StringRequest(Request.Method.POST,
				url_myDrugOrder, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						try {
							if (result != null) {
								LogUtils.e("待收货", mStrStatus + result);
								JSONObject JSONdata = new JSONObject(result);
								int code = Integer.parseInt(JSONdata
										.getString("status"));
								if (code == 100) {
									mListItem.addAll(JsonTools(result));
									mAdapter.notifyDataSetChanged();
									// The load-more footer shows only when this page filled the
									// 10-row page size.
									mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
									mBarLayout.setVisibility(View.GONE);
									mTipsLayout.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									mListView.onRefreshComplete();
								} else {
									// Status 600 is handled as "no orders" rather than as an
									// error.
									if (code == 600) {
										mListView.setVisibility(View.GONE);
										mTipsLayout.setVisibility(View.VISIBLE);
									} else {
										String message = JSONdata
												.getString("message");
										if (!U.isempty(message)) {
											CommonUtils.Toast(mContext, message);
										}

									}
									mBarLayout.setVisibility(View.GONE);
									mListView.onRefreshComplete();

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the progress layout is hidden, but the list
						// visibility is left as it was.
						mBarLayout.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				// genre and status pick the order kind; pagesize 10 must agree with the divisor
				// used in onLoadMore.
				params.put("genre", "2");
				params.put("page", "1");
				params.put("status", mStrStatus);
				params.put("pagesize", "10");
				return params;
			}

		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(
				mInfoRequest);
	}

	/**
	 * [@title]解析jsons
	 * 
	 */
	public List<Order_Data> JsonTools(String json) {

		ArrayList<Order_Data> mList = new ArrayList<Order_Data>();

		try {

			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("data");

			Gson gson = new Gson();
			mList = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<Order_Data>>() {
					}.getType());

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mList;
	}

	/**
	 * [@title]获取更多数据
	 * 
	 */
	private void getMoreDatas() {
		String url_head = getString(R.string.url_store);
		String url_myDrugOrder = url_head + "ApiOrder/List";
		StringRequest mInfoRequest = new StringRequest(Request.Method.POST,
				url_myDrugOrder, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						if (result != null) {
							try {
								LogUtils.e("未付款订单", mStrStatus + result);
								JSONObject jsonObj = new JSONObject(result);
								int code = Integer.parseInt(jsonObj
										.getString("status"));
								// Rows from the next page are appended after those already shown.
								if (code == 100) {
									ArrayList<Order_Data> mList = new ArrayList<Order_Data>();
									List<Order_Data> mmlist = JsonTools(result);
									mListItem.addAll(mmlist);
									mAdapter.notifyDataSetChanged();
									mListView.onLoadMoreComplete();
								} else {
									// Any status other than 100 ends paging until the next full
									// reload.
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
					public void onErrorResponse(VolleyError error) {
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again.
						page -= 1;
						mListView.onLoadMoreComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("genre", "2");
				// Sends the page value that onLoadMore has just incremented.
				params.put("page", page + "");
				params.put("status", mStrStatus);
				params.put("pagesize", "10");
				return params;
			}

		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(
				mInfoRequest);
	}

	@Override
	public void OnAdapterRefresh() {
		if (mListItem.size() == 0) {
			mTipsLayout.setVisibility(View.VISIBLE);
			mBarLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();

	}

}
