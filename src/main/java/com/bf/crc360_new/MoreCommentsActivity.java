/*
 * Lists a product's comments, loading them ten at a time from the store's "ApiComment/List"
 * endpoint with Volley POST requests. initView reads product_id, product_type and the stored
 * "ucid" value, queues the first-page request and binds arrayList to the adapter. The first
 * response appends to arrayList and removes the list footer when fewer than ten comments arrive.
 * Later pages come from the AutoLoadMoreListView load-more callback, which advances page and calls
 * getProductMoreComments. page and isEnd hold the paging state: page is stepped back whenever a
 * load fails or finds nothing, and isEnd stops further requests once the server answers 204.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.ProductCommentAdapter;
import com.bf.crc360_new.bean.ProductComment;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.view.AutoLoadMoreListView;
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

public class MoreCommentsActivity extends Activity {
	ImageView back;
	String product_id;
	String uid;
	AutoLoadMoreListView pinjiaListView;
	ArrayList<ProductComment> arrayList;
	ProductCommentAdapter adapter;
	/**
	 * Last page requested; 1 stands for the initial load.
	 */
	int page = 1;
	/**
	 * Set true by a 204 reply and back to false after any page that loads.
	 */
	boolean isEnd = false;
	LinearLayout ll_progress;
	private int product_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_comments_more);

		AppManager.getInstance().addActivity(this);
		initView();
		// This no-argument overload only attaches listeners; the layout was already set above.
		setContentView();
	}

	private void initView() {
		ll_progress = (LinearLayout) findViewById(R.id.ly_comment_detial_loading);
		back = (ImageView) findViewById(R.id.order_detail_product_comments_back);
		pinjiaListView = (AutoLoadMoreListView) findViewById(R.id.lv_order_products_comments);
		// Read from the "ucid" key and null when nothing is stored.
		uid = new SharedServiceUtil(MoreCommentsActivity.this).getVaues("ucid", null);
		// The intent must carry extras holding a "product_id" string and a "product_type" int.
		product_id = getIntent().getExtras().getString("product_id").toString();
		product_type = getIntent().getExtras().getInt("product_type");
		// The request is only queued here; Volley delivers its response on the main thread after
		// onCreate returns, so arrayList and the adapter created below already exist when the
		// listener uses them.
		getProductComments();
		arrayList = new ArrayList<ProductComment>();
		adapter = new ProductCommentAdapter(MoreCommentsActivity.this, arrayList, product_type);
		pinjiaListView.setAdapter(adapter);

	}

	private void setContentView() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity(MoreCommentsActivity.this);
			}
		});

		/**
		 * 加载更多
		 * 
		 */

		pinjiaListView.setOnLoadMoreListener(new AutoLoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Handler handler = new Handler();// 创建一个Handler对象
				// 调用postDelayed（）函数延迟执行
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 要改变UI的代码
						page++;
						if (isEnd) {
							if (page > 1)
								page--;
							pinjiaListView.onLoadMoreComplete();
							pinjiaListView.mBar.setVisibility(View.GONE);
							pinjiaListView.mText.setText("~~~已没有更多评论啦~~~");

						} else {
							getProductMoreComments();
						}
					}
				}, 1000);
			}
		});// 加载更多End
	}

	private void getProductComments() {
		String s = getString(R.string.url_store);
		String url = s + "ApiComment/List";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_more_comment", result);
					JSONObject json;
					try {
						json = new JSONObject(result);
						// "status" arrives as text and is parsed to an int.
						int code = Integer.parseInt(json.getString("status"));
						ll_progress.setVisibility(View.GONE);
						if (code == 100) {// 有评论
							arrayList.addAll(JsonToolsComment(result));
							adapter.notifyDataSetChanged();
							// Fewer than 10 comments means there is only one page, so the footer
							// is removed and load-more cannot trigger; the JSON is parsed a second
							// time here to count them.
							if (JsonToolsComment(result).size() < 10) {
								pinjiaListView.mFooterView.setVisibility(View.GONE);
								pinjiaListView.removeFooterView(pinjiaListView.mFooterView);
							}
						} else if (code == 200) {
							// 错误提示
							Toast.makeText(MoreCommentsActivity.this, "参数错误！", Toast.LENGTH_SHORT).show();
						} else {
							// 错误提示
							Toast.makeText(MoreCommentsActivity.this, "网络连接异常！", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						ll_progress.setVisibility(View.GONE);
						Toast.makeText(MoreCommentsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

				ll_progress.setVisibility(View.GONE);
				// 错误提示
				Toast.makeText(MoreCommentsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				params.put("page", "1");// 暂时默认第一页
				params.put("pagesize", "10");// 默认10条
				return params;
			}

		};
		VolleryInstance.getInstance(MoreCommentsActivity.this).addToRequestQueue(request);
	}

	/**
	 * 进行json解析
	 */
	public List<ProductComment> JsonToolsComment(String json) {
		// 将Json中的data数组转换成评论列表
		ArrayList<ProductComment> list = new ArrayList<>();
		JSONObject JsonData;
		try {
			JsonData = new JSONObject(json);
			JSONArray JsonArray = JsonData.getJSONArray("data");
			Gson gson = new Gson();
			list = gson.fromJson(JsonArray.toString(), new TypeToken<ArrayList<ProductComment>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}

	private void getProductMoreComments() {
		String s = getString(R.string.url_store);
		String url = s + "ApiComment/List";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_comment", result);
					JSONObject json;
					try {
						json = new JSONObject(result);
						int code = Integer.parseInt(json.getString("status"));
						if (code == 100) {// 有评论
							arrayList.addAll(JsonToolsComment(result));
							// 刷新一下
							adapter.notifyDataSetChanged();
							pinjiaListView.onLoadMoreComplete();
							// Cleared so later load-more calls keep requesting.
							isEnd = false;
						}else if(code==204){
							// Example: page 3 is requested and 204 comes back, so page returns to
							// 2 and isEnd stops the next load-more in run before any request.
							isEnd = true;
							if (page > 1)
								page--;
							pinjiaListView.onLoadMoreComplete();
							pinjiaListView.mBar.setVisibility(View.GONE);
							pinjiaListView.mText.setText("~~~已没有更多评论啦~~~");
						}else{
							if (page > 1)
								page--;
							pinjiaListView.onLoadMoreComplete();
							pinjiaListView.mBar.setVisibility(View.GONE);
							pinjiaListView.mText.setText("~~~已没有更多评论啦~~~");
						}

					} catch (JSONException e) {
						// A reply that cannot be parsed steps page back and ends the loading state
						// so the page can be retried.
						if (page > 1)
							page--;
						pinjiaListView.onLoadMoreComplete();
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error, page steps back so the next load-more retries the same page.
				if (page > 1)
					page--;
				pinjiaListView.onLoadMoreComplete();
				Toast.makeText(MoreCommentsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				// Sends the current value of page, which run advanced before calling
				// getProductMoreComments.
				params.put("page", page + "");
				params.put("pagesize", "10");// 默认10条
				return params;
			}

		};
		VolleryInstance.getInstance(MoreCommentsActivity.this).addToRequestQueue(request);

	}
}
