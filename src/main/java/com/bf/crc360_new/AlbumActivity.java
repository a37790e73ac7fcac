/*
 * Shows the pictures of one album in a pull-to-refresh grid, loading them 15 at a time from the
 * albuminfo2 endpoint. getAlbumInfo posts the album id and the page held in mPager. On a success
 * reply, mPager becomes the echoed page plus one, and processData starts a new list for page 1 or
 * appends for later pages. Pulling down resets mPager to 1 and sets isRefreshing so the reply
 * shows a refresh toast; pulling up requests mPager as it stands. The edit button and grid taps
 * open other activities and pass them the album id and name.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.AlbumGridViewAdapter;
import com.bf.crc360_new.bean.AlbumDetailBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends Activity {

    private static final String TAG = AlbumActivity.class.getSimpleName();
    private ImageView mTvBack;
    private TextView mTvTitle;
    private TextView mEditAblum;
    private PullToRefreshGridView mGVAlbum;
    private AlbumGridViewAdapter mAdapter;
    private List<AlbumDetailBean.InfoBean> mItemList;
    private String album_id;
    private String album_name;
    /**
     * Next page to request. It starts at 1, pull-down resets it to 1, and each success sets it
     * from the server's echoed page.
     */
    private int mPager = 1;
    /**
     * Only pull-down sets this, so the following page-1 reply shows the refresh toast. The initial
     * load leaves it false and shows no toast.
     */
    private boolean isRefreshing = false;
    private AlbumDetailBean mAlbumDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album);
        AppManager.getInstance().addActivity(this);
        initView();
        // initView must run before initData, because initData writes the title into mTvTitle and
        // starts the first request.
        initData();
        initListener();
    }

    private void initView() {
        mTvBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        mTvTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
        mEditAblum = (TextView) findViewById(R.id.tv_item_activity_title_view_right);
        mGVAlbum = (PullToRefreshGridView) findViewById(R.id.mgv_represent_gridview);

        //设置textView
        mEditAblum.setVisibility(View.VISIBLE);
        mEditAblum.setText("编辑");
        mEditAblum.setTextColor(Color.WHITE);

        // 设置GridView加载更多的方式
        mGVAlbum.setMode(PullToRefreshBase.Mode.BOTH);
        mGVAlbum.setShowIndicator(false);
        mGVAlbum.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        mGVAlbum.setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));

        // getLoadingLayoutProxy(true, false) addresses the header shown when pulling down; (false,
        // true) addresses the footer shown when pulling up.
        mGVAlbum.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mGVAlbum.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mGVAlbum.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");

        mGVAlbum.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mGVAlbum.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mGVAlbum.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
    }

    private void initData() {
        //接收列表的ID和标题
        if (getIntent() != null) {
            // album_id is sent with every album request and passed on to the edit and viewer
            // screens.
            album_id = getIntent().getStringExtra("album_id");
            album_name = getIntent().getStringExtra("album_name");
            mTvTitle.setText(album_name);
        }
        getAlbumInfo();
    }

    private void initListener() {
        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click handler here acts only when ClickFilter.filter(500L) returns false.
                if (!ClickFilter.filter(500L)) {
                    AppManager.getInstance().finishActivity(AlbumActivity.this);
                }
            }
        });

        mEditAblum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到编辑相册页面
                if (!ClickFilter.filter(500L)) {
                    Intent intent = new Intent();
                    intent.setClass(AlbumActivity.this, HandleAlbumActivity.class);
                    intent.putExtra("album_id", album_id);
                    intent.putExtra("album_name", album_name);
                    AlbumActivity.this.startActivity(intent);
                }
            }
        });

        mGVAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击图片跳转到图片展示页面
                if (!ClickFilter.filter(500L)) {
                    Intent intent = new Intent();
                    intent.setClass(AlbumActivity.this, ScanPicsActivity.class);
                    intent.putExtra("album_id", album_id);
                    // position is the tapped grid index, passed together with the album id and
                    // name.
                    intent.putExtra("position", position);
                    intent.putExtra("album_name", album_name);
                    AlbumActivity.this.startActivity(intent);
                }
            }
        });

        mGVAlbum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to page 1 makes processData discard the current list and build a new
                // adapter when the reply arrives.
                mPager = 1;
                isRefreshing = true;
                getAlbumInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Requests mPager, which the last success already advanced. A failed or non-100
                // reply leaves mPager unchanged, so the next pull asks for the same page again.
                getAlbumInfo();
            }
        });
    }

    /**
     * 获取相册详情
     */
    private void getAlbumInfo() {
        String baseUrl = getString(R.string.url);
        String url = baseUrl + "albuminfo2/";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("information_list", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata
                                .getString("code"));
                        if (code == 100) {
                            String jsonResult = JSONdata.getString("respond");
                            // p is read from the request echoed in the reply rather than from
                            // mPager; for example, p = 2 sets mPager to 3.
                            int p = JSONdata.getJSONObject("request").getInt("p");
                            mPager = p + 1;
                            processData(jsonResult, p);

                            // Page 1 after a pull-down shows the refresh toast and clears the
                            // flag. Page 1 on the initial load shows nothing, and any later page
                            // shows the load toast.
                            if (p == 1 && isRefreshing) {
                                isRefreshing = false;
                                CommonUtils.showToast(AlbumActivity.this, "刷新完成");
                            } else if (p != 1) {
                                CommonUtils.showToast(AlbumActivity.this, "加载完成");
                            }
                        } else {
                            // Every non-100 code stops the refresh indicator. Known codes map to
                            // fixed messages, 202 maps to the more_null string, and any other code
                            // shows the respond text.
                            mGVAlbum.onRefreshComplete();
                            if (code == 101) {
                                CommonUtils.showToast(AlbumActivity.this, "授权码为空");
                            } else if (code == 102) {
                                CommonUtils.showToast(AlbumActivity.this,
                                        "授权认证失败");
                            } else if (code == 110) {
                                CommonUtils.showToast(
                                        AlbumActivity.this,
                                        "账号在其他设备登录");
                            } else if (code == 111) {
                                CommonUtils.showToast(AlbumActivity.this, "设备id为空");
                            } else if (code == 200) {
                                CommonUtils.showToast(AlbumActivity.this, "参数不完整");
                            } else if (code == 201) {
                                CommonUtils.showToast(AlbumActivity.this, "列表为空");
                            } else if (code == 202) {
                                String message = getResources().getString(R.string.more_null);
                                CommonUtils.showToast(AlbumActivity.this, message);
                            } else {
                                String strpeson = JSONdata.getString("respond");
                                CommonUtils.showToast(AlbumActivity.this,
                                        strpeson);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Stops the indicator when an expected JSON field is missing or has the
                        // wrong type.
                        mGVAlbum.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors stop the indicator as well and leave mPager and the list
                // unchanged.
                mGVAlbum.onRefreshComplete();
                // 网络加载失败
                CommonUtils.showToast(AlbumActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", G.gudiToke);
                params.put("album_id", album_id);
                params.put("p", mPager + "");
                params.put("num", "15");
                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("album_info", logged.toString());
                return params;
            }
        };

        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Precondition: a page-1 reply must be processed before any later page, because only page 1
     * creates mItemList and mAdapter.
     */
    private void processData(String respond, int p) {
        //取到数据
        mGVAlbum.onRefreshComplete();
        if (p == 1) {
            // Page 1 replaces the list, so a refresh drops the pictures loaded so far.
            mItemList = new ArrayList<AlbumDetailBean.InfoBean>();
        }
        new ArrayList<>();
        Gson gson = new Gson();
        mAlbumDetailBean = gson.fromJson(respond, AlbumDetailBean.class);
        // A null bean or a null albuminfo adds nothing; for page 1 this still produces an empty
        // grid.
        if (mAlbumDetailBean != null) {
            List<AlbumDetailBean.InfoBean> list = mAlbumDetailBean.albuminfo;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AlbumDetailBean.InfoBean infoBean = list.get(i);
                    mItemList.add(infoBean);
                }
            }
        }


        if (p == 1) {
            // Only page 1 sets a new adapter. Later pages append to the same mItemList the adapter
            // holds and just notify it.
            mAdapter = new AlbumGridViewAdapter(this, mItemList);
            mGVAlbum.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
