/*
 * Lets the user write one comment per product of an order and submit them all together. The order
 * arrives as a serialized Order_Data under "prodmsg" inside the intent's "bundle" extra; each of
 * its products becomes a DrugOrderCommentBean row, with the order number shown in a list header.
 * Submit refuses to send if any row's comment is empty. Otherwise it POSTs every comment as a JSON
 * array string through the shared Volley queue. On status 100 it returns result code 100 with the
 * received position and closes. isstarcomment blocks new submits while a request is in flight.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.MyDrugOrderCommentAdapter;
import com.bf.crc360_new.bean.DrugOrderCommentBean;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDrugOrderCommentActivity extends Activity {
	
	private ImageView mTVBack;
	private ListView mLVComment;	
	private TextView mTVSubmit;
	private TextView mTVNo;
	
	private Context mContext;
	private Order_Data mOrderBean;
	private String mUcide;
	/**
	 * The same list is handed to the adapter, and both the submit check and getParams read the
	 * comments back from these beans.
	 */
	private List<DrugOrderCommentBean> mListItem = new ArrayList<DrugOrderCommentBean>();
	private MyDrugOrderCommentAdapter mAdapter;
	/**
	 * Row index supplied by the caller, returned under the "postion" extra on success; it stays -1
	 * when no order bundle arrived.
	 */
	private int mPOSITION = -1;
	/**
	 * True from the moment DoCommentProduct starts until onResponse or onErrorResponse clears it.
	 */
	private boolean isstarcomment = false;//防止误触

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_mydrugorder_comment); //配置布局
		this.initView();
	}

	private void initView() {
		this.findView();
		this.ProcessLogic();
		this.setListener();
	}

	private void findView() {
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		TextView tvTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		tvTitle.setText("评论");
		mTVSubmit = (TextView) findViewById(R.id.tv_mydrugorder_comment_submit);
		mLVComment = (ListView) findViewById(R.id.lv_mydrugorder_commnet_normal);
		//顶部显示订单编号
		View titleview = LayoutInflater.from(this).inflate(R.layout.item_textview_loadmore, null);
		titleview.setBackgroundResource(R.color.white);
		mTVNo = (TextView) titleview.findViewById(R.id.tv_item_textview_loadmore);
		mTVNo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTVNo.setPadding(20, 5, 20, 5);
		mLVComment.addHeaderView(titleview);
		mTVNo.setFocusable(true);
	}
	private void ProcessLogic() {
		mContext = this;
		// May be null when no "ucid" is stored; it is sent unchanged as the "uid" parameter.
		mUcide = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);	
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if(bundle!=null){
			if(bundle.getSerializable("prodmsg")!=null){
				mOrderBean = (Order_Data) bundle.getSerializable("prodmsg");
				// Bundle.getInt returns 0 if "position" is absent.
				mPOSITION = bundle.getInt("position");
				if(mOrderBean!=null){
					mTVNo.setText("订单编号: "+mOrderBean.getNumber());
					List<product> llistitem = mOrderBean.getProduct();
					// With a null or empty product list no adapter is set, so the list shows only
					// the header.
					if(llistitem!=null&&llistitem.size()!=0){
						for(int i=0;i<llistitem.size();i++){
							product bean = llistitem.get(i);
							String pic = bean.getPicture();
							String name = bean.getName();
							String spec = bean.getSpecName();
							String prodid = bean.getId();//商品ID
							String specid = bean.getSpecId();
							int num = bean.getNumber();
							DrugOrderCommentBean commentbean = new DrugOrderCommentBean(name, num, pic, prodid, spec, specid);
							mListItem.add(commentbean);
						}
						mAdapter = new MyDrugOrderCommentAdapter(mContext,mListItem);
						mLVComment.setAdapter(mAdapter);
						mLVComment.setFocusable(false);
					}
				}
			}
		}

		
	}

	private void setListener() {
		this.mTVBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ClickFilter.filter(500)){
					AppManager.getInstance().finishActivity(mContext);
				}
			}
		});
		this.mTVSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isstarcomment){
					if(!ClickFilter.filter(1000)){
						//保证评论内容不能为空
						boolean iscompelect = true;
						// Checks every row without stopping early; a single empty comment blocks
						// the whole submit, while filled ones are only logged.
						for(int i=0;i<mListItem.size();i++){
							String comment = mListItem.get(i).getComment();
							String name = mListItem.get(i).getName();
							if(U.isempty(comment)){
								iscompelect = false;
							}else{
								LogUtils.w(name, comment);
							}
						}
						if(!iscompelect){
							CommonUtils.Toast(mContext, "评论内容不能为空");
							// Flags the adapter that a submit was attempted, then redraws the
							// rows.
							mAdapter.isSubmit(true);
							mAdapter.notifyDataSetChanged();
						}else{
							DoCommentProduct();
						}
					}
				}
			}
		});
	}
	private void DoCommentProduct() {
		// Set before the request is queued, so further taps are ignored until a response or error
		// arrives.
		isstarcomment = true;
		String s = getString(R.string.url_store);
		String url = s + "ApiComment/Eidt";
		
		StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				// Cleared before parsing, so a non-100 status or bad JSON still lets the user
				// submit again.
				isstarcomment = false;
				if(result!=null){
					LogUtils.e("评论内容",""+result);
					try {
						JSONObject jsondata = new JSONObject(result);
						int status = jsondata.getInt("status");
						String message = jsondata.getString("message");
						// Status 100 counts as success; any other status shows the server's
						// message and keeps the screen open.
						if(status==100){
							Intent intent = new Intent();
							intent.putExtra("postion", mPOSITION);
							setResult(100, intent);
							Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();;
							AppManager.getInstance().finishActivity(mContext);
						}else{
							CommonUtils.Toast(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				isstarcomment = false;
				Toast.makeText(AppManager.getInstance(), "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Builds a JSON array by hand. For example, products a and b with comments good
				// and ok give [{"pid":"a","content":"good"},{"pid":"b","content":"ok"}]. Only
				// content goes through JSONObject.quote, which escapes quotes; pid is inserted as
				// is. An empty list yields "[]".
				String message = "";
				for(int i=0;i<mListItem.size();i++){
					String comment = mListItem.get(i).getComment();
					String pid = mListItem.get(i).getProdid();
					if(i==0){
						message = "{\"pid\":\""+pid+"\",\"content\":"+JSONObject.quote(comment)+"}";
					}else{
						message = message+",{\"pid\":\""+pid+"\",\"content\":"+JSONObject.quote(comment)+"}";
					}
				}
				message = "["+message+"]";
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", mUcide);
				// Reads mOrderBean directly, so a request is only valid after an order was
				// received.
				map.put("number", mOrderBean.getNumber());
				map.put("data", message);
				LogUtils.w("comment",map.toString());
				return map;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	/**
	 * 拦截back按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike MyCollecionActivity, this does not return true after AppManager closes the
		// screen, so super.onKeyDown still handles the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

}
