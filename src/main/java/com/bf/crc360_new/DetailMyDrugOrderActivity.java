/*
 * Shows one drug order's details: ProcessLogic reads the stored user and terminal values, takes an
 * Order_Data from the "bundle" extra of the launching intent, fills the header texts and product
 * list, and starts Volley POST requests for service contacts and, when the order has a kuaidi100
 * URL, for logistics. onCreate runs findView, then ProcessLogic, then setListener; ProcessLogic
 * writes into views that findView must already have bound. The contact response fills
 * mListitemservice and sets mBLGetConnect, which the customer-service button reads to choose
 * between fetching again and opening the contact dialog.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.DetailMyDrugAdapter;
import com.bf.crc360_new.adapter.MyStreamAdapter;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.bean.ServiceConnectBean;
import com.bf.crc360_new.bean.StreamBean;
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.myDialog.MyConnectDialog;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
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

public class DetailMyDrugOrderActivity extends Activity{

	private Context mContext;
	private ListView mLVProd;//产品
	/**
	 * Products of the opened order; the product adapter shows them, and the item click handler
	 * maps a clicked position back to one of them.
	 */
	private List<product> mListItem;
	private Order_Data mOrderBean;
	private ImageView mTVBack;
	private TextView mTVTitle,mTVService,mTVCode,mTVBuss_Dis,mTVTime,mTVNumber;
	private SharedServiceUtil mSSUtils;
	private String mUid,mTermCode,mTermname,mUserName,mUserPhone;
	private TextView mTVPhone,mTVTermName,mTVConnectName;
	private ImageView mIVService;//电话图标
	private ArrayList<ServiceConnectBean> mListitemservice;//联系人
	/**
	 * Becomes true once any non-null contact response arrives, even one whose status is not 100;
	 * it is never reset to false.
	 */
	private boolean mBLGetConnect=false;
	private ListView mlVLogistices;
	private LinearLayout mLinLogistics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加Activity到堆栈
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_detail_mydrugorder);
		initView();
	}

	/**
	 * 初始化界面
	 * */
	private void initView() {
		findView();
		ProcessLogic();
		setListener();
	}

	/**
	 * 绑定元素
	 * */
	private void findView() {
		mLVProd=(ListView)findViewById(R.id.lv_detail_mydrugorder_normal);
		mTVBack=(ImageView)findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle=(TextView)findViewById(R.id.tv_item_activity_title_view_title);
		mTVTitle.setText("订单详情");
		mTVService=(TextView)findViewById(R.id.tv_item_activity_title_view_right);
		Drawable drawable= getResources().getDrawable(R.drawable.customer_service_icon);
		int width=drawable.getMinimumWidth();
		int height=drawable.getMinimumHeight();
		// Shrinks the icon 20 px below its minimum size on each side, e.g. 60x60 becomes 40x40;
		// setCompoundDrawables draws nothing unless bounds are set.
		drawable.setBounds(0, 0, width-20, height-20);
		mTVService.setCompoundDrawables(null, null, drawable, null);
		mTVService.setVisibility(View.VISIBLE);
		mTVService.setText("");
		mTVCode=(TextView)findViewById(R.id.tv_detail_mydrugorder_code);
		mTVBuss_Dis=(TextView)findViewById(R.id.tv_detail_mydrugorder_buss);
		mTVTime=(TextView)findViewById(R.id.tv_detail_mydrugorder_time);
		mTVNumber=(TextView)findViewById(R.id.tv_detail_mydrugorder_number);
		mIVService=(ImageView)findViewById(R.id.iv_detail_mydrugorder_service);
		mTVPhone=(TextView)findViewById(R.id.tv_detail_mydrugorder_mobile);
		mTVTermName=(TextView)findViewById(R.id.tv_detail_mydrugorder_termname);
		mTVConnectName=(TextView)findViewById(R.id.tv_detail_mydrugorder_connect);
		mlVLogistices=(ListView)findViewById(R.id.lv_drug_order_detail_logistics);
		mLinLogistics=(LinearLayout)findViewById(R.id.lin_drug_order_detail_logistices);
	}

	/**
	 * 处理获取的数据，带入元素
	 * */
	private void ProcessLogic() {
		mContext = DetailMyDrugOrderActivity.this;
		mSSUtils=SharedServiceUtil.getInstance(mContext);
		// Missing keys yield null here; mUid and mTermCode go into the contact request parameters
		// as they are.
		mUid=mSSUtils.getVaues("ucid", null);
		mTermname=mSSUtils.getVaues("terminal_name", null);//终端名称
		mUserName=mSSUtils.getVaues("nickname", null);//昵称
		mUserPhone=mSSUtils.getVaues("login_name", null);//手机号
		mTermCode=mSSUtils.getVaues("terminal_code", null);//终端编号
		if(!U.isempty(mTermname)){
			mTVTermName.setText("终端名称: "+mTermname);
		}
		if(!U.isempty(mUserName)){
			mTVConnectName.setText("联系人: "+mUserName);
		}
		if(!U.isempty(mUserPhone)){
			mTVPhone.setText(mUserPhone);
		}
		Bundle bundle=getIntent().getBundleExtra("bundle");
		// Returning here, or at the null checks below, skips DoGetConnectMessage, so contacts are
		// then only fetched when the service button is first tapped.
		if(bundle==null){
			return;
		}
		if(bundle.getSerializable("order")!=null){
			mOrderBean=(Order_Data)bundle.getSerializable("order");
			if(mOrderBean==null){
				return;
			}
			String code=mOrderBean.getNumber();
			mTVCode.setText("订单编号: "+code);//订单编号
			String buss=mOrderBean.getCodeName();
			if(!U.isempty(buss)){
				mTVBuss_Dis.setText(buss);//商圈
			}	
			mTVTime.setText("下单时间: "+mOrderBean.getTime());//下单时间
			mTVNumber.setText("");
			mListItem=mOrderBean.getProduct();
			if(mListItem==null){
				return;
			}
			// Total quantity is the sum of each product's number, e.g. products with 2 and 3 give
			// "5 件", shown in red through Html.fromHtml.
			int lNumber=0;
			for(int i=0;i<mListItem.size();i++){
				int num=mListItem.get(i).getNumber();
				lNumber+=num;
			}
			mTVNumber.setText(Html.fromHtml("数量: <font color=\"#ff0000\">"+lNumber+" 件</font>"));//数量
			DetailMyDrugAdapter mAdapter=new DetailMyDrugAdapter(mContext,mListItem);
			mLVProd.setAdapter(mAdapter);
			String kuaidi=mOrderBean.getKuaidi100();
			mOrderBean.getExNumber();
			// The logistics section is shown here before the reply arrives; DoGetLogistics hides
			// it again if the status is not 200.
			if(!U.isempty(kuaidi)){
				mLinLogistics.setVisibility(View.VISIBLE);
				DoGetLogistics(kuaidi);
			}else{
				mLinLogistics.setVisibility(View.GONE);
			}
			
			// Sizes each list to its children's combined height; the logistics list has no adapter
			// yet because its request is asynchronous, so JsonTools sizes it again once data
			// arrives.
			CommonUtils utils=new CommonUtils();
			utils.setListViewHeightBasedOnChildren(mLVProd);
			utils.setListViewHeightBasedOnChildren(mlVLogistices);
		}
		DoGetConnectMessage();
	}

	/**
	 * 设置listener
	 * */
	private void setListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen through AppManager, which registered it in onCreate.
				AppManager.getInstance().finishActivity(mContext);		
			}
		});
		mTVService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until a contact reply has arrived, a tap only re-sends the request and shows a
				// wait message; the user must tap again to get the dialog.
				if(!mBLGetConnect){
					DoGetConnectMessage();
					CommonUtils.Toast(mContext, getResources().getString(R.string.connect_wait));
				}else{
					// A reply that failed to parse or had no data leaves this list null or empty,
					// which is reported with the connect_null message.
					if(mListitemservice==null||mListitemservice.size()==0){
						CommonUtils.Toast(mContext, getResources().getString(R.string.connect_null));
					}else{
						MyConnectDialog conne = new MyConnectDialog();
						Dialog dialog = conne.MyConnectDialog(
								mContext,mListitemservice,
								new MyConnectDialog.OnAlertItemClickListener() {
							@Override
							public void confirm(String phone,
									String name,
									int position,
									Dialog dialog) {
								// ACTION_DIAL opens the dialer with the number filled in rather
								// than placing the call; an empty phone just closes the dialog.
								if (!U.isempty(phone)) {
									Uri phoneCall = Uri
											.parse("tel:" + phone);
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											phoneCall);
									startActivity(intent);
								}
								dialog.dismiss();
							}
							@Override
							public void cancel(Dialog dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		});
		/**
		 * 商品详情
		 * */
		mLVProd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(ClickFilter.filter(500)){
					return;
				}
				// Ignores positions past the end of the product list.
				if(position<mListItem.size()){
					product bean=mListItem.get(position);
					int gener=bean.getGenre();//分类
					String pid=bean.getId();//id
					String name=bean.getName();//名称
					String piture=bean.getPicture();//图片
					// The order product is repacked as a ProductBean with stock 0 and sent under
					// "prodmsg" inside a "bundle" extra, the same nesting this screen reads its
					// own order from.
					long stock=0;//库存
					String price=bean.getPrice();//价格
					ProductBean pbean=new ProductBean(gener, pid, name, 
							piture, price, stock);
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("prodmsg", pbean);
					intent.putExtra("bundle", bundle);
					intent.setClass(mContext, DetailDrugProductActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**获取联系人等信息*/
	private void DoGetConnectMessage() {
		// Posts uid and terminal to the url_store resource plus "ApiSpec/Service".
		String host_get=getString(R.string.url_store);
		String url=host_get+"ApiSpec/Service";
		StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result!=null) {
					mBLGetConnect=true;
					try {
						LogUtils.e("联系人", result);
						JSONObject json= new JSONObject(result);
						int code=Integer.parseInt(json.getString("status"));
						// This endpoint signals success with status 100, while the logistics
						// endpoint uses 200.
						if (code==100) {
							jsontool(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AppManager.getInstance(), "网络异常！",
						Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", mUid);
				map.put("terminal", mTermCode);
				return map;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
	}

	private void jsontool(String json) {
		// Starts from an empty list so a missing "data" array yields an empty list, and a Gson
		// syntax failure leaves it empty instead of holding stale contacts.
		mListitemservice = new ArrayList<ServiceConnectBean>();
		try {
			JSONObject mJson = new JSONObject(json);
			JSONArray journalarry = mJson.optJSONArray("data");
			if (journalarry == null) journalarry = new JSONArray();
			Gson gson = new Gson();
			mListitemservice = gson.fromJson(journalarry.toString(),
					new TypeToken<ArrayList<ServiceConnectBean>>() {
					}.getType());

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 物流信息
	 * */
	private void DoGetLogistics(String kuaidi) {
		// Posts straight to the URL carried by the order; getParams returns null, so Volley sends
		// no request body.
		if(!U.isempty(kuaidi)){
			StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
					kuaidi, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							if (result!=null) {
								LogUtils.e("物流信息", result);
								try {
									JSONObject json= new JSONObject(result);
									int code=Integer.parseInt(json.getString("status"));
									// Status 200 fills the logistics list; any other status hides
									// the whole logistics section.
									if (code==200) {
										JsonTools(result);
										mLinLogistics.setVisibility(View.VISIBLE);
									}else{
										mLinLogistics.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return null;
				}
			};
			VolleryInstance.getInstance(mContext).addToRequestQueue(
					jsonObjectRequest);
		}
	}
	/**
	 * Parses the "data" array of the logistics reply into StreamBean items and shows them; the
	 * local list shadows the mListItem field, so the product list is untouched.
	 */
	public void JsonTools(String json) {// 解析json
		ArrayList<StreamBean> mListItem = new ArrayList<StreamBean>();
		try {
			JSONObject mJson = new JSONObject(json);
			JSONArray journalarry = mJson.optJSONArray("data");
			if (journalarry == null) journalarry = new JSONArray();
			Gson gson = new Gson();
			mListItem = gson.fromJson(journalarry.toString(),
					new TypeToken<ArrayList<StreamBean>>() {
					}.getType());

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When parsing fails the adapter still gets the empty list, so the previous logistics rows
		// are replaced.
		MyStreamAdapter mAdapter=new MyStreamAdapter(mContext, mListItem);
		mlVLogistices.setAdapter(mAdapter);
		CommonUtils utils=new CommonUtils();
		// Re-measures the list now that it has rows, since its height was first set while it was
		// empty.
		utils.setListViewHeightBasedOnChildren(mlVLogistices);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the screen through AppManager, and the event is still passed on
			// to the default handler.
			AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
}
