/*
 * Shows the user's saved addresses and returns the one they pick to the screen that started it.
 * Each onResume posts uid to the store's ApiAddress/List endpoint through the shared Volley queue,
 * parses the reply with Gson into mMyAddressBean and binds its data list to AddressListAdapter.
 * Selection lives in each entry's isChecked flag: a row tap, the back key or the back icon reads
 * it and finishes with RESULT_OK plus the address fields, or with code 201 and no extras when
 * nothing was loaded or checked. The isSet flag, shared by the listeners and the adapter,
 * pre-checks the first row on the first render after opening or after returning from the manage or
 * add screens.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.bean.MyAddressBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称：地址选择界面
 */
@SuppressLint("ResourceAsColor")
public class AddressActivity extends Activity {
    /**
     * Sent as the uid POST parameter; initData fills it from the stored ucid preference.
     */
    private String uid;
    private ImageView mIvBack;
    private TextView mTvManage;
    private TextView mTvAddNewAddress;
    private ListView mLvAddress;
    /**
     * Volley加载动画
     */
    private LinearLayout mLoadingLayout;
    /**
     * 暂无数据视图
     */
    private RelativeLayout mRltEmpty;
    /**
     * Entries of the latest successful reply, shared by the adapter, the row-tap handler and both
     * back handlers, which flip and read the isChecked flags on these same objects.
     */
    private List<MyAddressBean.AddressInfoBean> mAddressInfoBeans;
    private MyAddressBean mMyAddressBean;
    /**
     * Set only in the status 100 branch; every other status clears it back to null, and both back
     * handlers treat null as no address having been loaded.
     */
    public AddressListAdapter mAdapter;
    private String main;
    private String transmit_id = "";
    /**
     * Starts true so the first render pre-checks row 0; getView clears it after doing so, and the
     * manage and add buttons set it again before leaving.
     */
    Boolean isSet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the listeners are attached to them; loading itself waits for
        // onResume.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address);
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        initListener();
    }


    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_adress_back);
        mTvManage = (TextView) findViewById(R.id.tv_address_manage);
        mTvAddNewAddress = (TextView) findViewById(R.id.tv_address_add);
        mLvAddress = (ListView) findViewById(R.id.lv_adress_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.ll_adress_loading);
        mRltEmpty = (RelativeLayout) findViewById(R.id.rlt_address_empty);
    }

    private void initData() {
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
            main = getIntent().getStringExtra("main");
            transmit_id = getIntent().getStringExtra("transmit_id");
        }
        // Replaces any uid extra read above with the stored ucid value, so the request always uses
        // the preference.
        uid = new SharedServiceUtil(getApplicationContext()).getVaues("ucid", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume makes addresses added or edited in the screens opened from
        // initListener show up on return.
        getAdressInfo();
    }

    /**
     * 根据系统方式返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = true;
        // Back is fully handled here and consumed by returning true; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No adapter means no status 100 reply arrived, so the caller gets result code 201
            // with an empty intent.
            if (mAdapter == null) {
                if (getIntent() != null) {
                    Intent intent = new Intent();
                    setResult(201, intent);
                    AppManager.getInstance().finishActivity(this);
                }
                Toast.makeText(this, "未添加地址", Toast.LENGTH_SHORT).show();
            } else {
                // The first checked entry ends the activity at once with its fields, so at most
                // one address is returned; for example, if only entry 1 of three is checked, its
                // id, consignee, addr, mobile and isDefault become the extras.
                ArrayList<MyAddressBean.AddressInfoBean> checkedAddressInfoBeans = new ArrayList<>();
                for (int i = 0; i < mAddressInfoBeans.size(); i++) {
                    MyAddressBean.AddressInfoBean addressInfoBean = mAddressInfoBeans.get(i);
                    if (addressInfoBean.isChecked) {
                        checkedAddressInfoBeans.add(addressInfoBean);
                        if (getIntent() != null) {
                            if (addressInfoBean != null) {
                                getIntent().getStringExtra("transmit_id");
                                String addrId = addressInfoBean.id;
                                String name = addressInfoBean.consignee;
                                String addr = addressInfoBean.addr;
                                String tel = addressInfoBean.mobile;
                                String isDefault = addressInfoBean.isDefault;
                                Intent intent = new Intent();
                                intent.putExtra("id", addrId);
                                intent.putExtra("name", name);
                                intent.putExtra("addr", addr);
                                intent.putExtra("mobile", tel);
                                intent.putExtra("isdefault", isDefault);
                                setResult(RESULT_OK, intent);
                                AppManager.getInstance().finishActivity(this);
                                return status;
                            }
                        }
                    }
                }
                // Reached only when no entry is checked, which again yields code 201 and an empty
                // intent.
                if (checkedAddressInfoBeans.size() == 0) {
                    if (getIntent() != null) {
                        Intent intent = new Intent();
                        setResult(201, intent);
                        AppManager.getInstance().finishActivity(this);
                    }
                    Toast.makeText(this, "未选择地址", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    /**
     * 查询地址
     */
    private void getAdressInfo() {
        String baseUrl = getString(R.string.url_store);
        String url = baseUrl + "ApiAddress/List";
        // The loading view is shown here, and every reply branch, the parse failure and the error
        // listener hide it again.
        mLoadingLayout.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            if (mRltEmpty.isShown()) {
                                mRltEmpty.setVisibility(View.GONE);
                            }
                            LogUtils.e("address_result", result);
                            JSONObject JSONdata;
                            try {
                                JSONdata = new JSONObject(result);
                                // The status arrives as a string field and is parsed to an int
                                // before the branches below compare it.
                                int code = Integer.parseInt(JSONdata.getString("status"));
                                String msg = JSONdata.getString("message");
                                // Status 100 is the success branch: the whole reply is parsed into
                                // mMyAddressBean and its data list becomes the new backing list
                                // and a fresh adapter.
                                if (code == 100) {
                                    mAddressInfoBeans = new ArrayList<>();
                                    JsonTools(result);
                                    mAddressInfoBeans = mMyAddressBean.data;
                                    System.out.print(mAddressInfoBeans.toString());
                                    mAdapter = new AddressListAdapter(AddressActivity.this, mAddressInfoBeans);
                                    mLvAddress.setAdapter(mAdapter);
                                    // A zero cache color hint, zero fading edge and a transparent
                                    // selector remove scroll shading and the pressed-row
                                    // highlight.
                                    mLvAddress.setCacheColorHint(0);
                                    mLvAddress.setFadingEdgeLength(0);
                                    mLvAddress.setSelector(new ColorDrawable(0));
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mLvAddress.setVisibility(View.VISIBLE);

                                } else if (code == 101) {
                                    // Nulling the adapter's list and notifying makes getCount
                                    // return 0, so old rows disappear before the adapter is
                                    // dropped and back handling falls into the no-address case.
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mLvAddress.setVisibility(View.GONE);
                                    CommonUtils.showToast(AddressActivity.this, "终端异常");
                                } else if (code == 500) {
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    mLoadingLayout.setVisibility(View.GONE);
                                    CommonUtils.showToast(AddressActivity.this, "网络异常");
                                } else if (code == 600) {
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    mLoadingLayout.setVisibility(View.GONE);
                                    if (!mRltEmpty.isShown()) {
                                        mRltEmpty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (mAdapter != null && mAdapter.mDataList != null) {
                                        mAdapter.mDataList = null;
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter = null;
                                    }
                                    mLoadingLayout.setVisibility(View.GONE);
                                    CommonUtils.showToast(AddressActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLoadingLayout.setVisibility(View.GONE);
                                CommonUtils.showToast(AddressActivity.this, "网络异常");
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures only hide the loading view and toast; the current list and
                // adapter are left as they are.
                mLoadingLayout.setVisibility(View.GONE);
                CommonUtils.showToast(AddressActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                LogUtils.e("address_post_params", params.toString());
                return params;
            }
        };
        // The request goes into the app-wide queue, which delivers both listeners on the main
        // thread.
        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Besides returning the parsed bean, this stores it in mMyAddressBean, which the status 100
     * branch reads right after the call.
     */
    public MyAddressBean JsonTools(String str) {
        Gson gson = new Gson();
        mMyAddressBean = gson.fromJson(str, MyAddressBean.class);
        return mMyAddressBean;
    }


    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handling runs only when ClickFilter.filter(500L) returns false, which limits how
                // quickly repeated taps take effect.
                if (!ClickFilter.filter(500L)) {
                    // Follows the same rules as onKeyDown: code 201 with no adapter or no checked
                    // entry, otherwise RESULT_OK with the checked entry's fields.
                    if (mAdapter == null) {
                        if (getIntent() != null) {
                            Intent intent = new Intent();
                            setResult(201, intent);
                            AppManager.getInstance().finishActivity(AddressActivity.this);
                        }
                        CommonUtils.showToast(AddressActivity.this, "未添加地址");
                    } else {
                        ArrayList<MyAddressBean.AddressInfoBean> checkedAddressInfoBeans = new ArrayList<>();
                        for (int i = 0; i < mAddressInfoBeans.size(); i++) {
                            MyAddressBean.AddressInfoBean addressInfoBean = mAddressInfoBeans.get(i);
                            if (addressInfoBean.isChecked) {
                                checkedAddressInfoBeans.add(addressInfoBean);
                                if (getIntent() != null) {

                                    if (addressInfoBean != null) {
                                        getIntent().getStringExtra("transmit_id");
                                        String addrId = addressInfoBean.id;
                                        String name = addressInfoBean.consignee;
                                        String addr = addressInfoBean.addr;
                                        String tel = addressInfoBean.mobile;
                                        String isdefault = addressInfoBean.isDefault;
                                        Intent intent = new Intent();
                                        intent.putExtra("id", addrId);
                                        intent.putExtra("name", name);
                                        intent.putExtra("addr", addr);
                                        intent.putExtra("mobile", tel);
                                        intent.putExtra("isdefault", isdefault);
                                        setResult(RESULT_OK, intent);
                                        AppManager.getInstance().finishActivity(AddressActivity.this);
                                    }
                                }
                            }
                        }
                        if (checkedAddressInfoBeans.size() == 0) {
                            if (getIntent() != null) {
                                Intent intent = new Intent();
                                setResult(201, intent);
                                AppManager.getInstance().finishActivity(AddressActivity.this);
                            }
                            CommonUtils.showToast(AddressActivity.this, "未选择地址");
                        }
                    }

                }
            }
        });

        mTvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickFilter.filter(500L)) {
                    // Re-arming isSet means that after the manage screen closes and onResume
                    // reloads, the first row is pre-checked again.
                    isSet = true;
                    Intent intent = new Intent();
                    intent.setClass(AddressActivity.this, AddressManagerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }
            }
        });

        mTvAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickFilter.filter(500L)) {
                    // Set for the same reason as the manage button, so a reload after adding an
                    // address starts with row 0 checked.
                    isSet = true;
                    Intent intent = new Intent();
                    intent.setClass(AddressActivity.this, AddNewAddressActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }
            }
        });

        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list stays null until the first status 100 reply, so taps before then do
                // nothing.
                if (mAddressInfoBeans != null) {
                    // Leaves exactly one checked entry; for example, tapping position 2 of three
                    // clears entries 0 and 1 and checks entry 2.
                    for (int i = 0; i < mAddressInfoBeans.size(); i++) {
                        if (i == position) {
                            mAddressInfoBeans.get(i).setIsCheck(true);
                        } else {
                            mAddressInfoBeans.get(i).setIsCheck(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // The tapped entry is returned immediately, so a tap both selects and confirms
                    // without needing back.
                    MyAddressBean.AddressInfoBean addressInfoBean = mAddressInfoBeans.get(position);
                    String addrId = addressInfoBean.id;
                    String name = addressInfoBean.consignee;
                    String addr = addressInfoBean.addr;
                    String tel = addressInfoBean.mobile;
                    String isdefault = addressInfoBean.isDefault;
                    Intent intent = new Intent();
                    intent.putExtra("id", addrId);
                    intent.putExtra("name", name);
                    intent.putExtra("addr", addr);
                    intent.putExtra("mobile", tel);
                    intent.putExtra("isdefault", isdefault);
                    setResult(RESULT_OK, intent);
                    AppManager.getInstance().finishActivity(AddressActivity.this);
                }
            }
        });
    }

    /**
     * 地址列表
     */
    class AddressListAdapter extends BaseAdapter {

        Context mContext;

        /**
         * Holds the same list object as mAddressInfoBeans, so flag changes made by the activity
         * show up here after notifyDataSetChanged.
         */
        List<MyAddressBean.AddressInfoBean> mDataList;

        public AddressListAdapter(Context context, List<MyAddressBean.AddressInfoBean> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            // The activity nulls this list on failure statuses, so a null list must count as zero
            // rows instead of throwing.
            if (mDataList != null) {
                return mDataList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mDataList != null) {
                return mDataList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id; no server id is exposed through this method.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when the ListView has no recycled view; recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_address_activity_listview, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                holder.cbxSelecteAddress = (CheckBox) convertView.findViewById(R.id.cbx_selecte_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyAddressBean.AddressInfoBean addressInfoBean = mDataList.get(position);
            holder.tvName.setText(addressInfoBean.consignee);
            holder.tvNumber.setText(addressInfoBean.mobile);
                // Setting isChecked on the bean, not just the checkbox, lets the back handlers
                // return row 0 without a tap; flags on the other entries are left as they are.
                if (position == 0 && isSet) {
                    holder.cbxSelecteAddress.setChecked(true);
                    addressInfoBean.setIsCheck(true);
                    isSet = false;
                } else {
                    // Recycled rows must always be set from the flag, or a reused checkbox would
                    // keep the previous row's state.
                    holder.cbxSelecteAddress.setChecked(addressInfoBean.isChecked);
                }
            // An isDefault of "1" puts a red label in front of the address, rendered through
            // Html.fromHtml; any other value shows the plain address.
            if ("1".equals(addressInfoBean.isDefault)) {
                String source = "<font color='red'>[默认地址]</font>" + addressInfoBean.addr;
                holder.tvAddress.setText(Html.fromHtml(source));
            } else {
                holder.tvAddress.setText(addressInfoBean.addr);
            }
            return convertView;
        }

        /**
         * Caches the four row views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            TextView tvName;
            TextView tvNumber;
            TextView tvAddress;
            CheckBox cbxSelecteAddress;
        }
    }
}
