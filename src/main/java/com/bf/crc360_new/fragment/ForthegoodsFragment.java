/*
 * Shows a list of store orders that can be refreshed by pulling down and extended by loading more.
 * Each time the tab becomes visible on a connected network, it clears the list and requests the
 * first page with status "1", genre "1" and page size 10. Load-more requests send the current page
 * counter and append their rows. The list object is created once and shared with MyOrderAdapter,
 * which calls back OnAdapterRefresh. A progress layout, the list and a tips layout take turns
 * being visible depending on each reply. Both pull listeners wait one second before acting and do
 * nothing if the fragment is no longer attached.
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

public class ForthegoodsFragment extends Fragment implements OnMyDrugOrderRefresh {
    private Handler mHandler;
    PullRefreshAndLoadMoreListView mListView;
    /**
     * Progress view shown while a first-page request is in flight.
     */
    LinearLayout mBarLayout;
    /**
     * Shown in place of the list when a first-page reply has status 600, when that request fails
     * on the network, or when the adapter reports an empty list.
     */
    LinearLayout mTipsLayout;
    private View mLayout;
    /**
     * Created once and only cleared or appended in place, never replaced, because the adapter
     * keeps this same reference.
     */
    List<Order_Data> list;
    String uid;
    /**
     * page counts load-more requests. isEnd is set once a load-more returns a non-success status
     * and cleared by a pull-down refresh or when the tab is shown again.
     */
    int page = 1;
    boolean isEnd = false;
    MyOrderAdapter mAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.order_comments_fragment, null);
        initView();
        return mLayout;
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        mListView = (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.lv_order_dai_shou_huo);
        mListView.onRefreshComplete();
        mBarLayout = (LinearLayout) mLayout.findViewById(R.id.order_for_pay_progress_bar);
        mTipsLayout = (LinearLayout) mLayout.findViewById(R.id.order_for_pay_progress_bar_tips);
        list = new ArrayList<>();
        // May be null when no id is stored; it is passed to the adapter and sent as is.
        uid = new SharedServiceUtil(getActivity()).getVaues("ucid",null);
        // Passes this fragment as the adapter's refresh callback, which leads to OnAdapterRefresh.
        mAdapter = new MyOrderAdapter(getActivity(), list,this,uid);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, so the mLayout check skips work until the
        // views exist.
        if (isVisibleToUser && mLayout != null){
            // Hides the list behind the progress view until a reply decides which layout to show.
            mBarLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if (NetUtil.isNetConnected(getActivity())) {
                list.clear();
                page = 1;
                isEnd = false;
                getOrderDatas();
            } else {
                mListView.onRefreshComplete();
                Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setListener() {
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Posted on the main thread with a one-second delay before the reload starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the delay, and getActivity would
                        // then be null.
                        if (!isAdded()) {
                            return;
                        }
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                        page = 1;
                        isEnd = false;
                        if (NetUtil.isNetConnected(getActivity())){
                            getOrderDatas();
                        }
                        // Resets the footer, which the end-of-list text may have changed.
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
                        // Advanced before the end check. Example: page 1 becomes 2, and
                        // getMoreDatas sends "2" when Volley builds the body.
                        page ++;
                        // Set by a non-success load-more reply, so later load-mores stop here
                        // without calling the server.
                        if (isEnd) {
                            mListView.onLoadMoreComplete();
                            mListView.mBar.setVisibility(View.GONE);
                            mListView.mText.setText("~~~已没有更多订单啦~~~");
                        } else {
                            if (NetUtil.isNetConnected(getActivity())){
                                getMoreDatas();
                            }
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Always asks for page "1"; later pages go through getMoreDatas.
     */
    private void getOrderDatas() {
        String s = getString(R.string.url_store);
        String url = s + "ApiOrder/List";
        //重写一个方法，允许提交参数。
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("待收货：", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        if (code == 100) {
                            // The list was cleared before this request, so the first page replaces
                            // any earlier rows.
                            list.addAll(JsonTools(result));
                            mAdapter.notifyDataSetChanged();
                            // The footer is shown only when a full page of 10 came back. Example:
                            // 7 orders hide it, while 10 orders show it.
                            mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
                            mListView.onRefreshComplete();
                            mBarLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTipsLayout.setVisibility(View.GONE);
                        } else {
                            //请求失败
                            mBarLayout.setVisibility(View.GONE);
                            mListView.onRefreshComplete();
                            // Status 600 is shown the same way as an empty result: the tips
                            // replace the list.
                            if (code == 600){
                                mListView.setVisibility(View.GONE);
                                mTipsLayout.setVisibility(View.VISIBLE);
                            }else{
                                // Any other status shows the server's "message" text.
                                String message = JSONdata.getString("message");
                                CommonUtils.Toast(getActivity(), message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network failure the list is hidden and the tips are shown, the same as an
                // empty result.
                mBarLayout.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                mListView.setVisibility(View.GONE);
                mTipsLayout.setVisibility(View.VISIBLE);
                Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("page", "1");
                params.put("genre", "1");
                params.put("status", "1");
                params.put("pagesize", "10");
                return params;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }



    /**
     * Reads the "data" array from the reply and converts it with Gson into Order_Data objects. If
     * "data" is missing or a parse step throws, the empty list created first is returned, so
     * callers add nothing.
     */
    public List<Order_Data> JsonTools(String json) {
        ArrayList<Order_Data> list = new ArrayList<Order_Data>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            list = gson.fromJson(jsonArray.toString(),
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
     * Sends the current page counter, which the load-more listener has just advanced.
     */
    private void getMoreDatas() {
        String s = getString(R.string.url_store);
        String url = s + "ApiOrder/List";
        //重写一个方法，允许提交参数。
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("待收货：", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        if (code == 100) {
                            List<Order_Data> mmlist = JsonTools(result);
                            list.addAll(mmlist);
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadMoreComplete();
                        } else {
                            // Any non-success status is taken as the end of the list until a
                            // refresh or tab switch clears isEnd.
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
                // Rolls the counter back so the next load-more asks for the same page. Example: a
                // failed page 3 returns the counter to 2, and the next attempt sends 3 again.
                page--;
                mListView.onLoadMoreComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("status", "1");
                params.put("pagesize", "10");
                params.put("genre", "1");
                params.put("page", page+"");
                return params;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void OnAdapterRefresh() {
        if(list.size()==0){
            mTipsLayout.setVisibility(View.VISIBLE);
            mBarLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

        }
       mAdapter.notifyDataSetChanged();

    }
}
