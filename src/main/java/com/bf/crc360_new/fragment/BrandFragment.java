/*
 * Shows a paged list of activity cover images fetched by POST from the server, where pulling down
 * reloads page 1, pulling up asks for the next page, and every onResume reloads page 1. The
 * standard fragment lifecycle runs onCreate, onCreateView, onActivityCreated and onResume in that
 * order, so the context, views, stored ids and listeners are all ready before the first request.
 * Each success reply echoes the page it served as "p". That value sets mPager to p + 1 and tells
 * processData whether to rebuild the list and adapter (p is 1) or append to them. Tapping an image
 * opens BrandActivity with that item's id and title.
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
import com.bf.crc360_new.BrandActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.BrandInfoBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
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
 * 品牌活动列表页
 */

public class BrandFragment extends Fragment {
    private static final String TAG = BrandFragment.class.getSimpleName();
    private Context mContext;
    private PullToRefreshListView mLvBrandList;
    private List<BrandInfoBean.BrandListBean> mItemList;
    /**
     * Next page to request: reset to 1 by onResume and pull-down, otherwise set to p + 1 after
     * each success reply, so a pull-up asks for the page after the last one loaded.
     */
    private int mPager=1;
    private MyListViewAdapter mAdapter;
    private BrandInfoBean mBrandBean;
    /**
     * True only after a user pull-down, so the "刷新完成" toast appears for that refresh but not for
     * the silent reload done in onResume.
     */
    private boolean isRefreshing = false;
    private String uid,terminal_code;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for requests, toasts, the adapter's inflation and the click intents; it is the host
        // activity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_brand, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so uid and terminal_code are already loaded when the first
        // request's parameters are built.
        initData();
        initListener();
    }

    private void initView(View view) {
        mLvBrandList = (PullToRefreshListView) view.findViewById(R.id.lv_brand_fragment_list);
        // BOTH enables the pull-down and pull-up callbacks registered in initListener.
        mLvBrandList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvBrandList.setShowIndicator(false);//去掉动画控件
        mLvBrandList.setShowDividers(0);
        // The proxy for (true, false) sets the header labels used when pulling down; the later
        // (false, true) calls set the footer labels used when pulling up.
        mLvBrandList.
                getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");//下拉刷新文字
        mLvBrandList.
                getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");//文字
        mLvBrandList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mLvBrandList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mLvBrandList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mLvBrandList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    private void initData() {
        SharedServiceUtil mssuitls = new SharedServiceUtil(mContext.getApplicationContext());
        // Both values stay null when nothing is stored under these keys, and they are sent as empty
        // strings.
        uid = mssuitls.getVaues("ucid", null);
        terminal_code = mssuitls.getVaues("terminal_code", null);

    }

    private void initListener() {
        // OnRefreshListener2 gives separate callbacks, so pull-down can reset the page while
        // pull-up keeps it.
        mLvBrandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                mPager = 1;
                isRefreshing = true;
                getBrandInfo();
            }

            // Pull-up leaves mPager and isRefreshing unchanged, so it requests the page after the
            // last success reply and no refresh toast follows.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                getBrandInfo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //联网请求获取数据
        mPager=1;
        // Clears any pull-down flag left over, so this reload shows no "刷新完成" toast.
        isRefreshing = false;
        getBrandInfo();
    }

    /**
     * Posts to the base url plus "activitycenter/". Volley reads the parameters when it builds the
     * body, so they carry mPager and the ids as they are at that moment.
     */
    private void getBrandInfo() {
        //重写一个方法，允许提交参数。
        String s = getString(R.string.url);
        String url = s + "activitycenter/";
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("brand_result_list", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        // The status code arrives as a string and is parsed to an int before being
                        // matched against the known codes.
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        if (code == 100) {
                            //请求成功
                            String jsonResult = JSONdata.getString("respond");
                            JSONObject jsonObject = JSONdata.getJSONObject("request");
                            // The page comes from the server's echoed "request" object, not from
                            // mPager. Example: a reply with p = 2 sets mPager to 3, appends its
                            // rows and shows "加载完成".
                            int p = jsonObject.getInt("p");
                            mPager = p + 1;
                            // Runs before the toasts. It also stops the pull indicator and builds
                            // or updates the adapter.
                            processData(jsonResult, p);
                            //提示刷新成功或者加载完成
                            if (p == 1 && isRefreshing) {
                                //刷新完成
                                CommonUtils.showToast(mContext, "刷新完成");
                                isRefreshing = false;
                            } else if (p != 1) {
                                //加载完成
                                CommonUtils.showToast(mContext, "加载完成");
                            }
                        } else {
                            // processData is skipped on this path, so the pull indicator must be
                            // stopped here or it would keep spinning.
                            mLvBrandList.onRefreshComplete();
                            // Codes without a case stop the indicator and show no toast.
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
                                    // An empty first page clears the rows and drops the adapter. The
                                    // next page-1 success creates a new adapter.
                                    if(mPager==1 && mAdapter!=null && mAdapter.mDataList!=null){
                                        mAdapter.mDataList=null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter=null;
                                    }
                                    CommonUtils.showToast(mContext, "列表为空");
                                    break;
                                // mPager is not changed here, so a further pull-up asks for the
                                // same page again and gets this toast again.
                                case 203:
                                    CommonUtils.showToast(mContext, "已经全部加载完毕");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON only stops the indicator; the list is
                        // left as it was.
                        mLvBrandList.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Any network or HTTP failure leaves mPager and the list unchanged and only stops
                // the indicator.
                mLvBrandList.onRefreshComplete();
                CommonUtils.showToast(mContext, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Every request sends a fixed activity_id of "1" and asks for 15 rows per page.
                params.put("token", G.gudiToke);
                params.put("uid", uid != null ? uid : "");
                params.put("term_code", terminal_code != null ? terminal_code : "");
                params.put("activity_id", "1");
                params.put("p", mPager+ "");
                params.put("num", "15");
                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("brand_params_list", logged.toString());
                return params;
            }
        };
        // Sent through the shared request queue. Volley delivers both listeners on the main
        // thread, so they can touch the views directly.
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * For p = 1 it starts a fresh list and wraps it in a new adapter. For any later page it
     * appends to the same mItemList the adapter already holds and only notifies it. Example: page
     * 1 with 15 rows gives a new adapter with 15 rows, and page 2 with 15 more makes that same
     * list 30 long.
     */
    private void processData(String jsonResult, int p) {
        mLvBrandList.onRefreshComplete();
        if (p == 1) {
            mItemList = new ArrayList<>();
        }
        Gson gson = new Gson();
        // A null bean or a missing activity_list adds nothing, yet the adapter step below still
        // runs.
        mBrandBean = gson.fromJson(jsonResult, BrandInfoBean.class);
        if (mBrandBean != null) {
            List<BrandInfoBean.BrandListBean> activity_list = mBrandBean.activity_list;
            if (activity_list != null) {
                for (int i = 0; i < activity_list.size(); i++) {
                    BrandInfoBean.BrandListBean brandListBean = activity_list.get(i);
                    mItemList.add(brandListBean);
                }
            }
        }
        if (p == 1) {
            //请求数据成功，设置适配器
            mAdapter = new MyListViewAdapter(mItemList);
            mLvBrandList.setAdapter(mAdapter);
            mLvBrandList.setFadingEdgeLength(0);
        } else {
            //更新适配器
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a reference to the caller's list rather than a copy, so rows appended by processData
     * show after notifyDataSetChanged.
     */
    class MyListViewAdapter extends BaseAdapter {
        /**
         * Set to null by the empty-list reply; getCount and getItem treat null as an empty list.
         */
        List<BrandInfoBean.BrandListBean> mDataList;
        public MyListViewAdapter(List<BrandInfoBean.BrandListBean> data){
            mDataList=data;
        }
        @Override
        public int getCount() {
            return mDataList!=null?mDataList.size():0 ;
        }

        @Override
        public Object getItem(int position) {
            return mDataList!=null?mDataList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and its holder only when no recycled view is offered; otherwise the
            // holder comes back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_brand_fragment_listview, null);
                holder.mImageView = (RoundAngleImageView) convertView.findViewById(R.id.iv_brand_fragment_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BrandInfoBean.BrandListBean brandListBean = mDataList.get(position);
            String url = brandListBean.coversrc;
            final String activity_id = brandListBean.activity_id;
            final String title = brandListBean.title;
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // Read from the default display on every bind. Example: a screen 1920 px tall gives an
            // image 480 px tall.
            int height = wm.getDefaultDisplay().getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
            params.height = (int) (height * 0.25);//高度为屏幕高度的四分之一
            holder.mImageView.setLayoutParams(params);
            // Corner radius of 12 for both the horizontal and vertical rounding.
            holder.mImageView.setRoundWidth(12);
            holder.mImageView.setRoundHeight(12);
            ImageLoader.getInstance().displayImage(url, holder.mImageView);
            //点击图片打开品牌活动页面
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BrandActivity.class);
                    intent.putExtra("activity_id", activity_id);
                    intent.putExtra("title", title);
                    // Uses the fragment's startActivity, since the adapter is an inner class of
                    // the fragment.
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView mImageView;
        }
    }
}
