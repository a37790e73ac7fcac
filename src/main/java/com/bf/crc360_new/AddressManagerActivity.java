/*
 * Shows the signed-in user's saved delivery addresses in a list and lets the user add, edit,
 * delete or pick the default address. onResume posts a form request with the stored user id, and
 * Gson turns a status-100 reply into MyAddressBean, whose data list feeds a new
 * AddressManagerListAdapter. The adapter holds that same list object, so its deletes and reorders
 * change what the activity loaded. Each row's delete and default actions post their own requests
 * and then update the shared list in place. The default address is always shown as the checked
 * first row.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理界面
 */
public class AddressManagerActivity extends Activity {
    /**
     * Back button. It asks AppManager to finish this screen instead of calling finish() directly.
     */
    private ImageView mTvBack;
    private ListView mLvAddressManagerList;
    private TextView mTvAddNewAddress;
    private LinearLayout mLoadingLayout;
    private RelativeLayout mRltEmpty;

    /**
     * 网络请求数据相关的内容
     */
    private String uid;
    /**
     * Read from the intent extras, but no code in this class reads it afterwards.
     */
    private String main;
    /**
     * Replaced by the parsed bean's data list on each successful load. The adapter holds this same
     * list object.
     */
    private List<MyAddressBean.AddressInfoBean> mAddressInfoBeans;//保存json数据的容器
    private MyAddressBean mMyAddressBean;
    /**
     * Rebuilt after every successful load, so it always wraps the list from the latest reply.
     */
    private AddressManagerListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the framework throws; that is
        // why the title is removed before the layout is set.
        super.onCreate(savedInstanceState);
        // 去除标题栏和ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_manager);
        // 在Activity中创建Activity对象，并让AppManager管理
        AppManager.getInstance().addActivity(this);

        // Views must be found before initListener attaches handlers to them. initData sets uid
        // before onResume, which runs after onCreate, sends the first request.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //返回
        mTvBack = (ImageView) findViewById(R.id.tv_adress_manager_back);
        //地址列表
        mLvAddressManagerList = (ListView) findViewById(R.id.lv_adress_manager_list);
        //添加新地址
        mTvAddNewAddress = (TextView) findViewById(R.id.tv_address_manager_add);
        //加载
        mLoadingLayout = (LinearLayout) findViewById(R.id.ll_adress_manager_loading);
        //空界面
        mRltEmpty = (RelativeLayout) findViewById(R.id.rlt_address_manager_empty);
        //为listView设置美化画质
        //listview中条目之间的分割线
        mLvAddressManagerList.setDivider(new ColorDrawable(Color.rgb(232, 235, 237)));
        // The divider's gap between rows, in pixels, drawn in the light grey set above.
        mLvAddressManagerList.setDividerHeight(10);
        //去除点击时listview_item的颜色
        mLvAddressManagerList.setSelector(new ColorDrawable(0));
        //去除SelectList滑动时的背景提示色
        mLvAddressManagerList.setCacheColorHint(0);
        //去掉顶部拉动时黑色的渐变条
        mLvAddressManagerList.setFadingEdgeLength(0);
    }

    /**
     * 初始化获取数据
     */
    private void initData() {
        // Intent extras are read first, but the uid taken here is overwritten on the next
        // statement.
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
            main = getIntent().getStringExtra("main");
        }


        // The uid sent in requests comes from the stored "ucid" value. If nothing is stored it
        // becomes null, whatever the intent carried.
        uid = new SharedServiceUtil(getApplicationContext()).getVaues("ucid", null);
    }

    /**
     * 联网获取数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads each time the screen comes back to the front, for example after
        // AddNewAddressActivity closes. A newly added address then appears without extra wiring.
        getAdressInfo();
    }

    /**
     * 设置点击监听事件
     */
    private void initListener() {
        //返回
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when ClickFilter.filter(500) returns false. The same guard wraps the
                // add, edit, delete and dialog buttons.
                if (!ClickFilter.filter(500)) {
                    // 结束Activity&从栈中移除该Activity
                    AppManager.getInstance().finishActivity(AddressManagerActivity.this);
                }
            }
        });

        //添加新地址
        mTvAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickFilter.filter(500)) {
                    Intent intent = new Intent();
                    intent.setClass(AddressManagerActivity.this, AddNewAddressActivity.class);
                    //动画效果
                    startActivity(intent);
                    // Called right after startActivity so the custom slide animations apply to
                    // this transition.
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }
            }
        });
    }

    /**
     * 获取收货地址列表(参数uid 用户id)
     */
    private void getAdressInfo() {
        // The endpoint is the url_store string resource with "ApiAddress/List" appended. The
        // delete and default requests build their paths the same way.
        String url_store = getString(R.string.url_store);
        String url_add = url_store + "ApiAddress/List";
        // The loading view is shown before the request is queued. It is hidden again on status
        // 100, on any other status, on a JSON error, and in the error listener.
        mLoadingLayout.setVisibility(View.VISIBLE);
        //请求方式
        StringRequest request = new StringRequest(Request.Method.POST, //POST请求模式
                url_add, //服务器连接的URL地址
                new Response.Listener<String>() { //返回正确的数据
                    @Override//重写该方法来获取数据
                    public void onResponse(String result) {//访问服务器后结果会交给onResponse处理
                        if (result != null) {
                            // The empty view is hidden as soon as any non-null reply arrives,
                            // before the status is checked. A later status 600 shows it again.
                            if (mRltEmpty.isShown()) {
                                mRltEmpty.setVisibility(View.GONE);
                            }
                            LogUtils.e("Address_manager_Result", result);
                            try {
                                JSONObject JSONdata = new JSONObject(result);
                                // status: 100:成功 101:终端异常 500:网络异常 600:无数据
                                int code = Integer.parseInt(JSONdata.getString("status"));
                                String msg = JSONdata.getString("message");
                                if (code == 100) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mAddressInfoBeans = new ArrayList<MyAddressBean.AddressInfoBean>();
                                    // JsonTools stores its result in mMyAddressBean, so it must
                                    // run before the next line reads mMyAddressBean.data. The list
                                    // created just above is then replaced by that data list.
                                    JsonTools(result);

                                    mAddressInfoBeans = mMyAddressBean.data;
                                    LogUtils.e("mAddressInfoBeans", mAddressInfoBeans.toString());
                                    if (mAdapter != null) {
                                        if (mAdapter.mDataList == null) {
                                            mAdapter.mDataList = null;
                                            mAdapter = null;
                                        }
                                    }
                                    //适配器
                                    mAdapter = new AddressManagerListAdapter(AddressManagerActivity.this, mAddressInfoBeans);
                                    //设置listView绑定适配器
                                    mLvAddressManagerList.setAdapter(mAdapter);
                                } else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    // Status 600 means there are no addresses, so the empty view
                                    // is made visible. Any other non-100 status only shows a toast
                                    // and leaves the list as it was.
                                    if (code == 600) { //无数据
                                        if (!mRltEmpty.isShown()) {
                                            mRltEmpty.setVisibility(View.VISIBLE);
                                        }
                                    } else if (code == 500) {//网络异常
                                        CommonUtils.showToast(AddressManagerActivity.this, "网络异常");
                                    } else if (code == 101) {//终端异常
                                        CommonUtils.showToast(AddressManagerActivity.this, "终端异常");
                                    } else {
                                        // For codes not listed, the server's own message text is
                                        // shown.
                                        CommonUtils.showToast(AddressManagerActivity.this, msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLoadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() { // 访问服务器失败后的返回
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a transport failure the list is not cleared, so rows from an earlier
                        // load stay visible.
                        mLoadingLayout.setVisibility(View.GONE);
                        CommonUtils.showToast(AddressManagerActivity.this, "网络异常！");
                    }
                }) {
            //通过表单的方式在这个方法里提交参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                //参数
                params.put("uid", uid);
                LogUtils.e("address_manager_params", params.toString());
                return params;
            }
        };
        //收货地址网络请求
        VolleryInstance.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 解析Json数据--原生GSON方法解析
     *
     * @param content JSON数据
     */
    public MyAddressBean JsonTools(String content) {
        Gson gson = new Gson();
        // The whole reply, including status and message, is mapped onto MyAddressBean. Only its
        // data list is used afterwards.
        mMyAddressBean = gson.fromJson(content, MyAddressBean.class);
        return mMyAddressBean;
    }

    /**
     * AddressManagerActivity listView的适配器
     */
    public class AddressManagerListAdapter extends BaseAdapter {
        /**
         * The same list object the activity holds. Delete removes from it, and a successful
         * default change moves an item to index 0.
         */
        List<MyAddressBean.AddressInfoBean> mDataList;
        Context mContext = null;

        public AddressManagerListAdapter(Context context, List<MyAddressBean.AddressInfoBean> addressInfoBeans) {
            this.mContext = context;
            this.mDataList = addressInfoBeans;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing instead of failing.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list. With a non-null list, an out-of-range position throws
            // from List.get.
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, because the beans have no numeric key used
            // here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when the ListView has no recycled view. Otherwise the
            // ViewHolder stored in the tag is reused, so the child views are looked up only once
            // per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_activity_manager_listview, null);
                //item本身得子控件

                //姓名
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_address_list_item_name);
                //电话号
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_address_list_item_number);
                //地址
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address_list_item_address);
                //复选框
                holder.cbxDefault = (CheckBox) convertView.findViewById(R.id.cbx_address_list_item_set_default);
                //删除按钮
                holder.btnDelete = (Button) convertView.findViewById(R.id.btn_address_list_item_delete);
                //编辑按钮
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_address_list_item_edit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //绑定数据
            final MyAddressBean.AddressInfoBean addressInfoBean = mDataList.get(position);
            //为控件设置数据
            holder.tvName.setText(addressInfoBean.consignee);
            holder.tvNumber.setText(addressInfoBean.mobile);
            holder.tvAddress.setText(addressInfoBean.addr);

            // The checkbox is ticked only for index 0 with isDefault "1". A successful default
            // change moves the chosen bean to index 0, so the tick follows it, and the previous
            // default drops to index 1 and shows unticked.
            if (position == 0 && "1".equals(addressInfoBean.isDefault)) {//第一条默认被选中
                holder.cbxDefault.setChecked(true);
            } else {
                holder.cbxDefault.setChecked(false);
            }

            //默认地址(只能有一个默认地址)
            holder.cbxDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click first toggles the box itself. The flag is set to "1" before the
                    // request goes out, and restoreDefaultFlag sets it back to "0" if the request
                    // fails. Example: tapping the row at position 2 sets its flag to "1"; on
                    // status 100 it moves to index 0 and rebinds as ticked.
                    if (position != 0) { //位置不是第一条 选中即默认
                        addressInfoBean.isDefault = "1";
                        editAddressDefault(addressInfoBean.id, uid, addressInfoBean);

                    } else {//位置第一条
                        //该条已经是默认点击不会发生变化
                        if ("0".equals(addressInfoBean.isDefault)) {
                            addressInfoBean.isDefault = "1";
                            editAddressDefault(addressInfoBean.id, uid, addressInfoBean);
                        } else if ("1".equals(addressInfoBean.isDefault)) {
                            CommonUtils.showToast(AddressManagerActivity.this, "该地址已经是默认地址");
                            mAdapter.notifyDataSetChanged();//刷新
                        }
                    }
                }
            });


            //编辑按钮 -- 编辑地址
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickFilter.filter(500)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, EditAddressActivity.class);
                        //传值
                        intent.putExtra("id", addressInfoBean.id);

                        // The editor is started, then AppManager is asked to finish this screen.
                        // The onResume reload therefore does not happen on the way back from
                        // editing.
                        mContext.startActivity(intent);

                        // 结束Activity&从栈中移除该Activity
                        AppManager.getInstance().finishActivity(AddressManagerActivity.this);
                    }
                }
            });

            //删除地址
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickFilter.filter(500)) {
                        // Nothing is deleted until the user presses the dialog's positive button.
                        MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(mContext);
                        builder.setTitle("提示");
                        builder.setMessage("确认删除此收货地址吗?");
                        //设置确定按钮 提示的数据
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!ClickFilter.filter(500)) {
                                    String id = addressInfoBean.id;
                                    // This local uid shadows the outer field and is read again
                                    // from stored "ucid" when the user confirms, not taken from
                                    // the activity's field.
                                    String uid = new SharedServiceUtil(mContext.getApplicationContext()).getVaues("ucid", null);
                                    // The request is queued first and the dialog dismissed after.
                                    // The list only changes when the server replies.
                                    deleteAddressInfo(id, uid, addressInfoBean);
                                    dialog.dismiss();
                                }
                            }
                        });

                        //设置取消按钮
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!ClickFilter.filter(500)) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // 创建Dialog示例
                        builder.create(0).show();


                    }
                }
            });
            return convertView;
        }

        /**
         * 删除网络请求
         *
         * @param uid 用户id
         * @param id  地址id
         */
        private void deleteAddressInfo(final String id, final String uid, final MyAddressBean.AddressInfoBean addressInfoBean) {
            // Posts id and uid to the delete endpoint. On status 100 only, the bound bean is
            // removed from the shared list.
            String url_store = mContext.getString(R.string.url_store);
            String url_add = url_store + "ApiAddress/Delete";

            //请求方式
            StringRequest request = new StringRequest(Request.Method.POST, //POST请求模式
                    url_add, //服务器连接的URL地址
                    new Response.Listener<String>() { //返回正确的数据
                        @Override//重写该方法来获取数据
                        public void onResponse(String result) {//访问服务器后结果会交给onResponse处理
                            if (result != null) {
                                LogUtils.e("delete_Address_Result", result);
                                try {
                                    JSONObject JSONdata = new JSONObject(result);
                                    // status: 100:成功 200:参数错误 500:网络异常 501:服务器繁忙
                                    int code = Integer.parseInt(JSONdata.getString("status"));
                                    String msg = JSONdata.getString("message");
                                    if (code == 100) {
                                        CommonUtils.showToast(mContext, "删除成功");
                                        // The bean from the tapped row is removed, and the rows
                                        // are refreshed at once from the shrunken list.
                                        mDataList.remove(addressInfoBean);
                                        mAdapter.notifyDataSetChanged();
                                        // When the last address is deleted, the empty view appears
                                        // without a new list request.
                                        if (mDataList.size() == 0) {
                                            if (!mRltEmpty.isShown()) {
                                                mRltEmpty.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        // A non-100 status leaves the list untouched. Codes not
                                        // listed show the server's message.
                                        if (code == 500) {//网络异常
                                            CommonUtils.showToast(mContext, "网络异常");
                                        } else if (code == 501) { //服务繁忙
                                            CommonUtils.showToast(mContext, "服务器繁忙，请稍后再试!");
                                        } else if (code == 200) { //请求错误
                                            CommonUtils.showToast(mContext, "参数错误");
                                        } else {
                                            CommonUtils.showToast(mContext, msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() { // 访问服务器失败后的返回
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a transport failure the row stays in the list.
                    CommonUtils.showToast(mContext, "网络异常");
                }
            }) {
                //通过表单的方式在这个方法里提交参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    //参数
                    params.put("id", id);
                    params.put("uid", uid);
                    LogUtils.e("delete_address_params", params.toString());
                    return params;
                }
            };
            //收货地址网络请求
            VolleryInstance.getInstance(mContext).addToRequestQueue(request);
        }


        /**
         * 默认地址
         *
         * @param uid 用户id
         * @param id  地址id
         */
        private void editAddressDefault(final String id, final String uid, final MyAddressBean.AddressInfoBean addressInfoBean) {
            // Posts id and uid to the default endpoint. The caller has already set the bean's flag
            // to "1", so this request confirms or reverts that change.
            String url_store = mContext.getString(R.string.url_store);
            String url_add = url_store + "ApiAddress/EditDefault";

            //请求方式
            StringRequest request = new StringRequest(Request.Method.POST, //POST请求模式
                    url_add, //服务器连接的URL地址
                    new Response.Listener<String>() { //返回正确的数据
                        @Override//重写该方法来获取数据
                        public void onResponse(String result) {//访问服务器后结果会交给onResponse处理
                            if (result != null) {
                                LogUtils.e("Address_Result", result);
                                try {
                                    JSONObject JSONdata = new JSONObject(result);
                                    // status: 100:成功 200:参数错误 500:网络异常 501:服务器繁忙
                                    int code = Integer.parseInt(JSONdata.getString("status"));
                                    if (code == 100) {
                                        CommonUtils.showToast(mContext, "操作成功");
                                        // Remove-then-insert moves the bean to the front. Example:
                                        // with beans A, B, C and C chosen, the list becomes C, A,
                                        // B. Position 0 is the only one bindable as ticked, so C
                                        // now shows as the default.
                                        mDataList.remove(addressInfoBean);
                                        mDataList.add(0, addressInfoBean);//将该条数据放到第一位 设置成默认
                                        mAdapter.notifyDataSetChanged();
                                    } else if (code == 200) { //参数错误
                                        CommonUtils.showToast(mContext, "参数错误");
                                    } else if (code == 500) {
                                        CommonUtils.showToast(mContext, "网络异常");
                                    } else if (code == 501) {//服务繁忙
                                        CommonUtils.showToast(mContext, "服务器繁忙，请稍后再试");
                                    }
                                    // Every non-100 status reverts the flag, including codes with
                                    // no toast of their own. Those codes fail without any message.
                                    if (code != 100) {
                                        restoreDefaultFlag(addressInfoBean);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not valid JSON also reverts the flag, the
                                    // same as a failed request.
                                    restoreDefaultFlag(addressInfoBean);
                                }
                            }
                        }
                    }, new Response.ErrorListener() { // 访问服务器失败后的返回
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    CommonUtils.showToast(mContext, "网络异常");
                    // On a transport failure the optimistic "1" is reverted and the rows redrawn,
                    // so the checkbox clears again.
                    restoreDefaultFlag(addressInfoBean);
                }
            }) {
                //通过表单的方式在这个方法里提交参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    //参数
                    params.put("id", id);
                    params.put("uid", uid);
                    return params;
                }
            };
            //收货地址网络请求
            VolleryInstance.getInstance(mContext).addToRequestQueue(request);
        }

        /**
         * Sets the flag to "0" whatever it held before, then rebinds all rows. At index 0 this
         * undoes the "1" set before the request; at other positions the row binds unticked either
         * way.
         */
        private void restoreDefaultFlag(MyAddressBean.AddressInfoBean addressInfoBean) {
            addressInfoBean.isDefault = "0";
            notifyDataSetChanged();
        }

        /**
         * 操作view得绑定效率
         */
        class ViewHolder {
            //姓名
            TextView tvName;
            //电话号
            TextView tvNumber;
            //地址
            TextView tvAddress;
            //复选框
            CheckBox cbxDefault;
            //删除按钮
            Button btnDelete;
            //编辑按钮
            Button btnEdit;

        }
    }
}
