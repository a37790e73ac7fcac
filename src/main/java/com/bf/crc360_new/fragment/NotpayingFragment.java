/*
 * Shows one user's orders in a list with pull-to-refresh and a load-more footer, taken from the
 * store's ApiOrder/List endpoint with a fixed genre of 1, status of 0 and 10 per page.
 * getOrderDatas loads page 1 when the view is created and on each pull-down refresh. getMoreDatas
 * loads later pages after a one-second delay. Both append to the one list instance that
 * MyOrderAdapter shows. page and isEnd carry the paging state across these calls. The fragment
 * registers itself with the adapter as OnMyDrugOrderRefresh, so the adapter can ask it to redraw
 * or to show the empty-tips view.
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
 *@Description: 未付款订单的Fragment
 */

public class NotpayingFragment extends Fragment implements OnMyDrugOrderRefresh {
    /**
     * The inflated root, kept so findView can look up child views after onCreateView has inflated
     * it.
     */
    private View mLayout;
    PullRefreshAndLoadMoreListView mListView;
    LinearLayout mBarLayout;
    LinearLayout mTipsLayout;

    String uid;
    MyOrderAdapter mAdapter;

    /**
     * Page number for getMoreDatas; onLoadMore increments it before the request, and a failed
     * request decrements it.
     */
    int page = 1;

    /**
     * Shared with MyOrderAdapter by reference and never reassigned, so it is always cleared or
     * appended in place.
     */
    List<Order_Data> list;
    /**
     * Set once a load-more response returns a code other than 100; after that, load-more only
     * shows the no-more-orders text until a refresh resets it.
     */
    boolean isEnd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.order_detial_fragment, null);
        initView();

        return mLayout;
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        mListView = (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.lv_order_wei_fa_huo);
        mBarLayout = (LinearLayout) mLayout.findViewById(R.id.order_not_pay_progress_bar);
        mTipsLayout = (LinearLayout) mLayout.findViewById(R.id.order_not_pay_progress_bar_tips);

        // Must exist before the adapter is built on the next lines, since the adapter keeps this
        // reference.
        list = new ArrayList<>();

//        取出uid
        uid = new SharedServiceUtil(getActivity()).getVaues("ucid", null);

        // Passing this gives the adapter the OnAdapterRefresh callback; uid may be null if none is
        // stored, since null is the default.
        mAdapter = new MyOrderAdapter(getActivity(), list, this, uid);
        mListView.setAdapter(mAdapter);

        // When offline, no request is sent and the tips view replaces the list; only a pull-down
        // refresh tries again.
        if (NetUtil.isNetConnected(getActivity())) {
            getOrderDatas();
        } else {
            //加载不出数据
            mListView.setVisibility(View.GONE);
            mBarLayout.setVisibility(View.GONE);
            mTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request means page 1 is appended to an empty list; page and
                // isEnd go back to their starting values.
                list.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                isEnd = false;
                getOrderDatas();

                // mBar and mText are the list view's footer widgets, set back to the loading state
                // after the footer may have shown the no-more text.
                mListView.mBar.setVisibility(View.VISIBLE);
                mListView.mText.setText("加载中...");
            }
        });
        mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The delayed runnable runs on the looper of the thread that creates this Handler,
                // one second after the load-more event.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment can be detached during the delay, and getMoreDatas needs it
                        // attached for getString and getActivity.
                        if (!isAdded()) {
                            return;
                        }
                        // 加载更多.数据

                        page++;
                        // page is incremented even when isEnd is already true.
                        if (!isEnd) {
                            getMoreDatas();

                        } else {
                            mListView.onLoadMoreComplete();
                            mListView.mBar.setVisibility(View.GONE);
                            mListView.mText.setText("~~~已没有更多订单啦~~~");

                        }
                    }
                }, 1000);
            }
        });
    }

    private void getOrderDatas() {
        // Same endpoint as getMoreDatas; this method always asks for page 1.
        String url = getString(R.string.url_store) + "ApiOrder/List";
        StringRequest request = (new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject JSONdata;
                try {
                    if (result != null) {
                        LogUtils.e("未付款订单", result);
                        JSONdata = new JSONObject(result);
                        // The result code is read from "status", a string that is parsed to an
                        // int.
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        if (code == 100) {
                            // JsonTools runs twice on the same result. The footer stays only when
                            // this page is full, e.g. 7 orders hides it and 10 keeps it.
                            list.addAll(JsonTools(result));
                            mAdapter.notifyDataSetChanged();

                            //不足一页时移除底部加载更多
                            mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);

                            mBarLayout.setVisibility(View.GONE);
                            mTipsLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mListView.onRefreshComplete();
                        } else {
                            // Code 600 swaps the list for the tips view; any other code toasts the
                            // server's "message" and keeps the list visible.
                            if (code == 600) {
                                //加载不出数据
                                mListView.setVisibility(View.GONE);
                                mTipsLayout.setVisibility(View.VISIBLE);
                            } else {
                                String message = JSONdata.getString("message");
                                CommonUtils.Toast(getActivity(), message);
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
                // Hides the progress bar and stops the refresh indicator, so a failed load does
                // not keep spinning.
                mBarLayout.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("genre", "1");
                params.put("page", "1");
                params.put("status", "0");
                params.put("pagesize", "10");

                return params;
            }
        });
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    //   Json工具方法
    public List<Order_Data> JsonTools(String json) {
        // Returns the parsed "data" array, or an empty list when "data" is missing or not a valid
        // Order_Data array.
        ArrayList<Order_Data> list = new ArrayList<Order_Data>();

        try {
            JSONObject jo = new JSONObject(json);
            //取data的array（我用getJSONArray取其中一个节点）
            JSONArray jArr = jo.getJSONArray("data");
            Gson gson = new Gson();
            // The TypeToken keeps the generic ArrayList<Order_Data> type for Gson at runtime.
            list = gson.fromJson(jArr.toString(), new TypeToken<ArrayList<Order_Data>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void getMoreDatas() {
        String url = getString(R.string.url_store) + "ApiOrder/List";
        StringRequest request = (new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                if (result != null) {
                    JSONObject JSONdata;
                    try {
                        LogUtils.e("未付款订单", result);
                        JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        //获取数据成功
                        if (code == 100) {
                            // The local list shadows the field, so appending to the adapter's data
                            // needs NotpayingFragment.this.list.
                            List<Order_Data> list = new ArrayList<Order_Data>();
                            List<Order_Data> mmlist = JsonTools(result);
                            list.addAll(mmlist);
                            NotpayingFragment.this.list.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadMoreComplete();

                        }//没有更多数据
                        else {
                            // Any code other than 100 is treated as the end of the data, not as an
                            // error shown to the user.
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
                // Undoes the increment from onLoadMore, so the next attempt asks for the same
                // page; e.g. a failed page 3 sets page back to 2, and the next load-more asks for
                // 3 again.
                page--;
                mListView.onLoadMoreComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("genre", "1");
                // Sends the page number already advanced by onLoadMore.
                params.put("page", page + "");
                params.put("status", "0");
                params.put("pagesize", "10");

                return params;
            }
        });
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void OnAdapterRefresh() {
        // When the adapter's changes leave the shared list empty, the tips view replaces the list;
        // otherwise the adapter only redraws.
        if (list.size() == 0) {
            mTipsLayout.setVisibility(View.VISIBLE);
            mBarLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
