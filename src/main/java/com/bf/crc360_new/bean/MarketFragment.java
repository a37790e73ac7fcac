/*
 * Shows a paged list of activity entries, one cover image per row, fetched from the server's
 * activitycenter endpoint. initData reads stored user ids and fetches the first page; pulling down
 * resets mPager to 1, pulling up fetches whatever page mPager holds. Each code-100 reply sets
 * mPager to the echoed page plus one, and processData either rebuilds mItemList and the adapter
 * for page 1 or appends and notifies for later pages. Tapping an image opens
 * DetailMessageInfoActivity with the entry's target url and title.
 */
package com.bf.crc360_new.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailMessageInfoActivity;
import com.bf.crc360_new.MainActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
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
 * 活动商城模块,主要负责展示活动商城里面的数据
 */

public class MarketFragment extends Fragment {

    private static final String TAG = MarketFragment.class.getSimpleName();
    private Context mContext;
    private PullToRefreshListView mLvMarketList;
    /**
     * Page to request next; starts at 1, goes back to 1 on pull-down, and otherwise only changes
     * to the server's echoed page plus one after a code-100 reply.
     */
    private int mPager = 1;
    private MarketBean mMarketBean;
    private List<MarketBean.ActivityListBean> mActivityListBeans;

    /**
     * Set only by pull-down and cleared only when a page-1 success arrives, so it decides whether
     * that reply shows the refresh-done toast.
     */
    private boolean isRefreshing = false;
    private Handler mHandler;
    /**
     * Current adapter; the row click handler checks its data list before opening details.
     */
    private MyListViewAdapter mAdapter;
    /**
     * Rows on screen; a new list is made for each page-1 reply and later pages append to it, so
     * the adapter built for page 1 keeps seeing new rows.
     */
    private List<MarketBean.ActivityListBean> mItemList;
    /**
     * Read from stored preferences in initData and sent with every request.
     */
    private String uid;
    private String terminal_code;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        //获取主页面的Handler对象
        MainActivity activity = (MainActivity) getActivity();
        mHandler = activity.mHandler;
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
        // Runs after onCreateView has built mLvMarketList, so initData and initListener can use
        // the list.
        initData();
        initListener();
    }

    /**
     * 初始化View对象
     *
     * @param view 布局文件的装载对象
     */
    private void initView(View view) {
        mLvMarketList = (PullToRefreshListView) view.findViewById(R.id.lv_market_fragment_list);
        mLvMarketList.setFadingEdgeLength(0);
        mLvMarketList.setShowDividers(0);

        //设置上拉下拉刷新
        mLvMarketList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvMarketList.setShowIndicator(false);
        //设置刷新文字
        mLvMarketList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 刷新时
        mLvMarketList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 下来达到一定距离时，显示的提示
        mLvMarketList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");// 下拉大到一定距离告诉用户松开可以刷新

        // The (false, true) proxy configures the footer, so these labels show while pulling up;
        // the (true, false) proxy above sets the header.
        mLvMarketList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
        mLvMarketList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 刷新时
        mLvMarketList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 刷新时
    }

    /**
     * 读取用户信息并加载第一页数据
     */
    private void initData() {
        SharedServiceUtil mssuitls = new SharedServiceUtil(mContext.getApplicationContext());
        // uid and terminal_code are empty when nothing is stored, and are sent as they are.
        uid = mssuitls.getVaues("ucid", "");
        terminal_code = mssuitls.getVaues("terminal_code", "");
        // Called after both values are read, because getParams puts uid and terminal_code into the
        // request body.
        getMarketInfo();
    }

    private void initListener() {

        mLvMarketList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull-down always restarts from page 1 and flags the refresh so the reply shows the
            // refresh-done toast.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新的时候将加载的页数重新赋值为1
                mPager = 1;
                //标准正在刷新
                isRefreshing = true;
                //刷新数据
                getMarketInfo();

            }

            // Pull-up leaves mPager untouched, so it asks for the page after the last successful
            // reply; if that reply failed, the same page is requested again.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多
                getMarketInfo();
            }
        });

    }

    /**
     * 获取数据的方法
     */
    public void getMarketInfo() {
        String s = getString(R.string.url);
        String url = s + "activitycenter/";
        // POST whose body comes from getParams below; the first listener handles the server's code
        // field and the error listener covers network failures.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("market_result_list", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        // code arrives as a JSON string and is parsed to an int before matching.
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        // Only 100 counts as success; any other value stops the refresh header and
                        // shows a message.
                        if (code == 100) {
                            //请求成功加载数据
                            String jsonResult = JSONdata.getString("respond");
                            //得到页面的页码
                            JSONObject reques_json = JSONdata.getJSONObject("request");
                            // The page comes from the server's request echo, not from mPager, so a
                            // reply for p = 2 sets mPager to 3.
                            int p = reques_json.getInt("p");
                            mPager = p + 1;
                            //解析数据
                            processData(jsonResult, p);
                            //Toast提示
                            if (p == 1 && isRefreshing) {
                                //在下拉刷新的时候进行提示
                                isRefreshing = false;
                                // Reached when the page-1 reply follows a pull-down; a first load
                                // also gets p = 1 but isRefreshing is false, so it shows no toast,
                                // while any p above 1 shows the load-done toast.
                                CommonUtils.showToast(mContext, "刷新完成");
                            } else if (p != 1) {
                                //非下拉刷新的时候进行提交
                                CommonUtils.showToast(mContext, "加载完成");
                            }
                        } else {
                            //停止刷新头布局
                            mLvMarketList.onRefreshComplete();
                            // Known error codes map to fixed messages; 203 reads its text from the
                            // more_null string resource.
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
                                    CommonUtils.showToast(mContext, "activity_id错误");
                                    break;
                                case 202:
                                    CommonUtils.showToast(mContext, "列表为空");
                                    break;
                                case 203://更多为空
                                    String more_null = mContext.getResources().getString(R.string.more_null);
                                    CommonUtils.showToast(mContext, more_null);
                                    break;
                                default:
                                    // Any other code shows the respond field itself as the
                                    // message, through CommonUtils.Toast rather than showToast.
                                    String message = JSONdata.getString("respond");
                                    CommonUtils.Toast(mContext, message);
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key lands here; the header is stopped but
                        // no message is shown.
                        mLvMarketList.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network or HTTP failures only stop the refresh and show a generic network-error
                // toast; mPager is left unchanged.
                mLvMarketList.onRefreshComplete();
                CommonUtils.showToast(mContext,"网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Rebuilt on each call with the current uid, terminal code and mPager as strings;
                // num is always 5 and activity_id always 2.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", G.gudiToke);
                params.put("uid", uid);
                params.put("term_code", terminal_code);
                params.put("activity_id", "2");
                params.put("p", mPager + "");
                params.put("num", "5");
                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("market_params_list", logged.toString());
                return params;
            }
        };
        // Queued on the shared queue from VolleryInstance; the method returns before any reply
        // arrives.
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);

    }


    /**
     * 解析加载过来的数据
     *
     * @param jsonResult 返回的respond内容
     * @param p          当前页码
     */
    private void processData(String jsonResult, int p) {
        //用户下拉刷新数据
        mLvMarketList.onRefreshComplete();
        // Page 1 starts a fresh list; later pages append to the list the current adapter already
        // holds.
        if (p == 1) mItemList = new ArrayList<>();
        List<MarketBean.ActivityListBean> listBeanList = new ArrayList<>();

        Gson gson = new Gson();
        // A null result, as Gson gives for an empty string, or a missing activity_list adds no
        // rows.
        mMarketBean = gson.fromJson(jsonResult, MarketBean.class);
        if (mMarketBean != null) {
            List<MarketBean.ActivityListBean> list = mMarketBean.activity_list;
            if (list != null) {
                // Rows are appended in server order, so page 2's entries follow page 1's.
                for (int i=0; i<list.size(); i++) {
                    MarketBean.ActivityListBean activityListBean = list.get(i);
                    mItemList.add(activityListBean);
                }
            }

        }

        // Page 1 gets a new adapter around the new list, dropping old rows; later pages only
        // notify, since the adapter shares mItemList.
        if (p == 1) {
            mAdapter = new MyListViewAdapter(mItemList);
            mLvMarketList.setAdapter(mAdapter);
            mLvMarketList.setFadingEdgeLength(0);
            mLvMarketList.onRefreshComplete();
        } else {
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Each row shows one cover image that opens its detail page when tapped.
     */
    class MyListViewAdapter extends BaseAdapter {
        /**
         * Same list object as the fragment's mItemList, so appends made in processData show after
         * notifyDataSetChanged.
         */
        List<MarketBean.ActivityListBean> mDataList;

        /**
         * 构造方法
         */
        public MyListViewAdapter(List<MarketBean.ActivityListBean> data) {
            this.mDataList = data;
        }
        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and tagged with its holder only when no recycled view is
            // passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_market_fragment_listview, null);
                holder.ivMarketImg = (ImageView) convertView.findViewById(R.id.iv_market_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //加载数据
            final MarketBean.ActivityListBean activityListBean = mDataList.get(position);
            String picUrl= activityListBean.coversrc;
            final String targetUrl= activityListBean.target;
            final String title= activityListBean.title;
            ImageLoader.getInstance().displayImage(picUrl,holder.ivMarketImg);
            // A new listener is set on every bind, so a click uses this position's target url and
            // title.
            holder.ivMarketImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen only when ClickFilter.filter(500L) returns false and
                    // the fragment's current adapter has data.
                    if (!ClickFilter.filter(500L) && mAdapter.mDataList != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DetailMessageInfoActivity.class);
                        intent.putExtra("url", targetUrl);
                        intent.putExtra("title", title);//传入标题的名字
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView ivMarketImg;

        }
    }
}
