/*
 * Lists the user's drug orders with status "all", fetched ten at a time from the store's
 * ApiOrder/List endpoint through Volley and shown in a list with pull-to-refresh and load-more.
 * onCreateView inflates the layout, reads the uid, attaches the adapter to mListItem and requests
 * the first page. Pull-to-refresh and handler message 3 clear the list and reload page 1 through
 * getOrderDatas. Load-more advances page and calls getMoreDatas. The adapter reports changes back
 * through OnAdapterRefresh, and page, isEnd and mListItem are shared across all these paths.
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
import com.bf.crc360_new.adapter.MyDrugALLOrderAdapter;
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

public class Fragment_myDurgOrder_ALL extends Fragment implements OnMyDrugOrderRefresh {

	private int updateStatus;

	private View mLayout;
	PullRefreshAndLoadMoreListView mListView;
	MyDrugALLOrderAdapter mAdapter;
	List<Order_Data> mListItem;
	/**
	 * One-based number of the last page asked for by load-more; getOrderDatas ignores it and
	 * always sends page 1.
	 */
	int page = 1;
	/**
	 * Set once a load-more reply has a status other than 100, and cleared by refresh and by
	 * message 3.
	 */
	boolean isEnd = false;
	String uid;
	/**
	 * Becomes true only after the view is inflated, so message 3 cannot touch views that do not
	 * exist yet.
	 */
	private boolean isPrepared = false;
	/**
	 * Sent as the "status" parameter in both requests.
	 */
	private String mStrStatus="all";
	/**
	 * Makes the automatic first fetch in findView run only once per fragment instance, even if its
	 * view is created again.
	 */
	private boolean isFirst=true;
	LinearLayout mTipsLayout, mBarLayout;
	private Context mContext;
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 3 from the host activity resets paging and shows the progress bar. It
				// only fetches when the network is connected, so offline the bar stays visible and
				// the list stays hidden.
				case 3:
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
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MyDrugOrderFragmengActivity or this cast throws ClassCastException.
		// The handler goes in the fourth setHandler slot and the other three are null.
		MyDrugOrderFragmengActivity activity1 = (MyDrugOrderFragmengActivity) activity;
		activity1.setHandler(null, null, null, mHandler);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_mydurgorder_unpay, null);
		initView();
		// Set after initView, so a handler message that arrives during inflation is still ignored.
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
		SharedServiceUtil servicesUtil=new SharedServiceUtil(getActivity());
		// Stored under the key "ucid" and null when absent; the same value goes to the adapter and
		// to both requests.
		uid=servicesUtil.getVaues("ucid",null);
		mListItem = new ArrayList<Order_Data>();
		// The adapter holds this same list instance, so later addAll plus notifyDataSetChanged is
		// enough to update the rows.
		mAdapter = new MyDrugALLOrderAdapter(getActivity(), mListItem,this,uid);
		mListView.setAdapter(mAdapter);
		if(isFirst){
			page = 1;
			isEnd = false;
			isFirst=false;
			getOrderDatas();
			mListView.mBar.setVisibility(View.VISIBLE);
			mListView.mText.setText("加载中...");
		}

	}

	private void setListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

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
		mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Moves on only if the loaded pages were all full. With 20 items and page 2,
				// 20/10=2 > 1, so page becomes 3 and is fetched. With 15 items, 1 > 1 fails and
				// the end-of-list text is shown.
				if (mListItem.size() / 10 > page - 1) {
					page++;
					// page has already been incremented here even when isEnd stops the fetch.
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



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void getOrderDatas() {
		String baseurl = getString(R.string.url_store);
		String url = baseurl + "ApiOrder/List";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							if (result != null) {
								LogUtils.e("全部",mStrStatus+result);
								JSONObject JSONdata = new JSONObject(result);
								// The status arrives as a string. A non-numeric value throws
								// NumberFormatException, which the JSONException catch does not
								// handle.
								int code = Integer.parseInt(JSONdata.getString("status"));
								if (code == 100) {
									mListItem.addAll(JsonTools(result));
									mAdapter.notifyDataSetChanged();//刷新适配器中的数据
									// The footer appears only when the first page came back full
									// with 10 orders, meaning more may follow.
									mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
									mBarLayout.setVisibility(View.GONE);
									mTipsLayout.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									mListView.onRefreshComplete();
								}else {
									// 600 is treated as the empty state and shows the tips layout.
									// Any other code shows the server's message, if it has one, as
									// a toast.
									if(code==600){
										mListView.setVisibility(View.GONE);
										mTipsLayout.setVisibility(View.VISIBLE);
									}
									else {
										String message = JSONdata.getString("message");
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
			public void onErrorResponse(VolleyError arg0) {
				mBarLayout.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid",uid);
				params.put("genre","2");
				params.put("page","1");
				params.put("status",mStrStatus);
				params.put("pagesize","10");
				return params;
			}

		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}

	/**
	 * Maps the top-level "data" array to Order_Data objects with Gson. On a JSON or Gson parse
	 * error it returns the empty list it started with.
	 */
	public List<Order_Data> JsonTools(String json) {
		ArrayList<Order_Data>list=new ArrayList<>();
		try {
			JSONObject JSONdata=new JSONObject(json);
			JSONArray jsonArray = JSONdata.getJSONArray("data");
			Gson gson=new Gson();
			list=gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<Order_Data>>() {
					}.getType());
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void getMoreDatas() {
		String baseurl = getString(R.string.url_store);
		String url = baseurl + "ApiOrder/List";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {
							try {
								LogUtils.e("未付款订单", mStrStatus+ result);
								JSONObject jsonObject = new JSONObject(result);
								int code = Integer
										.parseInt(jsonObject.getString("status"));
								if (code == 100) {
									List<Order_Data> mmlist = new ArrayList<Order_Data>();
									// The empty list created above is discarded and replaced by
									// the parsed result.
									mmlist=JsonTools(result);
									mListItem.addAll(mmlist);
									mAdapter.notifyDataSetChanged();//刷新适配器中的数据
									mListView.onLoadMoreComplete();
								} else {
									// Any status other than 100 ends paging, and page keeps its
									// incremented value.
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
			public void onErrorResponse(VolleyError arg0) {
				// On a network error page is rolled back, so the next load-more asks for the same
				// page again.
				page--;
				mListView.onLoadMoreComplete();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("genre", 2 + "");
				params.put("page", page + "");
				params.put("status",mStrStatus );
				params.put("pagesize", "10");
				return params;
			}

		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}


	@Override
	public void OnAdapterRefresh() {
		// Called by the adapter after it changes the shared list. Once no orders remain, the
		// empty-state tips replace the list.
		if (mListItem.size() == 0) {
			mTipsLayout.setVisibility(View.VISIBLE);
			mBarLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
}
