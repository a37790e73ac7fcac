/*
 * Shows a paged, pull-to-refresh list of activity cover images from the server's activitycenter
 * endpoint, and opens a detail screen when an image is tapped. getMarketInfo posts the stored uid
 * and terminal code with the page number in mPager; a success passes the response to processData,
 * which fills mItemList and binds or refreshes MyListViewAdapter. Pull-down resets mPager to 1 and
 * sets isRefreshing. Pull-up sends whatever page the last success stored. The view must be built
 * in onCreateView before onActivityCreated runs initData, because every response callback touches
 * mLvMarketList.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailMessageInfoActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.MarketBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：活动中心 Market
 * 文 件 名：MarketFragment.java
 */
public class MarketFragment extends Fragment {

    private static final String TAG = MarketFragment.class.getSimpleName();
    private PullToRefreshListView mLvMarketList;
    private Context mContext;

    private MyListViewAdapter mAdapter;
    /**
     * Holds every item loaded so far and is the same list the adapter shows; processData replaces
     * it only on page 1 or when no adapter exists, and otherwise appends to it.
     */
    private List<MarketBean.ActivityListBean> mItemList;
    private String uid;
    private String terminal_code;
    /**
     * Next page to request, starting at 1; after each success it becomes the page the server
     * echoed plus one.
     */
    private int mPager = 1;
    private MarketBean mMarketBean;
    /**
     * Set only by pull-down, so the first load at page 1 ends without a toast and a pull-down
     * refresh ends with one.
     */
    private boolean isRefreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the network callbacks and the adapter, which use it for toasts, inflation and
        // the window service.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_action_market, null);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mLvMarketList already exists when the first request and the
        // listener need it.
        initData();
        initListener();
    }

    private void initView(View view) {
        mLvMarketList = (PullToRefreshListView) view.findViewById(R.id.lv_market_fragment_list);

        //刷新

        mLvMarketList.setFadingEdgeLength(0);
        mLvMarketList.setShowDividers(0);
        // 下拉刷新上拉加载
        mLvMarketList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMarketList.setShowIndicator(false);//不显示指示器箭头
        // header
        // 加载中
        mLvMarketList.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新");
        // 刚开始刷新的时候进行显示
        mLvMarketList.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉刷新");
        // 下拉直接的出发刷新
        mLvMarketList.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "释放开始刷新");
        // footer
        mLvMarketList.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");
        // The (false, true) proxy sets the footer labels for pull-up loading, and the (true,
        // false) calls above set the header labels.
        mLvMarketList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mLvMarketList.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "释放开始加载");
    }

    private void initData() {
        // Both values default to an empty string when not stored, and are sent as they are.
        SharedServiceUtil mssuitls = new SharedServiceUtil(mContext.getApplicationContext());
        uid = mssuitls.getVaues("ucid", "");
        terminal_code = mssuitls.getVaues("terminal_code", "");
        // The first request goes out with mPager still at 1, so processData builds a fresh list
        // and adapter.
        getMarketInfo();
    }

    private void initListener() {
        mLvMarketList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes processData replace the list rather than append to
                // it.
                mPager = 1;
                isRefreshing = true;
                getMarketInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No page change here: mPager already holds the page after the last one loaded,
                // e.g. 3 once page 2 has succeeded.
                getMarketInfo();
            }
        });
    }

    public void getMarketInfo() {
        // The base address comes from a string resource; the endpoint path is appended to it.
        String url = getString(R.string.url) + "activitycenter/";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("market_result_list", result);
                    JSONObject JSONdata;
                    try {
                        JSONdata = new JSONObject(result);
                        // The response carries the code as a string, so it is read with getString
                        // and then parsed.
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        if (code == 100) {
                            String jsonResult = JSONdata.getString("respond");
                            // The page is taken from the server's echoed "request" object, not
                            // from mPager. For example, an echoed p of 2 sets mPager to 3 and
                            // appends the items.
                            JSONObject mJSONObject = JSONdata.getJSONObject("request");
                            int p = mJSONObject.getInt("p");
                            mPager = p + 1;
                            processData(jsonResult, p);
                            // Page 1 shows "refresh finished" only after a pull-down; any later
                            // page shows "load finished".
                            if (p == 1 && isRefreshing) {
                                isRefreshing = false;
                                CommonUtils.showToast(mContext, "刷新完成");
                            } else if (p != 1) {
                                CommonUtils.showToast(mContext, "加载完成");
                            }

                        } else {
                            // Every non-100 code stops the pull indicator here, because
                            // processData, which normally stops it, is skipped.
                            mLvMarketList.onRefreshComplete();
                            switch (code) {
                                case 101:
                                    CommonUtils.showToast(mContext, "授权码为空");
                                    break;
                                case 102:
                                    CommonUtils.showToast(mContext, "授权认证失败");
                                    break;
                                case 200:
                                    CommonUtils.showToast(mContext, "参数不完整");
                                    break;
                                case 111:
                                    CommonUtils.showToast(mContext, "设备id为空");
                                    break;
                                case 110:
                                    CommonUtils.showToast(mContext, "账号在其他设备登录");
                                    break;
                                case 201:
                                    CommonUtils.showToast(mContext, "activity_id错误");
                                    break;
                                case 203:
                                    // mPager is left unchanged, so the next pull-up asks for the
                                    // same page again.
                                    CommonUtils.showToast(mContext, "已经全部加载完毕");
                                    break;
                                case 202:
                                    // An empty list drops the adapter's data and the adapter
                                    // itself; the next success makes a new one.
                                    if (mAdapter != null) {
                                        if (mAdapter.mDataList != null) {
                                            mAdapter.mDataList = null;
                                            mAdapter.notifyDataSetChanged();
                                            mAdapter = null;
                                        }
                                    }
                                    CommonUtils.showToast(mContext, "列表为空");
                                    break;
                                default:
                                    // Any other code shows the server's "respond" text as the
                                    // message.
                                    String message = JSONdata.getString("respond");
                                    CommonUtils.showToast(mContext, message);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON only stops the indicator; the list stays as it was.
                        mLvMarketList.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves mPager unchanged, so pulling again retries the same
                // page.
                mLvMarketList.onRefreshComplete();
                CommonUtils.showToast(mContext, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", G.gudiToke);
                params.put("uid", uid);
                params.put("term_code", terminal_code);
                params.put("activity_id", "2");
                // Read when Volley builds the request body, so it carries mPager as it stands at
                // that moment.
                params.put("p", mPager + "");
                // Asks for 15 items per page.
                params.put("num", "15");
                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("market_params_list", logged.toString());
                return params;
            }
        };
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Parses one page of items and either starts a new list and adapter or appends to the current
     * one, using p from the server's echo.
     */
    private void processData(String jsonResult, int p) {
        this.mLvMarketList.onRefreshComplete();
        // mAdapter is null after an empty-list (202) response, so the next success starts over
        // with a new list even when p is above 1.
        if (p == 1 || mAdapter == null) {
            this.mItemList = new ArrayList<>();
        }

        List<MarketBean.ActivityListBean> list = new ArrayList<>();
        Gson gson = new Gson();
        // "respond" holds the payload as a JSON string. If the bean or its activity_list is null,
        // no items are added and the adapter still gets bound or notified.
        mMarketBean = gson.fromJson(jsonResult, MarketBean.class);
        if (mMarketBean != null) {
            list = mMarketBean.activity_list;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MarketBean.ActivityListBean activityListBean = list.get(i);
                    mItemList.add(activityListBean);
                }
            }
        }

        if (p == 1 || mAdapter == null) {

            // A new adapter wraps the fresh mItemList; on later pages only notifyDataSetChanged is
            // needed, because the adapter shares that same list.
            mAdapter = new MyListViewAdapter(mItemList);
            mLvMarketList.setAdapter(mAdapter);
            mLvMarketList.setFadingEdgeLength(0);//取消listview上边的虚影
            mLvMarketList.onRefreshComplete();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    class MyListViewAdapter extends BaseAdapter {
        List<MarketBean.ActivityListBean> mDataList;

        public MyListViewAdapter(List<MarketBean.ActivityListBean> data) {
            this.mDataList = data;
        }

        @Override
        public int getCount() {
            // mDataList is null after a 202 response, and the count of 0 lets the list draw empty.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the image view only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_market_fragment_listview, null);

                holder.ivMarketImg = (RoundAngleImageView) convertView.findViewById(R.id.iv_market_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MarketBean.ActivityListBean activityListBean = mDataList.get(position);
            String picUrl = activityListBean.coversrc;
            final String targetUrl = activityListBean.target;
            final String title = activityListBean.title;
            // Each image is 25% of the display height, e.g. a 1920-pixel-high display gives
            // 480-pixel images. getHeight on the default display is a deprecated Display API.
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            //设置图片高度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivMarketImg.getLayoutParams();
            params.height = (int) (height * 0.25);
            holder.ivMarketImg.setLayoutParams(params);
            holder.ivMarketImg.setRoundWidth(12);
            holder.ivMarketImg.setRoundHeight(12);

            // ImageLoader loads the cover from its URL into the recycled view asynchronously.
            ImageLoader.getInstance().displayImage(picUrl, holder.ivMarketImg);

            holder.ivMarketImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when ClickFilter.filter(500L) returns false and
                    // the adapter's data list still exists.
                    if (!ClickFilter.filter(500L)) {
                        if (null != mAdapter.mDataList) {
                            Intent other = new Intent();
                            other.setClass(mContext, DetailMessageInfoActivity.class);
                            // The detail activity receives the item's target URL and title as the
                            // "url" and "title" extras.
                            other.putExtra("url", targetUrl);
                            other.putExtra("title", title);
                            startActivity(other);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the single image view of a row so getView does not look it up again for recycled
         * rows.
         */
        class ViewHolder {
            RoundAngleImageView ivMarketImg;
        }

    }

}
