/*
 * Shows one order's details. It reads an Order_Data from the launching intent's "bundle" extra,
 * fills the consignee, phone, address, time, number and total fields, and lists the order's
 * products. Two Volley POSTs then run: one to the store's ApiSpec/Service endpoint for
 * customer-service contacts, and one to the order's kuaidi100 URL for logistics entries. Each
 * reply's "data" array is parsed with Gson. The contacts go into mListConnect and mBLGetConnect,
 * which the service icon's click handler reads to retry, report that there are none, or open a
 * dialog that dials the chosen number. Tapping a product opens DetailProductActivity with a
 * ProductBean built from that item.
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
import com.bf.crc360_new.adapter.MyStreamAdapter;
import com.bf.crc360_new.adapter.OrderDetailAdapter;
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
import com.bf.crc360_new.view.ListViewForScrollView;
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

/**
 * 订单详情页
 */
public class OrderdetailsActivity extends Activity {
	private ImageView back;
	private ListViewForScrollView mlvProduct;
	Order_Data mBean;
	/**
	 * Product items taken from mBean and given to OrderDetailAdapter; the item click handler
	 * indexes into this same list by row position.
	 */
	List<product> list;
	OrderDetailAdapter adapter;
	private TextView mTVService;
	/**
	 * Set only when the order number is non-empty; otherwise it stays null.
	 */
	String orderNumber;// 订单号
	TextView status;
	private Context mContext;
	// 物流
	private ListView mlVLogistices;
	private LinearLayout mLinLogistics;

	// 联系人数据
	private ArrayList<ServiceConnectBean> mListConnect;
	private String mTermCode;
	private String mUid;
	/**
	 * Becomes true on the first non-null reply from the contacts request, whatever its status. The
	 * service click handler uses it to tell "still loading" apart from "loaded".
	 */
	private boolean mBLGetConnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_details);
		AppManager.getInstance().addActivity(this);
		// initView must run first, because it assigns mContext and the views that processLogic and
		// setListener use.
		initView();
		processLogic();
		setListener();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.tv_order_back);
		TextView name = (TextView) findViewById(R.id.order_detial_name);
		TextView phone = (TextView) findViewById(R.id.order_detial_telphone);
		TextView adress = (TextView) findViewById(R.id.order_detial_adress);
		mlvProduct = (ListViewForScrollView) findViewById(R.id.order_detial_listview1);
		TextView detailTime = (TextView) findViewById(R.id.order_detail_time);
		TextView mTVNo = (TextView) findViewById(R.id.tv_order_details_No);
		ImageView view = (ImageView) findViewById(R.id.iv_order_details_service);
		mlVLogistices = (ListView) findViewById(R.id.lv_order_detail_logistics);
		mLinLogistics = (LinearLayout) findViewById(R.id.lin_order_detail_logistices);

		// 总金额
		TextView tvInternal = (TextView) findViewById(R.id.tv_order_detail_show_internal);

		mTVService = (TextView) findViewById(R.id.tv_order_right);
		Drawable nav_up = getResources().getDrawable(
				R.drawable.customer_service_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here, shrunk
		// by 20 px each way. For example, a 60x60 icon is drawn at 40x40.
		int width = nav_up.getMinimumWidth() -20;
		int height = nav_up.getMinimumHeight() -20;
		nav_up.setBounds(0, 0, width, height);
		mTVService.setCompoundDrawables(null, null, nav_up, null);
		mTVService.setVisibility(View.VISIBLE);
		// Empty text, so only the right-hand icon shows.
		mTVService.setText("");

		mContext = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		// Without the "bundle" extra, no fields or adapters are filled and list stays null.
		if (bundle != null) {
			mBean = (Order_Data) bundle.getSerializable("prodmsg");
			list = mBean.getProduct();
			adapter = new OrderDetailAdapter(this, list);
			mlvProduct.setAdapter(adapter);
			if (!U.isempty(mBean.getConsignee())) {
				name.setText(mBean.getConsignee());
			}
			if (!U.isempty(mBean.getMobile())) {
				phone.setText(mBean.getMobile());
			}
			if (!U.isempty(mBean.getAddr())) {
				adress.setText("收货地址:  " + mBean.getAddr());
			}
			if (!U.isempty(mBean.getTime())) {
				detailTime.setText(mBean.getTime());
			}
			if (!U.isempty(mBean.getNumber())) {
				mTVNo.setText("订单编号: " + mBean.getNumber());
				orderNumber = mBean.getNumber();
			}
			// The price string is shown as it is, in red font markup, followed by the fixed label
			// 分. Html.fromHtml turns the font tag into a colored span.
			String prodintenal = mBean.getPrice() ;
			tvInternal.setText(Html
					.fromHtml("合计: <font color=\"#ff0000\">" + prodintenal+" 分" + "</font>"));

			// 物流
			String exNumber = mBean.getExNumber();
			String exName = mBean.getExName();
			String kuaidi100 = mBean.getKuaidi100();
			// kuaidi100 is the full URL of the logistics request. The panel is shown at once, and
			// DoGetLogistics's reply may hide it again.
			if(!U.isempty(kuaidi100)){
				mLinLogistics.setVisibility(View.VISIBLE);
			    DoGetLogistics(kuaidi100);
			}else{
				mLinLogistics.setVisibility(View.GONE);
			}
		}
	}

	private void processLogic() {
		// Both preferences default to null when missing. They are sent as the uid and terminal
		// form values in DoGetConnectMessage.
		mTermCode = SharedServiceUtil.getInstance(mContext).getVaues(
				"terminal_code", null);
		mUid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
		// First attempt at loading contacts; the service icon starts another one if no reply has
		// arrived yet.
		DoGetConnectMessage();
	}

	private void setListener() {
		mlvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops the tap when ClickFilter.filter(500L) returns true.
				if (ClickFilter.filter(500L)) {
					return;
				}
				// Ignores positions at or past the end of list.
				if (position >= list.size()) {
					return;
				}

				product bean = list.get(position);
				int gener = bean.getGenre();
				String pid = bean.getId();
				String name = bean.getName();
				String piture = bean.getPicture();
				String price = bean.getPrice();
				// The order item carries no stock, so 0 is passed.
				long stock = 0;

				ProductBean pbean = new ProductBean(gener, pid, name, piture,
						price, stock);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("prodmsg", pbean);
				intent.putExtra("bundle", bundle);
				intent.setClass(mContext, DetailProductActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes through AppManager, which registered this activity in onCreate.
				AppManager.getInstance().finishActivity(OrderdetailsActivity.this);

			}
		});
		mTVService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No reply yet, so it sends another request and asks the user to wait. The dialog
				// can only open on a later tap, after a reply has set the flag.
				if (!mBLGetConnect) {
					DoGetConnectMessage();
					CommonUtils.Toast(mContext,
							getResources().getString(R.string.connect_wait));
				} else {
					if (mListConnect == null || mListConnect.size() == 0) {
						CommonUtils.Toast(mContext,
								getResources().getString(R.string.connect_null));
					} else {
						Dialog dialog;
						MyConnectDialog conne = new MyConnectDialog();
						dialog = conne.MyConnectDialog(mContext,
								mListConnect,
								new MyConnectDialog.OnAlertItemClickListener() {

									@Override
									public void confirm(String mPhone,
											String mService, int position,
											Dialog dialog) {
										// An empty number skips dialing but still closes the
										// dialog. ACTION_DIAL opens the dialer with the number
										// filled in and does not place the call itself.
										if (!U.isempty(mPhone)) {

											Uri uri = Uri.parse("tel:"
													+ mPhone);
											Intent intent = new Intent(
													Intent.ACTION_DIAL, uri);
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
	}

	// 联系客服
	private void DoGetConnectMessage() {
		String url_order = mContext.getString(R.string.url_store);
		// The endpoint is the store base URL from resources with ApiSpec/Service appended.
		String url = url_order + "ApiSpec/Service";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							// Set before parsing, so a reply with another status or bad JSON still
							// counts as fetched. With no contacts loaded, the click handler then
							// shows connect_null.
							mBLGetConnect = true;
							try {
								LogUtils.e("联系人", arg0);

								JSONObject objt = new JSONObject(arg0);
								int mStatus = Integer.parseInt(objt
										.getString("status"));
								switch (mStatus) {
								// Only status 100 is parsed into contacts; any other status leaves
								// mListConnect unchanged.
								case 100:
									jsontoolconnect(arg0);

									break;

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(AppManager.getInstance(), "网络异常！",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// These two values are sent as form fields in the POST body.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", mUid);
				map.put("terminal", mTermCode);

				return map;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);

	}

	private void jsontoolconnect(String jsonString) {
		// A fresh empty list is assigned first, so a failed parse leaves no contacts rather than
		// earlier ones.
		mListConnect = new ArrayList<ServiceConnectBean>();
		try {
			JSONObject jsonObjects = new JSONObject(jsonString);

			// getJSONArray throws if "data" is missing or is not an array; the catch below then
			// keeps the empty list.
			JSONArray jsonArray = jsonObjects.getJSONArray("data");
			Gson gson = new Gson();
			mListConnect = gson
					.fromJson(
							jsonArray.toString(),
							new TypeToken<ArrayList<ServiceConnectBean>>() {
							}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 物流
	private void DoGetLogistics(String url) {
		// Checked again here so that any caller passing an empty URL sends nothing.
		if(!U.isempty(url)){
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							if (arg0 != null) {
								LogUtils.e("物流信息", arg0);
								try {
									JSONObject objt = new JSONObject(arg0);
									int mStatus = Integer.parseInt(objt.getString("status"));
									switch (mStatus) {
									// For logistics, 200 is the success status, unlike 100 for
									// contacts. Only then is the panel filled and kept visible.
									case 200:
										JsonTools(arg0);
										mLinLogistics.setVisibility(View.VISIBLE);
										break;
									default:
										// Any other status hides the panel that initView showed.
										mLinLogistics.setVisibility(View.GONE);
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a network error the panel stays visible, as initView left it, but
							// with no rows.
							Toast.makeText(OrderdetailsActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					// Returning null makes Volley send the POST with no body.
					return null;
				}

			};
			VolleryInstance.getInstance(this).addToRequestQueue(request);
		}
	}

	public void JsonTools(String result) {
		// Stays empty when parsing fails, so the adapter is still set, just with no rows.
		ArrayList<StreamBean> mListItem = new ArrayList<StreamBean>();
		try {
			JSONObject jsonObjects = new JSONObject(result);
			JSONArray jsonArray = jsonObjects.getJSONArray("data");
			Gson gson = new Gson();
			mListItem = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<StreamBean>>() {
					}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}

		MyStreamAdapter	mAdapter = new MyStreamAdapter(mContext, mListItem);
		// A new adapter is created on each call, so a later reply replaces the rows instead of
		// appending to them.
		mlVLogistices.setAdapter(mAdapter);
		CommonUtils  utils = new CommonUtils();
		utils.setListViewHeightBasedOnChildren(mlVLogistices);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Closes through AppManager, then still passes the key on to the default handling
			// below.
			AppManager.getInstance().finishActivity(mContext);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
}
