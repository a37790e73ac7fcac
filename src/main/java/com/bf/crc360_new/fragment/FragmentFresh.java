/*
 * Shows a paged list of promotions fetched by a Volley POST to the "promotions/" endpoint, five
 * items per page. Pulling down reloads page 1 and pulling up asks for the next page. onResume also
 * restarts from page 1. The response handler reads the result code and the echoed page number,
 * then hands the "respond" payload to processData, which either builds a new list and adapter or
 * appends to the current one. mPager, isRefreshing, mItemList and mAdapter are shared between the
 * request, its callbacks and the pull listeners. A tapped item's target is forwarded to the host
 * activity's handler.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.FragmentFreshListAdapter;
import com.bf.crc360_new.bean.PromotionsInfoBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFresh extends Fragment {
    private static final String TAG = FragmentFresh.class.getSimpleName();
    private PullToRefreshListView mList;
    private LinearLayout mLoadingLayout;
    private Context mContext;
    /**
     * Next page to request. It is reset to 1 by onResume and pull-down, and set to the echoed page
     * plus one after each successful response.
     */
    private int mPager = 1;
    /**
     * Set only by pull-down, so that only a user-started reload of page 1 shows the "refresh done"
     * toast.
     */
    private boolean isRefreshing = false;
    /**
     * Handler borrowed from the host MainActivity; item clicks are posted to it.
     */
    private Handler mHandler;
    private FragmentFreshListAdapter mAdapter;
    /**
     * Backing list shared with the adapter, so appending to it and then calling
     * notifyDataSetChanged updates the view.
     */
    private List<PromotionsInfoBean.ListBean> mItemList;
    private PromotionsInfoBean mPromotionsInfoBean;
    private String uid;
    private String terminal_code;

    /**
     * The host must be a MainActivity because of the cast below. uid and terminal_code are read
     * here, before onResume sends the first request that uses them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        MainActivity mActivity = (MainActivity) getActivity();
        mHandler = mActivity.mHandler;
        View view = inflater.inflate(R.layout.fresh_fragment, null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached after onCreateView has created mList.
        initListener();
    }

    private void initView(View view) {
        mList = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_fresh_listview);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_fresh_loadinglayout);

        mList.setDividerDrawable(new ColorDrawable(0));
        mList.setFadingEdgeLength(0);
        mList.setShowDividers(0);
        // BOTH enables the header pull (reload) and the footer pull (next page). The two label
        // groups below configure them separately: (true,false) is the header and (false,true) is
        // the footer.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setShowIndicator(false);
        mList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    private void initData() {
        SharedServiceUtil ssUtil = new SharedServiceUtil(mContext);
        // A missing uid falls back to an empty string, and that value is sent as is.
        uid = ssUtil.getVaues("uid", "");
        terminal_code = ssUtil.getVaues("terminal_code", terminal_code);
    }

    /**
     * 网络请求查询
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads from page 1. isRefreshing is left untouched, so this
        // path shows no "refresh done" toast.
        mPager=1;
        getPromotionsInfo();

    }

    /**
     * 活动及热点
     */
    private void getPromotionsInfo() {
        String url = getString(R.string.url);
        String sUrl = url + "promotions/";
        StringRequest promotionsListRequest = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String information_list) {
                if (information_list != null) {
                    LogUtils.e("information_list", information_list);
                    try {
                        JSONObject JSONdata = new JSONObject(information_list);
                        // The code arrives as a string and is parsed to an int. A non-numeric
                        // value throws NumberFormatException, which the JSONException catch does
                        // not handle.
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        long timestamp = JSONdata.getLong("timestamp");
                        if (code == 100) {
                            String jsonResult = JSONdata.getString("respond");
                            JSONObject request = JSONdata.getJSONObject("request");
                            int p = request.getInt("p");
                            // The page comes from the server's echo of the request rather than
                            // from mPager. For example, an echoed p=2 sets mPager=3, so the next
                            // pull-up asks for page 3.
                            mPager = p+1;
                            processData(jsonResult,p,timestamp);
                            if (p == 1) {
                                if (isRefreshing) {
                                    isRefreshing = false;
                                    CommonUtils.showToast(mContext, "刷新完成");
                                }
                            } else {
                                CommonUtils.showToast(mContext, "加载完成");
                            }
                        } else {
                            /*非100处理*/
                            isRefreshing = false;
                            // Stops the pull indicator on every non-100 code. Codes not listed
                            // below produce no toast.
                            mList.onRefreshComplete();

                            switch (code) {
                                case 200:
                                    CommonUtils.showToast(mContext, "参数不完整");
                                    break;
                                case 101:
                                    CommonUtils.showToast(mContext, "授权码为空");
                                    break;
                                case 102:
                                    CommonUtils.showToast(mContext, "授权认证失败");
                                    break;
                                case 110:
                                    CommonUtils.showToast(mContext, "账号在其他设备登录");
                                    break;
                                case 111:
                                    CommonUtils.showToast(mContext, "设备id为空");
                                    break;
                                case 201:
                                    /*返回数据为空*/
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    CommonUtils.showToast(mContext, "列表为空");
                                    break;
                                // No more pages. mPager is not advanced, so another pull-up
                                // requests the same page again.
                                case 202:
                                    CommonUtils.showToast(mContext, "已经全部加载完毕");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body only stops the indicator; the list keeps its current
                        // contents.
                        mList.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure: the refresh flag and the indicator are both reset
                // before the toast.
                isRefreshing = false;
                mList.onRefreshComplete();
                CommonUtils.showToast(mContext, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", G.gudiToke);
                map.put("uid", uid);
                map.put("term_code", terminal_code);
                // mPager is read when Volley builds the body, not when the request is created. A
                // change between queueing and sending therefore affects the page asked for.
                map.put("p", mPager+"");
                map.put("num", "5");
                // 日志中不输出 token
                Map<String, String> logMap = new HashMap<>(map);
                logMap.remove("token");
                LogUtils.e("request_list", logMap.toString());
                return map;
            }
        };
        // Requests go through the app-wide queue; the callbacks above run on the main thread, as
        // Volley delivers them there.
        VolleryInstance.getInstance(mContext).addToRequestQueue(promotionsListRequest);
    }

    private void initListener() {
        /**
         * 单项点击
         */
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mItemList != null) {
                    // The click position is one ahead of mItemList, so position 1 maps to the
                    // first item.
                    PromotionsInfoBean.ListBean baseBean = mItemList.get(i - 1);
                    String target = baseBean.target;
                    Message msg4 = Message.obtain();
                    msg4.what = 4;
                    msg4.arg1 = 0;
                    msg4.obj = target;
                    // what=4 with arg1=0 and the item's target string is the message format the
                    // activity's handler receives.
                    mHandler.sendMessage(msg4);
                }
            }
        });

        /**
         * 刷新加载
         */
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts from page 1 and marks the load as user-started, so the response shows the
                // completion toast.
                mPager = 1;
                isRefreshing = true;
                getPromotionsInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses mPager as left by the last successful response.
                getPromotionsInfo();
            }
        });
    }

    private void processData(String jsonResult,int p,long timestamp) {
        // Stops the indicator before parsing, so it ends even if Gson fails.
        mList.onRefreshComplete();
        // Page 1, or a page after the adapter was dropped, starts a fresh list; other pages
        // append to it.
        if (p == 1 || mAdapter == null) {
            mItemList = new ArrayList<>();
        }

        new ArrayList<>();

        Gson gson = new Gson();
        try {
            // A parse failure leaves mPromotionsInfoBean null. Nothing is appended, but on page 1
            // an adapter over the empty list is still installed.
            mPromotionsInfoBean = gson.fromJson(jsonResult, PromotionsInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            mPromotionsInfoBean = null;
        }
        if (mPromotionsInfoBean != null) {
            List<PromotionsInfoBean.ListBean> list = mPromotionsInfoBean.list;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    PromotionsInfoBean.ListBean values = list.get(i);
                    mItemList.add(values);
                }
            }
        }

        // Repeats the earlier page-1-or-no-adapter check, so a new list always gets a new adapter.
        // The timestamp reaches the adapter only at creation; appended pages reuse the first
        // page's timestamp.
        if (p == 1 || mAdapter == null) {
            mAdapter = new FragmentFreshListAdapter(mContext, mItemList,timestamp);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
