/*
 * Shows the current user's orders (status "all") in a list with pull-to-refresh and load-more. The
 * first page is fetched each time the fragment resumes or becomes visible and on each pull-down.
 * Each load-more asks the server for the next page and appends it. The order list is shared with
 * MyOrderALLAdapter: responses change it in place and then notify the adapter, and the adapter
 * calls back through OnAdapterRefresh after its own changes. Request results also switch which
 * view shows: the progress bar, the list, or the empty-orders tips.
 */
package com.bf.crc360_new.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.MyOrderALLAdapter;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.ralnetia.pulltorefreshlistview.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALLOrderFragment extends Fragment implements OnMyDrugOrderRefresh {

    PullRefreshAndLoadMoreListView mListView;
    LinearLayout mBarLayout;
    LinearLayout mTipsLayout;
    private View mLayout;
    MyOrderALLAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so it is only ever cleared or appended to,
     * never replaced; a new list would leave the adapter showing the old one.
     */
    List<Order_Data> list;
    private Handler mHandler;
    //我的Uid,也就是用户的id
    String uid;
    /**
     * Page number that getMoreDatas sends. Pull-to-refresh and each reload of the first page set it
     * back to 1 and clear isEnd at the same time.
     */
    int page = 1;
    /**
     * Set when a load-more response has any status other than 100; while set, load-more stops
     * sending requests and shows the end text instead.
     */
    boolean isEnd = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.order_specifications_fragment, null);
        initView();
        return mLayout;
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        mListView= (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.lv_order_yi_shou_huo);
        mBarLayout= (LinearLayout) mLayout.findViewById(R.id.order_have_pay_progress_bar);
        mTipsLayout= (LinearLayout) mLayout.findViewById(R.id.order_have_pay_progress_bar_tips);
        list=new ArrayList<>();
        // The user id is read from shared preferences under "ucid", with null as the default, and
        // is sent as "uid" in both requests.
        uid= new SharedServiceUtil(getActivity()).getVaues("ucid", null);
        mAdapter=new MyOrderALLAdapter(getActivity(),list,this,uid);
        mListView.setAdapter(mAdapter);
    }



    //从后台回到前台时自动刷新列表数据
    @Override
    public void onResume() {
        super.onResume();
        mBarLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        if (NetUtil.isNetConnected(getActivity())){
            list.clear();
            page = 1;
            isEnd = false;
            getOrderDatas();
        }else {
            Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView has run; the mLayout check keeps it
        // from touching views that findView has not yet set.
        if (isVisibleToUser && mLayout != null) {
            mBarLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if (NetUtil.isNetConnected(getActivity())){
                list.clear();
                page = 1;
                isEnd = false;
                getOrderDatas();
            }else {
                Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void setListener() {
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Handler handler=new Handler();
                // The work runs after 1000 ms, and the fragment may have been detached by then;
                // isAdded stops it from using getActivity() or the views in that case.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // The list is emptied and redrawn at once, so the old orders vanish before
                        // the new page arrives.
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                        page=1;
                        isEnd=false;
                        if (NetUtil.isNetConnected(getActivity())){
                            getOrderDatas();
                        }
                        mListView.mBar.setVisibility(View.VISIBLE);
                        mListView.mText.setText("加载中...");
                    }
                }, 1000);
            }
        });
        mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // page is raised before the request so that getMoreDatas sends the next
                        // page number. If the request fails, the error listener lowers it again.
                        page++;
                        if (isEnd){
                            mListView.onLoadMoreComplete();
                            mListView.mBar.setVisibility(View.GONE);
                            mListView.mText.setText("~~~已没有更多订单啦~~~");
                        }else if (NetUtil.isNetConnected(getActivity())){
                            getMoreDatas();
                        }
                    }
                }, 1000);
            }
        });
    }
    public  void getOrderDatas(){
        String s = getString(R.string.url_store);
        String url=s+"ApiOrder/List";
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result!=null){
                    LogUtils.e("已收货：",result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        // A status of 100 means success. 600 means the user has no orders and
                        // shows the tips view. 500 and 200 show a network-error toast, and any
                        // other code shows the server's message.
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        if (code==100){
                            list.clear();
                            list.addAll(JsonTools(result));
                            mAdapter.notifyDataSetChanged();
                            // The load-more footer shows only when the first page came back full
                            // at the pagesize of 10; e.g. 7 orders hide it, 10 show it. JsonTools
                            // parses the response a second time here just to count the rows.
                            mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
                            mListView.onRefreshComplete();
                            mBarLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTipsLayout.setVisibility(View.GONE);
                        }else{
                            mListView.onRefreshComplete();
                            mBarLayout.setVisibility(View.GONE);
                            if (code==600){
                                mListView.setVisibility(View.GONE);
                                mTipsLayout.setVisibility(View.VISIBLE);
                            }else if(code==500){
                                Toast.makeText(AppManager.getInstance(),"网络连接异常！",Toast.LENGTH_SHORT).show();
                            }else if (code==200){
                                Toast.makeText(AppManager.getInstance(),"网络连接异常！",Toast.LENGTH_SHORT).show();
                            }else{
                                String message = JSONdata.getString("message");
                                CommonUtils.Toast(getActivity(),message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // The progress bar is hidden and the refresh ends. The list shows again, so that it
                // can be pulled to retry.
                mBarLayout.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                mListView.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // pagesize "10" must stay equal to the 10 in the footer check above, or a full
                // first page would not be recognised.
                HashMap<String, String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("genre","1");
                params.put("status","all");
                params.put("pagesize","10");
                return params;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    //JsonArray解析
    public List<Order_Data> JsonTools(String json) {
        ArrayList<Order_Data> list=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            Gson gson=new Gson();
            list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Order_Data>>(){}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void getMoreDatas() {
        String s = getString(R.string.url_store);
        String url=s+"ApiOrder/List";
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result!=null){
                    LogUtils.e("已收货：",result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        String status = JSONdata.getString("status");
                        int code = Integer.parseInt(status);
                        // Rows from this page are appended after those already shown, not put in
                        // their place.
                        if (code==100){
                            List<Order_Data> mmlist=new ArrayList<>();
                            mmlist = JsonTools(result);
                            list.addAll(mmlist);
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadMoreComplete();
                        }else{
                            isEnd=true;
                            mListView.onLoadMoreComplete();
                            mListView.mBar.setVisibility(View.GONE);
                            mListView.mText.setText("~~~已没有更多订单啦~~~");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Undoes the increment from onLoadMore so that the next attempt asks for the same
                // page; e.g. a failed page 3 sets page back to 2, and the next pull asks for 3
                // again.
                page--;
                mListView.onLoadMoreComplete();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("page",""+page);
                params.put("genre","1");
                params.put("status","all");
                params.put("pagesize","10");
                return params;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void OnAdapterRefresh() {
        if (list.size()==0){
            mTipsLayout.setVisibility(View.VISIBLE);
            mBarLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
