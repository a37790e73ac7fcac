/*
 * Lists the user's collected products in a pull-to-refresh grid, 15 items per page. onResume and a
 * pull-down request page 1 from "mystore2/", and a pull-up requests mPager, which each successful
 * reply sets to the returned page plus one. A code 100 reply passes its "respond" object to
 * processData, which either starts a new list and adapter or appends to the current list. A code
 * 203 reply drops the adapter and shows the empty layout. The isRefreshing and isLoading flags,
 * set by the pull gestures, decide which toast a reply shows. Tapping an item opens the drug
 * detail screen for genre 2 and the general product screen otherwise.
 */
package com.bf.crc360_new.fragment;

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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.DetailProductActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.ProductsListAdapter;
import com.bf.crc360_new.bean.MyCollectionProductsBean;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏--产品页面
 */
public class ProductFragment extends Fragment {

    private PullToRefreshGridView mGvProductsList;
    private Context mContext;
    private String mUid;
    private MyCollectionProductsBean mMyCollectionProductsBean;
    private ProductsListAdapter mAdapter;
    private List<MyCollectionProductsBean.ProductsListBean> mItemList;
    /**
     * The next page to request. Example: a reply with p=2 sets it to 3, and the next pull-up asks
     * for page 3.
     */
    private int mPager = 1;
    /**
     * Set by a pull-down and cleared when page 1 succeeds or code 203 arrives, so that only
     * gesture-driven refreshes show toasts.
     */
    private boolean isRefreshing = false;
    /**
     * Set by a pull-up. It is cleared by any successful reply or by code 203.
     */
    private boolean isLoading = false;
    /**
     * Empty-state layout. Code 203 makes it visible, and any later non-null reply hides it.
     */
    private RelativeLayout mRltEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_products,
                null);
        initView(view);

        // Reads the stored "ucid" here, before onResume sends the first request that needs it as a
        // parameter.
        initData();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListener();
    }

    /**
     * 初始化View
     *
     * @param view 组件的实例
     */
    private void initView(View view) {
        mGvProductsList = (PullToRefreshGridView) view.findViewById(R.id.gv_fragment_products_list);
        mRltEmpty = (RelativeLayout) view.findViewById(R.id.rlt_product_fragment_empty);
        // BOTH turns on pull-down refresh and pull-up loading.
        mGvProductsList.setMode(PullToRefreshBase.Mode.BOTH);
        mGvProductsList.setShowIndicator(false);
        mGvProductsList.setShowDividers(0);
        mGvProductsList.setDividerDrawable(new ColorDrawable(0));
        // The (true, false) proxy sets the labels of the top header; the (false, true) proxy below
        // sets the labels of the bottom footer.
        mGvProductsList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mGvProductsList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mGvProductsList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mGvProductsList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mGvProductsList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mGvProductsList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    /**
     * 初始化Data
     */
    private void initData() {
        SharedServiceUtil sharedServiceUtil = new SharedServiceUtil(mContext);
        mUid = sharedServiceUtil.getVaues("ucid", null);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {

        mGvProductsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-down always restarts from page 1, so processData replaces the list
                // instead of appending to it.
                mPager = 1;
                isRefreshing = true;
                getProductsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // mPager is left as the last successful reply set it, so the pull-up asks for the
                // following page.
                isLoading = true;
                getProductsData();
            }
        });

        mGvProductsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Returns early when ClickFilter.filter(500) reports true, or before any page has
                // loaded.
                if (ClickFilter.filter(500) || mItemList == null) {
                    return;
                }

                // The position indexes mItemList, which is the same list the adapter was built on.
                MyCollectionProductsBean.ProductsListBean productsBean = mItemList.get(position);

                // The collected entry is copied into a ProductBean, with 0 passed as the last
                // constructor value.
                ProductBean bean = new ProductBean(productsBean.genre, productsBean.goods_id,
                        productsBean.name, productsBean.coversrc, productsBean.price,
                        0);

                // Both branches put the bean under "prodmsg" in a Bundle stored as the extra
                // "bundle". Only the target activity differs, chosen by genre.
                if (productsBean.genre == 2) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DetailDrugProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prodmsg", bean);
                    intent.putExtra("bundle", bundle);
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DetailProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prodmsg", bean);
                    intent.putExtra("bundle", bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads page 1 and rebuilds the list, so items loaded with pull-up are
        // dropped.
        mPager = 1;
        getProductsData();
    }

    /**
     * 获取产品信息
     */
    private void getProductsData() {
        String url = getString(R.string.url);
        String url_config = url + "mystore2/";

        StringRequest request = new StringRequest(Request.Method.POST, url_config, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {

                    if (mRltEmpty.isShown()) {
                        mRltEmpty.setVisibility(View.INVISIBLE);
                    }

                    LogUtils.e("product_list", result);

                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        // "respond" and "request.p" are read before the code is checked. A reply
                        // missing either one goes to the JSONException handler, which only ends
                        // the pull indicator.
                        String jsonResult = JSONdata.getString("respond");
                        int p = JSONdata.getJSONObject("request").getInt("p");


                        if (code == 100) {
                            // Example: a reply for p=1 sets mPager to 2.
                            mPager = p + 1;
                            isLoading = false;
                            processData(jsonResult, p);
                            // A pull-down refresh of page 1 shows "refresh done", and any later
                            // page shows "load done". A page 1 reply from onResume shows no toast.
                            if (p == 1 && isRefreshing) {
                                isRefreshing = false;
                                CommonUtils.showToast(mContext, "刷新完成");
                            } else if (p != 1) {
                                CommonUtils.showToast(mContext, "加载完成");
                            }
                        } else {

                            // Every non-success code ends the pull indicator here, before its
                            // specific handling.
                            mGvProductsList.onRefreshComplete();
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

                                    //删除适配器中的数据集合
                                    if (mAdapter != null) {
                                        if (mAdapter.mDataList != null) {
                                            mAdapter.mDataList = null;
                                            mAdapter.notifyDataSetChanged();
                                            mAdapter = null;
                                        }
                                    }

                                    // The empty-collection toast appears only when a pull gesture
                                    // started the request, and each flag is cleared once.
                                    if (isRefreshing) {
                                        isRefreshing = false;
                                        CommonUtils.showToast(mContext, "您还没有收藏过的产品");
                                    }
                                    if (isLoading) {
                                        isLoading = false;
                                        CommonUtils.showToast(mContext, "您还没有收藏过的产品");
                                    }
                                    if (!mRltEmpty.isShown()) {
                                        mRltEmpty.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // Code 204 is returned when a pull-up asks past the last page.
                                // mPager stays unchanged.
                                case 204:
                                    CommonUtils.showToast(mContext, "已经全部加载完毕");
                                    break;

                                default:
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mGvProductsList.onRefreshComplete();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mGvProductsList.onRefreshComplete();
                CommonUtils.showToast(mContext, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the user id, token, a fixed type of "products", the page number and a page
                // size of 15.
                Map<String, String> params = new HashMap<>();

                params.put("ucid", mUid);
                params.put("token", G.gudiToke);
                params.put("type", "products");
                params.put("p", mPager + "");
                params.put("num", "15");

                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("product_params_list", logged.toString());

                return params;
            }
        };
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * 解析数据
     */
    private void processData(String respond, int mPager) {
        // Ends the pull indicator before the list is rebuilt or extended.
        mGvProductsList.onRefreshComplete();

        // Page 1, or a page after the adapter was dropped, starts a new list; other pages append
        // to the list already held.
        if (mPager == 1 || mAdapter == null) {
            mItemList = new ArrayList<>();
        }

        // This empty list is only a placeholder, replaced by the parsed list when one exists.
        List<MyCollectionProductsBean.ProductsListBean> mDataList = new ArrayList<>();


        Gson gson = new Gson();
        // Gson parses only the inner "respond" object, not the whole reply.
        mMyCollectionProductsBean = gson.fromJson(respond, MyCollectionProductsBean.class);

        if (mMyCollectionProductsBean != null) {
            mDataList = mMyCollectionProductsBean.list;
            if (mDataList != null) {
                // Items are appended in reply order. Example: page 2 with 15 items grows a 15-item
                // list to 30.
                for (int i = 0; i < mDataList.size(); i++) {
                    MyCollectionProductsBean.ProductsListBean productsListBean = mDataList.get(i);
                    mItemList.add(productsListBean);
                }
            }
        }

        // Page 1, or a page after the adapter was dropped, creates a new adapter. Other pages
        // only notify it.
        if (mPager == 1 || mAdapter == null) {
            //初始化适配器
            mAdapter = new ProductsListAdapter(mContext, mItemList, mGvProductsList);
            // The adapter also receives the grid itself.
            mGvProductsList.setAdapter(mAdapter);
        } else {
            // mItemList is the same instance the adapter holds, so a notify is enough to show the
            // appended items.
            mAdapter.notifyDataSetChanged();
        }
    }

}
