/*
 * Runs a checkout screen that exchanges points for the products passed in through the starting
 * intent. It first loads the user's default delivery address, then runs three server steps in
 * order: submit the order, request a payment code, and pay with that code. submitOrders stores
 * order_no, which getRequestCode and payOrders both send, and getRequestCode stores requestCode,
 * which the code dialog checks before calling payOrders. The shared isRequest flag lets only one
 * of the address, submit, code or pay requests run at a time. The adapter edits the same mList
 * that submitOrders sends, and a successful submit removes those items from the local SQLite cart.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ServiceConnectBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.bf.crc360_new.myDialog.LoadingDialog;
import com.bf.crc360_new.myDialog.MyConnectDialog;
import com.bf.crc360_new.myDialog.MyDialog;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.Constants;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.ListViewForScrollView;
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all checkout state in fields shared by the Volley callbacks, the adapter and the dialogs;
 * every callback runs on the main thread, so no locking is used.
 */
public class SubmitOrdersActivity extends Activity {
	private ImageView back;
	private RelativeLayout is_default;
	private Context mContext; // 上下文
	private TextView nameTextView, phoneTextView, adressTextView, mTVNUm; // 名字，电话，地址，数量
	private TextView submit_order_total;
	LoadingDialog mDialog;
	List<OrderDetial> mList;
	SubmitDetailAdapter adapter;
	/**
	 * id is sent as the aid of the order; it is set by the default-address response or by the
	 * address chooser's result.
	 */
	String id, name, addr, mobile;
	String isdefault;// 是否默认地址
	private LinearLayout  update_adress;
	/**
	 * address is 1 while a usable address is shown and 0 otherwise; the submit button checks it
	 * before sending anything.
	 */
	int address;
	SqliteService sqliteService;
	private String mTermCode, mServiceTel = null;
	String uid;
	String order_no;
	/**
	 * transmit_id is passed to the address chooser and is only updated by a successful
	 * default-address load.
	 */
	String transmit_id = "";// 地址被选中的 id
	/**
	 * While true, any later call to getDefaultAdress, submitOrders, getRequestCode or payOrders
	 * returns without sending; each response or error handler clears it first.
	 */
	boolean isRequest = false;
	String directly;
	String totalPrice;
	/**
	 * Stays empty until a code request succeeds; the code dialog compares the user's input against
	 * it.
	 */
	String requestCode = "";

	private CustomDialog customDialog;

	private ArrayList<ServiceConnectBean> mListConnect;
	/**
	 * Becomes true on any non-null contact response, even one whose status is not 100.
	 */
	private boolean mBLGetConnect = false;
	private int mINTTotalNum = 0;
	private ImageView mTVService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		// The platform requires the no-title window feature to be requested before setContentView,
		// so that order must stay.
		setContentView(R.layout.submit_orders_activity);
		mContext = SubmitOrdersActivity.this;
		// initView must run first because setListener attaches handlers to views that initView
		// looks up.
		initView();
		setListener();
	}

	private void initView() {
		is_default = (RelativeLayout) findViewById(R.id.rl_is_default);
		// The loading dialog is shown only when the network is up, just before the first address
		// request.
		mDialog = new LoadingDialog(this, "地址加载中...");

		sqliteService = new SqliteService(this);
		back = (ImageView) findViewById(R.id.submit_adress_back);
		ListViewForScrollView mListView = (ListViewForScrollView) findViewById(R.id.submit_detial_listview1);
		mListView.setFocusable(false);
		nameTextView = (TextView) findViewById(R.id.submit_detial_name);
		phoneTextView = (TextView) findViewById(R.id.submit_detial_telphone);
		adressTextView = (TextView) findViewById(R.id.submit_detial_adress);
		TextView submitTextView = (TextView) findViewById(R.id.submit_order);
		submit_order_total = (TextView) findViewById(R.id.submit_order_total);
		mTVNUm = (TextView) findViewById(R.id.tv_submit_orders_num);
		update_adress = (LinearLayout) findViewById(R.id.update_adress_adress);
		mTVService = (ImageView) findViewById(R.id.tv_submit_orders_connect);// 联系
																				// 客服
		// 点击提交订单
		submitTextView.setOnClickListener(ClickListener);

		// 得到传递过来的商品的数据
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// mList stays null when the bundle is missing, and getCount, dogeSum and submitOrders read
		// it without a null check, so the caller must always supply the product list.
		if (bundle != null) {
			mList = (List<OrderDetial>) bundle.getSerializable("submitproduct");
		}
		String totalnum = "0";
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() is dereferenced directly, so the starting intent must carry extras
			// holding total, totalnum and directly.
			totalPrice = intent.getExtras().getString("total");
			totalnum = intent.getExtras().getString("totalnum");
			directly = intent.getExtras().getString("directly");// 是否直接购买
		}

		// These totals come from the caller; after the first quantity change or removal, dogeSum
		// recomputes them from mList.
		submit_order_total.setText("积分: " + totalPrice);
		mTVNUm.setText("数量: " + totalnum);
		adapter = new SubmitDetailAdapter();
		mListView.setAdapter(adapter);
		// 得到uid
		SharedServiceUtil mssuitls = new SharedServiceUtil(this);
		// uid and mTermCode are null when not stored and are then sent as null parameters.
		uid = mssuitls.getVaues("ucid", null);
		mTermCode = mssuitls.getVaues("terminal_code", null);
		// The contact request does not use isRequest, so it can run alongside the address request.
		DoGetConnectMessage();

		// Without a network no address is loaded and address stays 0, which blocks submission
		// until an address is chosen.
		if (NetUtil.isNetConnected(getApplicationContext())) {
			mDialog.show();
			getDefaultAdress("");// 填充地址
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(SubmitOrdersActivity.this);
			}
		});

		update_adress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the address chooser with request code 200 and the current selection;
				// onActivityResult handles the returned address.
				Intent intent = new Intent(SubmitOrdersActivity.this, AddressActivity.class);
				intent.putExtra("main", "1");
				intent.putExtra("transmit_id", transmit_id);
				startActivityForResult(intent, 200);
			}
		});

		mTVService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the contact list has not arrived, the click retries the fetch and shows a
				// wait message instead of a dialog.
				if (!mBLGetConnect) {
					DoGetConnectMessage();
					CommonUtils.Toast(mContext, getResources().getString(R.string.connect_wait));
					return;
				}

				// A loaded but empty contact list only shows a toast.
				if (mListConnect != null && mListConnect.size() != 0) {
					MyConnectDialog conne = new MyConnectDialog();
					Dialog dialog = conne.MyConnectDialog(mContext, mListConnect, new MyConnectDialog.OnAlertItemClickListener() {
						@Override
						public void confirm(String tel, String mid, int position, Dialog dialog) {
							// An empty number skips the dialer, but the dialog is dismissed either
							// way.
							if (!U.isempty(tel)) {
								Uri uri = Uri.parse("tel:" + tel);
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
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
				} else {
					CommonUtils.Toast(mContext, getResources().getString(R.string.connect_null));
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global flag is cleared before reloading, so each time it is set triggers one reload;
		// the reload is dropped if another guarded request is still running.
		if (Constants.IS_REFRESH_ADDRESS) {
			Constants.IS_REFRESH_ADDRESS = false;
			getDefaultAdress("");// 填充地址
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 200 enters this branch, as does RESULT_OK from any request; for
		// example request 300 with RESULT_OK shows the address from the extras rather than
		// reloading it.
		if (resultCode == RESULT_OK || requestCode == 200) {
			// Result code 201 clears the shown address and sets address to 0, so the submit button
			// refuses to send.
			if (resultCode == 201) {// 清空已显示的地址
				address = 0;
				nameTextView.setText("(必填)");
				adressTextView.setText("收货地址: (必填)");
				phoneTextView.setText("");
			} else {
				// With no data, the fields and the address flag keep their previous values.
				if (data != null) {
					address = 1;
					// The chosen id becomes the order's aid, while transmit_id keeps the value
					// from the last default-address load.
					id = data.getStringExtra("id");
					String name = data.getStringExtra("name");
					String addr = data.getStringExtra("addr");
					String tel = data.getStringExtra("mobile");
					data.getStringExtra("isdefault");
					nameTextView.setText(name);
					adressTextView.setText(addr);
					phoneTextView.setText(tel);
				}
			}
		} else if (requestCode == 300) {
			getDefaultAdress("");// 填充地址
		}
	}

	/**
	 * Posts the cart with the user and address ids; the response decides whether payment
	 * continues, the screen closes, or only a message is shown.
	 */
	protected void submitOrders() {
		String s = getString(R.string.url_store);
		String url = s + "ApiOrder/HealthSubmit";
		if (!isRequest) {
			isRequest = true;
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					// The flag is cleared before parsing so that a parse failure does not block
					// later requests.
					isRequest = false;
					if (result == null) {
						return;
					} else {
						LogUtils.e("order_submit_Resutl", result);
						try {
							JSONObject JSONdata = new JSONObject(result);
							int code = Integer.parseInt(JSONdata.getString("status"));
							// Status 300 saves the order number, opens the payment-code dialog and
							// deletes each submitted item's local cart row by item id and uid.
							if (code == 300) {
								JSONObject jsonObject = JSONdata.getJSONObject("data");
								order_no = jsonObject.getString("number");
								initDialog();
								for (int i = 0; i < mList.size(); i++) {
									sqliteService.deleteOederFromId(mList.get(i).getId(), uid);
								}
							} else {
								String message = JSONdata.getString("message");
								// Status 2004 shows the server message and deletes the local rows,
								// but keeps no order number and leaves the screen open.
								if (code == 2004) {
									CommonUtils.Toast(mContext, message);
									for (int i = 0; i < mList.size(); i++) {
										sqliteService.deleteOederFromId(mList.get(i).getId(), uid);
									}
								} else if (code == 301) {
									for (int i = 0; i < mList.size(); i++) {
										sqliteService.deleteOederFromId(mList.get(i).getId(), uid);
									}
									JSONObject jsonObject = JSONdata.getJSONObject("data");
									order_no = jsonObject.getString("number");
									CommonUtils.Toast(mContext, message);
									AppManager.getInstance().finishActivity(SubmitOrdersActivity.this);
								} else {
									CommonUtils.Toast(SubmitOrdersActivity.this, message);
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
					isRequest = false;
					Toast.makeText(SubmitOrdersActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Joins ids and quantities in list order; for items with ids " 12 " and "7"
					// and quantities 2 and 3, pid is "12,7" and pnum is "2,3".
					String pid = "",pnum = "";
					for(int i = 0;i < mList.size();i++){
						if (i == 0) {
							pid = pid + mList.get(i).getProduct_id().trim();
							pnum = pnum + mList.get(i).getProduct_num();
						} else {
							pid = pid + "," + mList.get(i).getProduct_id().trim();
							pnum = pnum + "," + mList.get(i).getProduct_num();
						}
					}
					final Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					// aid is empty when a status 600 address response cleared id.
					params.put("aid", id);
					params.put("pid", pid);
					params.put("pnum", pnum);
					Log.e("提交订单", params.toString());
					return params;
				}
			};
			VolleryInstance.getInstance(this).addToRequestQueue(request);
		}
	}

	/**
	 * 兑换商品
	 */
	protected void payOrders() {
		// Sends the user id, the code from the dialog and the order number to pay the submitted
		// order.
		String s = getString(R.string.url_store);
		String url = s + "ApiOrder/HealthPayment";
		if (!isRequest) {
			isRequest = true;
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					isRequest = false;
					if (result == null) {
						return;
					} else {
						LogUtils.e("order_pay_Resutl", result);
						try {
							JSONObject JSONdata = new JSONObject(result);
							int code = Integer.parseInt(JSONdata.getString("status"));
							String message = JSONdata.getString("message");
							// Status 100 refreshes order_no from the response, shows the message
							// centered, and closes the screen 1000 ms later through a main-thread
							// Handler.
							if (code == 100) {
								JSONObject jsonObject = JSONdata.getJSONObject("data");
								order_no = jsonObject.getString("number");
								Toast t = Toast.makeText(SubmitOrdersActivity.this, message, Toast.LENGTH_LONG);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();

								Handler mHandler = new Handler();
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										AppManager.getInstance().finishActivity(SubmitOrdersActivity.this);
									}
								}, 1000);
							} else {
								CommonUtils.Toast(mContext, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					isRequest = false;
					Toast.makeText(SubmitOrdersActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					final Map<String, String> params = new HashMap<String, String>();
					// uid: 用户编号
					// code: 支付码
					// number: 订单编号
					params.put("uid", uid);
					params.put("code", requestCode);
					params.put("number", order_no);
					params.put("genre", "1");
					return params;
				}
			};
			VolleryInstance.getInstance(this).addToRequestQueue(request);
		}
	}

	/**
	 * 显示默认收货地址
	 * 
	 * @param stringid
	 */
	public void getDefaultAdress(final String stringid) {
		// Posts uid and the given id; every caller in this class passes an empty id.
		String s = getString(R.string.url_store);
		String url = s + "ApiAddress/InfoDefault";
		if (!isRequest) {
			isRequest = true;
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					isRequest = false;
					if (result == null) {
						return;
					} else {
						LogUtils.e("Adress_Resutl", result);
						try {
							JSONObject JSONdata = new JSONObject(result);
							int code = Integer.parseInt(JSONdata.getString("status"));
							// Status 100 fills the name, address and phone, sets address to 1, and
							// records the id as both aid and transmit_id.
							if (code == 100) {
								address = 1;
								JSONObject jsonObject = JSONdata.getJSONObject("data");
								id = jsonObject.getString("id");
								transmit_id = id;
								name = jsonObject.getString("consignee");
								addr = jsonObject.getString("addr");
								mobile = jsonObject.getString("mobile");
								mServiceTel = jsonObject.getString("serviceTel");
								nameTextView.setText(name);
								adressTextView.setText("收货地址: " + addr);
								phoneTextView.setText(mobile);
								// The loading dialog is dismissed only while the activity is not
								// finishing.
								if (!SubmitOrdersActivity.this.isFinishing()) {
									mDialog.dismiss();
								}
							} else {
								// Any non-100 status sets address to 0; for statuses other than
								// 600 the fields keep their old text but submission is still
								// blocked.
								address = 0;
								mDialog.dismiss();
								// Status 600 clears the fields and asks the user to add an
								// address; confirming opens the new-address screen with request
								// code 300.
								if (code == 600) {// 没有收货地址
									address = 0;
									id = "";
									nameTextView.setText("(必填)");
									adressTextView.setText("收货地址: (必填)");
									phoneTextView.setText("");
									if (!SubmitOrdersActivity.this.isFinishing()) {
										MyDialog.showAlertView(
												SubmitOrdersActivity.this, 0, "请设置您的收货地址！",
												null, "取消", new String[] { "确认" },
												new MyDialog.OnAlertViewClickListener() {
													@SuppressLint("ShowToast")
													@Override
													public void confirm(String string) {
														// The listener receives the tapped button's label,
														// and only the confirm label starts the new-address
														// screen.
														if (string.equals("确认")) {
															// 如果没有收获地址
															Intent intent = new Intent(
																	SubmitOrdersActivity.this,
																	AddNewAddressActivity.class);
															intent.putExtra(
																	"uid", uid);
															intent.putExtra(
																	"s_o_a",
																	"1");
															startActivityForResult(
																	intent, 300);
														}
													}

													@SuppressLint("ShowToast")
													@Override
													public void cancel() {
													}
												});
									}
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
					// A network error clears the guard and closes the loading dialog so the screen
					// does not stay blocked.
					isRequest = false;
					mDialog.dismiss();
					Toast.makeText(SubmitOrdersActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("id", stringid);
					return params;
				}
			};
			VolleryInstance.getInstance(this).addToRequestQueue(request);
		}
	}

	/*
	 * 输入支付验证码对话框
	 */
	private void initDialog() {
		// A new code dialog is built each time an order is submitted with status 300.
		customDialog = new CustomDialog(this, R.style.mystyle, R.layout.customdialog);
		CustomDialog.InputDialogListener inputDialogListener = new CustomDialog.InputDialogListener() {
			@Override
			public void onOK(String text) {
				// Only input equal to the code stored by getRequestCode calls payOrders; the
				// dialog closes right after, even if isRequest dropped the pay request.
				if (text == requestCode || text.equals(requestCode)) {
					payOrders();
					customDialog.dismiss();
				} else {
					CommonUtils.Toast(SubmitOrdersActivity.this, "验证码错误");
				}
			}

			@Override
			public void sumbit_request_code() {
				// The dialog's code button asks the server to send a payment code for the current
				// order_no.
				getRequestCode();
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/*
	 * 获取支付验证码提交
	 */
	public void getRequestCode() {
		// Requests a payment code for order_no; status 100 stores the returned code in requestCode
		// for the dialog to compare.
		String s = getString(R.string.url_store);
		String url = s + "ApiOrder/HealthCode";
		if (!isRequest) {
			isRequest = true;
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					isRequest = false;
					if (result == null) {
						return;
					} else {
						try {
							JSONObject JSONdata = new JSONObject(result);
							int code = Integer.parseInt(JSONdata.getString("status"));
							if (code == 100) {
								JSONObject jsonObject = JSONdata.getJSONObject("data");
								requestCode = jsonObject.getString("code");
								CommonUtils.Toast(SubmitOrdersActivity.this, "订单支付码已发送,请注意查收");
							} else if (code == 102) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "订单不存在");
							} else if (code == 101) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "终端异常");
							} else if (code == 103) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "订单已支付");
							} else if (code == 104) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "您的积分余额不足");
							} else if (code == 105) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "该手机号码今天发送短信数目已达上限,请明天再试");
							} else if (code == 501) {
								CommonUtils.Toast(SubmitOrdersActivity.this, "服务器繁忙,请稍后再试");
							} else {
								String message = JSONdata.getString("message");
								CommonUtils.Toast(SubmitOrdersActivity.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					isRequest = false;
					CommonUtils.Toast(SubmitOrdersActivity.this, "网络异常");
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("number", order_no);
					return params;
				}
			};
			VolleryInstance.getInstance(this).addToRequestQueue(request);
		}
	}

	/*
	 * 提交订单的商品列表适配器
	 */
	class SubmitDetailAdapter extends BaseAdapter {
		public SubmitDetailAdapter() {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are reused through a ViewHolder, so every visible field must be reset for
			// each position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submit_integral, null);
				holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_add);
				holder.tvSubtract = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_sub);
				holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_edt);
				holder.tvEditDelet = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_delet);
				holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_integral);
				holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_name);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_title);
				holder.tvNum1 = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_num);
				holder.tvedtNum = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_edtnum);
				holder.checkboxTitle = (CheckBox) convertView.findViewById(R.id.checkbox_item_shoppingcart_integral_title);
				holder.checkRrod = (CheckBox) convertView.findViewById(R.id.checkbox_item_shoppingcart_intergral_prod);
				holder.linEdit = (LinearLayout) convertView.findViewById(R.id.lin_item_shopping_integral_edt);
				holder.rltNormol = (RelativeLayout) convertView.findViewById(R.id.rlt_item_shoppingcart_integral_detail);
				holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_item_shoppingcart_integral_image);//产品图片
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bean and position are captured by this row's listeners and refer to the item bound
			// at this call.
			final OrderDetial bean = mList.get(position);
			holder.tvedtNum.setText(bean.getProduct_num() + "");
			holder.tvNum1.setText("X" + bean.getProduct_num());
			// The selection checkbox is always hidden here, although its checked state is still
			// set from the item below.
			holder.checkRrod.setVisibility(View.GONE);

			String prodname = bean.getProduct_name();
			if (!U.isempty(prodname)) {
				holder.tvProductName.setText(prodname);
			}

			String strintegral = bean.getProduct_price();
			if (!U.isempty(strintegral)) {
				holder.tvIntegral.setText("积分: " + strintegral);
			}
			ImageLoader.getInstance().displayImage(bean.getProduct_pic(), holder.ivProduct);


			// Edit mode is stored on the item so a recycled view shows the right panel for its
			// position.
			boolean ischeck = mList.get(position).isIscheck();
			boolean isedit = mList.get(position).isEdite();
			if (isedit) {
				holder.tvEdit.setText("|   完成");
				holder.linEdit.setVisibility(View.VISIBLE);
				holder.rltNormol.setVisibility(View.GONE);
			} else {
				holder.tvEdit.setText("|   编辑");
				holder.rltNormol.setVisibility(View.VISIBLE);
				holder.linEdit.setVisibility(View.GONE);
			}

			holder.tvAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Adding has no upper bound; subtracting stops at 1, and dogeSum runs in both
					// cases.
					int p_num = mList.get(position).getProduct_num();
					p_num++;
					mList.get(position).setProduct_num(p_num);
					adapter.notifyDataSetChanged();
					dogeSum(mList);// 动态显示
				}
			});

			holder.tvSubtract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p_num = mList.get(position).getProduct_num();

					if (p_num > 1) {
						p_num--;
						mList.get(position).setProduct_num(p_num);
						adapter.notifyDataSetChanged();
					}
					dogeSum(mList);// 动态显示
				}
			});

			if (!ischeck) {
				holder.checkRrod.setChecked(false);
			} else {
				holder.checkRrod.setChecked(true);
			}

			holder.tvEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles between the normal and edit panels based on which one is visible,
					// saving the new state on the item.
					if (holder.rltNormol.isShown()) {
						holder.rltNormol.setVisibility(View.GONE);
						holder.linEdit.setVisibility(View.VISIBLE);
						holder.tvEdit.setText("|   完成");
						mList.get(position).setIsEdite(true);
					} else {
						holder.rltNormol.setVisibility(View.VISIBLE);
						holder.linEdit.setVisibility(View.GONE);
						holder.tvEdit.setText("|   编辑");
						mList.get(position).setIsEdite(false);
					}

				}
			});

			/*
			 * 编辑里面删除按钮
			 */
			holder.tvEditDelet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(mContext);
					builder.setMessage("确认删除此产品吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Removes by the bound position, recomputes the totals and refreshes
							// the list; removing the last item closes the screen through dogeSum.
							mList.remove(position);
							bean.getId();
							dogeSum(mList);// 重新计算
							adapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create(0).show();
				}
			});
			return convertView;
		}

		/*
		 * 计算底部总计积分和数量
		 */
		private void dogeSum(List<OrderDetial> intenetlistDetials) {
			// Totals are quantity times integer price; for quantities 2 and 1 at prices "50" and
			// "30", the total is 130 points and the count is 3.
			int mdoubTotal = 0;
			int mNum = 0;

			// An empty list shows zeros and closes the screen; the loop below then runs zero times
			// and writes zeros again.
			if (intenetlistDetials.size() == 0) {
				mdoubTotal = 0;
				submit_order_total.setText("积分: 0");
				mTVNUm.setText("数量: 0");
				AppManager.getInstance().finishActivity(mContext);
			}

			for (int i = 0; i < intenetlistDetials.size(); i++) {
				int m = intenetlistDetials.get(i).getProduct_num();
				// Each price must be an integer string after trimming, otherwise parseInt throws.
				int n = Integer.parseInt(intenetlistDetials.get(i).getProduct_price().trim());
				int price = m * n;
				mdoubTotal += price;
				mNum += m;
			}
			submit_order_total.setText("积分: " + mdoubTotal);
			mTVNUm.setText("数量: " + mNum);
		}

		/**
		 * Caches the row's views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView tvProductName, tvIntegral, tvNum1, tvTitle, tvSubtract, tvAdd, tvEdit, tvEditDelet, tvedtNum;
			CheckBox checkboxTitle, checkRrod;
			ImageView ivProduct;
			LinearLayout linEdit;
			RelativeLayout rltNormol;
		}
	}

	/**
	 * Submits only when an address is set and the click is not a fast repeat; isRequest also drops
	 * a submit while another request is pending.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (address == 1) {
				if(!CommonUtils.isFastDoubleClick()){
					submitOrders();// 提交订单
				}				
			} else {
				Toast.makeText(SubmitOrdersActivity.this, "请先选择您的收货地址", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 解析产品联系人
	 */
	@SuppressWarnings("unchecked")
	private void jsontoolconnect(String result) {
		// Starting from an empty list means a missing data array or a parse error leaves an empty
		// list rather than null.
		mListConnect = new ArrayList<ServiceConnectBean>();
		try {
			JSONObject jsonObject1 = new JSONObject(result);
			JSONArray jsonArray = jsonObject1.optJSONArray("data");
			if (jsonArray == null) jsonArray = new JSONArray();
			Gson gson = new Gson();
			mListConnect = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ServiceConnectBean>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取产品联系人信息
	 */
	private void DoGetConnectMessage() {
		// Fetches the support contacts for this user and terminal; it runs in initView and again
		// when the contact button is tapped before any response has arrived.
		String s = getString(R.string.url_store);
		String url = s + "ApiSpec/Service";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result == null) {
					return;

				} else {
					// The flag is set before the status is checked, so a non-100 reply stops
					// retries and later taps report an empty contact list.
					mBLGetConnect = true;
					try {
						LogUtils.e("联系人", result);
						JSONObject jsonObject = new JSONObject(result);
						int code = Integer.parseInt(jsonObject.getString("status"));
						if (code == 100) {
							jsontoolconnect(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(AppManager.getInstance(), "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("terminal", mTermCode); // 终端编号
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before super.onDestroy().
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
