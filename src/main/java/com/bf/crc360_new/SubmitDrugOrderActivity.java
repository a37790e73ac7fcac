/*
 * Shows the drug order confirmation screen for products passed in through the intent bundle,
 * submits them as one order, then confirms payment with a verification code. onCreate calls
 * initView, which runs findView, then ProcessLogic (loads stored user values, binds the list,
 * fetches service contacts), then setListener. The submit button calls DosubmitOrders; a status
 * 300 reply stores the order number and opens the code dialog. The dialog calls getRequestCode to
 * fetch the code, then payOrders once the typed text matches it. The shared isRequest flag lets
 * only one of these three order requests run at a time.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.SubmitDrugOrderAdapter;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ServiceConnectBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.bf.crc360_new.myDialog.MyConnectDialog;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.shopcart.OnCallbackProd;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单界面
 */
public class SubmitDrugOrderActivity extends Activity implements
        OnCallbackProd {

    /**
     * Assigned in ProcessLogic, not onCreate, so it is null while findView runs; every listener
     * and network callback uses it.
     */
    private Context mContext;

    // title
    private ImageView mTVBack;
    /**
     * Right title button; shows only the service icon and opens the contact dialog.
     */
    private TextView mTVService;
    /**
     * Shows the summed product count written by DoSumNumber.
     */
    private TextView mTVNumber;
    /**
     * Submit button; ignored while the product list is null or empty.
     */
    private TextView mTVSubmitDrug;
    //listView
    private ListView mLVDrugOrder;

    /**
     * Groups of products; each DosubmitOrders call sends one JSON object per group built from
     * getListitem(). Replaced wholesale whenever the adapter calls onCallBackProd.
     */
    private ArrayList<DrugProdbean> mListItem;
    /**
     * Filled only by jsontoolconnect; stays null until a status 100 contact reply arrives.
     */
    private ArrayList<ServiceConnectBean> mListConnect;

    /**
     * Read from shared storage with a null default and sent as the "terminal" parameter of the
     * contact request.
     */
    private String mTermCode;
    /**
     * User id sent as "uid" in every request; defaults to null when not stored.
     */
    private String mUcid;
    /**
     * Sent as "name" in every group object of the submitted order.
     */
    private String mName;
    /**
     * Sent as "mobile" in every group object of the submitted order.
     */
    private String mPhone;
    /**
     * Only passed to the adapter.
     */
    private String mTermname;

    /**
     * Created anew by each initDialog call, so it refers to the most recently opened code dialog.
     */
    private CustomDialog customDialog;

    /**
     * Replaced together with customDialog in initDialog.
     */
    private CustomDialog.InputDialogListener inputDialogListener;

    // 验证码.
    private String requestCode;

    /**
     * Shared guard for DosubmitOrders, getRequestCode and payOrders: set before queuing and
     * cleared in both the success and error listener. A call made while it is true does nothing
     * and shows no message.
     */
    private boolean isRequest = false;
    /**
     * Set on any non-null contact reply, whatever its status, so the service button then opens the
     * dialog or shows connect_null instead of fetching again.
     */
    private boolean mBLGetConnect = false;

    /**
     * Used only after a successful payment, to delete the paid rows by id and user.
     */
    SqliteService sqliteService;

    /**
     * Order number from the status 300 submit reply; sent with both the code request and the
     * payment.
     */
    private String mStrOrderNO;

    /**
     * Starts requestCode empty so the equals check in onOK never sees null.
     */
    public SubmitDrugOrderActivity() {
        this.requestCode = "";
    }


    /**
     * The window feature must be requested before setContentView; AppManager registration lets
     * finishActivity close this screen later.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_submit_drug_order);

        initView();

    }

    /**
     *初始化页面
     */
    private void initView() {
        // findView must come first because ProcessLogic binds mLVDrugOrder and onCallBackProd
        // writes to mTVNumber; setListener runs last, after mContext is set.
        findView();
        ProcessLogic();
        setListener();
    }


    /**
     * 监听
     */
    private void setListener() {
        mTVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 100 matches the one set by the back key.
                SubmitDrugOrderActivity.this.setResult(100);
                AppManager.getInstance().finishActivity(mContext);
            }
        });

        // 提交订单.

        mTVSubmitDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list can be emptied through onCallBackProd, so it is checked again on every
                // click.
                if (mListItem != null && mListItem.size() != 0) {
                    DosubmitOrders();

                } else {
                    Toast toast = Toast.makeText(mContext, "您还没有选择产品哦！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        mTVService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click before any contact reply only starts another fetch and shows a
                // wait message; no dialog opens.
                if (!mBLGetConnect) {
                    DoGetConnectMessage();
                    CommonUtils.Toast(mContext, getResources().getString(R.string.connect_wait));
                } else {
                    if (mListConnect != null && mListConnect.size() != 0) {
                        MyConnectDialog conne = new MyConnectDialog();
                        Dialog dialog = conne.MyConnectDialog(mContext, mListConnect,new MyConnectDialog.OnAlertItemClickListener() {
                            @Override
                            public void confirm(String phone, String name, int position, Dialog dialog) {
                                // An empty phone only closes the dialog without opening the
                                // dialer.
                                if(!U.isempty(phone)){
                                    Uri uri = Uri.parse("tel:" + phone);
                                    // Intent.ACTION_DIAL该常量代表启动拨打电话的界面，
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
                        CommonUtils.Toast(mContext,getResources().getString(R.string.connect_null));
                    }
                }
            }
        });
    }

    /**
     * 数据处理
     */
    private void ProcessLogic() {
        mContext = SubmitDrugOrderActivity.this;

        // Defaults for ucid and terminal_code are null; the other three default to an empty
        // string.
        mUcid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
        mName = SharedServiceUtil.getInstance(mContext).getVaues("nickname","");
        mPhone = SharedServiceUtil.getInstance(mContext).getVaues("login_name","");
        mTermname = SharedServiceUtil.getInstance(mContext).getVaues("terminal_name","");
        mTermCode = SharedServiceUtil.getInstance(mContext).getVaues("terminal_code",null);
        sqliteService = new SqliteService(mContext);
        if (getIntent() != null) {
            // The product list arrives as a Serializable under "submitproduct" inside the "bundle"
            // extra.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                mListItem = (ArrayList<DrugProdbean>) bundle
                        .getSerializable("submitproduct");

                // Routes through the adapter callback so the count gets computed; a null or empty
                // list makes that call finish the activity, though this method still runs to the
                // end.
                this.onCallBackProd(mListItem);

            }

            if (mListItem != null) {

                // Clears the edit flag on every group and every item before binding.
                for (int i = 0; i < mListItem.size(); i++) {
                    mListItem.get(i).setIsEdit(false);
                    for (int j = 0; j < mListItem.get(i).getListitem().size(); j++) {
                        mListItem.get(i).getListitem().get(j).setIsEdite(false);
                    }
                }

                // The adapter receives this activity as its OnCallbackProd, so list changes come
                // back through onCallBackProd.
                SubmitDrugOrderAdapter adapter = new SubmitDrugOrderAdapter(
                        mContext, mListItem, this, mUcid, mName, mPhone, mTermname);

                mLVDrugOrder.setAdapter(adapter);

                // Contacts are fetched only when a product list was received.
                DoGetConnectMessage();
            }
        }
    }

    /**
     * 提交订单.
     * 成功后进入验证码对话框 .
     */
    protected void DosubmitOrders() {
        String s = getString(R.string.url_store);

        String url = s + "ApiOrder/DrugsSubmitList";

        // Prevents double submission while a previous order request is pending.
        if (!isRequest) {
            isRequest = true;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            isRequest = false;
                            if (result != null) {
                                LogUtils.e("drug_order_result", result);
                                JSONObject JSONdata = null;
                                try {
                                    JSONdata = new JSONObject(result);
                                    // The status arrives as a string and is parsed to an int.
                                    int code = Integer.parseInt(JSONdata.getString("status"));
                                    String message = JSONdata.getString("message");

                                    switch (code) {
                                        // This endpoint reports success as 300, unlike the 100
                                        // used by the code, payment and contact endpoints.
                                        case 300:
                                            JSONObject jsonObject = JSONdata.getJSONObject("data");
                                            //订单号
                                            mStrOrderNO = jsonObject.getString("number");

                                            // The dialog opens only after mStrOrderNO is set,
                                            // because getRequestCode and payOrders send it.
                                            initDialog();
                                            break;
                                        default:
                                            // Any other status shows the server message and leaves
                                            // the screen as it is.
                                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            break;
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply is only logged; isRequest was already
                                    // cleared above.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    isRequest = false;
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Runs when Volley builds the body, so it reads mListItem as it is then.
                    // Example: groups with items (id 11, num 2),(id 12, num 1) and (id 7, num 3)
                    // give
                    // "[{...\"pid\":\"11,12\",\"pnum\":\"2,1\"},{...\"pid\":\"7\",\"pnum\":\"3\"}]".
                    String data = "";
                    for (int j = 0; j < mListItem.size(); j++) {
                        DrugProdbean bean = mListItem.get(j);
                        String pid = "";
                        String pnum = "";
                        // Each group carries its own delivery code.
                        String code = bean.getBuss_dis().getCode();//配送方式
                        for (int i = 0; i < bean.getListitem().size(); i++) {
                            if (i == 0) {
                                pid = pid + bean.getListitem().get(i).getProduct_id();
                                pnum = pnum + bean.getListitem().get(i).getProduct_num();
                            } else {
                                pid = pid + "," + bean.getListitem().get(i).getProduct_id().trim();
                                pnum = pnum + "," + bean.getListitem().get(i).getProduct_num();
                            }
                        }
                        // Built by string concatenation; name and mobile repeat unchanged in every
                        // group object.
                        String message = "{\"code\":\"" + code + "\",\"name\":\"" + mName + "\",\"mobile\":\"" + mPhone + "\","
                                + "\"pid\":\"" + pid + "\",\"pnum\":\"" + pnum + "\"}";
                        if (j == 0) {
                            data = data + message;
                        } else {
                            data = data + "," + message;
                        }
                    }
                    data = "[" + data + "]";

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("uid", mUcid);
                    params.put("data", data);
                    Log.e("提交订单", params.toString());
                    return params;
                }
            };
            // Every request goes through the shared queue from VolleryInstance.
            VolleryInstance.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * 验证码对话框
     */
    private void initDialog() {

        // Dialog style and layout both come from resources.
        customDialog = new CustomDialog(mContext, R.style.mystyle,
                R.layout.customdialog);

        inputDialogListener = new CustomDialog.InputDialogListener() {
            @Override
            public void onOK(String text) {

                // Compares with the code stored by the most recent successful getRequestCode; on a
                // match payment is queued and the dialog closes, otherwise the dialog stays open.
                if (text == requestCode || text.equals(requestCode)) {

                    payOrders();

                    customDialog.dismiss();

                } else {
                    CommonUtils.Toast(SubmitDrugOrderActivity.this, "验证码错误");
                }
            }

            @Override
            public void sumbit_request_code() {
                // Called when the user asks the dialog to send a code.
                getRequestCode();
            }

        };

        customDialog.setListener(inputDialogListener);
        customDialog.show();
    }



    public void getRequestCode() {

        String s = getString(R.string.url_store);

        String url = s + "ApiOrder/DrugsCode";


        if (!isRequest) {
            isRequest = true;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            isRequest = false;
                            if (result != null) {

                                JSONObject JSONdata = null;
                                try {
                                    JSONdata = new JSONObject(result);
                                    int code = Integer.parseInt(JSONdata.getString("status"));
                                    String message = JSONdata.getString("message");
                                    // On 100 the code is kept locally and later checked in onOK,
                                    // not by the server.
                                    if (code == 100) {
                                        JSONObject jsonObject = JSONdata.getJSONObject("data");

                                        requestCode = jsonObject.getString("code");

                                        CommonUtils.Toast(mContext,
                                                "验证码已发送,请注意查收");

                                    } else {
                                        // Statuses 102 and 103 close the dialog and 104 resets it;
                                        // every non-100 status then also calls setReset (twice for
                                        // 104) and shows the server message.
                                        if (code == 102) {
                                            customDialog.dismiss();
                                        } else if (code == 103) {
                                            customDialog.dismiss();
                                        } else if (code == 104) {
                                            customDialog.setReset();
                                        }
                                        customDialog.setReset();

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
                    // isRequest is cleared first so the user can ask for a code again.
                    CommonUtils.Toast(mContext, "网络异常");
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("uid", mUcid);

                    // Links the code to the order created by DosubmitOrders.
                    params.put("number", mStrOrderNO);

                    return params;
                }
            };
            VolleryInstance.getInstance(mContext).addToRequestQueue(request);
        }
    }

    protected void payOrders() {

        String s = getString(R.string.url_store);

        String url = s + "ApiOrder/DrugsPayment";


        if (!isRequest) {
            isRequest = true;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            isRequest = false;
                            if (result != null) {

                                LogUtils.e("order_pay_Resutl", result);

                                JSONObject JSONdata = null;
                                try {
                                    JSONdata = new JSONObject(result);
                                    int code = Integer.parseInt(JSONdata.getString("status"));
                                    String message = JSONdata.getString("message");

                                    // On 100 each group's check flag is cleared and every item row
                                    // is deleted from the local database by its id and the user
                                    // id.
                                    if (code == 100) {
                                        for (int i = 0; i < mListItem.size(); i++) {
                                            mListItem.get(i).setIsCheck(false);
                                            for (int j = 0; j < mListItem.get(i)
                                                    .getListitem().size(); j++) {
                                                int rowid = mListItem.get(i)
                                                        .getListitem().get(j).getId();
                                                sqliteService
                                                        .deleteOederFromId(rowid, mUcid);
                                            }
                                        }

                                        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        // Volley delivers replies on the main thread, so this
                                        // Handler posts there; closing waits 1000 ms after the
                                        // long toast appears.
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppManager.getInstance().finishActivity(mContext);
                                            }
                                        }, 1000);
                                    } else {

                                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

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
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("uid", mUcid);
                    // Sends the stored server code, which equals the typed text because onOK calls
                    // this only after a match.
                    params.put("code", requestCode);
                    params.put("number", mStrOrderNO);

                    return params;
                }
            };
            VolleryInstance.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * 返回键:设置结果并关闭当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Sets result 100 and finishes through AppManager, then still passes the event on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.setResult(100);

            AppManager.getInstance().finishActivity(this);

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 找到相关控件
     */

    private void findView() {
        TextView mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
        mTVTitle.setText("提交订单");

        mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
        mTVNumber = (TextView) findViewById(R.id.tv_submit_drug_order_num);
        mTVSubmitDrug = (TextView) findViewById(R.id.tv_submit_drug_order_submit);
        mLVDrugOrder = (ListView) findViewById(R.id.lv_submit_drug_order_normal);
        mTVService = (TextView) findViewById(R.id.tv_item_activity_title_view_right);
        // The icon is shrunk by 30 px in each dimension; a 90x90 minimum size becomes 60x60
        // bounds. setCompoundDrawables needs bounds set first.
        Drawable nav_up = getResources().getDrawable(R.drawable.customer_service_icon);
        int width = nav_up.getMinimumWidth()-30;
        int height = nav_up.getMinimumHeight()-30;
        nav_up.setBounds(0, 0, width, height);
        mTVService.setCompoundDrawables(null,null,nav_up,null);//只放右边
        mTVService.setVisibility(View.VISIBLE);
        // Empty text leaves only the icon on the button.
        mTVService.setText("");
    }

    /**
     * 商品列表回调:更新数量,列表为空时关闭界面
     *
     * @param listitem 商品列表
     */
    @Override
    public void onCallBackProd(ArrayList<DrugProdbean> listitem) {
        // The adapter passes the whole list here; a null or empty list closes the screen,
        // otherwise the count is recomputed.
        mListItem = listitem;
        if (mListItem != null && mListItem.size() != 0) {
            DoSumNumber();
        } else {
            AppManager.getInstance().finishActivity(mContext);
        }
    }


    /**
     * 获取联系人
     */
    private void DoGetConnectMessage() {
        // Not guarded by isRequest, so repeated service clicks before a reply can queue several
        // contact requests.
        String s = getString(R.string.url_store);

        String url = s + "ApiSpec/Service";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {

                    // Set before the status is checked, so a failed lookup still counts as
                    // fetched.
                    mBLGetConnect = true;

                    JSONObject data = null;
                    try {
                        LogUtils.e("联系人", result);
                        data = new JSONObject(result);
                        int code = Integer.parseInt(data.getString("status"));
                        // Only a status 100 reply is parsed into contacts.
                        if (code == 100) {
                            //获取成功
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

                params.put("uid", mUcid);
                // The terminal code selects which service contacts come back.
                params.put("terminal", mTermCode);

                return params;
            }

        };
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * 解析联系人
     */
    private void jsontoolconnect(String result) {
        // The list is reset first, so a reply that fails to parse leaves an empty list rather than
        // older contacts.
        mListConnect = new ArrayList<ServiceConnectBean>();
        JSONObject JSONdata = null;
        try {
            JSONdata = new JSONObject(result);
            JSONArray jsonArray = JSONdata.optJSONArray("data");
            // A missing "data" array is treated as empty and yields an empty contact list.
            if (jsonArray == null) jsonArray = new JSONArray();
            Gson gson = new Gson();
            mListConnect = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<ServiceConnectBean>>() {
            }.getType());


        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 计算数量
     */
    private void DoSumNumber() {
        // Sums product_num across every item of every group; groups with items 2,1 and 3 display
        // "数量 : 6".
        int prodnum = 0;
        for (int i = 0; i < mListItem.size(); i++) {
            for (int j = 0; j < mListItem.get(i).getListitem().size(); j++) {
                int num = mListItem.get(i).getListitem().get(j).getProduct_num();
                prodnum += num;
            }
        }
        mTVNumber.setText("数量 : " + prodnum);
    }

}
