/*
 * Lets a user complete a registration profile for the phone number passed in the launching intent.
 * On creation it posts that number to the repairuserinfo/ endpoint and pre-fills the form from the
 * returned term_info object. The company address text is built from province, area and county.
 * These three values are shared by the pre-fill response, the address picker result (request code
 * 1) and the submit request. Submitting validates four fields, then posts the full profile plus
 * three checkbox flags to the same endpoint, with isCompleteReg blocking repeat submits until a
 * reply or error arrives. On code 100 a dialog leads to LoginActivity with the phone number.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.myDialog.MyDialog;
import com.bf.crc360_new.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息注册
 * 
 */
public class AddInfoActivity extends Activity {

	/**
	 * Each box becomes a "1" or "0" flag in the submit request's parameters.
	 */
	private CheckBox mCheck_Allow_venous, mCheck_Allow_psychotropic1,
			mCheck_Allow_psychotropic2;
	private ImageView mBack;
	private TextView mCompanyAddress, mCompleteReg;
	private EditText mCompanyName, mCompanyDetailAddress, mName;
	/**
	 * Filled from the views on each submit click; getParams reads them later when Volley builds
	 * the body, so they must be assigned before completeReg queues the request.
	 */
	private String mNumber, CompanyName, CompanyAddress, CompanyDetailAddress,
			Name;
	// 省
	String province = "";
	// 市
	String area = "";
	// 县.区
	String county = "";

	/**
	 * Starts true so the first valid click goes through; set false when a submit is queued and
	 * back to true in the submit's success and error listeners.
	 */
	private boolean isCompleteReg=true;//请求返回后方可再次提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//requestWindowFeature()这个语句，是去除标题栏，但这个必须放在setContentView()之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_info);
		//将此activity方式AppManager管理中
		AppManager.getInstance().addActivity(AddInfoActivity.this);
		// findView must run first because progressLogic's async response and setListener both use
		// the view fields.
		init();
	}

	private void init() {
		
		findView();
		progressLogic();
		setListener();
	}

	private void findView() {
	
		mCompanyName = (EditText) findViewById(R.id.et_info_company_name);
		mCompanyAddress = (TextView) findViewById(R.id.tv_info_company_address);
		mCompanyDetailAddress = (EditText) findViewById(R.id.et_info_company_detail_address);
		mName = (EditText) findViewById(R.id.et_info_name);
		mBack = (ImageView) findViewById(R.id.tv_activity_title_add_left);
		mCompleteReg = (TextView) findViewById(R.id.tv_activity_title_info_right);
		mCheck_Allow_venous = (CheckBox) findViewById(R.id.checkbox_add_info_allow_1);
		mCheck_Allow_psychotropic1 = (CheckBox) findViewById(R.id.checkbox_add_info_allow_2);
		mCheck_Allow_psychotropic2 = (CheckBox) findViewById(R.id.checkbox_add_info_allow_3);

	}

	private void progressLogic() {
	
		Intent intent = getIntent();
		// mNumber stays null when the extra is missing, and is still put into both request maps as
		// the mobile value.
		if(intent.getExtras() != null && intent.getExtras().getString("telephone") != null)
			mNumber = intent.getExtras().getString("telephone").toString();
		// 去请求终端信息
		requireReg();

	}

	

	private void setListener() {

		// 完成注册
		mCompleteReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CompanyName = mCompanyName.getText().toString().trim();
				CompanyDetailAddress = mCompanyDetailAddress.getText()
						.toString().trim();
				Name = mName.getText().toString().trim();
				// Not trimmed because this text comes from code, not typing; it is empty only
				// while province, area and county are all empty.
				CompanyAddress = mCompanyAddress.getText().toString();
				if (allDataNotNull(CompanyName, CompanyDetailAddress, Name, CompanyAddress))
				{
					// Ignores clicks while a previous submit is still waiting for its reply.
					if (isCompleteReg) {
						isCompleteReg = false;
						completeReg();
					}
				}
			}
		});

		// 单位地址
		mCompanyAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addAddress = new Intent(AddInfoActivity.this,
						AddressSelectorActivity.class);
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(addAddress, 1);
			}
		});

		// 返回
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(AddInfoActivity.this);
			}
		});

	}

	// 获取地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous address parts and text unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

			province = data.getStringExtra("province");
			area = data.getStringExtra("area");
			county = data.getStringExtra("county");

			// Shown joined, but getParams sends the three parts as separate state, city and
			// district values.
			mCompanyAddress.setText(province + area + county);

		}
	}

	/**
	 * 登记或修改信息前的判断
	 * 
	 * @param str1
	 *            单位名称
	 * @param str2
	 *            详细地址
	 * @param str3
	 *            联系人
	 * @param str4
	 *            选择的单位地址
	 * @return
	 */
	private boolean allDataNotNull(String str1, String str2, String str3,
			String str4) {
		// Checks run in the order name, selected address, detail address, contact, and only the
		// first empty one is reported; e.g. empty name and contact toasts only the name message.
		boolean temp = false;
		if (str1 == null || str1.equals("")) {
			Toast.makeText(AddInfoActivity.this, "单位名称不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (str4 == null || str4.equals("")) {
			Toast.makeText(AddInfoActivity.this, "单位地址不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (str2 == null || str2.equals("")) {
			Toast.makeText(AddInfoActivity.this, "详细地址不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (str3 == null || str3.equals("")) {
			Toast.makeText(AddInfoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			temp = true;
		}
		return temp;
	}

	/**
	 * 完成注册部分
	 */
	private void completeReg() {
		String mURL = getResources().getString(R.string.url);
		// requireReg posts to this same path with only mobile and token; this call adds the full
		// profile.
		final String reg_url = mURL + "repairuserinfo/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, reg_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							// Reset before parsing, so a malformed body still lets the user submit
							// again.
							isCompleteReg = true;
							LogUtils.e("repairuserinfo", arg0);
							int code = 0;
							try {
								JSONObject json = new JSONObject(arg0);
								code = Integer.parseInt(json.getString("code"));
								// 100：成功。
								if (code == 100) {
									MyDialog.showAlertView(AddInfoActivity.this, R.drawable.dialog_icon, "资料已完善，前往登录页面！", null, null, new String[]{ "确认" }, new MyDialog.OnAlertViewClickListener() {
										@Override
										@SuppressLint("ShowToast")
										public void confirm(String result) {
											// "确认" is the dialog's only button, so this branch
											// handles every confirm.
											if (result.equals("确认")) {
												Intent intent = new Intent();
												intent.setClass(AddInfoActivity.this, LoginActivity.class);
												intent.putExtra("telephone", mNumber);
												startActivity(intent);
												finish();
												// Asks AppManager to close VerificationActivity
												// after this screen is finished, so that screen does
												// not stay behind LoginActivity.
												AppManager.getInstance().finishActivityclass(VerificationActivity.class);

											}
										}

										@Override
										@SuppressLint("ShowToast")
										public void cancel() {


										}
									});
								}
								// 终端信息异常
								else if (code == 201) {
									// Codes 201, 202 and 203 get specific messages; any other
									// non-100 code gets the generic retry message.
									Toast.makeText(AddInfoActivity.this,
											"终端信息异常！", 0).show();
								} else if (code == 202) {
									Toast.makeText(AddInfoActivity.this,
											"您的地址信息不完全！", 0).show();
								} else if (code == 203) {
									Toast.makeText(AddInfoActivity.this,
											"你没有权限做信息修改！", 0).show();
								} else {
									// 信息完善失败,请稍后重试！
									Toast.makeText(AddInfoActivity.this,
											"信息完善失败,请稍后重试！", 0).show();
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Re-enables submitting so the user can retry after a network failure.
						isCompleteReg = true;
						Toast.makeText(AddInfoActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				String allow_venous;
				String allow_psychotropic1 = "0";
				String allow_psychotropic2 = "0";
				if (mCheck_Allow_venous.isChecked()) {
					allow_venous = "1";
				} else {
					allow_venous = "0";
				}
				if (mCheck_Allow_psychotropic1.isChecked()) {
					allow_psychotropic1 = "1";
				} else {
					allow_psychotropic1 = "0";
				}
				if (mCheck_Allow_psychotropic2.isChecked()) {
					allow_psychotropic2 = "1";
				} else {
					allow_psychotropic2 = "0";
				}
				Map<String, String> map = new HashMap<String, String>();
				// From the launching intent; the other text values are the ones captured on the
				// submit click.
				map.put("mobile", mNumber);// 手机号码
				map.put("name", CompanyName);// 注册单位名称

				// These parts come from the pre-fill response or the picker, and stay "" if
				// neither set them.
				map.put("state", province);// 省
				map.put("city", area);// 市
				map.put("district", county);// 区
				map.put("address", CompanyDetailAddress);// 详细地址
				map.put("contact", Name);// 联系人姓名
				map.put("token", "YOUR_API_TOKEN");

				map.put("allow_venous", allow_venous);
				map.put("allow_psychotropic1", allow_psychotropic1);
				map.put("allow_psychotropic2", allow_psychotropic2);

				return map;
			}

		};

		VolleryInstance.getInstance(this).addToRequestQueue(stringRequest);
	}
	

	//要求完善，即请求终端信息，根据手机号判断，共用同一个接口

	private void requireReg() {

		String mURL = getResources().getString(R.string.url);

		final String reg_url = mURL + "repairuserinfo/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, reg_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							LogUtils.e("repairuserinfo", arg0);
							int code = 0;
							try {
								JSONObject JSONdata = new JSONObject(arg0);
								code = Integer.parseInt(JSONdata
										.getString("code"));
								// 100：成功。
								if (code == 100) {

									// Only code 100 reaches the respond.term_info data; any other
									// code leaves the form untouched with no message.
									JSONObject json = JSONdata
											.getJSONObject("respond");
									JSONObject message = json
											.getJSONObject("term_info");

									// Fields that are absent or JSON null are skipped rather
									// than shown as text.
									if (!message.isNull("name")) {
										mCompanyName.setText(message
												.getString("name"));// 注册单位
									}
									if (!message.isNull("state")) {
										province = message.getString("state");// 省
									}

									// Unlike province and county, a null city clears area to ""
									// instead of keeping its previous value.
									area = message.isNull("city") ? "" : message.getString("city");// 市

									if (!message.isNull("district")) {
										county = message.getString("district");// 区

									}
									// Example: state "A", city null and district "C" give area ""
									// and the text "AC".
									mCompanyAddress.setText(province + area
											+ county);

									if (!message.isNull("address")) {
										mCompanyDetailAddress.setText(message
												.getString("address"));
									}

									if (!message.isNull("contact")) {
										mName.setText(message
												.getString("contact"));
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

						// Pre-fill failure only toasts; the fields stay as they are and can be
						// filled by hand.
						Toast.makeText(AddInfoActivity.this, "网络异常！",
								Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Sends just the mobile number and token, which the endpoint answers with the
				// stored terminal info.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mNumber);// 登陆手机号
				map.put("token", "YOUR_API_TOKEN");

				return map;
			}

		};

		// Queued asynchronously; the listeners above update the views when the reply arrives.
		VolleryInstance.getInstance(this).addToRequestQueue(stringRequest);
	}

}
