/*
 * Collects a terminal's profile and posts it to the server: name, invite code, a
 * province/city/district area, a detail address, a contact and three permission flags. Address
 * data is read from an address.json file in the cache directory. When that file is empty, the data
 * is fetched by a Volley POST, parsed with Gson into AddressBean and copied into provinceList.
 * Tapping the area field opens a popup with three chained wheels: a province change refreshes
 * cities, a city change refreshes districts, and confirm writes "province city district" into the
 * area field. An invite-code request by terminal name can prefill the form. Submit checks that all
 * five fields are filled, splits the area text back into three names and posts it; on success the
 * app goes back to login.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.ArrayWheelAdapter;
import com.bf.crc360_new.bean.AddressBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.FileUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.StringUtils;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.widget.OnWheelChangedListener;
import com.bf.crc360_new.widget.WheelView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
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
 * Implements OnWheelChangedListener so that one onChanged handles the province, city and district
 * wheels, telling them apart by identity.
 */
public class ImproveInfoActivity extends Activity implements OnWheelChangedListener {

    private ImageView mTVBack;
    private TextView mTVSubmit;
    private EditText mEdtTermName;
    private TextView mEdtAddress;
    private EditText mEdtDetailAddress;
    private EditText mEdtUsername;
    private CheckBox mCheckLimit1;
    private CheckBox mCheckLimit2;
    private CheckBox mCheckLimit3;
    private Button mBtnGetTerm;

    private Context mContext;

    private InputMethodManager mInputManager;//软键盘管理
    /**
     * Built lazily when the area field is tapped. Its dismiss listener sets it back to null, so
     * the next tap builds a new window. onTouchEvent and showSelectedResult dismiss it when it is
     * non-null.
     */
    private PopupWindow menuWindow;

    /**
     * These four views belong to the popup layout. They are looked up again each time the area
     * field is tapped, so they stay null until the picker is first opened.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button mBtnConfirm;
    /**
     * Bound to the invite-code field; submit reads this one as invite_code.
     */
    private EditText medtTermCode;

    /**
     * Lookup tables filled by initProvinceDatas, all keyed by display name. The maps go province
     * to cities, province and city to districts, and district to postcode. A repeated key
     * overwrites the earlier entry.
     */
    public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    public Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    public String[] mProvinceDatas;

    /**
     * Province and city start null, while district and zip start as "". They are set by
     * initProvinceDatas, by the wheel callbacks or by the invite-code response.
     */
    public String mCurrentProviceName;
    public String mCurrentCityName;
    public String mCurrentDistrictName = "";
    public String mCurrentZipCode = "";

    /**
     * mTreeBeans is the raw tree from the last parse, provinceList is the copy the wheel data is
     * built from, and json is the last text read from the cache or the server.
     */
    public List<AddressBean.RespondBean.TreeBean> mTreeBeans;
    public List<AddressBean.RespondBean.TreeBean> provinceList;
    public AddressBean address;
    public String json;

    private String countryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_improveinfo);
        initView();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        // Views are bound first, because the listeners set up last dereference them and
        // processLogic sets the mContext that the click handlers and toasts use.
        findView();
        processLogic();
        setlistener();
    }

    private void findView() {
        mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        ((TextView) findViewById(R.id.tv_item_activity_title_view_title)).setText("资料完善");
        mEdtTermName = (EditText) findViewById(R.id.edt_improveinfo_term_code);
        medtTermCode = (EditText) findViewById(R.id.edt_improveinfo_invite_code);
        mEdtAddress = (TextView) findViewById(R.id.edt_improveinfo_addrees);
        mEdtDetailAddress = (EditText) findViewById(R.id.edt_improveinfo_detail_addrees);
        mEdtUsername = (EditText) findViewById(R.id.edt_improveinfo_name);
        mCheckLimit1 = (CheckBox) findViewById(R.id.check_improverinfo_allow_1);
        mCheckLimit2 = (CheckBox) findViewById(R.id.check_improverinfo_allow_2);
        mCheckLimit3 = (CheckBox) findViewById(R.id.check_improverinfo_allow_3);
        mTVSubmit = (TextView) findViewById(R.id.tv_improverinfo_message);
        mBtnGetTerm = (Button) findViewById(R.id.btn_improverinfo_getcode);


    }

    private void processLogic() {
        // mContext is assigned here, not in onCreate, and every toast and request below depends on
        // it.
        mContext = ImproveInfoActivity.this;
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(provinceList==null)
        {
            provinceList = new ArrayList<AddressBean.RespondBean.TreeBean>();
        }
        // Reading the cache at start-up lets an empty cache trigger the server fetch early, so the
        // data can arrive before the picker is opened. On first run loadSdCard creates an empty
        // file and returns "", which sends control to loadServer.
        json = loadSdCard();
        if(StringUtils.isEmptyOrNull(json)){
            loadServer();
        }

    }

    private void setlistener() {

        mTVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishActivity(mContext);
            }
        });

        // Requests an invite code only when a terminal name has been typed; otherwise a toast asks
        // for the name.
        mBtnGetTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codename = mEdtTermName.getText().toString();
                if (!U.isempty(codename)) {
                    DoGetTermCode(codename);
                } else {
                    CommonUtils.Toast(mContext, "请输入终端名称");
                }


            }
        });


        mTVSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String termname = mEdtTermName.getText().toString();
                String invite_code = medtTermCode.getText().toString();
                String area = mEdtAddress.getText().toString();
                String address = mEdtDetailAddress.getText().toString();
                String contact = mEdtUsername.getText().toString();
                // DoMessageNull shows the toast for the first missing field and blocks the
                // request.
                if (DoMessageNull(termname, invite_code, area, address, contact)) {
                    DoSubmitUserInfo(termname, invite_code, area, address, contact);
                }

            }
        });


        mEdtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is only built when ClickFilter.filter(500) returns false.
                if(!ClickFilter.filter( 500)) {
                    // Hides the soft keyboard first so that it does not stay open over the wheels.
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    LayoutInflater inflate = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    // Inflates a fresh layout on every tap and rebinds the wheel fields to it, so
                    // adapters and listeners are attached anew each time.
                    View view = inflate.inflate(R.layout.popwindow_layout, null);
                    mViewProvince = (WheelView) view.findViewById(R.id.id_province);
                    mViewCity = (WheelView) view.findViewById(R.id.id_city);
                    mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
                    mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
                    if (menuWindow == null) {
                        menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // The data is loaded into the newly bound wheels before their change listeners
                    // are added.
                    if(menuWindow!=null) {
                        setUpData();
                        setUpListener();
                    }
                    //设置弹出窗体可点击
                    menuWindow.setFocusable(true);
                    menuWindow.setTouchable(true);
                    //设置点击菜单以外其他地方弹出框消失
                    menuWindow.setOutsideTouchable(true);
                    menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Nulling the field makes the next tap create a new window, and makes
                            // onTouchEvent and showSelectedResult skip the dismissed one.
                            menuWindow = null;
                        }
                    });
                    //设置背景
                    ColorDrawable dw = new ColorDrawable(0xb0000000);
                    menuWindow.setBackgroundDrawable(dw);

                    // Compares the full decor height with the display height. For example, a decor
                    // of 1920 px against a display of 1794 px is taken to mean a bottom navigation
                    // bar, so the popup is lifted by getNavigationBarHeight() px. With equal
                    // heights it sits flush at the bottom.
                    int decorViewHeight = getWindow().getDecorView().getHeight();  //获取顶级View的高度;
                    final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    if (decorViewHeight > screenHeight) {  // 存在底部navigationBar；

                        // The contact field only supplies the window to attach to; Gravity.BOTTOM
                        // places the popup at the bottom of the screen.
                        menuWindow.showAtLocation((View) findViewById(R.id.edt_improveinfo_name), Gravity.BOTTOM, 0, getNavigationBarHeight());

                    } else {
                        menuWindow.showAtLocation((View) findViewById(R.id.edt_improveinfo_name), Gravity.BOTTOM, 0, 0);
                    }
                }
            }


        });


    }


    /**
     * Checks the fields in a fixed order: name, invite code, area, detail address, contact. It
     * returns false at the first one U.isempty reports as empty, after a toast naming it. It
     * returns true only when all five pass.
     */
    private boolean DoMessageNull(String termname, String invite_code, String area, String address, String contact) {
        if (U.isempty(termname)) {
            CommonUtils.Toast(mContext, "请输入终端名称");
            return false;
        }
        if (U.isempty(invite_code)) {
            CommonUtils.Toast(mContext, "请获取邀请码");
            return false;
        }

        if (U.isempty(area)) {
            CommonUtils.Toast(mContext, "请选择终端地址");
            return false;
        }

        if (U.isempty(address)) {
            CommonUtils.Toast(mContext, "请输入详细地址");
            return false;
        }

        if (U.isempty(contact)) {
            CommonUtils.Toast(mContext, "请输入联系人");
            return false;
        }

        return true;
    }

    /*
    * 方法描述：完善信息
    *
    * 参数描述：termname 终端名称,invite_code 邀请码,area 地址,address 详细地址
    */
    private void DoSubmitUserInfo(String termname, String invite_code, String area, String address, String contact) {
        // Each permission flag is sent as the string "0" or "1", from its checkbox.
        int check1 = 0;
        int check2 = 0;
        int check3 = 0;

        // The ucid comes from shared preferences with a null default; a missing value is put into
        // the map as null.
        String ucid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
        HashMap<String, String> map = new HashMap<String, String>();

        if (mCheckLimit1.isChecked()) {
            check1 = 1;
        }
        if (mCheckLimit2.isChecked()) {
            check2 = 1;
        }
        if (mCheckLimit3.isChecked()) {
            check3 = 1;
        }
        map.put("ucid", ucid);
        map.put("invite_code", invite_code);
        map.put("name", termname);
        // These are the names the area text shows, as the wheel's confirm or the invite-code
        // response set them last; a picker opened and dismissed leaves them as they were.
        String[] names = area.split(" ", -1);
        map.put("state", names[0]);
        map.put("city", names[1]);
        map.put("district", names[2]);
        map.put("address", address);
        map.put("contact", contact);
        map.put("allow_venous", check1 + "");
        map.put("allow_psychotropic1", check2 + "");
        map.put("allow_psychotropic2", check3 + "");

        HttpPost mpost = new HttpPost();
        mpost.setContext(mContext);
        // The same map is passed both as request parameters and as the extra map that is handed
        // back to CompleteInfoCallback.
        mpost.postConn("repairuserinfo_new/", map, map, CompleteInfoCallback, true);
    }


    /*
    * 方法描述：获取邀请码
    *
    * 参数描述：code_name 终端名称
    */
    private void DoGetTermCode(String code_name) {
        // Only term_name is sent; the reply is handled by getInviteCodeCallback.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("term_name", code_name);

        HttpPost mpost = new HttpPost();
        mpost.setContext(mContext);
        mpost.postConn("get_invite_code/", map, null, getInviteCodeCallback, true);


    }

    /**
     * Parses the invite-code reply. Code 100 fills the form from respond.invite_code and
     * respond.terminal_info; any other code shows the server's respond text.
     */
    HttpPost.DataCallback<String> getInviteCodeCallback = new HttpPost.DataCallback<String>() {

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {

            if (result != null) {
                LogUtils.e("获取邀请码", result);
                try {
                    JSONObject JsonData = new JSONObject(result);

                    //状态100为成功
                    int status = JsonData.getInt("code");
                    if (status == 100){
                        JSONObject respond = JsonData.getJSONObject("respond");
                        JSONObject terminal_info = respond.getJSONObject("terminal_info");
                        String invite_code = respond.getString("invite_code");
                        // Every key is read with getString, which throws when it is missing. That
                        // lands in the catch below before any view has been updated, though the
                        // three current-name fields may already have changed.
                        String code = terminal_info.getString("code");
                        String name = terminal_info.getString("name");
                        mCurrentProviceName = terminal_info.getString("state");
                        mCurrentCityName = terminal_info.getString("city");
                        mCurrentDistrictName = terminal_info.getString("district");
                        String address = terminal_info.getString("address");
                        String contact = terminal_info.getString("contact");
                        String phone = terminal_info.getString("phone");
                        // The area text is always written, in the same space-separated form that
                        // DoSubmitUserInfo splits. The fields below are only overwritten when the
                        // server's value is non-empty.
                        mEdtAddress.setText(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentDistrictName);

                        if (!U.isempty(address)) {
                            mEdtDetailAddress.setText(address);
                        }
                        if (!U.isempty(invite_code)) {
                            medtTermCode.setText(invite_code);
                        }
                        if (!U.isempty(contact)) {
                            mEdtUsername.setText(contact);
                        }
                        if (!U.isempty(name)) {
                            mEdtTermName.setText(name);
                        }
                    } else {
                        String strrespond = JsonData.getString("respond");
                        if (!U.isempty(strrespond)) {
                            CommonUtils.Toast(mContext, strrespond);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.Toast(mContext, "邀请码信息获取失败，请稍后重试");

                }

            }

        }

        // Transport errors and null results show nothing to the user.
        @Override
        public void postErro(HashMap<String, String> exParamMap) {
        }

        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
        }
    };

    /**
     * Handles the submit reply. Code 100 sends the user back to login; other codes show the
     * server's respond text. A JSON error is only printed.
     */
    HttpPost.DataCallback<String> CompleteInfoCallback = new HttpPost.DataCallback<String>() {

        @Override
        public void processData(String result, HashMap<String, String> exParamMap) {

            if (result != null) {
                try {
                    JSONObject jsondata = new JSONObject(result);
                    int code = jsondata.getInt("code");
                    LogUtils.w("绑定终端信息", result);
                    if (code == 100) {

                        // Login is started before this screen and MainActivity are closed through
                        // AppManager, so the task still has an activity to show.
                        Intent it = new Intent();
                        it.setClass(mContext, LoginActivity.class);
                        startActivity(it);
                        CommonUtils.Toast(mContext, "资料已完善,请重新登录");
                        AppManager.getInstance().finishActivity(mContext);
                        AppManager.getInstance().finishActivityclass(MainActivity.class);


                    } else {
                        String strrRespond = jsondata.getString("respond");
                        if (!U.isempty(strrRespond)) {
                            CommonUtils.Toast(mContext, strrRespond);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }

        @Override
        public void postErro(HashMap<String, String> exParamMap) {
        }

        @Override
        public void postResultNull(HashMap<String, String> exParamMap) {
        }
    };


    //控制软键盘隐藏，弹出框消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mInputManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Order matters. The province data and maps must be built before the adapter is set.
     * updateCities sets mCurrentProviceName, which updateAreas needs to pick the city, and calls
     * updateAreas itself once provinces are loaded.
     */
    public void setUpData() {
        initProvinceDatas();
        // mProvinceDatas may be an empty array when no data has loaded yet; updateCities then
        // reports this with a toast.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
    }

    /**
     * Looks up the platform dimen "navigation_bar_height" by name at run time and returns its size
     * in pixels.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
//获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        LogUtils.v("dbw", "Navi height:" + height);
        return height;
    }

    public void loadServer(){
        String surl = getResources().getString(R.string.url);
        // The base URL comes from the R.string.url resource; the area path and query string are
        // appended to it.
        final String url = surl + "area/?token=YOUR_API_TOKEN&format=json";


        // Volley delivers both callbacks on the main thread, so they can touch provinceList and
        // show toasts directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A non-null response is parsed into provinceList, and cached to address.json
                // only when it holds a tree. The wheels only show it the next time the picker is opened.
                if(result!=null){
                    json = result;
                    address = new Gson().fromJson(json,AddressBean.class);
                    if (AddressBean.treeOf(address) != null) {
                        saveLocal(result);
                    }
                    getDataList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure only shows a toast, and the cache stays empty, so the next
                // call to initProvinceDatas tries again.
                CommonUtils.showToast(mContext,"网络异常");
            }
        });

        // The request goes through the shared VolleryInstance queue.
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Called each time a popup is built, because the wheels are new views. All three wheels report
     * to this activity's onChanged, and confirm calls showSelectedResult.
     */
    public void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
        // 添加onclick事件
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectedResult();
            }

        });
    }

    public void saveLocal(String json) {
        try {
            // Writes the raw response text to address.json in FileUtils.getCacheDir(). This is the
            // file that loadSdCard reads back.
            File dir = FileUtils.getCacheDir();
            File file = new File(dir, "address.json");//把数据保存成文件

            if (file == null) {
                file.createNewFile();
            }
            // FileWriter without append truncates the old contents, so each save replaces the
            // whole cache. Exceptions are printed and swallowed.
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
     * Joins two names with "|". For example, ("P", "C") gives "P|C"; nesting it with district "D"
     * gives the zip key "P|C|D".
     */
    private String districtKey(String province, String city) {
        return province + "|" + city;
    }

    /**
     * Replaces provinceList with the tree's provinces. A null tree leaves the list unchanged.
     */
    public void getDataList(){
        // The tree items are copied one by one into the existing list, so provinceList keeps its
        // identity across reloads.
        mTreeBeans = AddressBean.treeOf(address);
        if(mTreeBeans!=null){
            provinceList.clear();
            for(int i=0;i<mTreeBeans.size();i++){
                provinceList.add(mTreeBeans.get(i));
            }
        }
    }
    //-------------------下面是滚轮逻辑------------------------》
    /**
     * 滚轮改变侦听处理
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change refreshes cities, which cascades to districts, and a city change
        // refreshes districts. A district change only updates the current district name and zip
        // code, without touching the area text.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // The district name is taken by the wheel's new index from the array stored for the
            // current province and city, and the zip code is looked up by the nested key.
            mCurrentDistrictName = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName))[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Relies on mCurrentProviceName having been set by updateCities. The city name is read
        // from the map by the city wheel's index, not from the wheel adapter.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));

        // When the province and city pair has no district list, a single blank entry is used so
        // that the wheel still shows one item.
        if (areas == null) {
            areas = new String[] { "" };
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Resets to the first district so that the index stays within range of the new list.
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */

    public void updateCities() {

        // Requires mProvinceDatas to have been built by initProvinceDatas. When it is empty, only
        // a toast is shown and the current names stay as they were.
        int pCurrent = mViewProvince.getCurrentItem();
                if(mProvinceDatas.length == 0) {
                    CommonUtils.showToast(mContext, "地址未加载完成，请稍后重试");
                } else {
                    mCurrentProviceName = mProvinceDatas[pCurrent];
                    String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                    // Same blank placeholder as in updateAreas, for a province with no city list.
                    if (cities == null) {
                        cities = new String[]{""};
                    }
                    mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
                    // Resets the city wheel to its first item, then cascades to the district
                    // wheel.
                    mViewCity.setCurrentItem(0);
                    updateAreas();
                }


    }

    /**
     * 显示所选的地址
     */
    public void showSelectedResult() {
        // Reads the district wheel's index against the list for the current province and city.
        // When that list is missing, a toast is shown and the popup stays open. Otherwise it
        // stores the district and zip code, writes, for example, "P C D" into the area field and
        // closes the popup.
        int pCurrent = mViewDistrict.getCurrentItem();
        String[] districts = mDistrictDatasMap.get(districtKey(mCurrentProviceName, mCurrentCityName));
        if (districts == null) {
            CommonUtils.showToast(mContext, "地址未加载完成，请稍后重试");
            return;
        }
        mCurrentDistrictName = districts[pCurrent];
        mCurrentZipCode = mZipcodeDatasMap.get(districtKey(districtKey(mCurrentProviceName, mCurrentCityName), mCurrentDistrictName));
        mEdtAddress.setText(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentDistrictName);
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    /**
     * Re-reads the cache every time the picker is opened. When the cache is empty, a server fetch
     * is started and the build goes on with whatever provinceList already holds, which may be
     * nothing and then gives zero provinces. The maps are never cleared, so keys from earlier
     * builds remain unless they are written again.
     */
    public void initProvinceDatas() {

        if(provinceList==null)
        {
            provinceList = new ArrayList<AddressBean.RespondBean.TreeBean>();
        }
        json = loadSdCard();
        if(StringUtils.isEmptyOrNull(json)){
            loadServer();
        }else{
            address = new Gson().fromJson(json,AddressBean.class);
            getDataList();
        }

        // Before any wheel callback fires, the current selection defaults to the first province,
        // its first city and that city's first area.
        if(provinceList!=null && !provinceList.isEmpty()) {
            mCurrentProviceName = provinceList.get(0).PRO_NAME;
            List<AddressBean.RespondBean.TreeBean.CityBean> mCityBeans = provinceList.get(0).CITY_LIST;
            if(mCityBeans!=null && !mCityBeans.isEmpty()) {
                mCurrentCityName = mCityBeans.get(0).CITY_NAME;
                List<AddressBean.RespondBean.TreeBean.CityBean.AreaBean> mAreaBeans = mCityBeans.get(0).AREA_LIST;
                mCurrentDistrictName = mAreaBeans.get(0).AREA_NAME;
                mCurrentZipCode = mAreaBeans.get(0).POST_CODE;
            }
        }

        // The outer loop fills the province names and mCitisDatasMap. The middle loop fills the
        // "province|city" district arrays, and the inner loop fills the "province|city|district"
        // zip codes.
        mProvinceDatas = new String[provinceList.size()];
        for (int i=0; i< provinceList.size();i++) {
            // 遍历所有省的数据
            mProvinceDatas[i] = provinceList.get(i).PRO_NAME;
            List<AddressBean.RespondBean.TreeBean.CityBean> cityList = provinceList.get(i).CITY_LIST;
            String[] cityNames = new String[cityList.size()];
            for (int j=0; j< cityList.size();j++) {
                // 遍历省下面的所有市的数据
                cityNames[j] = cityList.get(j).CITY_NAME;
                List<AddressBean.RespondBean.TreeBean.CityBean.AreaBean> districtList = cityList.get(j).AREA_LIST;
                String[] distrinctNameArray = new String[districtList.size()];
                for (int k=0; k<districtList.size(); k++) {
                    // 遍历市下面所有区/县的数据
                    AddressBean.RespondBean.TreeBean.CityBean.AreaBean districtModel  = districtList.get(k);
                    // 区/县对于的邮编，保存到mZipcodeDatasMap
                    mZipcodeDatasMap.put(districtKey(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), districtModel.AREA_NAME), districtModel.POST_CODE);
                    distrinctNameArray[k] = districtModel.AREA_NAME;
                }
                // 市-区/县的数据，保存到mDistrictDatasMap
                mDistrictDatasMap.put(districtKey(provinceList.get(i).PRO_NAME, cityNames[j]), distrinctNameArray);
            }
            // 省-市的数据，保存到mCitisDatasMap
            mCitisDatasMap.put(provinceList.get(i).PRO_NAME, cityNames);
        }


    }

    /**
     * Returns the cached address text, "" when the file is empty, and null only if reading it
     * throws. A missing file is first created empty, so a first run yields "" rather than an
     * error.
     */
    public String loadSdCard(){
        BufferedReader br = null;
        StringWriter sw = new StringWriter();

        File dir = FileUtils.getCacheDir();
        File file = new File(dir,"address.json");
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            // readLine strips line breaks, so the lines are joined without them. JSON whitespace
            // does not affect parsing.
            while((line = br.readLine()) != null){
                sw.write(line);
            }
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                sw.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ImproveInfo Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bf.crc360_new/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ImproveInfo Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bf.crc360_new/http/host/path")
        );
        // The action is ended while the client is still connected; the disconnect comes after it.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
