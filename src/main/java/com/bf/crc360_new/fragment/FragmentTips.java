/*
 * Shows a pull-to-refresh list of tip entries, fetched page by page from "more2/" with 20 per
 * page. A tap on an entry opens DetailMyTipsActivity with the entry's target URL and board name.
 * Pulling down sends page 1; pulling up sends mPage. On code 100 the callback sets mPage to the
 * returned p plus one and passes the respond JSON to JsonTools. JsonTools replaces the list when p
 * is 1 and otherwise appends to it. Each path through the callback that reaches its switch, catch
 * or failure methods ends the refresh animation.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bf.crc360_new.DetailMyTipsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.MoreSpotAdapter;
import com.bf.crc360_new.bean.MoreTipsBean;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTips extends Fragment {
    
	private PullToRefreshListView mLVSpot;	//热点界面


    private MoreSpotAdapter mAdapter;
    private Context mContext;
    private View mLayout;
    /**
     * Sent as the "type" field; it also sets the last postConn argument to true only for type 1.
     * It defaults to 1 when the no-argument constructor is used.
     */
    private int TIPSTYPE = 1;
    
    /**
     * The next page to request; it starts at 1 and is advanced only by a code 100 reply.
     */
    private int mPage=1;
    private List<MoreTipsBean> mListItem = new ArrayList<MoreTipsBean>();
    private String mUid=null;
    private boolean isRefreshing = false;	//是否正在刷新
    
    public FragmentTips()
    {
    	
    }
    
    public FragmentTips(int type)
    {
        super();
        TIPSTYPE = type;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.activity_morespot, null);

        initView();
        return mLayout;
    }
    
    private void initView()
    {
        findView();
        ProcessLogic();
        setListener();
    }

    private void findView() {
       
        mLVSpot = (PullToRefreshListView) mLayout.findViewById(R.id.lv_morespot_normal);
        mLVSpot.setVisibility(View.VISIBLE);
        mLVSpot.setDividerDrawable(new ColorDrawable(0));
        mLVSpot.setFadingEdgeLength(0);
        mLVSpot.setShowDividers(0);
        // BOTH turns on pull-down and pull-up.
        mLVSpot.setMode(PullToRefreshBase.Mode.BOTH);

        //设置上拉刷新文本
        mLVSpot.setShowIndicator(false);
        // The (true, false) proxy holds the top pull-down labels; the (false, true) proxy holds
        // the bottom pull-up labels.
        mLVSpot.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mLVSpot.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mLVSpot.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        mLVSpot.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mLVSpot.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mLVSpot.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        
     

    }
    
    private void ProcessLogic() {
        mContext = getActivity();
        // Stays null when no ucid is stored, and is then sent as a null "ucid" value.
        mUid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
        
        DoAddHotSpot();
    }

    
    private void setListener() {
        
    	mLVSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 belongs to the list's header row, so positions shift by one. The
				// bounds check ignores that row and anything past the data.
				int index = position - 1;
				if (index < mListItem.size() && index >= 0) {
					mListItem.get(index).getTips_id();
					
					String URL = mListItem.get(index).getTarget();
					String board_name = mListItem.get(index).getBoard_name();
					Intent intent = new Intent();
					intent.putExtra("url", URL);
					intent.putExtra("board_name", board_name);
			        intent.setClass(mContext, DetailMyTipsActivity.class);
			        startActivity(intent); 
				}
			}
		});
        
        mLVSpot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 makes JsonTools rebuild the list instead of appending.
				mPage=1;
				isRefreshing=true;
				DoAddHotSpot();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests mPage, which the last successful reply set to its page plus one.
				DoAddHotSpot();
			}
		});
    }
    
    private void DoAddHotSpot() {
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	// For example, page 2 of type 1 sends p=2, num=20, type=1.
    	map.put("p", ""+mPage);
    	map.put("num", "20");
    	map.put("type", ""+TIPSTYPE);
    	map.put("ucid", mUid);
    	
    	HttpPost mpost = new HttpPost();
        mpost.setContext(mContext);
        boolean blshow = false;
        if(TIPSTYPE==1)
        {
        	blshow = true;
        }
        mpost.postConn("more2/", map, map, GetTipsCallback, blshow);
    }
    
    
    HttpPost.DataCallback<String> GetTipsCallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String paramObject,
				HashMap<String, String> exParamMap) {

			if (paramObject != null) {
				LogUtils.e("MoreSpot", paramObject.toString());
				String respond;
				try {
					JSONObject Jsondata = new JSONObject(paramObject);
					int code = Jsondata.getInt("code");
					switch (code) {
					case 100:

						respond = Jsondata.getString("respond");
						JSONObject request = Jsondata.getJSONObject("request");
						int p = request.getInt("p");
						// Example: a reply with request p = 3 sets mPage to 4, and JsonTools
						// appends the page because p is not 1.
						mPage = p+1;
						JsonTools(respond,p);//解析
						break;
					// On 202 or 203, mPage is left unchanged, so the next pull-up asks for the
					// same page again.
					case 202:
						mLVSpot.onRefreshComplete();
						CommonUtils.Toast(mContext, "帖子列表为空");
						break;
					case 203:
						mLVSpot.onRefreshComplete();
						CommonUtils.Toast(mContext, "已经全部加载完毕");
						break;
					default:
						mLVSpot.onRefreshComplete();
						break;
					}
				} catch (Exception e) {
					mLVSpot.onRefreshComplete();
					e.printStackTrace();
				}

			}
		}
    	
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {
			mLVSpot.onRefreshComplete();
		}
		
		@Override
		public void postErro(HashMap<String, String> exParamMap) {
		     mLVSpot.onRefreshComplete();
		}
		
    };
    /**
     *解析json
     */
    public void JsonTools(String json, int p) {
        // Ends the refresh before parsing, so a bad body cannot leave the spinner running.
        mLVSpot.onRefreshComplete();
        
        if (p == 1) {
            //说明是下拉刷新,并且刷新成功
            mListItem = new ArrayList<MoreTipsBean>();
        }
        
        // If Gson or JSON parsing throws, this stays empty and nothing is appended.
        ArrayList<MoreTipsBean> list = new ArrayList<MoreTipsBean>();
        try {
            JSONObject obj = new JSONObject(json);  
            JSONArray jsonArray  = obj.optJSONArray("news_list");  
            Gson gson = new Gson();
        	// Maps each element of news_list to a MoreTipsBean.
        	list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MoreTipsBean>>(){}.getType()); 
            
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        for (int i = 0; i < list.size(); i++) {
        	MoreTipsBean bean = list.get(i);
        	mListItem.add(bean);
        }
        
        // Page 1 gets a new adapter around the newly created list.
        if (p == 1) {
        	mAdapter = new MoreSpotAdapter(mListItem, mContext);
            mLVSpot.setAdapter(mAdapter);
        } else {
        	// Later pages depend on an adapter already created by an earlier page-1 reply.
        	mAdapter.notifyDataSetChanged();
        }
      
    }
    
}
