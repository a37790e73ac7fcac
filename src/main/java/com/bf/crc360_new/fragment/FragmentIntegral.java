/*
 * Shows a product grid filled page by page from the store server's ApiProduct/List endpoint, plus
 * a keyword search that swaps the grid for a result list. When the view is created it reads the
 * user id and terminal code from preferences, requests the first page, and then wires the
 * listeners. Load-more requests share the page counter and the isEnd flag. Search responses
 * replace search_result_list, which ResultAdapter reads directly. Tapping an item in either view
 * opens DetailProductActivity with the ProductBean stored in a bundle under "prodmsg".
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailProductActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.adapter.FragmentProductAdpater;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.common.VolleryInstance;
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

public class FragmentIntegral extends Fragment {
	private View mLayout;

	private Context mContext;
	private PullRefreshAndLoadMoreGridView mGridProduct;
	public LayoutInflater inflater;
	/**
	 * Backing list for the grid adapter. The first-page and load-more responses only ever append
	 * to it; nothing in this class clears it.
	 */
	private List<ProductBean> mList;

	private RelativeLayout rl_refresh;
	private LinearLayout mLoading;

	private String uid, mTerminal;
	private EditText mEdt_search_content;
	private ImageView  mIv_search;
	private ImageView mIv_delete;
	/**
	 * Page counter for load-more. The first load always asks for page 1, and onLoadMore increments
	 * before requesting, so the first load-more asks for page 2; the error handler steps it back.
	 */
	int page = 1;
	/**
	 * Set once a load-more response has any status other than 100; after that, load-more only
	 * shows the end message. Nothing here resets it.
	 */
	boolean isEnd = false;
	FragmentProductAdpater adapter;

	private ListView mLv_search_result;

	/**
	 * Search results, replaced as a whole by jsonProducts. ResultAdapter reads this field on every
	 * call, so it sees the new list after notifyDataSetChanged.
	 */
	private ArrayList<ProductBean> search_result_list = new ArrayList<>();
	ResultAdapter SearchAdapter = new ResultAdapter();

	/**
	 * Sent as the "genre" parameter by all three requests; it stays 1 in this class.
	 */
	private int GENER = 1;
	LinearLayout gLinearLayout;

	LinearLayout pLinearLayout;


	TextView tv_refresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the inflater, toasts, the search request queue and the result rows.
		mContext = getActivity();

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = mInflater.inflate(R.layout.fragment_intergral, null);
		mLayout.setBackgroundColor(Color.WHITE);
		initView();
		return mLayout;
	}

	/**
	 * Order matters: findView binds the views and creates the grid adapter before processLogic
	 * queues a request whose callbacks use them, and before the listeners are attached.
	 */
	private void initView() {
		findView();

		processLogic();

		setLinstener();
	}

	private void findView() {
		rl_refresh = (RelativeLayout) mLayout
				.findViewById(R.id.rl_fragment_integral_refresh);

		tv_refresh = (TextView) mLayout
				.findViewById(R.id.tv_fragment_integral_refresh);

		mGridProduct = (PullRefreshAndLoadMoreGridView) mLayout
				.findViewById(R.id.jifen_gridView1);
		gLinearLayout = (LinearLayout) mLayout.findViewById(R.id.home_gridview_loading);
		pLinearLayout = (LinearLayout) mLayout.findViewById(R.id.home_progress_bar_loading);
		mLoading = (LinearLayout) mLayout
				.findViewById(R.id.ll_fragment_intergral_progress);

		mEdt_search_content = (EditText) mLayout.findViewById(R.id.edt_fragment_interfral_search);
		mIv_search = (ImageView) mLayout.findViewById(R.id.iv_fragment_intergral_search);
		mIv_delete = (ImageView) mLayout.findViewById(R.id.iv_fragment_interfral_delete);
		mLv_search_result = (ListView) mLayout.findViewById(R.id.lv_fragment_interfral_product);

		// The same list instance is shared by the adapter and every response callback, so
		// appending and then notifying refreshes the grid.
		mList = new ArrayList<>();
		adapter = new FragmentProductAdpater(getActivity(), mList);
		mGridProduct.setAdapter(adapter);
	}

	private void processLogic() {
		SharedServiceUtil mssuitls = new SharedServiceUtil(getActivity());
		// Both default to null and are sent with every request, so they are read before the first
		// request is queued.
		uid = mssuitls.getVaues("ucid", null);
		mTerminal = mssuitls.getVaues(
				"terminal_code", null);
		getProductList();
		mLv_search_result.setAdapter(SearchAdapter);
	}

	private void setLinstener() {
		mGridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards taps on grid positions that have no backing product.
				if (position < mList.size()) {
					ProductBean pbean = mList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("prodmsg", pbean);
					intent.putExtra("bundle", bundle);
					intent.setClass(getActivity(), DetailProductActivity.class);
					startActivity(intent);
				}

			}
		});

		tv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry path: hides the retry text, shows the progress panel and asks for page 1
				// again; the results are appended to mList.
				tv_refresh.setVisibility(View.GONE);
				pLinearLayout.setVisibility(View.VISIBLE);
				getProductList();
			}
		});

		mGridProduct.setOnLoadMoreListener(new PullRefreshAndLoadMoreGridView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// The page advances before the isEnd check, so getMoreProductList's parameters
				// carry the next page number.
				page++;
				if (isEnd) {
					mGridProduct.onLoadMoreComplete();
					mGridProduct.mBar.setVisibility(View.GONE);
					mGridProduct.mText.setText("~~~已没有更多产品啦~~~");
				} else {
					getMoreProductList();
				}

			}
		});
		mIv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mSearch_content = mEdt_search_content.getText().toString()
						.trim();

				// The text is trimmed first, so input made only of spaces starts no search.
				if (!mSearch_content.equals("") && mSearch_content.length() > 0) {
					mLoading.setVisibility(View.VISIBLE);
					gLinearLayout.setVisibility(View.GONE);
					mIv_search.setVisibility(View.GONE);
					mIv_delete.setVisibility(View.VISIBLE);

					// Hides the soft keyboard so the results are not covered while they load.
					InputMethodManager imm = (InputMethodManager)
							v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEdt_search_content.getWindowToken(), 0);

					getSearchProdcut(mSearch_content);
				}
			}
		});
		mEdt_search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs whenever the field becomes empty, whether typed away or cleared by the
				// delete icon, and restores the grid view.
				if (s == null || s.length() == 0) {
					mIv_search.setVisibility(View.VISIBLE);
					mIv_delete.setVisibility(View.GONE);
					gLinearLayout.setVisibility(View.VISIBLE);
					mLv_search_result.setVisibility(View.GONE);
					mGridProduct.setVisibility(View.VISIBLE);
				}

			}
		});
		mIv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged above, which restores
				// gLinearLayout as well.
				mEdt_search_content.setText("");
				mIv_delete.setVisibility(View.GONE);
				mIv_search.setVisibility(View.VISIBLE);
				mLv_search_result.setVisibility(View.GONE);
				mGridProduct.setVisibility(View.VISIBLE);
			}
		});
		mLv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto search_result_list, because this list view has no
				// header or footer added here.
				ProductBean pbean = search_result_list.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("prodmsg", pbean);
				intent.putExtra("bundle", bundle);
				intent.setClass(getActivity(), DetailProductActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取产品列表
	 */
	private void getProductList() {

		// The base URL comes from a string resource; the POST body comes from getParams below.
		String s = getString(R.string.url_store);
		String url = s+"ApiProduct/List";
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						LogUtils.e("product_select", result);

						if (result != null) {
							try {
								JSONObject jObject = new JSONObject(result);
								// The status arrives as a string and is parsed to an int; 100 is
								// treated as success.
								int status = Integer.parseInt(jObject
										.getString("status"));
								if (status == 100) {
									mLoading.setVisibility(View.GONE);
									rl_refresh.setVisibility(View.GONE);
									// 将json解析结果json送到json解析类中进行解析，获得产品数据列表
									mList.addAll(JsonTools(result));
									adapter.notifyDataSetChanged();
									// A page shorter than the page size of 10 means there is no
									// further page, so the load-more footer is removed; for
									// example, 7 items removes it and 10 keeps it.
									if (JsonTools(result).size() < 10) {
										mGridProduct.mFooterView
												.setVisibility(View.GONE);
										mGridProduct
												.removeFooterView(mGridProduct.mFooterView);

									}
									pLinearLayout.setVisibility(View.GONE);
									gLinearLayout.setVisibility(View.VISIBLE);
								}else {
									// A non-100 status shows the retry text but leaves rl_refresh
									// as it was.
									tv_refresh.setVisibility(View.VISIBLE);
									pLinearLayout.setVisibility(View.GONE);
									gLinearLayout.setVisibility(View.GONE);
								}

							} catch (JSONException e) {
								// A malformed response is handled like a network error: the
								// refresh area and the retry text appear.
								e.printStackTrace();
								tv_refresh.setVisibility(View.VISIBLE);
								rl_refresh.setVisibility(View.VISIBLE);
								pLinearLayout.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {


					@Override
					public void onErrorResponse(VolleyError arg0) {
						tv_refresh.setVisibility(View.VISIBLE);
						rl_refresh.setVisibility(View.VISIBLE);
						pLinearLayout.setVisibility(View.GONE);

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("terminal", mTerminal);
				map.put("genre", GENER + "");
				// Always page 1, independent of the page field.
				map.put("page", "1");
				map.put("pagesize", "10");
				return map;
			}
		};
		VolleryInstance.getInstance(getActivity())
				.addToRequestQueue(request);
	}

	/**
	 * 解析Json数据的方法
	 */
	public List<ProductBean> JsonTools(String json) {
		// Starts empty and is returned as-is when parsing throws, so the caller appends nothing.
		List<ProductBean> plist = new ArrayList<ProductBean>();
		try {
			// optJSONArray yields null when "data" is missing or is not an array.
			JSONArray jsonArray = new JSONObject(json).optJSONArray("data");
			Gson gson = new Gson();
			plist = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<ProductBean>>() {
					}.getType());

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return plist;
	}

	/**
	 * 获取产品列表（分页）
	 */
	private void getMoreProductList() {

		String s = getString(R.string.url_store);
		String url = s + "ApiProduct/List";
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("ProductResult_more", result);
					try {
						JSONObject jObject = new JSONObject(result);
						int status = Integer.parseInt(jObject
								.getString("status"));
						if (status == 100) {
							// 有更多数据，而且拉动了
							mList.addAll(JsonTools(result));
							adapter.notifyDataSetChanged();
							mGridProduct.onLoadMoreComplete();
						} else {
							// Any status other than 100 is taken as the end of the data.
							isEnd = true;
							// 拉动了 并且没有更多数据了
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
			public void onErrorResponse(VolleyError arg0) {
				// A failed page still ends the load-more state, so the grid can trigger it again,
				// and the page counter steps back so the same page is asked for next time.
				page--;
				mGridProduct.onLoadMoreComplete();
				pLinearLayout.setVisibility(View.GONE);
				gLinearLayout.setVisibility(View.VISIBLE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				// Uses the page value current when Volley builds the body, which is after
				// onLoadMore's increment.
				map.put("page", page + "");
				map.put("pagesize", "10");
				map.put("terminal", mTerminal);
				map.put("genre", GENER + "");
				return map;
			}
		};
		VolleryInstance.getInstance(getActivity())
				.addToRequestQueue(request);
	}

	/**
	 * Runs a single search for page 1 with 15 items and the "key" parameter. Status 100 shows the
	 * result list over the grid, 600 means nothing matched and restores the grid with a toast, and
	 * other statuses only hide the spinner.
	 */
	public void getSearchProdcut(final String searchcontent) {
		String s = getString(R.string.url_store);
		String url = s + "ApiProduct/List";
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Search_information", result);
					try {
						JSONObject jObject = new JSONObject(result);
						int status = Integer.parseInt(jObject.getString("status"));
						if (status == 100) {
							mLoading.setVisibility(View.GONE);
							mGridProduct.setVisibility(View.GONE);
							jsonProducts(result);
							mLv_search_result.setVisibility(View.VISIBLE);
							SearchAdapter.notifyDataSetChanged();
						} else if (status == 600) {
							mLoading.setVisibility(View.GONE);
							CommonUtils.Toast(mContext, "没有符合条件的产品");
							mGridProduct.setVisibility(View.VISIBLE);
							mLv_search_result.setVisibility(View.GONE);
							gLinearLayout.setVisibility(View.VISIBLE);
						}else {
							mLoading.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Hides the spinner after every response, including a null body or a parse
				// failure.
				mLoading.setVisibility(View.GONE);
			}



			},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mLoading.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("terminal", mTerminal);
				map.put("genre", GENER + "");
				map.put("uid", uid);
				map.put("page", "1");
				map.put("pagesize", "15");
				map.put("key", searchcontent);
				return map;
			}
		};
		// Initial timeout of 5000 ms, 2 retries, backoff multiplier 2.0. With Volley's
		// DefaultRetryPolicy each retry adds timeout times multiplier, so the attempts wait 5000,
		// 15000 and then 45000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				2,
				2.0f));
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Replaces search_result_list on success; if parsing throws, the previous results stay and are
	 * returned.
	 */
	public ArrayList<ProductBean> jsonProducts(String result) {
		try {
			JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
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
	 * Adapter for the search result list. It takes no list of its own and reads the outer
	 * search_result_list field, so it works without a fresh instance after each search.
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
			ViewHolder holder = null;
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
			// A new BitmapUtils is created for each row bind and loads the product picture into
			// the icon.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.iv_icon, search_result_list.get(position).getPicture());
			holder.tv_product_name.setText(search_result_list.get(position).getName());
			// A price of "0" is shown as "--"; any other price is shown followed by the 积分 unit.
			if (search_result_list.get(position).getPrice().equals("0")) {
				holder.tv_product_integral.setText("单价: --");
			} else
				holder.tv_product_integral.setText("单价: " + search_result_list.get(position).getPrice() + "积分");
			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView iv_icon;
			TextView tv_product_name, tv_product_integral;
		}
	}
}
