/*
 * Collects a new shipping address (consignee, phone, region, detail address and postal code) and
 * POSTs it to the store's ApiAddress/Edit endpoint. The region is picked in a popup with three
 * linked wheels (province, city, district) whose data comes from address.json in
 * FileUtils.getCacheDir(), or from a server request that writes that file when its reply holds a
 * tree. The parsed AddressBean goes through getDataList into provinceList, and initProvinceDatas
 * turns that list into a name array and name-keyed maps that the wheel handlers read. On save, the
 * shown area text is matched against mTreeBeans to find the AREA_ID that is sent as areaId.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.ArrayWheelAdapter;
import com.bf.crc360_new.bean.AddressBean;
import com.bf.crc360_new.bean.AddressBean.RespondBean.TreeBean;
import com.bf.crc360_new.bean.AddressBean.RespondBean.TreeBean.CityBean;
import com.bf.crc360_new.bean.AddressBean.RespondBean.TreeBean.CityBean.AreaBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.FileUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.StringUtils;
import com.bf.crc360_new.widget.OnWheelChangedListener;
import com.bf.crc360_new.widget.WheelView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWheelChangedListener so that one onChanged method receives changes from all three
 * wheels, which setUpListener registers on each popup open.
 */
public class AddNewAddressActivity extends Activity implements OnWheelChangedListener{
	private EditText mTvAconsignees;
	private EditText mTvTelephone;
	private TextView mTvArea;
	private EditText mEdtDetailAddress;
	private EditText mEdtPostalCode;
	private TextView mTvSave;//保存地址
	private ImageView mTvAddressBack;
	/**
	 * Read from SharedServiceUtil in initData, with null when missing, and sent later as the uid
	 * and terminal POST params.
	 */
	private String uid;
	private String terminal_code;
	
	/**
	 * The wheels and confirm button are rebound from a newly inflated popup layout on every click
	 * of the area field.
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	/**
	 * 所有省
	 */
	public  String[] mProvinceDatas;
	
	/**
	 * key - 省 value - 市
	 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 省+市 values - 区
	 */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
	 * key - 区 values - 邮编
	 */
	public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * 当前省的名称
	 */
	public String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	public String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	public String mCurrentDistrictName ="";
	/**
	 * 当前区的邮政编码
	 */
	public String mCurrentZipCode ="";
	/**
	 * Holds the AREA_ID of the last match found on save, and it is not reset between saves;
	 * getParams reads it when Volley builds the request body.
	 */
	private String countryId = "";
	/**
	 * Created only when null and set back to null by the dismiss listener, so onTouchEvent and
	 * showSelectedResult check it before dismissing.
	 */
	private PopupWindow menuWindow;
	/**
	 * Text of the cache file or the server reply; initProvinceDatas parses it only when it is not
	 * empty.
	 */
	public String json;
	public AddressBean address;
	//省的集合
	public List<TreeBean> provinceList;
	//树的集合
	public List<TreeBean> mTreeBeans;
	/**
	 * initView must run before initListener, because the listeners attach to the views it looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android accepts requestWindowFeature above only before content is set, so the order of
		// these two calls matters.
		setContentView(R.layout.activity_add_new_address);
		// Registers with AppManager; the back button and a successful save close the screen
		// through AppManager.finishActivity.
		AppManager.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTvAddressBack = (ImageView) findViewById(R.id.tv_adress_back);
		mTvAconsignees = (EditText) findViewById(R.id.edt_aconsignees);//收货人
		mTvTelephone = (EditText) findViewById(R.id.edt_telephone);//联系方式
		mTvArea = (TextView) findViewById(R.id.tv_select_area);//所在区域
		mEdtDetailAddress = (EditText) findViewById(R.id.edt_detail_address);//详细地址
		mEdtPostalCode = (EditText) findViewById(R.id.edt_postalcode);//邮政编码
		mTvSave = (TextView) findViewById(R.id.tv_save_address);//保存
	}
	
	/**
	 * On a first run loadSdCard creates an empty cache file, so json comes back empty and the
	 * region tree is requested from the server. The JSON is not parsed here; that happens when the
	 * popup opens.
	 */
	private void initData() {
		SharedServiceUtil mssuitls = new SharedServiceUtil(getApplicationContext());
		uid = mssuitls.getVaues("ucid", null);
		terminal_code = mssuitls.getVaues("terminal_code", null);
		// provinceList must exist before loadServer's callback reaches getDataList, which clears
		// and refills it.
		if (provinceList == null) {
			provinceList = new ArrayList<TreeBean>();
		}
		json = loadSdCard();
		if (StringUtils.isEmptyOrNull(json)) {
			loadServer();
		}
	}

	private void initListener() {
		mTvArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler body runs only when ClickFilter.filter(500) returns false.
				if(!ClickFilter.filter(500)){
					//点击选择所在地区
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard for the area view's window before the popup is
					// shown.
					imm.hideSoftInputFromWindow(mTvArea.getWindowToken(), 0);
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
					View view = layoutInflater.inflate(R.layout.popwindow_layout, null);
					
					mViewProvince = (WheelView) view.findViewById(R.id.id_province);
					mViewCity = (WheelView) view.findViewById(R.id.id_city);
					mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
					mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
					
					if(menuWindow == null){
						//没有则新建
						menuWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					}
					
					if(menuWindow != null){
						// Fills the wheels from the cached data first, then registers the change
						// and confirm listeners on the same views.
						setUpData();
						setUpListener();
					}
					menuWindow.setFocusable(true);
					menuWindow.setTouchable(true);
					menuWindow.setOutsideTouchable(true);
					menuWindow.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							// Clearing the reference makes the next click on the area field build
							// a fresh popup for the newly inflated view.
							menuWindow = null;						
						}
					});
					// ARGB colour: black with alpha 0xB0, drawn behind the popup.
					ColorDrawable dw = new ColorDrawable(0xb0000000);  
					menuWindow.setBackgroundDrawable(dw);
					//应用程序的窗口
					int decorViewHeight = getWindow().getDecorView().getHeight();
					//获取屏幕的高度
					int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
					// When the decor view is taller than the display height, the popup is raised
					// by the navigation bar height; otherwise it sits at the bottom with no
					// offset.
					if(decorViewHeight>screenHeight){
						//有导航栏，上移导航栏高度
						menuWindow.showAtLocation((View) findViewById(R.id.edt_postalcode), Gravity.BOTTOM, 0, getNavigationBarHeight());
					}else{
						//没有导航栏
						menuWindow.showAtLocation((View) findViewById(R.id.edt_postalcode), Gravity.BOTTOM, 0, 0);
					}
	
				}
			}
		});
		// Closes the screen without saving.
		mTvAddressBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ClickFilter.filter(500)){
					//返回
					AppManager.getInstance().finishActivity(AddNewAddressActivity.this);
				}
			}
		});
		mTvSave.setOnClickListener(new OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The first empty field in the order consignee, phone, area, detail address,
				// postal code shows a toast, and no request is sent. Only the consignee and phone
				// are trimmed before the check.
				if(!ClickFilter.filter(500)){
					//保存新地址
					String name = mTvAconsignees.getText().toString().trim();
					String mobile = mTvTelephone.getText().toString().trim();
					String area = mTvArea.getText().toString();
					String addr = mEdtDetailAddress.getText().toString();
					String postalCode = mEdtPostalCode.getText().toString();
					if(StringUtils.isEmptyOrNull(name)){
						CommonUtils.showToast(AddNewAddressActivity.this, "收货人不能为空");
					}else if(StringUtils.isEmptyOrNull(mobile)){
						CommonUtils.showToast(AddNewAddressActivity.this, "手机号码不能为空");
					}else if(StringUtils.isEmptyOrNull(area)){
						CommonUtils.showToast(AddNewAddressActivity.this, "所在区域不能为空");
					}else if(StringUtils.isEmptyOrNull(addr)){
						CommonUtils.showToast(AddNewAddressActivity.this, "详细地址不能为空");
					}else if(StringUtils.isEmptyOrNull(postalCode)){
						CommonUtils.showToast(AddNewAddressActivity.this, "邮政编码不能为空");
					}else{
						// If no tree was ever parsed, countryId is left unchanged and the request
						// still goes out.
						if (mTreeBeans != null) {
							// Searches the tree for the area shown, by province, city and district
							// name. With no match, countryId keeps its previous
							// value, which is "" before any match.
							for (TreeBean treeBean : mTreeBeans) {
								//城市级别集合
								List<CityBean> cityBeans = treeBean.CITY_LIST;
								for (CityBean cityBean : cityBeans) {
									//区县级别
									List<AreaBean> areaBeans = cityBean.AREA_LIST;
									for (AreaBean areaBean : areaBeans) {
										if (mCurrentDistrictName != null && areaBean != null) {
											// The area text is built by showSelectedResult as
											// names joined by single spaces, so for province "A",
											// city "B" and district "C" it matches "A B C". The
											// loop does not stop at a match, so the last match
											// wins.
											if (area.equals(treeBean.PRO_NAME + " " + cityBean.CITY_NAME + " " + areaBean.AREA_NAME)) {
												//保存ID
												countryId = areaBean.AREA_ID;
											}
										}
									}
								}
							}
						}
						// Validation passed; countryId is the value from the search above, or an
						// earlier one.
						addAddressInfo(name,mobile,addr,postalCode);
						
					}
				}
			}

		});
	}

	/**
	 * Reads the framework dimen "navigation_bar_height" by name; getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getNavigationBarHeight() {
		Resources resources = this.getResources();  
		int resourceId = resources.getIdentifier("navigation_bar_height",  "dimen", "android");  
		int height = resources.getDimensionPixelSize(resourceId);  
		LogUtils.v("dbw", "Navi height:" + height);  
		return height;  
	}

	//添加地址
	private void addAddressInfo(final String name,final String mobile,final String addr,final String postalCode) {
		//设置POST请求方式
		String base_url = getString(R.string.url_store);
		// Volley calls getParams below to build the form body for this POST.
		String url = base_url + "ApiAddress/Edit";//post请求
		StringRequest request = new StringRequest(Method.POST, url, 
				new Listener<String>(){

			@Override
			public void onResponse(String result) {
				//请求成功时回调
				if(result != null){
					LogUtils.e("add_address_result", result);
					//解析添加结果
					try {
						JSONObject JSONdata = new JSONObject(result);
						// "status" is read as a string and parsed to an int. Each known code shows
						// its own toast, and only 100 closes the screen.
						int code = Integer.parseInt(JSONdata.getString("status"));
						String msg = JSONdata.getString("message");
						if(100 == code){
							//添加成功
							CommonUtils.showToast(AddNewAddressActivity.this, "添加成功");
							//关闭界面
							AppManager.getInstance().finishActivity(AddNewAddressActivity.this);
						}else if(101 == code){
							//终端异常
							CommonUtils.showToast(AddNewAddressActivity.this, "终端异常");
						}else if(102 == code){
							//收货人为空
							CommonUtils.showToast(AddNewAddressActivity.this, "收货人不能为空");
						}else if(103 == code){
							//未选择区域
							CommonUtils.showToast(AddNewAddressActivity.this, "请选择相关区域");
						}else if(104 == code){
							//详细地址为空
							CommonUtils.showToast(AddNewAddressActivity.this, "请输入详细地址");
						}else if(105 == code){
							//失败错误
							CommonUtils.showToast(AddNewAddressActivity.this, "邮政编码格式错误");
						}else if(106 == code){
							//失败错误
							CommonUtils.showToast(AddNewAddressActivity.this, "手机号码格式错误");
						}else if(107 == code){
							//失败错误
							CommonUtils.showToast(AddNewAddressActivity.this, "公司客服电话格式错误");
						}else if(200 == code){
							//输入的参数错误
							CommonUtils.showToast(AddNewAddressActivity.this, "参数错误");
						}else if(500 == code){
							//网络异常
							CommonUtils.showToast(AddNewAddressActivity.this, "网络异常");
						}else if(501 == code){
							//服务器繁忙
							CommonUtils.showToast(AddNewAddressActivity.this, "服务器繁忙，请稍后再试");
						}else{
							// For any status not listed, the server's "message" text is shown as
							// it is.
							CommonUtils.showToast(AddNewAddressActivity.this, msg);
						}
						
					} catch (JSONException e) {
						// A reply that cannot be parsed only prints a stack trace, so the user
						// sees no toast.
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {

			// Runs for transport failures and error HTTP statuses, as with a 404.
			@Override
			public void onErrorResponse(VolleyError error) {
				//当请求出现错误的时候回调 eg:404    
				CommonUtils.showToast(AddNewAddressActivity.this, "网络异常！");
			}
		}){
			// The values are read when Volley calls this, so countryId is the value it has at send
			// time, not at click time.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				//请求参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", "");//地址ID
				params.put("uid", uid);//用户ID
				params.put("terminal", terminal_code);//终端
				params.put("name", name);//收货人
				params.put("areaId", countryId);//地区ID
				params.put("addr", addr);//详细地址
				params.put("mobile", mobile);//手机号
				params.put("zipcode", postalCode);//邮政编码
				params.put("serviceTel", "");//服务电话
				// The new address is always sent with isDefault set to "0".
				params.put("isDefault", "0");//是否默认地址
				LogUtils.e("add_address_post_params", params.toString());
				return params;
			};
		};
		//将请求添加到请求队列中去
		VolleryInstance.getInstance(AddNewAddressActivity.this).addToRequestQueue(request);
	}
	/**
	 * Touches that reach the activity and are not consumed by a view dismiss an open popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * initProvinceDatas reads the cache file again on each popup open. updateCities already calls
	 * updateAreas when provinces exist, so the district wheel is filled twice.
	 */
	public void setUpData() {
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		// With no provinces updateCities only shows a toast, and this guard keeps updateAreas from
		// looking up cities for a province name that is not set.
		if (mProvinceDatas.length > 0) {
			updateAreas();
		}
	}

	
	/**
	 * 设置监听器
	 */
	public void setUpListener()
	{
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showSelectedResult();
				
			}
		});
	}

	/**
	 * Province changes cascade to the city and district wheels, and city changes to the district
	 * wheel. District changes set the current district name and postcode directly.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince)
		{
			updateCities();
		} else if (wheel == mViewCity)
		{
			updateAreas();
		} else if (wheel == mViewDistrict)
		{	
			// newValue indexes the district array keyed by "province|city", and the postcode is
			// looked up by the three-part key "province|city|district".
			mCurrentDistrictName = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName))[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
		}		
	}
	  
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas()
	{
		// The city wheel index selects a name from the current province's city array; this city
		// name is also the one later used by showSelectedResult.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));
		
		// A missing district list becomes one blank entry, so the wheel always has an item 0 to
		// select.
		if (areas == null)
		{
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省份，更新市WheelView的信息
	 */
	public void updateCities() {
		// pCurrent indexes mProvinceDatas, and the wheel was filled from that same array in
		// setUpData.
		int pCurrent = mViewProvince.getCurrentItem();
		if (mProvinceDatas.length == 0) {
			CommonUtils.showToast(AddNewAddressActivity.this, "地址未加载完成，请稍后重试");
		} else{
			mCurrentProviceName = mProvinceDatas[pCurrent];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				cities = new String[] { "" };
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
			// Resets to the first city before updateAreas reads the city wheel's current item.
			mViewCity.setCurrentItem(0);
			updateAreas();
		}
	}
	/**
	 * 点击确定时显示选择结果
	 */
	 public void showSelectedResult()
	{
		 // If no district array exists for the current province and city, the method returns
		 // early, leaving the popup open and the fields unchanged.
		 int pCurrent = mViewDistrict.getCurrentItem();
		 String[] areas = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));
		 if (areas == null) {
			 return;
		 }
		 mCurrentDistrictName = areas[pCurrent];
		 mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
		 
		 // Joined with single spaces, which is the exact format the save handler matches against
		 // the tree.
		 mTvArea.setText(mCurrentProviceName +" "+mCurrentCityName +" "+mCurrentDistrictName);
		 mEdtPostalCode.setText(mCurrentZipCode);
		 if(menuWindow != null){
			 menuWindow.dismiss();
		 }
		 
	}
	
	 /**
	  * When the cache is empty this starts a server request and builds the arrays from whatever
	  * provinceList already holds, which may be nothing; an empty list gives a zero-length
	  * mProvinceDatas. The first province, city and district become the current defaults.
	  */
	 public void initProvinceDatas() {
			if (provinceList == null) {
				provinceList = new ArrayList<TreeBean>();
			}
			json = loadSdCard();
			if (StringUtils.isEmptyOrNull(json)) {
				loadServer();
			}else{
				//文件读取解析
				address = new Gson().fromJson(json, AddressBean.class);
				getDataList();
			}
			//解析省数据
			if (provinceList != null && !provinceList.isEmpty()) {
				//省
				mCurrentProviceName = provinceList.get(0).PRO_NAME;
				List<CityBean> mCityBeans = provinceList.get(0).CITY_LIST;
				//市
				if (mCityBeans != null && !mCityBeans.isEmpty()) {
					mCurrentCityName = mCityBeans.get(0).CITY_NAME;
					List<AreaBean> mAreaBeans = mCityBeans.get(0).AREA_LIST;
					mCurrentDistrictName = mAreaBeans.get(0).AREA_NAME;
					mCurrentZipCode = mAreaBeans.get(0).POST_CODE;
				}
			}
			// Lookups are keyed by name, not ID. District arrays are keyed by province and city
			// name, and a repeated district name keeps the last postcode.
			mProvinceDatas = new String[provinceList.size()];
			      // The maps are not cleared between popup opens; the same keys are overwritten on
			      // each pass.
			      for (int i = 0; i < provinceList.size(); i++) {
			    	  // 遍历所有省的数据
			    	  mProvinceDatas[i] = provinceList.get(i).PRO_NAME;
			    	  List<CityBean> cityList = provinceList.get(i).CITY_LIST;
			    	  String[] cityNames = new String[cityList.size()];
			    	  for (int j = 0; j < cityList.size(); j++) {
			    		  //遍历省下面的所有市的数据  
			    		  cityNames[j] = cityList.get(j).CITY_NAME;
			    		  List<AreaBean> districtList = cityList.get(j).AREA_LIST;
			    		  String[] distrinctNameArray = new String[districtList.size()];
			    		  for (int k=0; k<districtList.size(); k++) { 	// 遍历市下面所有区/县的数据  
			    			  AreaBean districtModel = districtList.get(k);
						      // For province "A", city "B" and district "C", the postcode is
						      // stored under "A|B|C".
						      mZipcodeDatasMap.put(districtKey(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), districtModel.AREA_NAME), districtModel.POST_CODE);
						      distrinctNameArray[k] = districtModel.AREA_NAME;
			    		  }
			    		  // The districts of city "B" in province "A" are stored under "A|B".
			    		  mDistrictDatasMap.put(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), distrinctNameArray);
			    	  }
			    	  // 将省-市的数据，保存到mCitisDatasMap  
			    	  mCitisDatasMap.put(provinceList.get(i).PRO_NAME, cityNames);
			      }
			      
		}
	/**
	 * 加载本地数据文件
	 */
	public String loadSdCard() {
		// The cache file lives in FileUtils.getCacheDir() and is created empty if missing, so a
		// first read returns an empty string, not null.
		File dir = FileUtils.getCacheDir();
		File file = new File(dir,"address.json");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedReader br = null;
		StringWriter sw = new StringWriter();
		String s = null;
		try {
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			String str = "";
			// readLine drops line breaks, so the lines are joined with no separator; a JSON
			// document parses the same either way.
			while ((str = br.readLine()) != null) {
				sw.write(str);
			}
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (br != null) {
					br.close();
				}
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * The area tree is fetched by POST with format=json in the query string; the reply is parsed
	 * in the callback below.
	 */
	public void loadServer() {
		String surl = getResources().getString(R.string.url);
		String url = surl + "area/?token=YOUR_API_TOKEN&format=json";
		StringRequest request = new StringRequest(Method.POST, url, 
				new Listener<String>(){
			@Override
			public void onResponse(String result) {
				//请求成功时回调
				if(result != null){
					json = result;
					// Builds mTreeBeans and provinceList from the reply, but wheels already on
					// screen are not refilled from this callback. Only a reply with a tree is cached.
					address = new Gson().fromJson(json, AddressBean.class);
					if (AddressBean.treeOf(address) != null) {
						saveLocal(result);
					}
					getDataList();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//当请求出现错误的时候回调 eg:404    
				CommonUtils.showToast(AddNewAddressActivity.this, "网络异常");
			}
		});
	// Requests go through the shared VolleryInstance queue, and the reply arrives later on the
	// listener.
	VolleryInstance.getInstance(AddNewAddressActivity.this).addToRequestQueue(request);
	}
	
	
	/**
	 * Overwrites address.json with the given text; any failure is only printed, which leaves the
	 * previous cache contents or a partly written file.
	 */
	public void saveLocal(String json) {
		try {
			File dir = FileUtils.getCacheDir();
			File file = new File(dir,"address.json");
			if (file == null) {
				file.createNewFile();
			}
			// FileWriter without the append flag truncates the existing file before writing.
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(json);
			bw.flush();
			bw.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For "A" and "B" this gives "A|B". Nesting the call with a district name gives "A|B|C", the
	 * postcode key.
	 */
	private String districtKey(String province, String city) {
		return province + "|" + city;
	}
	
	/**
	 * If AddressBean.treeOf returns null, provinceList keeps its earlier contents. Otherwise it
	 * holds the same TreeBean objects as mTreeBeans, in the same order.
	 */
	public void getDataList(){
		// Refills provinceList; initProvinceDatas calls this each time the cache is non-empty.
		mTreeBeans = AddressBean.treeOf(address);
		if(mTreeBeans != null){
			provinceList.clear();
			for (int i=0; i<mTreeBeans.size(); i++) {
				//省级集合
				provinceList.add(mTreeBeans.get(i));
			}
		}
	
	}
	
}
