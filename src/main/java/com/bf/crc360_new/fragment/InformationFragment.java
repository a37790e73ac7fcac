/*
 * Lists the user's collected tips from the "mystore2/" endpoint, 15 per page, with pull-down
 * refresh and pull-up load more. Gestures and onResume all call getInformationData, which posts
 * the page in mPager. A reply with code 100 goes to processData, which either starts a new item
 * list and adapter or appends to the current one. Other codes show a toast, and 203 drops the
 * adapter and shows the empty view. The isRefreshing and isLoading flags record which gesture
 * started a request so the right toast is picked. Clicking an item opens DetailMyTipsActivity with
 * its target and board name.
 */
package com.bf.crc360_new.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.InformationListAdapter;
import com.bf.crc360_new.bean.MyCollectionTipsBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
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

/**
 * 咨询列表
 */
@SuppressLint("ValidFragment")
public class InformationFragment extends Fragment {
    private static final String TAG = InformationFragment.class.getSimpleName();
    private PullToRefreshListView mLvInformationList;
    private RelativeLayout mTVEmpty;
    private InformationListAdapter mAdapter;
    private Context mContext;

    /**
     * Next page to request; after each successful reply it becomes the reply's echoed page plus
     * one.
     */
    private int mPager = 1;

    /**
     * Set by pull-down and cleared on a page-1 success or code 203, so the refresh-finished toast
     * shows only after a real pull, not after onResume.
     */
    private boolean isRefreshing = false;
    /**
     * Set by pull-up and cleared on any success or code 203, where it selects the no-collections
     * toast.
     */
    private boolean isLoading = false;

    private String mUid;

    /**
     * Whole parsed reply; only its item list is used, by processData.
     */
    private MyCollectionTipsBean mMyCollectionBean;

    /**
     * Same list the adapter shows; it stays null until the first successful reply, which the click
     * handler checks.
     */
    private List<MyCollectionTipsBean.PagerListBean> mItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here for the requests, toasts and intents that run later in callbacks.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_information, null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has already found the list view.
        initListener();
    }

    private void initView(View view) {
        mLvInformationList = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_information_list);
        mTVEmpty = (RelativeLayout) view.findViewById(R.id.rlt_information_fragment_empty);
        mLvInformationList.setDividerDrawable(new ColorDrawable(0));        //设置Item的分割线为透明
        mLvInformationList.setFadingEdgeLength(0);                          //设置上下的阴影长度为0px
        mLvInformationList.setMode(PullToRefreshBase.Mode.BOTH);            //设置双刷新
        mLvInformationList.setShowIndicator(false);                         //设置是否显示指示器
        //下拉刷新文字提示
        mLvInformationList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mLvInformationList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mLvInformationList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        //上啦加载文字提示
        mLvInformationList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mLvInformationList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mLvInformationList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    private void initData() {
        // User id from the shared-preferences key "ucid", null if absent; it is sent as the "ucid"
        // form field.
        mUid = new SharedServiceUtil(mContext).getVaues("ucid", null);
    }

    private void initListener() {
        //下拉刷新与上拉加载更多
        mLvInformationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes the reply's p equal 1, which makes processData
                // replace the list rather than append.
                mPager = 1;
                isRefreshing = true;
                getInformationData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mPager is left as the previous success set it, so this asks for the page after
                // the last one loaded.
                isLoading = true;
                getInformationData();
            }
        });

        mLvInformationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click goes through only when ClickFilter.filter(500L) returns false and at
                // least one page has loaded.
                if (!ClickFilter.filter(500L) && mItemList != null) {
                    // The list view's positions are one ahead of mItemList, so one is subtracted
                    // to find the item.
                    String targetUrl = mItemList.get(position - 1).target;
                    String board_name = mItemList.get(position - 1).board_name;
                    Intent other = new Intent();
                    other.setClass(mContext, DetailMyTipsActivity.class);
                    other.putExtra("url", targetUrl);
                    other.putExtra("board_name", board_name);
                    startActivity(other);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1 without setting isRefreshing, so no
        // refresh toast appears.
        mPager = 1;
        getInformationData();
    }

    private void getInformationData() {
        String s = getString(R.string.url);// 获取url根目录
        String url = s + "mystore2/";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    // Any reply hides the empty view; code 203 shows it again below.
                    if (mTVEmpty.isShown())
                        mTVEmpty.setVisibility(View.INVISIBLE);
                    LogUtils.e("information_list", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        // "respond" and "request.p" are read before the code is checked, so a
                        // reply lacking either goes to the catch even when its code is an error.
                        String jsonResult = JSONdata.getString("respond");
                        int p = JSONdata.getJSONObject("request").getInt("p");
                        LogUtils.e(TAG, "code=" + code);
                        if (code == 100) {
                            // The next page follows the page the server says it answered: a reply
                            // for p 2 sets mPager to 3.
                            mPager = p + 1;
                            isLoading = false;
                            processData(jsonResult, p);
                            if (p == 1) {
                                if (isRefreshing) {
                                    isRefreshing = false;
                                    CommonUtils.showToast(mContext, "刷新完成");
                                }
                            } else {
                                CommonUtils.showToast(mContext, "加载完成");
                            }

                        } else {
                            // Every non-100 code stops the pull indicator first, whichever gesture
                            // started it.
                            mLvInformationList.onRefreshComplete();
                            switch (code) {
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
                                case 200:
                                    CommonUtils.showToast(mContext, "参数不完整");
                                    break;
                                case 201:
                                    CommonUtils.showToast(mContext, "类型错误");
                                    break;
                                case 202:
                                    CommonUtils.showToast(mContext, "uid错误");
                                    break;
                                case 203:
                                    // No collected items: the adapter's data is cleared on screen
                                    // and the adapter is dropped, so the next successful reply
                                    // makes processData build a fresh list and adapter.
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    if (isRefreshing) {
                                        isRefreshing = false;
                                        CommonUtils.showToast(mContext, "您还没有收藏过的帖子");
                                    }
                                    if (isLoading) {
                                        isLoading = false;
                                        CommonUtils.showToast(mContext, "您还没有收藏过的帖子");
                                    }
                                    if (!mTVEmpty.isShown())
                                        mTVEmpty.setVisibility(View.VISIBLE);
                                    break;
                                case 204:
                                    // mPager is left unchanged, so a later pull-up asks for the
                                    // same page again.
                                    CommonUtils.showToast(mContext, "已经全部加载完毕");
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLvInformationList.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLvInformationList.onRefreshComplete();
                CommonUtils.showToast(mContext, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ucid", mUid);
                params.put("token", G.gudiToke);
                params.put("type", "tips");
                // Read when Volley builds the body, so it holds whatever mPager is at that moment.
                params.put("p", mPager + "");
                params.put("num", "15");
                // keep the token out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("token");
                LogUtils.e("information_params_list", loggedParams.toString());
                return params;
            }
        };
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Page 1, or a page after the adapter was dropped, starts a new item list and a new adapter.
     * Other pages append to mItemList and only notify.
     */
    private void processData(String respond, int p) {
        // Stops the pull indicator before parsing, whichever end started the request.
        mLvInformationList.onRefreshComplete();
        // A new list here leaves the old adapter untouched until a new adapter replaces it below.
        if (p == 1 || mAdapter == null) {
            mItemList = new ArrayList<>();
        }

        new ArrayList<>();
        Gson gson = new Gson();
        // A null result, or a result with a null list, adds no items but the adapter step below
        // still runs.
        mMyCollectionBean = gson.fromJson(respond, MyCollectionTipsBean.class);
        if (mMyCollectionBean != null) {
            List<MyCollectionTipsBean.PagerListBean> list = mMyCollectionBean.list;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MyCollectionTipsBean.PagerListBean pagerListBean = list.get(i);
                    mItemList.add(pagerListBean);
                }
            }
        }
        // Page 1 needs a new adapter because mItemList was just replaced; later pages appended to
        // the list the adapter already holds, so notifying is enough.
        if (p == 1 || mAdapter == null) {
            mAdapter = new InformationListAdapter(mContext, mItemList);
            mLvInformationList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
