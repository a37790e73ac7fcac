/*
 * Shows the albums of one album category, named by intent extras, in a pull-to-refresh grid filled
 * page by page from the server's albumlist2 endpoint, 15 items per request. onCreate binds the
 * views, reads the extras and starts the first request, and only then attaches the listeners.
 * Pull-down resets to page 1; pull-up asks for mPager, which each success sets to the returned
 * page plus one. Each reply goes through the Volley listener in getAlbumInfo into processData,
 * which builds or extends mItemList behind AlbumMoreGridViewAdapter. mPager, isRefreshing,
 * mItemList and mAdapter are shared by these callbacks.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.AlbumMoreGridViewAdapter;
import com.bf.crc360_new.bean.AlbumMoreBean;
import com.bf.crc360_new.common.AppManager;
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
 * 作用：  查看更多相册
 */

public class AlbumMoreActivity extends Activity {
  private static final String TAG = AlbumMoreActivity.class.getSimpleName();


  private ImageView mTvBack;
  private PullToRefreshGridView mGVPics;
  private String uid;
  /**
   * Next page to request. It starts at 1 and goes back to 1 on pull-down. After each success it
   * becomes the returned page plus one, so a reply for page 2 leaves it at 3.
   */
  private int mPager = 1;
  /**
   * Set only by pull-down and cleared only when a page-1 success arrives, so the first load on
   * create shows no refresh toast.
   */
  private boolean isRefreshing = false;
  private AlbumMoreGridViewAdapter mAdapter;
  private List<AlbumMoreBean.AlbumListBean> mItemList;
  private TextView mTvTitle;
  private String album_cate_name;
  private String album_cate_id;
  private AlbumMoreBean mAlbumMoreBean;
  private List<AlbumMoreBean.AlbumListBean> mAlbumListBeans;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_photograph_competition);
    AppManager.getInstance().addActivity(this);
    initView();
    initData();
    initListener();
  }

  private void initView() {
    mTvBack = (ImageView) findViewById(R.id.tv_photograph_back);
    mTvTitle = (TextView) findViewById(R.id.tv_album_detail_title_name);
    mGVPics = (PullToRefreshGridView) findViewById(R.id.gv_photograph_pics);
    // BOTH turns on both the pull-down and pull-up gestures. The label calls below set the header
    // loading layout (true, false) and the footer loading layout (false, true) separately.
    mGVPics.setMode(PullToRefreshBase.Mode.BOTH);
    mGVPics.setShowIndicator(false);
    mGVPics.setShowDividers(0);
    mGVPics.setDividerDrawable(new ColorDrawable(0));
    mGVPics.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
    mGVPics.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
    mGVPics.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
    mGVPics.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
    mGVPics.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
    mGVPics.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
  }

  private void initData() {
    uid = new SharedServiceUtil(getApplicationContext()).getVaues("ucid", null);
    if (getIntent() != null) {
      album_cate_id = getIntent().getStringExtra("album_cate_id");
      album_cate_name = getIntent().getStringExtra("album_cate_name");
      mTvTitle.setText(album_cate_name);
    }
    getAlbumInfo();
  }

  private void initListener() {
    mTvBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // When the filter returns true the tap is ignored; otherwise AppManager finishes this
        // activity.
        if (ClickFilter.filter(500L)) {
          //fast click, we don't handle
        } else {
          AppManager.getInstance().finishActivity(AlbumMoreActivity.this);
        }
      }
    });
    mGVPics.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        mPager = 1;
        isRefreshing = true;
        getAlbumInfo();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-up reuses mPager as the last success left it. A failed request does not advance it,
        // so the next pull-up asks for the same page again.
        getAlbumInfo();
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void getAlbumInfo() {
    final String s = getString(R.string.url);
    String url = s + "albumlist2/";
    StringRequest request = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String result) {

            if (result != null) {
              LogUtils.e("album_list", result);


              JSONObject JSONdata = null;
              try {
                JSONdata = new JSONObject(result);
                // The "code" field is read as a string and parsed to an int. Only 100 carries list
                // data.
                int code = Integer.parseInt(JSONdata.getString("code"));
                if (code == 100) {
                  String respond = JSONdata.getString("respond");
                  JSONObject requestjson = JSONdata.getJSONObject("request");
                  int p = requestjson.getInt("p");
                  // The page number comes from the server's echo of the request rather than from
                  // mPager, so paging follows the page that was actually returned.
                  mPager = p + 1;
                  processData(respond, p);
                  // Page 1 after a pull-down gets the refresh toast, the first page-1 load gets
                  // none, and any later page gets the load-complete toast.
                  if (p == 1 && isRefreshing) {
                    isRefreshing = false;
                    CommonUtils.showToast(AlbumMoreActivity.this, "刷新完成");
                  } else if (p != 1) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "加载完成");
                  }
                } else {
                  // Every non-100 code stops the refresh indicator here. Codes not listed below
                  // show no toast.
                  mGVPics.onRefreshComplete();
                  if (code == 101) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "授权码为空");
                  } else if (code == 102) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "授权认证失败");
                  } else if (code == 110) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "账号在其他设备登录");
                  } else if (code == 111) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "设备Id为空");
                  } else if (code == 200) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "参数不完整");
                  } else if (code == 201) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "参数错误");
                  } else if (code == 202) {
                    // Empties the grid and drops the adapter. processData then rebuilds both on
                    // the next success, whatever page it is.
                    if (mAdapter != null && mAdapter.mDataList != null) {
                      mAdapter.mDataList = null;
                      mAdapter.notifyDataSetChanged();
                      mAdapter = null;
                    }
                    CommonUtils.showToast(AlbumMoreActivity.this, "相册列表为空");
                  } else if (code == 203) {
                    CommonUtils.showToast(AlbumMoreActivity.this, "已经全部加载完毕");
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
                // A body that fails JSON parsing still ends the refresh indicator.
                mGVPics.onRefreshComplete();
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError arg0) {
        mGVPics.onRefreshComplete();
        CommonUtils.showToast(AlbumMoreActivity.this, "网络异常");
      }
    }) {

      // Volley reads these parameters when it builds the POST body, so mPager is taken at send
      // time, not when the request object is created.
      protected Map<String, String> getParams()
          throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", G.gudiToke);
        params.put("album_cate_id", album_cate_id);
        params.put("p", mPager + "");
        params.put("num", "15");
        // log the parameters without the token
        HashMap<String, String> logged = new HashMap<String, String>(params);
        logged.remove("token");
        LogUtils.e("album_list2", logged.toString());
        return params;
      }
    };
    VolleryInstance.getInstance(this).addToRequestQueue(request);
  }

  /**
   * Page 1 replaces the item list and the adapter. Any other page appends to the existing list and
   * only notifies. A page after the adapter was dropped starts over as page 1 does.
   */
  private void processData(String result, int p) {
    // The indicator is stopped before parsing, so it ends even when the body has no albums.
    mGVPics.onRefreshComplete();
    if (p == 1 || mAdapter == null) {
      mItemList = new ArrayList<AlbumMoreBean.AlbumListBean>();
    }
    mAlbumListBeans = new ArrayList<AlbumMoreBean.AlbumListBean>();
    Gson gson = new Gson();
    // If albumlist is null or empty, nothing is added. A page-1 reply still installs a new adapter
    // over an empty list.
    mAlbumMoreBean = gson.fromJson(result, AlbumMoreBean.class);


    if (mAlbumMoreBean != null) {
      List<AlbumMoreBean.AlbumListBean> albumlist = mAlbumMoreBean.albumlist;
      if (albumlist != null) {
        for (int i = 0; i < albumlist.size(); i++) {
          AlbumMoreBean.AlbumListBean albumListBean = albumlist.get(i);
          mItemList.add(albumListBean);
        }
      }
    }
    if (p == 1 || mAdapter == null) {

      mAdapter = new AlbumMoreGridViewAdapter(this, mItemList);
      mGVPics.setAdapter(mAdapter);
    } else {
      mAdapter.notifyDataSetChanged();
    }
  }
}
