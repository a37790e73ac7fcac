/*
 * Shows the user's album categories in a grid. Each time the fragment resumes it posts the global
 * token to the "albumcate/" endpoint of the base URL, and shows a loading layout while it waits.
 * On reply code 100, processData parses the whole reply with Gson into an AlbumInfoBean and gives
 * the respond.album_cate list to a PhotoAlbumGridViewAdapter. Other codes, JSON errors and network
 * errors hide the loading layout and show a toast. onCreateView binds the views before
 * onActivityCreated and onResume use them.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.PhotoAlbumGridViewAdapter;
import com.bf.crc360_new.bean.AlbumInfoBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.view.MyGridView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册Fragment类
 */
@SuppressWarnings("ALL")
public class PhotoAlbumFragment extends Fragment {

    private static final String TAG = PhotoAlbumFragment.class.getSimpleName();
    private Context mContext;
    private MyGridView mGvPhotoAlbumGridView;
    private String uid;
    private AlbumInfoBean mAlbumInfoBean;
    private AlbumInfoBean.AlbumBean mAlbumCateBean;
    /**
     * Holds the categories from the last successful reply. Each reply whose code is 100 replaces
     * it.
     */
    public List<AlbumInfoBean.AlbumBean.AlbumCateBean> mAlbumCateBeans;
    private LinearLayout mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, and later used for preferences, toasts, the request queue and the
        // adapter.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_photoalbum, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the host activity exists, so the application context is ready to read the
        // stored "ucid" value, which is null when it is absent.
        initData();

        initListener();
    }

    /**
     * 初始化View
     *
     * @param view 组件的实例
     */
    private void initView(View view) {
        mGvPhotoAlbumGridView = (MyGridView) view.findViewById(R.id.gv_photoalbum_mygridview);
        mLoading = (LinearLayout) view.findViewById(R.id.ll_fragment_photoalbum_loading);
    }

    /**
     * 初始化Data数据
     */
    private void initData() {
        uid = new SharedServiceUtil(mContext.getApplicationContext()).getVaues("ucid", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, so returning to the fragment fetches the albums again and builds
        // a new adapter.
        getPhotoAlbumInfo();
    }

    /**
     * 初始化监听
     */
    private void initListener() {

    }

    /**
     * 获取相册详情信息
     */
    private void getPhotoAlbumInfo() {

        // Shown before the request is queued. The success, error and parse-failure paths below
        // each hide it again.
        mLoading.setVisibility(View.VISIBLE);

        String url = getString(R.string.url);
        String url_actnew = url + "albumcate/";

        StringRequest request = new StringRequest(Request.Method.POST, url_actnew, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("album_result_list", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("code"));

                        // Only 100 counts as success. processData then parses the full raw reply,
                        // not just one field of it.
                        if (code == 100) {

                            if (result != null) {
                                mLoading.setVisibility(View.INVISIBLE);
                                processData(result);
                            }

                        } else {

                            mLoading.setVisibility(View.INVISIBLE);

                            // Codes 101, 102, 110 and 111 each get a specific toast. Any other
                            // non-100 code only hides the loading layout.
                            if (code == 101) {
                                CommonUtils.showToast(mContext, "授权码为空");
                            } else if (code == 102) {
                                CommonUtils.showToast(mContext, "授权认证失败");
                            } else if (code == 110) {
                                CommonUtils.showToast(mContext, "账号在其他设备登录");
                            } else if (code == 111) {
                                CommonUtils.showToast(mContext, "设备Id为空");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLoading.setVisibility(View.INVISIBLE);
                        CommonUtils.showToast(mContext, "数据解析异常");
                    }

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Volley calls this for network failures and error HTTP statuses, and shows one
                // generic toast for all of them.
                mLoading.setVisibility(View.INVISIBLE);
                CommonUtils.showToast(mContext, "网络异常！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The album request sends only the global token.
                Map<String, String> params = new HashMap<>();

                //相册参数
                params.put("token", G.gudiToke);

                // log the parameters without the token
                HashMap<String, String> logged = new HashMap<String, String>(params);
                logged.remove("token");
                LogUtils.e("album_params_list", logged.toString());

                return params;
            }
        };
        // Queued on the shared Volley instance. Volley delivers the listeners on the main thread,
        // so they can touch views directly.
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * 解析数据
     *
     * @param result 网络请求的结果
     */
    private void processData(String result) {

        Gson gson = new Gson();
        // Gson fills AlbumInfoBean from the whole reply, and its respond field carries the album
        // bean.
        mAlbumInfoBean = gson.fromJson(result, AlbumInfoBean.class);

        if (mAlbumInfoBean != null) {
            mAlbumCateBean = mAlbumInfoBean.respond;
        }

        mAlbumCateBeans = mAlbumCateBean.album_cate;

        // When the parsed list is null, the grid keeps whatever adapter it already had.
        if (mAlbumCateBeans != null) {
            mGvPhotoAlbumGridView.setAdapter(new PhotoAlbumGridViewAdapter(mContext, mAlbumCateBeans));
            // These three calls remove the fading edge and the cache colour hint, and set a
            // transparent selector so that tapped cells show no highlight.
            mGvPhotoAlbumGridView.setFadingEdgeLength(0);
            mGvPhotoAlbumGridView.setCacheColorHint(0);
            mGvPhotoAlbumGridView.setSelector(new ColorDrawable(0));
        }

    }

}
