/*
 * Shows the user's messages as a paged list loaded from the "mymsg/" endpoint, and fetches the
 * next page when the list is scrolled to its end. DoGetMessageInfo sends the request for mIntPage.
 * MyMessageCallback reads the result code and page info, and JSON appends the parsed beans to
 * mListItem and then binds or refreshes the adapter. mIntPage and mLoading hold the paging state:
 * a page of -1 stops further requests, and mLoading blocks a second request until a callback
 * clears it. Leaving by the title button or the back key may first restore login globals from
 * shared preferences and open MainActivity.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.adapter.MyMessageAdapter;
import com.bf.crc360_new.bean.MyMessageBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity {

    /**
     * Set in ProcessLogic before the first request, and used later by the request, the callback
     * and the click handlers.
     */
    private Context mContext;

    private ListView mLVMessage;
    /**
     * Text of the footer row inflated in findView, not of a view in the activity layout; it shows
     * the loading and end-of-list messages.
     */
    private TextView mTVLoadmore;
    /**
     * Made visible only when the server answers 202, replacing the list.
     */
    private TextView mTVNull;

    private ImageView mTVReturn;
    private TextView mTVTitle;
    /**
     * Created anew only when a page-1 reply arrives, so it is null until then; the adapter is
     * built on this same list, so appending to it and notifying the adapter is enough to show
     * later pages.
     */
    private List<MyMessageBean> mListItem;
    /**
     * Next page to request, starting at 1; the callback sets it to the page after the one
     * received, or to -1 once the last page arrives or the server answers 203, and
     * DoGetMessageInfo sends nothing while it is negative.
     */
    private int mIntPage=1;

    /**
     * Null until the first page is bound; the scroll listener checks for this before loading more.
     */
    private MyMessageAdapter mAdapter=null;
    /**
     * True from sending a request until one of the three callbacks runs.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered so the exit paths below can close it through AppManager.finishActivity.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_message_list);
        initView();
    }

    private void initView() {
        findView();
        ProcessLogic();
        setListener();
    }

    private void findView(){
        mTVNull=(TextView)findViewById(R.id.tv_message_list_null);
        mTVReturn=(ImageView)findViewById(R.id.tv_item_activity_title_view_left);
        mTVTitle=(TextView)findViewById(R.id.tv_item_activity_title_view_title);

        // The footer is added here, before JSON sets any adapter, so it always occupies the last
        // list position; the scroll listener's extra minus one depends on this.
        View view= LayoutInflater.from(this).inflate(R.layout.item_textview_loadmore,null);
        mTVLoadmore=(TextView)view.findViewById(R.id.tv_item_textview_loadmore);
        mLVMessage=(ListView)findViewById(R.id.lv_message_list_normal);
        mLVMessage.addFooterView(view);

        // Kept hidden until JSON has seen at least 15 messages.
        mTVLoadmore.setVisibility(View.GONE);
        mTVTitle.setText("我的消息");
    }

    private void ProcessLogic(){
        // Must be set before DoGetMessageInfo, which passes it to SharedServiceUtil and HttpPost.
        mContext=this;
        if(getIntent()!=null){
            DoGetMessageInfo();
        }
    }

    private void setListener(){
        /**
         *	设置选择事件
         * */
        mLVMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is handled only when ClickFilter.filter(500) returns false, so rapid
                // repeated taps do not open several detail screens.
                if(!ClickFilter.filter(500)){
                    MyMessageBean bean=mListItem.get(position);
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // The whole bean goes to MyMessageActivity as a Serializable extra under
                    // "msginfo".
                    bundle.putSerializable("msginfo",bean);
                    intent.putExtras(bundle);
                    intent.setClass(mContext,MyMessageActivity.class);
                    startActivity(intent);

                    // Sets status 1 on the tapped bean and redraws, so the row changes without a
                    // new request.
                    mListItem.get(position).setStatus(1);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        /**
         * 滚动监听事件
         */
        mLVMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every onScroll call and read when scrolling stops.
            private int lastItemIndex;//当前ListView中最后一个Item的索引

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only after scrolling has stopped with the last message row in view;
                // DoGetMessageInfo itself ignores the call while a request is running or once
                // mIntPage is -1.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null && lastItemIndex == mAdapter.getCount() - 1) {
                    //滚动到了最后一个Item，去动态加载更多
                    DoGetMessageInfo();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The second minus one skips the footer row. Example: 15 messages plus the footer
                // make 16 rows; with rows 6 to 15 visible, 6+10-1-1 = 14, which equals
                // getCount()-1, so a load starts once the footer is on screen.
                lastItemIndex = firstVisibleItem+visibleItemCount-1-1;
            }
        });

        /**
         * 点击退出事件
         */
        mTVReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickFilter.filter(500)){
                    // When G.BLLogin is false, it is set to true and the globals are refilled from
                    // shared preferences: "is_master" of "0" means false and anything else true,
                    // and "has_crc" defaults to "0". MainActivity is then opened with page 3
                    // before this screen finishes; otherwise the screen just finishes.
                    if(!G.BLLogin){
                        G.BLLogin = true;
                        SharedServiceUtil ssutils = new SharedServiceUtil(mContext);
                        String has_crc = ssutils.getVaues("has_crc", "0");
                        if(ssutils.getVaues("is_master", "0").equals("0")){
                            G.BL_IS_master = false;
                        }else{
                            G.BL_IS_master = true;
                        }
                        // Integer.parseInt throws NumberFormatException if the stored "has_crc" is
                        // not integer text.
                        G.Has_CRC = Integer.parseInt(has_crc);
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainActivity.class);
                        intent.putExtra("page", 3);
                        startActivity(intent);
                        AppManager.getInstance().finishActivity(mContext);
                    }else{
                        AppManager.getInstance().finishActivity(mContext);
                    }
                }
            }
        });
    }

    /**
     * 发送网络请求获取消息信息
     */
    private void DoGetMessageInfo(){
        if(mIntPage>=0&&!mLoading){
            mLoading=true;
            SharedServiceUtil sharedServiceUtil=SharedServiceUtil.getInstance(mContext);
            // With no stored value, uid is null and the map carries null under "uid".
            String uid=sharedServiceUtil.getVaues("uid", null);

            HashMap<String,String> map=new HashMap<>();
            map.put("uid",uid);
            map.put("p",""+mIntPage);

            HttpPost mpost=new HttpPost();
            mpost.setContext(mContext);
            mpost.postConn("mymsg/",map,map,MyMessageCallback,true);

            // The footer keeps this loading text until a code-100 or code-203 reply replaces it.
            mTVLoadmore.setText("加载中...");
        }
    }

    /**
     * All three methods clear mLoading first, so a later scroll can send the next request or retry
     * a failed one.
     */
    HttpPost.DataCallback<String> MyMessageCallback=new HttpPost.DataCallback<String>() {
        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
            mLoading=false;
        }

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {
            mLoading=false;
            // An empty result is ignored, but mLoading has already been cleared.
            if(U.isempty(result)==false){
                LogUtils.e("messagelist",result);
                try {
                    JSONObject JsonData= new JSONObject(result);
                    int code=JsonData.getInt("code");
                    switch (code){
                        case 100:
                            JSONObject respond =JsonData.getJSONObject("respond");
                            JSONObject pageinfo=respond.getJSONObject("pageinfo");
                            // Page numbers arrive as strings. Example: p "2" and p_max "3" set
                            // mIntPage to 3 and the footer to load more; p "3" and p_max "3" set
                            // mIntPage to -1 and the footer to no more.
                            String strpage=pageinfo.getString("p");
                            String strp_max=pageinfo.getString("p_max");
                            int intpage=Integer.parseInt(strpage);
                            int p_max=Integer.parseInt(strp_max);

                            if(intpage<p_max){
                                mIntPage=intpage+1;
                                mTVLoadmore.setText("加载更多");
                            }else{
                                mIntPage=-1;
                                mTVLoadmore.setText("没有更多");
                            }

                            // JSON is given the page number the server reports, not mIntPage, so a
                            // reply for page 1 always starts a fresh list.
                            JSON(respond,intpage);
                            break;
                        case 201:
                            Toast.makeText(mContext,"用户不存在",Toast.LENGTH_SHORT).show();
                            break;
                        case 202:
                            mTVNull.setVisibility(View.VISIBLE);
                            mLVMessage.setVisibility(View.GONE);
                            break;
                        case 203:
                            mIntPage=-1;
                            String message=mContext.getResources().getString(R.string.more_null);
                            mTVLoadmore.setText(message);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void postErro(HashMap<String, String> exParamMap) {
            mLoading=false;
        }
    };

    private void JSON(JSONObject respond,int page){
        // A reply for a later page appends to the list created for page 1, so a page-1 reply must
        // have been handled first.
        if(page==1){
            mListItem=new ArrayList<MyMessageBean>();
        }
        List<MyMessageBean> listitem=new ArrayList<MyMessageBean>();
        try {
            JSONArray JsonArray=respond.getJSONArray("message_list");
            Gson gson=new Gson();
            // Gson maps each element of "message_list" to a MyMessageBean; on JSONException,
            // listitem stays the empty list and nothing is appended.
            listitem=gson.fromJson(JsonArray.toString(), new TypeToken<ArrayList<MyMessageBean>>() {
            }.getType());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(int i=0;i<listitem.size();i++){
            MyMessageBean bean=listitem.get(i);
            mListItem.add(bean);
        }
        if(page==1){
            // A new adapter is built only for page 1, and it shares mListItem; later pages just
            // notify it.
            mAdapter=new MyMessageAdapter(mListItem,mContext);
            mLVMessage.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }

        // The total across all loaded pages decides this: 8 messages keep the footer hidden, while
        // 15 or more show it.
        if(mListItem.size()<15){
            mTVLoadmore.setVisibility(View.GONE);
        }else{
            mTVLoadmore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Same exit logic as the title button, but without the click filter; super.onKeyDown
            // is still called afterwards.
            if(!G.BLLogin){
                G.BLLogin = true;
                SharedServiceUtil ssutils = new SharedServiceUtil(mContext);
                String has_crc = ssutils.getVaues("has_crc", "0");
                if(ssutils.getVaues("is_master", "0").equals("0")){
                    G.BL_IS_master = false;
                }else{
                    G.BL_IS_master = true;
                }
                G.Has_CRC = Integer.parseInt(has_crc);
                Intent intent = new Intent();
                intent.setClass(mContext, MainActivity.class);
                intent.putExtra("page", 3);
                startActivity(intent);
                AppManager.getInstance().finishActivity(mContext);
            }else{
                AppManager.getInstance().finishActivity(mContext);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
