/*
 * Lists the brand news items of one activity, whose id and title come from intent extras. It loads
 * them page by page from the server's brand_activity endpoint into a pull-to-refresh list and
 * opens a detail screen when an item is tapped. onCreate binds the views, reads the extras, sends
 * the first request and then attaches the listeners. Pull-down restarts at page 1 and pull-up
 * requests mPager, which each success sets to the returned page plus one. Replies go through
 * processData into mItemList, which the inner MyListViewAdapter holds by reference. The adapter
 * can be dropped by an empty-list reply, and that makes the next page rebuild it.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.bean.BrandBean;
import com.bf.crc360_new.common.AppManager;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends Activity {

    private PullToRefreshListView mListView;//展示的数据
    private List<BrandBean.NewsListBean> mItemList;
    private String activity_id;
    private String mUcid;
    /**
     * Next page to send. Pull-down resets it to 1, and each success sets it to the server-echoed
     * page plus one, e.g. an echoed p of 3 makes it 4.
     */
    private int mPager = 1;
    private BrandBean mBrandBean;
    /**
     * Set to null when the server reports an empty list. processData tests for null to decide
     * between rebuilding and appending, and the item click handler does nothing while it is null.
     */
    private MyListViewAdapter mAdapter;
    private String title;
    private TextView mTitle;
    private ImageView mTvReturn;
    /**
     * Cleared only by a page-1 success, so the refresh toast follows a pull-down and never the
     * first load.
     */
    private boolean isRefreshing = false;//是否处于正在刷新状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_brand);
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_brand_activity_list);
        mTvReturn = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        mTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setShowIndicator(false);
        mListView.setShowDividers(0);
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    private void initData() {
        mUcid = new SharedServiceUtil(this).getVaues("ucid", null);
        // Both extras are read through getExtras() and stay null if the intent carries no bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            activity_id = getIntent().getExtras().getString("activity_id");
            title = getIntent().getExtras().getString("title");
        }
        mTitle.setText(title);
        getBrandActivityInfo();
    }

    private void initListener() {
        mTvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes through AppManager with no click filter, unlike item
                // clicks.
                AppManager.getInstance().finishActivity(BrandActivity.this);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPager = 1;
                isRefreshing = true;
               getBrandActivityInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
              // Pull-up sends the current mPager. After a failure it is unchanged, so the same
              // page is requested again.
              getBrandActivityInfo();
            }
        });

        //*****************************点击事件***************************************//
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap for which the filter returns true is ignored.
                if (ClickFilter.filter(500L)) {
                    //fast click, we don't handle
                } else {
                    if (mAdapter != null && mAdapter.mDataList != null) {
                        // The clicked position minus one is used as the index into mDataList, so
                        // position 1 opens the first news item.
                        BrandBean.NewsListBean newsListBean = mAdapter.mDataList.get(position - 1);
                        String targetUrl = newsListBean.target;
                        String board_name = newsListBean.board_name;
                        // The item's target is passed as "url" along with its board_name to
                        // DetailMyTipsActivity.
                        Intent other = new Intent();
                        other.setClass(BrandActivity.this, DetailMyTipsActivity.class);
                        other.putExtra("url", targetUrl);
                        other.putExtra("board_name", board_name);
                        BrandActivity.this.startActivity(other);
                    }
                }
            }
        });
    }

    private void getBrandActivityInfo() {
        final String s = getString(R.string.url);
        String url = s + "brand_activity/";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("brand_result_list", result);
                    JSONObject JSONdata;
                    try {
                        JSONdata = new JSONObject(result);
                        // "code" arrives as a string and is parsed to an int. Only 100 means data
                        // is present.
                        int code = Integer.parseInt(JSONdata.getString("code"));
                        if (code == 100) {
                            String jsonResult = JSONdata.getString("respond");
                            JSONObject requestjson = JSONdata.getJSONObject("request");
                            int p = requestjson.getInt("p");
                            // The next page is derived from the page the server says it answered,
                            // not from the value that was sent.
                            mPager = p + 1;
                            processData(jsonResult, p);
                            // A page-1 reply after a pull-down shows the refresh toast and clears
                            // the flag. Any later page shows the load-complete toast instead.
                            if (p == 1 && isRefreshing) {
                                CommonUtils.showToast(BrandActivity.this, "刷新完成");
                                isRefreshing = false;
                            } else if (p != 1) {
                                CommonUtils.showToast(BrandActivity.this, "加载完成");
                            }
                        } else {
                            // Each non-100 code stops the refresh indicator before its message is
                            // shown.
                            mListView.onRefreshComplete();
                            switch (code) {
                                case 101://授权码为空
                                    CommonUtils.showToast(BrandActivity.this, "授权码为空");
                                    break;
                                case 102://授权认证失败
                                    CommonUtils.showToast(BrandActivity.this, "授权认证失败");
                                    break;
                                case 110://账户在其他设备登录
                                    CommonUtils.showToast(BrandActivity.this, "账号在其他设备登录");
                                    break;
                                case 111: //设备Id为空
                                    CommonUtils.showToast(BrandActivity.this, "设备id为空");
                                    break;
                                case 200: //参数不完整
                                    CommonUtils.showToast(BrandActivity.this, "参数不完整");
                                    break;
                                // Clears the rows and drops the adapter. A later success creates
                                // a fresh one.
                                case 201: //列表为空
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    CommonUtils.showToast(BrandActivity.this, "列表为空");
                                    break;
                                // At the end of the data the current rows stay and only a message
                                // from resources is shown. mPager keeps its value, so another
                                // pull-up asks for the same page.
                                case 202: //列表已经全部加载完毕
                                    String more_null = getResources().getString(R.string.more_null);
                                    CommonUtils.showToast(BrandActivity.this, more_null);
                                    break;
                                // Any other code shows the server's own "respond" text as the
                                // toast.
                                default:
                                    String strpeson = JSONdata.getString("respond");
                                    CommonUtils.showToast(BrandActivity.this, strpeson);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON parse failure still ends the refresh indicator but shows no
                        // message.
                        mListView.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mListView.onRefreshComplete();
                CommonUtils.showToast(BrandActivity.this, "网络异常");
            }
        }) {
            // Volley calls getParams when building the POST body, so the current mPager and ids
            // are sent. num fixes the page size at 15.
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", G.gudiToke);
                params.put("ucid", mUcid);
                params.put("activity_id", activity_id);
                params.put("p", mPager + "");
                params.put("num", "15");
                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("brand_params_list", logged.toString());
                return params;
            }
        };
        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Page 1, or any page arriving after the adapter was dropped, replaces mItemList and the
     * adapter. Other pages append and notify, relying on the list and adapter from before.
     */
    private void processData(String jsonResult, int p) {

        // The indicator is stopped before parsing, so it ends even when no items come back.
        mListView.onRefreshComplete();
        if (p == 1 || mAdapter == null) {
            mItemList = new ArrayList<BrandBean.NewsListBean>();
        }

        List<BrandBean.NewsListBean> newsList = new ArrayList<BrandBean.NewsListBean>();
        Gson gson = new Gson();
        // The "respond" string is parsed again, this time with Gson into BrandBean. A null
        // news_list adds nothing.
        mBrandBean = gson.fromJson(jsonResult, BrandBean.class);

        if (mBrandBean != null) {
            newsList = mBrandBean.news_list;
            if (newsList != null) {
                for (int i = 0; i < newsList.size(); i++) {
                    BrandBean.NewsListBean newsListBean = newsList.get(i);
                    mItemList.add(newsListBean);
                }
            }
        }
        // The same condition that created a new mItemList above decides whether a new adapter is
        // built on that list or the existing adapter is only notified.
        if (p == 1 || mAdapter == null) {
            mAdapter = new MyListViewAdapter(mItemList);
            mListView.setAdapter(mAdapter);//传递数据adapter
            mListView.setFadingEdgeLength(0);//listview条目滚动时去除黑边
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /****************自定义ListView的adapter******************/
    class MyListViewAdapter extends BaseAdapter {

        /**
         * This is the same object as mItemList, not a copy, so the items processData appends show
         * up after notifyDataSetChanged. The empty-list reply sets it to null, which the null
         * checks below handle.
         */
        List<BrandBean.NewsListBean> mDataList;

        public MyListViewAdapter(List<BrandBean.NewsListBean> data) {
            this.mDataList = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the cleared adapter shows an empty list instead
            // of failing.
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
            ViewHolder viewHolder;
            // A recycled row reuses its ViewHolder from the tag. Only a new row is inflated and
            // has its four views looked up.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(BrandActivity.this, R.layout.item_brand_activity_listview, null);
                viewHolder.ivBrandImg = (RoundAngleImageView) convertView.findViewById(R.id.iv_item_brand_icon);
                viewHolder.tvBrandTitle = (TextView) convertView.findViewById(R.id.tv_item_brand_title);
                viewHolder.tvBrandTime = (TextView) convertView.findViewById(R.id.tv_item_brand_time);
                viewHolder.tvBrandDesc = (TextView) convertView.findViewById(R.id.tv_item_brand_desc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The item is read straight from mDataList. This is reached only while getCount is
            // non-zero, so the list is not null here.
            BrandBean.NewsListBean newsListBean = mDataList.get(position);

            String url = newsListBean.coversrc;
            viewHolder.tvBrandTitle.setText(newsListBean.title);
            viewHolder.tvBrandDesc.setText(newsListBean.content);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            // created_at is taken as seconds and multiplied by 1000 to get the milliseconds that
            // format expects, e.g. 86400 becomes 86400000. It is shown as yyyy.MM.dd in the
            // default locale.
            String date = sDateFormat.format(newsListBean.created_at * 1000L);
            viewHolder.tvBrandTime.setText(date);
            // ImageLoader loads coversrc into the rounded image view in the background, so the row
            // returns before the image arrives.
            ImageLoader.getInstance().displayImage(url, viewHolder.ivBrandImg);
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView ivBrandImg;
            TextView tvBrandTitle;
            TextView tvBrandDesc;
            TextView tvBrandTime;
        }
    }
}
