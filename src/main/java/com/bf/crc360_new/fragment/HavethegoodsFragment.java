/*
 * Shows the current user's orders, fetched from the ApiOrder/List endpoint with genre 1, status 2
 * and 10 orders per page, in a list with pull-to-refresh and load-more. onResume, becoming
 * visible, and pull-to-refresh each clear the shared list and call getOrderDatas for the first
 * page. Load-more waits one second, bumps page and calls getMoreDatas, which appends. The list,
 * page and isEnd fields are state shared by the listeners and the Volley callbacks. The adapter
 * holds the same list and calls OnAdapterRefresh back on this fragment.
 */
package com.bf.crc360_new.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.MyOrderAdapter;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.SharedServiceUtil;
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
 * 已收货
 */
public class HavethegoodsFragment extends Fragment implements OnMyDrugOrderRefresh {
	MyOrderAdapter mAdapter;
	/**
	 * Backing list handed to MyOrderAdapter; it is cleared and appended in place and never
	 * replaced, so every change needs notifyDataSetChanged to reach the screen.
	 */
	List<Order_Data> list;
	LinearLayout mBarLayout;
	PullRefreshAndLoadMoreListView mListView;
	LinearLayout mTipsLayout;
	String uid;
	private View mLayout;
	/**
	 * Page number read only by getMoreDatas; getOrderDatas always sends page 1 no matter what this
	 * holds.
	 */
	int page = 1;
	/**
	 * Set once a load-more reply has a status other than 100. Pull-to-refresh and each reload of the
	 * first page clear it.
	 */
	boolean isEnd = false;
	private Handler mHandler;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.order_specifications_fragment, null);
		initView();
		return mLayout;
	}
	private void initView() {
		findView();
		setListener();
	}

	private void findView() {
		mListView = (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.lv_order_yi_shou_huo);
		mBarLayout = (LinearLayout) mLayout.findViewById(R.id.order_have_pay_progress_bar);
		mTipsLayout = (LinearLayout) mLayout.findViewById(R.id.order_have_pay_progress_bar_tips);
		list = new ArrayList<Order_Data>();
		// User id from the shared-preferences key "ucid", null if absent; it is sent as the "uid"
		// form field and given to the adapter.
		uid = new SharedServiceUtil(getActivity()).getVaues("ucid", null);
		mAdapter = new MyOrderAdapter(getActivity(), list,this,uid);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The progress bar replaces the list until a reply arrives; when offline only the toast is
		// shown and the progress bar stays visible.
		mBarLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		if (NetUtil.isNetConnected(getActivity())) {
			list.clear();
			page = 1;
			isEnd = false;
			getOrderDatas();
		} else
			Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before onCreateView, when mLayout and the views are still
		// null, so the reload runs only once the layout exists.
		if (isVisibleToUser && mLayout != null) {
			mBarLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			if (NetUtil.isNetConnected(getActivity())) {
				list.clear();
				page = 1;
				isEnd = false;
				getOrderDatas();
			} else
				Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void setListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Handler handler = new Handler();
				// The one-second delay can outlive the fragment, so the runnable returns early
				// once the fragment is no longer added and getActivity could be null.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					    if (!isAdded()) {
					        return;
					    }
						// The list is emptied on screen at once, before the request, so old orders
						// do not stay visible while page 1 loads.
						list.clear();
						mAdapter.notifyDataSetChanged();
						page = 1;
						isEnd = false;
						if (NetUtil.isNetConnected(getActivity())) {
							getOrderDatas();
						}
						// Resets the footer to its loading look in case an earlier load-more left
						// the end-of-list message there.
						mListView.mBar.setVisibility(View.VISIBLE);
						mListView.mText.setText("加载中...");
					}
				}, 1000);
			}
		});

		mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					    if (!isAdded()) {
					        return;
					    }
						// Incremented before the isEnd check; getParams reads page when Volley
						// builds the body, so the new value is the one sent.
						page++;
						if (isEnd) {
							mListView.onLoadMoreComplete();
							mListView.mBar.setVisibility(View.GONE);
							mListView.mText.setText("~~~已没有更多订单啦~~~");
						} else {
							if (NetUtil.isNetConnected(getActivity())) {
								getMoreDatas();
							}
						}
					}
				}, 1000);
			}
		});
	}

	public void getOrderDatas() {
		String s = getString(R.string.url_store);// 获取url根目录
		String url = s + "ApiOrder/List";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("已收货：", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("status"));
						if (code == 100) {
							list.clear();
							list.addAll(JsonTools(result));
							mAdapter.notifyDataSetChanged();
							// The load-more footer shows only for a full page: with the page size
							// of 10, 10 orders show it and 7 hide it.
							mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
							mListView.onRefreshComplete();
							mBarLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mTipsLayout.setVisibility(View.GONE);
						} else {
							mListView.onRefreshComplete();
							mBarLayout.setVisibility(View.GONE);
							// Status 600 swaps the list for the tips layout; 500 and 200 only
							// toast; any other status shows the server's "message" text.
							if (code == 600) {
								mListView.setVisibility(View.GONE);
								mTipsLayout.setVisibility(View.VISIBLE);
							}else if (code == 500){
								Toast.makeText(AppManager.getInstance(), "网络连接异常！", Toast.LENGTH_SHORT).show();
							}else if (code == 200){
								Toast.makeText(AppManager.getInstance(), "网络连接异常！", Toast.LENGTH_SHORT).show();
							} else {
								String message = JSONdata.getString("message");
								CommonUtils.Toast(getActivity(),message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network failure the list is shown again with whatever it held before.
				mBarLayout.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				mListView.setVisibility(View.VISIBLE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("page","1");
				params.put("genre","1");
				params.put("status", "2");
				params.put("pagesize", "10");
				return params;
			}
		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}

	/**
	 * Parses the "data" array of the reply into orders with Gson; a missing array or bad JSON is
	 * printed and an empty list is returned instead.
	 */
	public List<Order_Data> JsonTools(String json) {
		List<Order_Data> list = new ArrayList<Order_Data>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			Gson gson = new Gson();
			list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Order_Data>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void getMoreDatas() {
		String s = getString(R.string.url_store);// 获取url根目录
		String url = s + "ApiOrder/List";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("已收货：", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("status"));
						if (code == 100) {
							List<Order_Data> mmlist = new ArrayList<Order_Data>();
							mmlist = JsonTools(result);
							// Appends to the shared list, so earlier pages stay and the new page
							// follows them.
							list.addAll(mmlist);
							mAdapter.notifyDataSetChanged();
							mListView.onLoadMoreComplete();
						} else {
							// Any status other than 100 counts as the end; afterwards load-more
							// shows the end message without a network call until the first page is
							// reloaded.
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
				// Undoes the increment from onLoadMore so the next attempt asks for the same page:
				// page 2 fails, page goes back to 1, and the next load-more sends 2 again.
				page--;
				mListView.onLoadMoreComplete();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("page", page + "");
				params.put("genre","1");
				params.put("status", "2");
				params.put("pagesize", "10");
				return params;
			}
		};
		VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
	}

	@Override
	public void OnAdapterRefresh() {
		if (list.size() == 0){
			mTipsLayout.setVisibility(View.VISIBLE);
			mBarLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}
}
