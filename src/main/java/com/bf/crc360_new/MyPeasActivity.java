/*
 * Shows the user's coin records as a paged list loaded from the "coin_log/" endpoint. Each request
 * sends the stored uid and the current page and hands the reply to getIntegralcallback. The
 * callback reads the page info, moves mPage on (or sets it to -1 when the last page is reached)
 * and passes the list to Json, which fills the adapter. mPage and mLoading are shared by the
 * request method, the callback and the scroll listener, which asks for the next page when the user
 * stops at the bottom of the list.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.adapter.MyPeasAdapter;
import com.bf.crc360_new.bean.PeasBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPeasActivity extends Activity {
    
    
    //***************************************************************
    //*                         布局控件                            *
    private ImageView mTVBack ;
    private TextView  mTVTitle ;
    private TextView  mTVGetPeasInfo ;
    private TextView mTVNull ;
    private ListView mLVPeas ;
    private TextView mTVLoadmore ;
    private MyPeasAdapter mAdapter ;
    private Context mContext ;
    
    //***************************************************************
    //*                        其他变量                             *
    private ArrayList<PeasBean> mListItem ;
    /**
     * Next page to request, starting at 1; set to -1 once the server reports the last page or code
     * 203, which stops further requests.
     */
    private int mPage = 1 ;
    /** True while a page request is pending, so the next page is not requested twice. */
    private boolean mLoading = false ;
    
    //***************************************************************
    //*                       ACTIVITY方法                          *
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        //去掉TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mypeas);
        initView();
    }
    
    /**
     * findView must run before processLogic, because the first request writes to mTVLoadmore and
     * reads mContext, which processLogic sets just before.
     */
    private void initView() {
        findView();
        processLogic();
        setListener();
    }
    
    
    private void findView(){
        mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
        mTVGetPeasInfo = (TextView) findViewById(R.id.tv_item_activity_title_view_right);
        mTVTitle.setText("C币");
        mTVGetPeasInfo.setText("C币详情");
        mTVGetPeasInfo.setVisibility(View.VISIBLE);
        mTVGetPeasInfo.setTextColor(getResources().getColor(R.color.white));
        mTVNull = (TextView) findViewById(R.id.tv_mypeas_null);
        mLVPeas = (ListView) findViewById(R.id.lv_mypeas_detail);
        // The footer is inflated with no parent and added before any adapter is set, which older
        // ListView versions require. Its text shows the loading state.
        View view = LayoutInflater.from(this).inflate(R.layout.item_textview_loadmore, null);
        mTVLoadmore = (TextView) view.findViewById(R.id.tv_item_textview_loadmore);
        mLVPeas.addFooterView(view);
    }
    
    private void processLogic() {
        mContext = this ;
        DoGetIntegral();
    }
    
    private void setListener() {
        mTVBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishActivity(MyPeasActivity.this);
            }
        });
        mLVPeas.setOnScrollListener(new OnScrollListener() {

            private int lastItemIndex;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (mAdapter != null && lastItemIndex == mAdapter.getCount() - 1) {
                       DoGetIntegral();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The extra minus one skips the footer row, so this is the index of the last
                // visible data row. For example, first 0 with 10 visible rows (9 data rows plus
                // the footer) gives 8, which matches getCount() - 1 when the adapter holds 9
                // items.
                this.lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
        mTVGetPeasInfo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, GetPeasActivity.class);
                startActivity(intent);
            }
        });
    }
    
    
    private void DoGetIntegral() {
       // Passed as the last postConn argument; it is true only for the first page.
       boolean isshowdiaolog = false ;
       if(mPage==1)
    	   isshowdiaolog = true ;
       // A negative mPage means there are no more pages, and mLoading blocks a second request
       // while one is still pending.
       if(mPage>0 && !mLoading){
    	   mTVLoadmore.setText("加载中...");
    	   String uid = SharedServiceUtil.getInstance(mContext).getVaues("uid", null);
           HashMap<String, String > map = new HashMap<String, String>();
           map.put("uid", uid);
           map.put("p", mPage+"");
           HttpPost mPost = new HttpPost();
           mPost.setContext(mContext);
           mLoading = true;
           mPost.postConn("coin_log/", map, null, getIntegralcallback ,isshowdiaolog);
       }
    }
    
    
    HttpPost.DataCallback<String> getIntegralcallback = new HttpPost.DataCallback<String>() {
        
        @Override
        public void processData(String t, HashMap<String, String> exParamMap) {
            // The flag is cleared before parsing, so a bad reply still leaves later scrolls free
            // to request again.
            mLoading = false;
            if(t!=null){
            LogUtils.e("coin_log" , t);
            try
            {
                JSONObject dataJson = new JSONObject(t);
                int code = dataJson.getInt("code");
                switch (code)
                {
                    case 100:
                        JSONObject respond = dataJson.getJSONObject("respond");
                        JSONObject pageinfo = respond.getJSONObject("pageinfo");
                        String strpage = pageinfo.getString("p") ;
                        String strp_max = pageinfo.getString("p_max") ;
                        int intpage = Integer.parseInt(strpage) ;
                        int p_max = Integer.parseInt(strp_max) ;
                        // With p = 2 and p_max = 3, the next request asks for page 3. With p = 3,
                        // mPage becomes -1 and paging ends.
                        if (intpage < p_max) {
                            mPage = intpage + 1;
                            mTVLoadmore.setText("加载完毕");
                        } else {
                            mPage = -1;
                            String more_null = mContext.getResources().getString(R.string.more_null) ;
                            mTVLoadmore.setText(more_null);
                        }
                        // The page number comes from the server reply, so Json resets the list
                        // only when the server says page 1.
                        Json(respond , intpage);
                        break;
                    case 201:
                        Toast.makeText(mContext , "用户不存在", Toast.LENGTH_SHORT).show();
                        break;
                    // Code 202 shows the empty-list text and leaves mPage unchanged.
                    case 202:
                        mTVNull.setText("没有记录");
                        mTVNull.setVisibility(View.VISIBLE);
                        break;
                    case 203:
                        String more_null = mContext.getResources().getString(R.string.more_null) ;
                        mTVLoadmore.setText(more_null);
                        mPage = -1;
                        break;
                    default:
                        // For any other code, "respond" is read as a plain message string. If it
                        // is not a string, getString throws and the handler below only prints the
                        // error.
                        String message = dataJson.getString("respond");
                        CommonUtils.Toast(mContext, message);
                        break;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            }
        }
        
        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
            mLoading = false;
            
        }
        
        @Override
        public void postErro(HashMap<String, String> exParamMap) {
            mLoading = false;
            
        }
    };
    
    /**
     * Page 1 creates a new list and a new adapter. Later pages append to the same list and notify
     * the adapter, so a later page depends on page 1 having set mListItem and mAdapter. If "list"
     * is missing, optJSONArray returns null and toString throws a NullPointerException. This catch
     * does not handle it, so it reaches the handler in processData before any item is added.
     */
    private void Json(JSONObject result , int p){
        if (p == 1) {
            mListItem = new ArrayList<PeasBean>();
        }
        ArrayList<PeasBean> mlist = new ArrayList<PeasBean>();
        try
        {
            JSONArray jsonArray = result.optJSONArray("list");
            Gson gson = new Gson();
            Type typeOfT = new TypeToken<ArrayList<PeasBean>>()
            {
            }.getType();
            mlist = gson.fromJson(jsonArray.toString(), typeOfT) ;
        } catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        PeasBean bean;
        for (int i = 0; i < mlist.size(); i++) {
            bean = mlist.get(i);
            mListItem.add(bean);
        }
        if (p == 1) {
            mAdapter = new MyPeasAdapter(mListItem, mContext);
            mLVPeas.setAdapter(mAdapter);
        } else {
                mAdapter.notifyDataSetChanged();
        }
        // The count covers all loaded items, not just this page, so the footer is hidden only
        // while the whole list holds fewer than 15 entries, for example a first page of 8.
        if (mListItem.size() < 15) {
            mTVLoadmore.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the activity through AppManager, and the key is still passed on to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            AppManager.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

}
