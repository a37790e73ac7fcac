/*
 * Shows one status group of the user's drug orders as a paged list with pull-to-refresh. Three
 * things reset the list to page 1 and call getOrderDatas: the first view creation, a pull-down, or
 * message 2 from the host activity. The load-more listener instead bumps page and calls
 * getMoreDatas, which appends rows. Both requests post uid, genre "2", status mStrStatus and a
 * page size of 10 to the same endpoint, and both parse the "data" array through JsonTools.
 * mListItem is shared with the adapter, so each change to it is followed by notifyDataSetChanged,
 * while page and isEnd decide whether another page is requested.
 */
package com.bf.crc360_new.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bf.crc360_new.MyDrugOrderFragmengActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.MyDrugOrderAdapter;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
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

/**已经收货订单页**/
public class Fragment_myDurgOrder_Receipt extends Fragment implements OnMyDrugOrderRefresh {

    private View mLayout;//布局
    PullRefreshAndLoadMoreListView mListView;//列表
    LinearLayout mBarLayout,mTipsLayout;//进度条//提示
    /**
     * Rows backing mAdapter; the adapter is built on this same list, so it is changed in place and
     * not reassigned after findView.
     */
    List<Order_Data> mListItem;
    MyDrugOrderAdapter mAdapter;
    /**
     * 1-based page number used only by load-more; the first and refresh requests always send page
     * 1 whatever this holds.
     */
    int page = 1;//数据页码
    String uid;
    /**
     * Set once a load-more response carries a status other than 100, after which onLoadMore stops
     * sending requests until a reset clears it.
     */
    boolean isEnd = false;
    /**
     * Becomes true only after onCreateView has bound the views, so mHandler does not touch null
     * views before then.
     */
    private boolean isPrepared = false;
    /**
     * Cleared in the first findView, so the automatic first load happens once per fragment
     * instance.
     */
    private boolean isFirst = true;

    private Context mContext;

    /**
     * Registers mHandler with the host activity so it can post message 2 to reload this list;
     * mHandler is a field initializer and already exists when this runs. The cast requires the
     * host to be MyDrugOrderFragmengActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyDrugOrderFragmengActivity activity1 = (MyDrugOrderFragmengActivity) activity;
        //赋值Handler 当切换时 调用fragment的重新加载数据
        activity1.setHandler(null,null,mHandler,null);
        mContext=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container supplies layout params for the root view.
        mLayout=inflater.inflate(R.layout.fragment_mydurgorder_unpay,null);

        initView();
        // Set after initView so the handler only resets the list once all views and the adapter
        // exist.
        isPrepared = true;
        return mLayout;
    }

    private void initView() {
        findView();
        setListener();
    }

    private void findView() {
        mListView= (PullRefreshAndLoadMoreListView) mLayout.findViewById(R.id.pulllist_fragment_mydrugorder_unpay);
        mBarLayout= (LinearLayout) mLayout.findViewById(R.id.lin_fragment_mydrugorder_unpay_progressbar);//进度条
        mTipsLayout= (LinearLayout) mLayout.findViewById(R.id.lin_fragment_mydrugorder_unpay_tips);//提示语句

        mTipsLayout.setVisibility(View.GONE);
        mBarLayout.setVisibility(View.VISIBLE);
        // uid is null when the "ucid" preference is missing, and is then sent as is in both
        // requests.
        uid=new SharedServiceUtil(getActivity()).getVaues("ucid",null);
        mListItem=new ArrayList<>();
        // Passing this lets the adapter call OnAdapterRefresh after it changes the rows.
        mAdapter=new MyDrugOrderAdapter(getActivity(),mListItem,this,uid);
        mListView.setAdapter(mAdapter);
        //加载数据
        if(isFirst){
            // Only the first creation fetches; a later recreation of the view starts with an empty
            // list and waits for a pull-down or message 2.
            page = 1;
            isEnd = false;
            isFirst=false;
            getOrderDatas();//获取订单信息
            mListView.mBar.setVisibility(View.VISIBLE);
            mListView.mText.setText("加载中...");
        }
    }

    private void setListener() {
        //下拉刷新(pulltorefresh扩展方法)
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mBarLayout.setVisibility(View.VISIBLE);
                mListItem.clear();
                mAdapter.notifyDataSetChanged();//重新加载
                page = 1;
                isEnd=false;
                getOrderDatas();//重新获取网络信息
                mListView.mBar.setVisibility(View.VISIBLE);
                mListView.mText.setText("加载中...");
            }
        });

        //加载更多(pulltorefresh扩展方法)
        mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for another page only while every page so far came back full. With 20 rows
                // and page 2, 20/10=2 is greater than 1, so page becomes 3 and loads; with 15
                // rows, 15/10=1 is not greater than 1, so the end text is shown.
                if(mListItem.size()/10>page-1){
                    // Incremented before the request is sent; getMoreDatas decrements it again on
                    // a network error so the same page is retried.
                    page++;
                    if(isEnd){
                        mListView.onLoadMoreComplete();
                        mListView.mBar.setVisibility(View.GONE);
                        mListView.mText.setText("~~~已没有更多订单啦~~~");
                    }else{
                        //加载更多数据
                        getMoreDatas();
                    }

                }else{
                    mListView.onLoadMoreComplete();//加载更多时，当数据结束不会显示加载中状态
                    mListView.mBar.setVisibility(View.GONE);
                    mListView.mText.setText("~~~已没有更多订单啦~~~");
                }

            }
        });

    }
    /**
     * Sent as the "status" filter in both requests, and also prefixed to the log lines.
     */
    private String mStrStatus="2";
    //获取初始化订单信息
    private void getOrderDatas() {
        //订单信息
        final String s= getString(R.string.url_store);
        final String url = s+"ApiOrder/List";

        // Volley delivers both listeners on the main thread by default, so they update views
        // directly.
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                try {
                    if(result!=null) {
                        //解析json数据
                        LogUtils.e("已收货",mStrStatus+result);
                        JSONObject JSONdata = new JSONObject(result);
                        // The status field is read as a string and converted to an int; 100 is the
                        // only code that adds rows.
                        int code=Integer.parseInt(JSONdata.getString("status"));
                        if(code==100){
                            mListItem.addAll(JsonTools(result));//更新数据
                            mAdapter.notifyDataSetChanged();

                            // JsonTools parses the response a second time just to count rows; 10
                            // or more means the page was full and more may follow, so the
                            // load-more footer is shown.
                            mListView.showLoadMoreFooter(JsonTools(result).size() >= 10);
                            mBarLayout.setVisibility(View.GONE);
                            mTipsLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mListView.onRefreshComplete();
                        }else {
                            //重置失败时
                            if (code == 600) {
                                // Code 600 is handled as the empty case: the list is hidden and
                                // the tips layout shown in its place.
                                mListView.setVisibility(View.GONE);
                                mTipsLayout.setVisibility(View.VISIBLE);
                            }else {
                                // Any other code shows the server message as a toast, skipped when
                                // the message is empty.
                                String message=JSONdata.getString("message");
                                if(!U.isempty(message))
                                CommonUtils.Toast(mContext,message);
                            }
                            mBarLayout.setVisibility(View.GONE);
                            mListView.onRefreshComplete();
                        }
                    }
                }catch (JSONException e){
                    // On malformed JSON the list keeps its current rows and only the spinners are
                    // stopped.
                    e.printStackTrace();
                    mBarLayout.setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mBarLayout.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                Toast.makeText(AppManager.getInstance(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                String[] keys = {"uid","genre","page","status","pagesize"};
                // Page is fixed at "1" because this request always starts the list over;
                // mStrStatus and uid are read when Volley builds the body, not when the request is
                // created.
                String[] values = {uid,"2","1",mStrStatus,"10"};
                for (int i=0;i<keys.length;i++){
                    params.put(keys[i],values[i]);
                }
                return params;
            }
        };
        //添加到队列
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }
    /**
     * Turns the "data" array of a response into orders with Gson. A JSON or Gson parse failure,
     * including a missing "data" key, is logged and an empty list returned, so callers can addAll
     * without a null check.
     */
    public List<Order_Data> JsonTools(String json) {
        ArrayList<Order_Data> list=new ArrayList<>();
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Order_Data>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    //获取更多订单信息
    private void getMoreDatas() {

        //订单信息
        final String s= getString(R.string.url_store);
        // Fetches the page now held in page and appends it; onLoadMore has already ruled out a
        // short previous page before calling this.
        final String url = s+"ApiOrder/List";

        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                if(result!=null) {
                    LogUtils.e("未付款订单",mStrStatus+result);
                    String status = mStrStatus;
                    int count = mListItem.size();
                    try {
                        //解析json数据
                        JSONObject JSONdata = new JSONObject(result);
                        int code=Integer.parseInt(JSONdata.getString("status"));
                        // Any code other than 100 is taken as the end of the data, not as an
                        // error, and sets isEnd.
                        if(code==100) {
                            List<Order_Data> mmlist= new ArrayList<>();
                             mmlist=JsonTools(result);
                            mListItem.addAll(mmlist);//添加数据
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadMoreComplete();//实现下拉刷新后 脚布局正常
                        }else{
                            isEnd=true;
                            mListView.onLoadMoreComplete();//加载更多时，当数据结束不会显示加载中状态
                            mListView.mBar.setVisibility(View.GONE);
                            mListView.mText.setText("~~~已没有更多订单啦~~~");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Undoes the increment made in onLoadMore so the next load-more asks for the same
                // page again.
                page--;
                mListView.onLoadMoreComplete();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                String[] keys = {"uid","genre","page","status","pagesize"};
                // page is read when the body is built, after onLoadMore has already incremented
                // it.
                String[] values = {uid,"2",""+page,mStrStatus, "10"};
                for (int i=0;i<keys.length;i++){
                    params.put(keys[i],values[i]);
                }
                return params;
            }
        };
        //添加到队列
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**列表刷新回调：无订单时显示提示**/
    @Override
    public void OnAdapterRefresh() {
        // Called by the adapter after it changes rows; once the list is empty, the tips layout
        // replaces both the list and the spinner.
        if(mListItem.size()==0){
            mTipsLayout.setVisibility(View.VISIBLE);
            mBarLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Sets status 4 on the order at the given index and redraws; indexes outside the list,
     * negatives included, are ignored.
     */
    public void setUpdateStatus(int updateStatus){
        if(updateStatus>=0&&updateStatus<mListItem.size()) {
            mListItem.get(updateStatus).setStatus(4);
            mAdapter.notifyDataSetChanged();
        }
    }
    //该页面的切换消息,通过setHandler设置
    public Handler mHandler=new Handler(){
        // Only what 2 is handled; other messages are ignored. It does the same reset as a
        // pull-down, but first hides the list and shows the full-page spinner.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    //清空列表并重新加载
                    if(isPrepared){
                        mListItem.clear();
                        mAdapter.notifyDataSetChanged();//重新加载
                        page=1;
                        isEnd=false;
                        mListView.setVisibility(View.GONE);
                        mBarLayout.setVisibility(View.VISIBLE);
                        mTipsLayout.setVisibility(View.GONE);
                        // With no connection no request is sent, so the list stays hidden behind
                        // the spinner.
                        if(NetUtil.isNetConnected(getActivity()))
                            getOrderDatas();//更新数据
                    }
                    break;
            }
        }
    };
}
