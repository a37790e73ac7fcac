/*
 * Shows a paged product grid loaded from the store's ApiProduct/List endpoint, plus a keyword
 * search list drawn from the same endpoint; a tap on either opens DetailDrugProductActivity.
 * onCreateView builds the views, reads the stored user id and terminal code, requests page 1 and
 * wires the listeners. Pulling up the grid appends the next page to the same mList until a
 * response carries a status other than 100. A search swaps the grid for a ListView backed by
 * search_result_list, and emptying the search box swaps back. All three requests post uid,
 * terminal and genre from fields, so those fields must be filled before any request is sent.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.ImproveInfoActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.FragmentProductAdpater;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.ralnetia.pulltorefreshlistview.PullRefreshAndLoadMoreGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDrug extends Fragment {


    private Context mContext;//上下文
    private View mLayout;// 布局视图
    private PullRefreshAndLoadMoreGridView mGridProduct;//产品的Gridview
    /**
     * Products behind the grid, created once in findView and passed to the grid adapter; responses
     * are only ever appended with addAll, and grid taps index into it by position.
     */
    private List<ProductBean> mList;
    public LayoutInflater inflater;
    FragmentProductAdpater adapter;
    private RelativeLayout rl_refresh;
    /**
     * Visible only when G.Term_code equals "0"; its text view opens ImproveInfoActivity.
     */
    private RelativeLayout mRLTLimit;//完全完善信息
    private TextView mTVComplet;
    LinearLayout gLinearLayout;

    TextView tv_refresh;
    private LinearLayout mLoading;// 正在加载视图
    LinearLayout pLinearLayout;

    /**
     * Read from SharedServiceUtil under "ucid" in processLogic, null when nothing is stored, and
     * posted as uid in every request.
     */
    String uid;//用户登录标识
    /**
     * Read under "terminal_code" in processLogic, null when nothing is stored, and posted as
     * terminal in every request.
     */
    private String mTerminal; //渠道
    /**
     * Page last asked for by load-more. onLoadMore raises it before sending and the error handler
     * lowers it again; since getProductList always sends page 1, the first pull sends 2.
     */
    int page = 1;//当前页码初始为1
    /**
     * Set only when a load-more response has a status other than 100; after that, pulls show the
     * end-of-list text and send no request. Nothing in this class resets it.
     */
    boolean isEnd = false;//列表加载完毕的标志

    //搜索框实现
    private EditText mEdt_search_content;//搜索内容
    private ImageView mIv_search;//搜索按钮
    private ImageView mIv_delete;//删除按钮
    private ListView mLv_search_result;//搜索结果列表
    /**
     * Current search results. jsonProducts replaces the reference on each successful parse, and
     * ResultAdapter reads this field on every call, so the list shows whatever was assigned last.
     */
    private ArrayList<ProductBean> search_result_list = new ArrayList<>();
    ResultAdapter SearchAdapter = new ResultAdapter();

    /**
     * Posted as the genre parameter in all three requests, as the string "2".
     */
    private int GENER = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity; it is later used for inflating rows, toasts and the
        // search request queue.
        mContext = getActivity();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied; the
        // background is then forced to white.
        mLayout = mInflater.inflate(R.layout.fragment_intergral, null);
        mLayout.setBackgroundColor(Color.WHITE);
        initView();
        return mLayout;
    }


    /**
     * 初始化视图
     */
    private void initView() {
        // The order matters: findView must bind the views before processLogic starts the request
        // whose callbacks touch them, and setLinstener attaches to the views found here.
        findView();
        processLogic();
        setLinstener();
    }


    private void findView() {
        rl_refresh = (RelativeLayout) mLayout.findViewById(R.id.rl_fragment_integral_refresh);
        tv_refresh = (TextView) mLayout.findViewById(R.id.tv_fragment_integral_refresh);
        mGridProduct = (PullRefreshAndLoadMoreGridView) mLayout.findViewById(R.id.jifen_gridView1);
        gLinearLayout = (LinearLayout) mLayout.findViewById(R.id.home_gridview_loading);
        pLinearLayout = (LinearLayout) mLayout.findViewById(R.id.home_progress_bar_loading);
        mLoading = (LinearLayout) mLayout.findViewById(R.id.ll_fragment_intergral_progress);

        mEdt_search_content = (EditText) mLayout.findViewById(R.id.edt_fragment_interfral_search);
        mIv_search = (ImageView) mLayout.findViewById(R.id.iv_fragment_intergral_search);
        mIv_delete = (ImageView) mLayout.findViewById(R.id.iv_fragment_interfral_delete);
        mLv_search_result = (ListView) mLayout.findViewById(R.id.lv_fragment_interfral_product);

        mList = new ArrayList<>();
        // The adapter is created around mList before any request is sent, so responses only need
        // addAll and notifyDataSetChanged.
        adapter = new FragmentProductAdpater(getActivity(), mList);
        mGridProduct.setAdapter(adapter);

        mRLTLimit = (RelativeLayout) mLayout.findViewById(R.id.rlt_item_fragment_integral_limit);
        // The limit banner is shown only for a G.Term_code of "0"; any other value hides it.
        if (G.Term_code.equals("0")) {
            mRLTLimit.setVisibility(View.VISIBLE);
        } else {
            mRLTLimit.setVisibility(View.GONE);
        }
        mTVComplet = (TextView) mLayout.findViewById(R.id.tv_item_fragment_integral_limit_complet);
    }


    /**
     * 处理逻辑
     */
    private void processLogic() {
        SharedServiceUtil mssuitls = new SharedServiceUtil(getActivity());
        // Both values are read before getProductList is called, so its getParams has them when the
        // request is sent.
        uid = mssuitls.getVaues("ucid", null);
        mTerminal = mssuitls.getVaues("terminal_code", null);
        getProductList();
        // Bound after the first request is queued; the list starts empty because
        // search_result_list begins as an empty ArrayList.
        mLv_search_result.setAdapter(SearchAdapter);

    }

    /**
     * 监听事件
     */
    private void setLinstener() {
        //完全完善信息
        mTVComplet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImproveInfoActivity.class);
                startActivity(intent);
            }
        });
        //产品列表的OnClickListener
        mGridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is acted on only when ClickFilter.filter(500) returns false.
                if (!ClickFilter.filter(500)) {
                    //添加条件:防止position的错乱
                    if (position < mList.size()) {
                        ProductBean pbean = mList.get(position);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The product is put as a Serializable under "prodmsg" inside a Bundle
                        // stored under "bundle"; the receiving activity has to use both keys.
                        bundle.putSerializable("prodmsg", pbean);
                        intent.putExtra("bundle", bundle);
                        intent.setClass(getActivity(), DetailDrugProductActivity.class);
                        startActivity(intent);

                    }
                }

            }
        });
        //点击刷新
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the retry text for the progress view and asks for page 1 again; the result
                // is appended to mList like the first load.
                tv_refresh.setVisibility(View.GONE);
                pLinearLayout.setVisibility(View.VISIBLE);
                getProductList();
            }
        });
        //上拉加载更多
        mGridProduct.setOnLoadMoreListener(new PullRefreshAndLoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() { // 加载更多
                // 页数加一
                page = page + 1;
                if (isEnd) { //状态为true，表示没有更多的产品，不再请求

                    mGridProduct.onLoadMoreComplete();
                    mGridProduct.mBar.setVisibility(View.GONE);
                    mGridProduct.mText.setText("~~~已没有更多产品啦~~~");

                } else {
                    getMoreProductList();

                }
            }
        });

        //搜索监听
        mIv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty and does
                // nothing.
                String mSearch_content = mEdt_search_content.getText().toString().trim();
                if (!mSearch_content.equals("") && mSearch_content.length() > 0) {
                    // Shows the search spinner, hides the grid container and swaps the search icon
                    // for the delete icon before the request starts.
                    mLoading.setVisibility(View.VISIBLE);
                    gLinearLayout.setVisibility(View.GONE);
                    mIv_search.setVisibility(View.GONE);
                    mIv_delete.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard so the results list is not covered.
                    imm.hideSoftInputFromWindow(mEdt_search_content.getWindowToken(), 0);
                    getSearchProdcut(mSearch_content);

                }
            }
        });

        //对搜索内容进行监听
        mEdt_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs whenever the box becomes empty, whether by typing or through the delete
                // button's setText(""). It brings back the grid, its container and the search icon
                // and hides the result list; the old results stay in search_result_list.
                if (s == null || s.length() == 0) {
                    mIv_search.setVisibility(View.VISIBLE);
                    mIv_delete.setVisibility(View.GONE);
                    gLinearLayout.setVisibility(View.VISIBLE);
                    mLv_search_result.setVisibility(View.GONE);
                    mGridProduct.setVisibility(View.VISIBLE);
                }
            }
        });

        //删除搜索内容
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires afterTextChanged above, which also makes gLinearLayout
                // visible; the lines below repeat the icon and list swaps.
                mEdt_search_content.setText("");
                mIv_delete.setVisibility(View.GONE);
                mIv_search.setVisibility(View.VISIBLE);
                mLv_search_result.setVisibility(View.GONE);
                mGridProduct.setVisibility(View.VISIBLE);
            }
        });

        //搜索结果点击
        mLv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickFilter.filter(500)) {
                    // The position indexes search_result_list as currently assigned, the same list
                    // the adapter is showing.
                    ProductBean pbean = search_result_list.get(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prodmsg", pbean);
                    intent.putExtra("bundle", bundle);
                    intent.setClass(getActivity(), DetailDrugProductActivity.class);
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * 请求Product数据
     */
    private void getProductList() {
        String s = getString(R.string.url_store);
        // All three requests share this endpoint: the url_store string resource followed by
        // "ApiProduct/List".
        String url = s + "ApiProduct/List";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                LogUtils.e("product_select", result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status comes as a string and is parsed to an int; 100 means success.
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        if (status == 100) {
                            mLoading.setVisibility(View.GONE);
                            rl_refresh.setVisibility(View.GONE);
                            // JsonTools is called twice, the second time only to count the items.
                            // For a response with 7 items, 7 are appended and, because 7 < 10, the
                            // footer is hidden and removed so no load-more footer remains; with 10
                            // items the footer stays.
                            mList.addAll(JsonTools(result));
                            adapter.notifyDataSetChanged();
                            // 当请求回来的数据小于10条，代表后面不会再有数据
                            if (JsonTools(result).size() < 10) {
                                mGridProduct.mFooterView.setVisibility(View.GONE);
                                mGridProduct.removeFooterView(mGridProduct.mFooterView);
                            }
                            pLinearLayout.setVisibility(View.GONE);
                            gLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Any other status shows the retry text and hides both loading views.
                            tv_refresh.setVisibility(View.VISIBLE);
                            pLinearLayout.setVisibility(View.GONE);
                            gLinearLayout.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON shows the retry row and text, the same as
                        // a network error below.
                        tv_refresh.setVisibility(View.VISIBLE);
                        rl_refresh.setVisibility(View.VISIBLE);
                        pLinearLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_refresh.setVisibility(View.VISIBLE);
                rl_refresh.setVisibility(View.VISIBLE);
                pLinearLayout.setVisibility(View.GONE);
            }

        }
        ) {
            // 设置请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The page is fixed at "1" and the page size at "10"; that 10 matches the
                // fewer-than-10 end test in onResponse.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("terminal", mTerminal);
                map.put("genre", GENER + "");
                map.put("page", "1");
                map.put("pagesize", "10");

                return map;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Parses the "data" array of the response with Gson into ProductBeans. If a JSONException or
     * JsonSyntaxException is caught, it returns the empty list created at the start, so a caller's
     * addAll adds nothing.
     */
    public List<ProductBean> JsonTools(String json) {
        ArrayList<ProductBean> list = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.optJSONArray("data");
            Gson gson = new Gson();
            list = gson.fromJson(jsonArray.toString(),
                    new TypeToken<ArrayList<ProductBean>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 更多列表加载
     */

    private void getMoreProductList() {
        String s = getString(R.string.url_store);
        String url = s + "ApiProduct/List";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("ProductResult_more", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        if (status == 100) {// 请求成功 （加载更多 List）
                            // Success appends the page to mList and ends the load-more state so
                            // the footer can be pulled again.
                            mList.addAll(JsonTools(result));
                            adapter.notifyDataSetChanged();// 刷新
                            mGridProduct.onLoadMoreComplete();// 结束加载更多状态
                        } else {//产品数据已加载完毕
                            // Any status other than 100 is taken as the end of the list: isEnd is
                            // set, the footer bar is hidden and the end text is shown, and later
                            // pulls send nothing.
                            isEnd = true;
                            mGridProduct.onLoadMoreComplete();
                            mGridProduct.mBar.setVisibility(View.GONE);
                            mGridProduct.mText.setText("~~~已没有更多产品啦~~~");
                            pLinearLayout.setVisibility(View.GONE);
                            gLinearLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more ends the loading state and steps the page back. isEnd stays
                // false, so pulling again sends another request.
                page = page - 1;
                mGridProduct.onLoadMoreComplete();
                pLinearLayout.setVisibility(View.GONE);
                gLinearLayout.setVisibility(View.VISIBLE);
            }

        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                // page is read when Volley builds the body, after onLoadMore has already raised
                // it.
                map.put("page", page + "");
                map.put("pagesize", "10");
                map.put("terminal", mTerminal);
                map.put("genre", GENER + "");
                return map;
            }
        };
        VolleryInstance.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * 请求接口，获取搜索结果
     */
    public void getSearchProdcut(final String searchcontent) {
        String s = getString(R.string.url_store);
        String url = s + "ApiProduct/List";
        // Unlike the other two requests, the search uses a retry policy and leaves mList
        // untouched; results go only to search_result_list.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    LogUtils.e("Search_information", result);
                    try {
                        JSONObject JSONdata = new JSONObject(result);
                        int code = Integer.parseInt(JSONdata.getString("status"));
                        if (code == 100) {
                            mLoading.setVisibility(View.GONE);
                            mGridProduct.setVisibility(View.GONE);
                            // jsonProducts replaces search_result_list before
                            // notifyDataSetChanged, so the adapter redraws from the new list.
                            jsonProducts(result);
                            mLv_search_result.setVisibility(View.VISIBLE);
                            SearchAdapter.notifyDataSetChanged();
                        } else if (code == 600) {
                            mLoading.setVisibility(View.GONE);
                            CommonUtils.Toast(mContext, "没有符合条件的产品");
                            mGridProduct.setVisibility(View.VISIBLE);
                            mLv_search_result.setVisibility(View.GONE);
                            gLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            String message = "暂无数据";
                            CommonUtils.Toast(mContext, message);
                            mLoading.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every response, including a null body or a JSON error, so the search
                // spinner never stays visible after a reply.
                mLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("terminal", mTerminal);
                map.put("genre", GENER + "");
                map.put("uid", uid);
                map.put("page", "1");
                // The search asks for the first page of 15 matches for the trimmed keyword; no
                // further pages are requested.
                map.put("pagesize", "15");
                map.put("key", searchcontent);
                return map;
            }
        };
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, 2 retries and a multiplier of 2.0:
        // each retry adds timeout × 2, so the attempts wait 5000, 15000 and 45000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0f));
        VolleryInstance.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Assigns search_result_list only when parsing succeeds. When a JSONException or
     * JsonSyntaxException is caught, the field keeps the previous results, and those are what it
     * returns.
     */
    public ArrayList<ProductBean> jsonProducts(String result) {

        try {
            JSONObject object = new JSONObject(result);
            JSONArray jsonArray = object.optJSONArray("data");
            Gson gson = new Gson();
            search_result_list = gson.fromJson(jsonArray.toString(),
                    new TypeToken<ArrayList<ProductBean>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return search_result_list;
    }

    /**
     * Counts, items and rows are all read from search_result_list at call time, not from a list
     * captured when the adapter was built.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return search_result_list.size();
        }

        @Override
        public Object getItem(int position) {
            return search_result_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its three views cached in a ViewHolder tag only when no
            // recycled view is passed in; recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_result, null);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_result_icon);
                holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_search_result_name);
                holder.tv_product_integral = (TextView) convertView.findViewById(R.id.iv_search_result_integral);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A BitmapUtils is created for each getView call and loads the product's picture into
            // the icon.
            BitmapUtils bitmapUtils = new BitmapUtils(mContext);
            bitmapUtils.display(holder.iv_icon, search_result_list.get(position).getPicture());
            holder.tv_product_name.setText(search_result_list.get(position).getName());
            // A price of exactly "0" is shown as "￥: --"; any other value is shown after "￥: ".
            if (search_result_list.get(position).getPrice().equals("0")) {
                holder.tv_product_integral.setText("￥: --");
            } else {
                holder.tv_product_integral.setText("￥: " + search_result_list.get(position).getPrice());
            }
            return convertView;
        }

        /**
         * Holds the three row views found once per inflated row, so getView skips findViewById on
         * recycled rows.
         */
        class ViewHolder {
            ImageView iv_icon;
            TextView tv_product_name;
            TextView tv_product_integral;
        }
    }
}
