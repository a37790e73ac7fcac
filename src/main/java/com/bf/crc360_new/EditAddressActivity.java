/*
 * Edits one saved address record: the record id comes from the launching intent, its fields are
 * fetched from the store's ApiAddress/Info endpoint into the form, and Save posts the edited
 * fields to ApiAddress/Edit. The area is picked in a popup with three linked wheels for province,
 * city and district, fed by a province tree read from a cached address.json file or downloaded and
 * then cached. initProvinceDatas flattens that tree into name arrays and maps keyed by province,
 * "province|city" and "province|city|district", and the wheel listeners read these to keep the
 * wheels and the chosen postcode in step. On save, the shown area text is matched back against the
 * tree to pick the county id that is sent. Success, the back key and the back image all open
 * AddressManagerActivity and finish this screen through AppManager.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bf.crc360_new.adapter.ArrayWheelAdapter;
import com.bf.crc360_new.bean.AddressBean;
import com.bf.crc360_new.bean.AddressInfoBean;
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

public class EditAddressActivity extends Activity implements OnWheelChangedListener {

    private ImageView mTvBack;
    private EditText mEdtName;
    private EditText mEdtNumber;
    private TextView mTvArea;
    private EditText mEdtDetailAddress;

    private EditText mEdtPostalCode;
    private TextView mTvSave;
    private String mCountryId;

    /**
     * uid and terminal_code come from SharedServiceUtil in initData; id is the "id" intent extra
     * naming the record being edited, and it is sent with both the info and the edit request.
     */
    private String uid, terminal_code, id;

    /**
     * Parsed form of json; getDataList reads the province tree out of it.
     */
    public AddressBean address;

    /**
     * Province tree taken from address by getDataList; stays null until area data has been parsed,
     * and the save handler searches it for the county id.
     */
    public List<AddressBean.RespondBean.TreeBean> mTreeBeans;

    /**
     * Record loaded from ApiAddress/Info; its countyId is what Save sends when the area text
     * matches nothing in mTreeBeans.
     */
    private AddressInfoBean.AddressContentBean mAddressContentBean;

    private AddressInfoBean mMyAddressInfoBean;

    private LinearLayout mView;

    private LinearLayout mLoading;

    /**
     * Copied from the loaded record in processData and posted back unchanged as isDefault.
     */
    private String mIsDefault;
    /**
     * Copy of mTreeBeans in tree order; cleared and refilled by getDataList and walked by
     * initProvinceDatas to build the wheel data.
     */
    public List<AddressBean.RespondBean.TreeBean> provinceList;
    /**
     * Raw area JSON, from the cache file or from the server response.
     */
    public String json;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button mBtnConfirm;
    /**
     * mCitisDatasMap maps a province name to its city names; mDistrictDatasMap maps
     * "province|city" to that city's district names, e.g. key "P|C".
     */
    public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();



    /**
     * Maps "province|city|district" (e.g. "P|C|D") to that district's POST_CODE.
     */
    public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * Province names in provinceList order, so the province wheel's index i names
     * provinceList.get(i).
     */
    public String[] mProvinceDatas;
    /**
     * Current wheel selection; set to the first entries by initProvinceDatas, then moved by
     * updateCities, updateAreas, onChanged and showSelectedResult.
     */
    public String mCurrentProviceName;
    public String mCurrentCityName;
    public String mCurrentDistrictName = "";

    public String mCurrentZipCode = "";
    /**
     * This activity's own queue, used only by loadServer; the info and edit requests go through
     * VolleryInstance instead.
     */
    public RequestQueue queue;
    /**
     * Area popup; set back to null by its dismiss listener, so the next tap on the area field
     * builds a new one.
     */
    private PopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_edit);
        AppManager.getInstance().addActivity(this);
        // initView must run first: initData calls getAddressInfoById, which toggles mLoading and
        // mView, and may call loadServer, which adds to queue.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in initView, so a pending area download from loadServer gets no
        // callback after this screen closes.
        queue.stop();
    }

    private void initView() {
        mTvBack = (ImageView) findViewById(R.id.tv_edit_adress_back);
        mEdtName = (EditText) findViewById(R.id.et_edit_aconsignees);
        mEdtNumber = (EditText) findViewById(R.id.et_edit_telephone);
        mTvArea = (TextView) findViewById(R.id.et_edit_area);
        mEdtDetailAddress = (EditText) findViewById(R.id.et_edit_detail_address);
        mEdtPostalCode = (EditText) findViewById(R.id.et_edit_postalcode);
        mTvSave = (TextView) findViewById(R.id.tv_edit_address_save);
        mView = (LinearLayout) findViewById(R.id.ll_address_edit_view);
        mLoading = (LinearLayout) findViewById(R.id.ll_address_edit_loading);
        // Created here, before initData, because loadServer may be called from initData.
        queue = Volley.newRequestQueue(this);
    }

    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        SharedServiceUtil mssuitls = new SharedServiceUtil(
                getApplicationContext());
        // The user id is stored under the preference key "ucid".
        uid = mssuitls.getVaues("ucid", null);
        terminal_code = mssuitls.getVaues("terminal_code", null);
        // Starts the info request; the form stays hidden behind mLoading until a response or error
        // arrives.
        getAddressInfoById();
        if (provinceList == null) {
            provinceList = new ArrayList<AddressBean.RespondBean.TreeBean>();
        }
        // Only checks the cache: an empty or missing file starts a download, while parsing is left
        // to initProvinceDatas when the area popup opens.
        json = loadSdCard();
        if (StringUtils.isEmptyOrNull(json)) {
            loadServer();
        }


    }

    /**
     * The back key is consumed (returns true) and leads to AddressManagerActivity instead of
     * simply closing; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(EditAddressActivity.this,
                    AddressManagerActivity.class);
            startActivity(intent);
            AppManager.getInstance().finishActivity(EditAddressActivity.this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Hides the form and shows the loading view, then posts uid and id. Status 100 parses the
     * whole body with Gson and fills the form; any other status shows the form again and a toast
     * chosen by status code, falling back to the server's message. A JSONException is only printed
     * and the views are left as they were.
     */
    private void getAddressInfoById() {
        String baseUrl = getString(R.string.url_store);
        String url = baseUrl + "ApiAddress/Info";
        mLoading.setVisibility(View.VISIBLE);
        mView.setVisibility(View.INVISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            LogUtils.e("edit_address_result", result);
                            try {
                                JSONObject JSONdata = new JSONObject(result);
                                // status arrives as a string and is converted, e.g. "100" becomes
                                // 100.
                                int code = Integer.parseInt(JSONdata
                                        .getString("status"));
                                String msg = JSONdata.getString("message");
                                if (code == 100) {
                                    // Fills mMyAddressInfoBean as a side effect; the code below
                                    // reads that field, not the return value.
                                    JsonTools(result);
                                    if (mMyAddressInfoBean != null) {
                                        mAddressContentBean = mMyAddressInfoBean.data;
                                        processData(mAddressContentBean);
                                        mLoading.setVisibility(View.GONE);
                                        mView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mLoading.setVisibility(View.GONE);
                                    mView.setVisibility(View.VISIBLE);
                                    if (code == 101) {
                                        CommonUtils.showToast(
                                                EditAddressActivity.this, "\u7ec8\u7aef\u5f02\u5e38");
                                    } else if (code == 200) {
                                        CommonUtils.showToast(
                                                EditAddressActivity.this, "\u53c2\u6570\u9519\u8bef");
                                    } else if (code == 500) {
                                        CommonUtils.showToast(
                                                EditAddressActivity.this, "\u7f51\u7edc\u5f02\u5e38");
                                    } else if (code == 600) {
                                        CommonUtils.showToast(
                                                EditAddressActivity.this, "\u6682\u65e0\u6570\u636e");
                                    } else {
                                        CommonUtils.showToast(
                                                EditAddressActivity.this, msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new ErrorListener() {

            // A network failure still reveals the form, so the user can edit it even though
            // nothing was loaded.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mLoading.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                CommonUtils.showToast(EditAddressActivity.this, "\u7f51\u7edc\u5f02\u5e38");
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("id", id);
                LogUtils.e("edit_address_post_params", params.toString());
                return params;
            }
        };
        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Copies the loaded record into the form. The area text is province, city and county joined
     * with no separator, unlike the space-separated form written by showSelectedResult; the save
     * handler matches only the spaced form, so an untouched area keeps the loaded countyId.
     */
    private void processData(AddressInfoBean.AddressContentBean addressContentBean) {
        if (addressContentBean != null) {
            mEdtName.setText(addressContentBean.consignee);
            mEdtNumber.setText(addressContentBean.mobile);
            mTvArea.setText(addressContentBean.province
                    + addressContentBean.city + addressContentBean.county);
            mEdtDetailAddress.setText(addressContentBean.addr);
            mEdtPostalCode.setText(addressContentBean.zipcode);
            mIsDefault = addressContentBean.isDefault;
            mCountryId = addressContentBean.countyId;
        }
    }

    /**
     * Parses json as an AddressInfoBean, stores it in mMyAddressInfoBean and returns the same
     * object.
     */
    public AddressInfoBean JsonTools(String json) {
        Gson gson = new Gson();
        mMyAddressInfoBean = gson.fromJson(json, AddressInfoBean.class);
        if (mMyAddressInfoBean == null) {
            return null;
        }
        return mMyAddressInfoBean;
    }

    private void initListener() {
        mTvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early whenever ClickFilter.filter(500) reports true; the Save and area
                // handlers do the same.
                if (ClickFilter.filter(500)) {
                    return;
                }
                Intent intent = new Intent(EditAddressActivity.this,
                        AddressManagerActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishActivity(EditAddressActivity.this);
            }
        });
        mTvSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickFilter.filter(500)) {
                    return;
                }
                // Name, phone and postcode are trimmed, while area and detail address are taken as
                // typed.
                String mName = mEdtName.getText().toString().trim();
                String mTelephoneNumber = mEdtNumber.getText().toString().trim();
                String mArea = mTvArea.getText().toString();
                String mDetailArea = mEdtDetailAddress.getText().toString();
                String mPostalCode = mEdtPostalCode.getText().toString().trim();
                // The county id starts as the one loaded from the server and is replaced only when
                // the area shown in mTvArea matches a province, city and district in mTreeBeans.
                // With no tree loaded, the original county is sent.
                String countyId = mAddressContentBean != null ? mAddressContentBean.countyId : null;
                // Every province, city and district is checked with no early exit, so when several
                // entries match the last in tree order sets countyId. Example: area text "P C D"
                // matches PRO_NAME "P", CITY_NAME "C", AREA_NAME "D" and takes that district's
                // AREA_ID.
                if (mTreeBeans != null) {
                    for (AddressBean.RespondBean.TreeBean treeBean : mTreeBeans) {
                        List<AddressBean.RespondBean.TreeBean.CityBean> cityBeans = treeBean.CITY_LIST;
                        for (AddressBean.RespondBean.TreeBean.CityBean cityBean : cityBeans) {
                            List<AddressBean.RespondBean.TreeBean.CityBean.AreaBean> areaBeans = cityBean.AREA_LIST;
                            for (AddressBean.RespondBean.TreeBean.CityBean.AreaBean areaBean : areaBeans) {
                                if (mCurrentDistrictName != null && areaBean != null) {
                                    if (mArea.equals(treeBean.PRO_NAME + " " + cityBean.CITY_NAME + " "
                                            + areaBean.AREA_NAME)) {
                                        countyId = areaBean.AREA_ID;
                                    }
                                }

                            }
                        }
                    }
                }

                // Fields are checked in order name, phone, area, detail address, postcode; the
                // first empty one gets a toast and the request is sent only when all five are
                // filled.
                if (StringUtils.isEmptyOrNull(mName)) {
                    CommonUtils.showToast(EditAddressActivity.this, "\u6536\u8d27\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (StringUtils.isEmptyOrNull(mTelephoneNumber)) {
                    CommonUtils
                            .showToast(EditAddressActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
                } else if (StringUtils.isEmptyOrNull(mArea)) {
                    CommonUtils.showToast(EditAddressActivity.this, "\u8bf7\u9009\u62e9\u6240\u5728\u533a\u57df");
                } else if (StringUtils.isEmptyOrNull(mDetailArea)) {
                    CommonUtils.showToast(EditAddressActivity.this, "\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
                } else if (StringUtils.isEmptyOrNull(mPostalCode)) {
                    CommonUtils.showToast(EditAddressActivity.this, "\u8bf7\u8f93\u5165\u90ae\u653f\u7f16\u7801");
                } else {
                    modifyAddressById(mName, mTelephoneNumber, mDetailArea,
                            mPostalCode, countyId, mIsDefault);
                }
            }
        });
        mTvArea.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (ClickFilter.filter(500)) {
                    return;
                }
                // Each tap inflates a new popup layout and binds the wheel and confirm fields to
                // it; setUpData and setUpListener then fill and wire those new wheels.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.popwindow_layout, null);
                mViewProvince = (WheelView) view.findViewById(R.id.id_province);
                mViewCity = (WheelView) view.findViewById(R.id.id_city);
                mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
                mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);

                // A new PopupWindow is built only when none exists; menuWindow is null after every
                // dismiss, because the dismiss listener clears it.
                if (menuWindow == null) {
                    menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                }

                if (menuWindow != null) {
                    setUpData();
                    setUpListener();
                }
                menuWindow.setFocusable(true);
                menuWindow.setTouchable(true);
                menuWindow.setOutsideTouchable(true);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        menuWindow = null;
                    }
                });
                // Black with alpha 0xB0 (176 of 255) as the popup's background.
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                menuWindow.setBackgroundDrawable(dw);
                // getDefaultDisplay().getHeight() is a deprecated call, which the
                // @SuppressWarnings above covers. Example: decor view 1920 px tall and screen 1800
                // px gives the first branch, so the popup's bottom edge is raised by the
                // navigation bar height.
                int decorViewHeight = getWindow().getDecorView().getHeight();
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                // Lift the popup above the navigation bar when the decor view extends below the screen
                if (decorViewHeight > screenHeight) {
                    menuWindow
                            .showAtLocation(
                                    (View) findViewById(R.id.et_edit_detail_address),
                                    Gravity.BOTTOM, 0,
                                    getNavigationBarHeight());
                } else {
                    menuWindow.showAtLocation(
                            (View) findViewById(R.id.et_edit_detail_address),
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });

    }

    @SuppressWarnings("null")
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

    /**
     * Posts the edited fields with id, uid and terminal_code; areaId is the county id resolved in
     * the Save handler and serviceTel is always an empty string. Status 100 opens
     * AddressManagerActivity, finishes this screen and shows a toast; other statuses map to toasts
     * by code, with the server message as the fallback.
     */
    private void modifyAddressById(final String name, final String mobile,
                                   final String addr, final String zipcode, final String areaId,
                                   final String isDefault) {
        String baseUrl = getString(R.string.url_store);
        String url = baseUrl + "ApiAddress/Edit";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            LogUtils.e("Address_Result", result);
                            try {
                                JSONObject JSONdata = new JSONObject(result);
                                int code = Integer.parseInt(JSONdata
                                        .getString("status"));
                                String msg = JSONdata.getString("message");
                                if (code == 100) {
                                    Intent intent = new Intent();
                                    intent.setClass(EditAddressActivity.this,
                                            AddressManagerActivity.class);
                                    startActivity(intent);
                                    AppManager.getInstance().finishActivity(
                                            EditAddressActivity.this);
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u4fee\u6539\u6210\u529f");
                                } else if (code == 101) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u7ec8\u7aef\u5f02\u5e38");
                                } else if (code == 102) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u6536\u8d27\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                                } else if (code == 103) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u8bf7\u9009\u62e9\u76f8\u5173\u533a\u57df");
                                } else if (code == 104) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
                                } else if (code == 105) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u90ae\u653f\u7f16\u7801\u683c\u5f0f\u9519\u8bef");
                                } else if (code == 106) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef");
                                } else if (code == 107) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u516c\u53f8\u5ba2\u670d\u7535\u8bdd\u683c\u5f0f\u9519\u8bef");
                                } else if (code == 200) {
                                    CommonUtils
                                            .showToast(EditAddressActivity.this, "\u53c2\u6570\u9519\u8bef");
                                } else if (code == 500) {
                                    CommonUtils
                                            .showToast(EditAddressActivity.this, "\u7f51\u7edc\u5f02\u5e38");
                                } else if (code == 501) {
                                    CommonUtils.showToast(EditAddressActivity.this,
                                            "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                                } else {
                                    CommonUtils
                                            .showToast(EditAddressActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new ErrorListener() {

            // Only a toast: the form stays visible and filled, so Save can be pressed again.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                CommonUtils.showToast(EditAddressActivity.this, "\u7f51\u7edc\u5f02\u5e38");
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("uid", uid);
                params.put("terminal", terminal_code);
                params.put("name", name);
                params.put("areaId", areaId);
                params.put("addr", addr);
                params.put("mobile", mobile);
                params.put("zipcode", zipcode);
                params.put("serviceTel", "");
                params.put("isDefault", isDefault);
                LogUtils.e("address_list", params.toString());
                return params;
            }
        };
        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Needs mViewProvince, mViewCity and mViewDistrict bound to the popup first, as the area click
     * handler does. Builds the data, loads province names into the first wheel, shows 7 rows per
     * wheel, then fills the city and district wheels through updateCities.
     */
    public void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(
                EditAddressActivity.this, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
    }

    /**
     * Rereads the cache every time the popup opens. With no cache it starts a download and goes on
     * with whatever provinceList holds now, which can be empty and then gives empty wheels; with a
     * cache it parses it and refreshes provinceList. It then preselects the first province, city
     * and district and rebuilds the name arrays and maps.
     */
    public void initProvinceDatas() {
        if (provinceList == null) {
            provinceList = new ArrayList<AddressBean.RespondBean.TreeBean>();
        }
        json = loadSdCard();
        // Only null starts a download here, while initData also treats an empty string as missing;
        // an empty cache file reaches Gson.
        if (null == json) {
            loadServer();
        } else {
            address = new Gson().fromJson(json, AddressBean.class);
            getDataList();
        }
        if (null != provinceList && !provinceList.isEmpty()) {
            mCurrentProviceName = provinceList.get(0).PRO_NAME;
            List<AddressBean.RespondBean.TreeBean.CityBean> mCityBeans = provinceList
                    .get(0).CITY_LIST;
            if (null != mCityBeans && !mCityBeans.isEmpty()) {
                mCurrentCityName = mCityBeans.get(0).CITY_NAME;
                List<AddressBean.RespondBean.TreeBean.CityBean.AreaBean> mAreaBeans = mCityBeans
                        .get(0).AREA_LIST;
                mCurrentDistrictName = mAreaBeans.get(0).AREA_NAME;
                mCurrentZipCode = mAreaBeans.get(0).POST_CODE;
            }
        }
        // The maps are never cleared, but each reopen writes the same keys again, so their values
        // are replaced rather than piling up.
        mProvinceDatas = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            mProvinceDatas[i] = provinceList.get(i).PRO_NAME;
            List<AddressBean.RespondBean.TreeBean.CityBean> cityList = provinceList
                    .get(i).CITY_LIST;
            String[] cityNames = new String[cityList.size()];
            for (int j = 0; j < cityList.size(); j++) {
                cityNames[j] = cityList.get(j).CITY_NAME;
                List<AddressBean.RespondBean.TreeBean.CityBean.AreaBean> districtList = cityList
                        .get(j).AREA_LIST;
                String[] distrinctNameArray = new String[districtList.size()];
                for (int k = 0; k < districtList.size(); k++) {
                    // The key built below is "province|city|district" from two districtKey calls,
                    // e.g. "P" and "C" give "P|C", then "P|C|D".
                    AddressBean.RespondBean.TreeBean.CityBean.AreaBean areaBean = districtList
                            .get(k);
                    // Zip codes are keyed by district name alone, so districts with the same name
                    // in different cities overwrite each other and the last one in tree order
                    // wins. mDistrictDatasMap is keyed by province and city name, mCitisDatasMap
                    // by province name.
                    mZipcodeDatasMap.put(districtKey(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), areaBean.AREA_NAME), areaBean.POST_CODE);
                    distrinctNameArray[k] = areaBean.AREA_NAME;
                }
                // Keyed by "province|city", matching what updateAreas, onChanged and
                // showSelectedResult look up.
                mDistrictDatasMap.put(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), distrinctNameArray);
            }
            mCitisDatasMap.put(provinceList.get(i).PRO_NAME, cityNames);
        }
    }

    // Reads the cached area list; returns null if it cannot be read
    public String loadSdCard() {
        File dir = FileUtils.getCacheDir();
        File file = new File(dir, "address.json");
        StringWriter sw = new StringWriter();
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(file);
            reader = new BufferedReader(fr);
            String line;
            // readLine drops the line breaks, so the lines are joined end to end; for JSON this
            // keeps the content intact.
            while ((line = reader.readLine()) != null) {
                sw.write(line);
            }

            return sw.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                sw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts to the area endpoint on this activity's own queue. The response replaces json and
     * address; it is cached only when AddressBean.treeOf gives a non-null tree, and provinceList
     * is refreshed. The wheel arrays are not rebuilt here, only by initProvinceDatas the next time
     * the popup opens.
     */
    public void loadServer() {
        String url = getString(R.string.url) + "area/?token=YOUR_API_TOKEN&format=json";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            json = result;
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
                CommonUtils.showToast(EditAddressActivity.this, "\u8bf7\u6c42\u9519\u8bef");
            }
        });
        queue.add(request);
    }

    /**
     * Replaces address.json in the cache directory with the given text; any failure is printed and
     * the old cache, if any, is not used by this call.
     */
    public void saveLocal(String json) {
        try {
            File dir = FileUtils.getCacheDir();
            File file = new File(dir, "address.json");
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(json);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins two parts with "|", e.g. ("P", "C") gives "P|C"; nested calls build the three-part
     * postcode key.
     */
    private String districtKey(String province, String city) {
        return province + "|" + city;
    }

    /**
     * A null tree leaves provinceList as it was. Otherwise it is cleared before copying, so
     * repeated calls do not duplicate provinces.
     */
    public void getDataList() {
        mTreeBeans = AddressBean.treeOf(address);
        if (null != mTreeBeans) {
            provinceList.clear();
            for (int i = 0; i < mTreeBeans.size(); i++) {
                provinceList.add(mTreeBeans.get(i));
            }
        }
    }

    /**
     * With no province data it only shows a toast, leaving the city and district wheels without
     * adapters. Otherwise it takes the province at the wheel's index, shows its cities (a single
     * blank entry if none are mapped), resets the city wheel to 0 and refreshes districts.
     */
    public void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        if (mProvinceDatas.length == 0) {
            CommonUtils.showToast(this, "地址未加载完成，请稍后重试");
        } else {
            mCurrentProviceName = mProvinceDatas[pCurrent];
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            if (cities == null) {
                cities = new String[]{""};
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            mViewCity.setCurrentItem(0);
            updateAreas();
        }
    }

    /**
     * Takes the city at the city wheel's index from the current province's array, shows that
     * city's districts (a single blank entry if none), and resets the district wheel to 0.
     * mCurrentDistrictName is left as it was; showSelectedResult reads the district index again.
     */
    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));

        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Runs on each popup opening, against the wheels of the newly inflated layout; the activity
     * itself handles all three wheels through onChanged.
     */
    public void setUpListener() {
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        mBtnConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSelectedResult();
            }
        });
    }

    /**
     * A province change resets cities and districts, a city change resets districts, and a
     * district change looks up the name at newValue and its postcode under
     * "province|city|district".
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrictName = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName))[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
        }
    }

    /**
     * Uses the district wheel's current index, so the result is correct even if onChanged did not
     * fire. Writes the area as "P C D" with single spaces, the form the Save handler matches
     * against the tree, and overwrites the postcode field with the looked-up code. When no
     * districts are mapped it returns and the popup stays open; otherwise dismiss also clears
     * menuWindow.
     */
    public void showSelectedResult() {
        int pCurrent = mViewDistrict.getCurrentItem();
        String[] areas = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));
        if (areas == null) {
            return;
        }
        mCurrentDistrictName = areas[pCurrent];
        mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
        mTvArea.setText(mCurrentProviceName + " " + mCurrentCityName + " "
                + mCurrentDistrictName);
        mEdtPostalCode.setText(mCurrentZipCode);
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

}
