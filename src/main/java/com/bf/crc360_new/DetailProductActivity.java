/*
 * Shows one product's detail screen. On creation it reads the product from the launching intent
 * and, when online, posts three independent requests through a shared Volley queue: product info,
 * specifications and the first page of comments. Each request records its status code in its own
 * field. The info response fills the name, price, stock, banner, web view and the one-line order
 * used for direct purchase. Buttons write to a local SQLite cart, open the cart or product URLs,
 * and a three-tab strip switches between the web view, the specs panel and the comment list.
 */
package com.bf.crc360_new;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.ProductCommentAdapter;
import com.bf.crc360_new.bean.Detial_Product;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.bean.ProductComment;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.convenientbanner.CBViewHolderCreator;
import com.bf.crc360_new.convenientbanner.ConvenientBanner;
import com.bf.crc360_new.convenientbanner.ConvenientBanner.Transformer;
import com.bf.crc360_new.convenientbanner.NetworkImageHolderView;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.ScreenSizeUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.BadgeView;
import com.bf.crc360_new.view.MyListView;
import com.bf.crc360_new.view.MyWebView;
import com.bf.crc360_new.view.ScrollViewX;
import com.bf.crc360_new.view.ScrollViewX.OnScrollViewListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductActivity extends Activity implements OnClickListener {
	private RelativeLayout mRltTitle;
	TextView titleTextView;
	private ImageView order_go_to_car;
	private LinearLayout mLinAddToCar;
	private ImageView mBack;
	/**
	 * Filled from the "stock" field of the info response. It stays 0 until that response succeeds,
	 * so add-to-cart and direct purchase both show the no-stock toast before then.
	 */
	private int mStockNum;
	private LinearLayout mDetialLayout;
	private LinearLayout mSpecificationsLayout;
	private LinearLayout mEvaluationLayout;
	private TextView mDetial;
	private TextView mSpecifications;
	private TextView mEvaluation;
	LinearLayout shoppingLayout,shouCangLayout, yiLayout;
	private TextView order_name, order_integral;
	ScrollViewX scrollView;
	MyWebView mWebView;
	MyListView contentListView;
	LinearLayout mSpecificationsActivity;
	LinearLayout commentLayout;
	SqliteService sqliteService;
	BadgeView mBadgeView;
	List<Detial_Product> mList;
	String mPrice;
	TextView mStock;
	LinearLayout ll_progress;	
	private Context mContext;
	RelativeLayout rl_refresh;
	TextView tv_refresh;
	private TextView mCountry, mDate,mPacking,mService,mOriginalPrice;
	private ArrayList<String> imageUrlList = new ArrayList<String>();
    /**
     * Gets one OrderDetial for each successful info response and is passed as a Serializable to
     * SubmitOrdersActivity by the direct-purchase button.
     */
    private List<OrderDetial> intenetlistDetials = new ArrayList<OrderDetial>();
	boolean according = true;
	/**
	 * oneshop_url comes from the "oneurl" field of the info response and is opened in an external
	 * viewer by yiLayout.
	 */
	String name,oneshop_url;
	String product_id,product_pic;
	/**
	 * Taken from the "detailed" field of the info response and opened in WebProductInfoActivity by
	 * the shouCangLayout button.
	 */
	private String mDetailedurl;
	String  uid;
	private String mTerminal_code;
	ProductCommentAdapter adapter;
	protected String comment_num = "";
	/**
	 * Each holds the last "status" read by its request, and 100 counts as success. All start at 0,
	 * which the refresh button treats as not yet succeeded.
	 */
	protected int infoCode, commentCode, specCode;
	/**
	 * Set true only by a successful info response and reset on a JSON error. Direct purchase does
	 * nothing while it is false.
	 */
	private boolean isLoadData = false;
	ArrayList<ProductComment> mArrayListComment = new ArrayList<ProductComment>();
	/**
	 * Starts at 1 and is replaced by the ProductBean genre in initView. findView runs before that,
	 * so the comment adapter is built with the value held at that moment. The later value goes to
	 * the cart rows, the order line and MoreCommentsActivity.
	 */
	private int INT_DRUGTYPE = 1;
	int  collecting;
	private ImageView mImageCollect;
	public String content;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_product);
		// Registers the activity with AppManager, which the back button then uses to finish it.
		AppManager.getInstance().addActivity(this);
		mContext = this;
		titleTextView = (TextView) findViewById(R.id.tv_order_detail_product_title);
	    scrollView = (ScrollViewX) findViewById(R.id.scrollView1);
	    // initView must run before setListener, because every listener is attached to a view that
	    // initView or findView looks up.
	    initView();
	    init();
        setListener();
	}
	
	private void setListener() {
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(mContext);
			}
		});
		tv_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_refresh.setVisibility(View.GONE);
				ll_progress.setVisibility(View.VISIBLE);
				getProductDatas();
				// The product info is always requested again, but comments and specs are
				// re-requested only if their last status was not 100. commentCode and specCode start
				// at 0, so a request that never got an answer is retried too.
				if (commentCode != 100) {
					getProductComments();
				}
				if (specCode != 100) {
					getProductDate();
				}
			
			}
		});
		mLinAddToCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When G.Term_code is "0", the cart is not touched and the click is handed to
				// ClickFilter.onstartActivity.
				if (G.Term_code.equals("0")){
				ClickFilter.onstartActivity(mContext);
				}
				else {
					
					if(mStockNum > 0){
						String buss_dis = "";
						String spec = "";
						int product_num = 1;
						String mStrPrice = "0";
						Object[] os = {product_id, name,product_num,mPrice, product_pic, mStrPrice, buss_dis,spec, INT_DRUGTYPE, uid};
					// 更新重新加入数据库
						int rowid = sqliteService.updteOrInsert(product_id, uid, INT_DRUGTYPE, null, null);
						if (rowid < 0) {
							 //第一次添加
							sqliteService.addOeder(uid, product_id, name, product_num, product_pic, mPrice, INT_DRUGTYPE, null, null, null, null, null);
							} else {
							// 不是第一次添加
							sqliteService.updateOeder(product_num, rowid,uid);
							}
						Toast toast = Toast.makeText(getApplicationContext(), "恭喜您，产品已添加到购物车！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Re-reads the cart count from SQLite so the badge matches the row just
						// written.
						setBadgeView();
						according = true;
					}else{
					Toast.makeText(mContext, "产品暂无库存", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		shoppingLayout.setOnClickListener(new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// 直接购买
			if (G.Term_code.equals("0")) {
			ClickFilter.onstartActivity(mContext);
			}
			else {
				if(mStockNum <= 0){
					Toast.makeText(mContext, "产品暂无库存", Toast.LENGTH_SHORT).show();
				}else{
			// If the info request has not yet succeeded the click is dropped without a message.
			// The total is the displayed price text, so a price of "0" submits "--" as the total.
			if (isLoadData){
				Intent intent = new Intent(mContext,SubmitOrdersActivity.class);
				Bundle args = new Bundle();
				args.putSerializable("submitproduct", (Serializable)intenetlistDetials);
				intent.putExtra("bundle", args);
				String totalPrice = order_integral.getText().toString();
				intent.putExtra("total", totalPrice);
				intent.putExtra("totalnum", "1");
				intent.putExtra("directly", "1");
				startActivity(intent);
				according = true;
			   }
			}
		}
		}
		});
		
		// 购物车
		order_go_to_car.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ShoppingCartActivity.class);
				// The cart screen gets the product id, picture and external URL of this product.
				intent.putExtra("pid", product_id);
				intent.putExtra("pic", product_pic);
				intent.putExtra("p_url", oneshop_url);
				startActivity(intent);
			}
		});
		
		//一号店
		yiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(U.isempty(oneshop_url)||oneshop_url.length()<=10){
    			  Toast.makeText(mContext, "该产品暂未在1号店上架", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = null;
					try {
						content_url = Uri.parse(oneshop_url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.setData(content_url);
					startActivity(intent);
				}
				
			}
		});
		
		shouCangLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clicks are ignored whenever ClickFilter.filter(500) returns true.
				if(ClickFilter.filter(500))
				  return;
				
				// Applies the same length rule as the external link. Before the info response
				// arrives mDetailedurl is null, so the loading toast is shown.
				if(U.isempty(mDetailedurl)||mDetailedurl.length()<=10){
	    			  Toast.makeText(mContext, "正在加载,请稍后", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent();
						intent.putExtra("url",mDetailedurl);
					    intent.setClass(mContext, WebProductInfoActivity.class);
					    startActivity(intent);	
					}
				
			}
		});

		scrollView.setOnScrollViewListener(new OnScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollViewX v, int l, int t, int oldl,
					int oldt) {
				
			}
		});
		

	}

	/**
	 * The image banner, sized in initView, paged by the info response, and started or stopped by
	 * onResume and onPause.
	 */
	private ConvenientBanner<String> convenientBanner;

	/**
	 * 显示购物车角标
	 */
	private void setBadgeView() {
		// CheckOeder counts the cart rows for the current uid. Counts from 1 to 99 are shown as
		// the number, anything above 99 as "99+" (for example 120), and zero or less hides the
		// badge.
		String[] params = new String[] {  uid };
		int i = sqliteService.CheckOeder(params);
		if (i > 0 && i <= 99) {
			mBadgeView.setText(i+"");
			mBadgeView.show();			
		} else if (i > 99) {
			mBadgeView.setText("99+");
			mBadgeView.show();
			
		} else {
			mBadgeView.hide();
		}
	}

	/**
	 * Sizes the banner, looks up the views, builds the comment tab, shows the cart badge, then
	 * reads the product from the intent and starts the three requests.
	 */
	private void initView() {
		 convenientBanner = (ConvenientBanner<String>) findViewById(
		         R.id.order_detial_image_banner);
			ScreenSizeUtils utitls = new ScreenSizeUtils(this);
			double[] screen = utitls.Screen_Pixels();
			// Falls back to 500 pixels when Screen_Pixels returns null; height is only read, not
			// used.
			int width = 500;
			if (screen != null) {
				width = (int) screen[0];
				@SuppressWarnings("unused")
				int height = (int) screen[1];
			}
		    //设置高度
		    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams(); 
		    // Integer math keeps a 10:9 ratio: a 1080-pixel screen gives 1080*9/10 = 972, and the
		    // fallback 500 gives 450.
		    linearParams.height = width*9/10;
		    linearParams.width = width;
		    convenientBanner.setLayoutParams(linearParams);
		sqliteService = new SqliteService(mContext);
		mBack = (ImageView) findViewById(R.id.order_detail_product_back);
		order_name = (TextView) findViewById(R.id.order_order_detial_name);
		order_integral = (TextView) findViewById(R.id.order_order_detial_integral);
		shoppingLayout = (LinearLayout) findViewById(R.id.order_prpdect_jifengoumai);
		yiLayout = (LinearLayout) findViewById(R.id.order_prpdect_yihaodian);
		shouCangLayout = (LinearLayout) findViewById(R.id.order_prpdect_shoucang);
		mImageCollect = (ImageView) findViewById(R.id.imageView1);
		mStock = (TextView) findViewById(R.id.order_detial_stock);
		mCountry = (TextView) findViewById(R.id.order_origin);
		mDate = (TextView) findViewById(R.id.order_Shelf_life);
		mPacking = (TextView) findViewById(R.id.tv_order_packing);
		mService = (TextView) findViewById(R.id.tv_order_service);
		ll_progress  = (LinearLayout) findViewById(R.id.ly_order_detial_loading);
		mOriginalPrice = (TextView) findViewById(R.id.order_order_detial_one_price);
		rl_refresh = (RelativeLayout) findViewById(R.id.rl_order_detail_refresh);
		tv_refresh = (TextView) findViewById(R.id.tv_order_detail_refresh);
		// findView must come first because setLinstener sets colours and listeners on the tab
		// layouts it finds.
		findView();
		setLinstener();

		order_go_to_car = (ImageView) findViewById(R.id.order_detail_product_shoppingcart);
		mBadgeView = new BadgeView(this, order_go_to_car);
		mBadgeView.setTextSize(10);
		mLinAddToCar = (LinearLayout) findViewById(R.id.order_prpdect_addtocar);
		setBadgeView();
			Intent intent = getIntent();
			if (intent != null) {
			   // The product arrives as a ProductBean under "prodmsg" inside the "bundle" extra.
			   // If either is absent, product_id stays null and no request is started.
			   Bundle bundle = getIntent().getBundleExtra("bundle");
			   if (bundle != null) {
				ProductBean mProductBean = (ProductBean) bundle.getSerializable("prodmsg");
				if (mProductBean != null) {
				   product_id = mProductBean.getId();
				   product_pic = mProductBean.getPicture();
	    	       String position = intent.getExtras().getString("t");
				   INT_DRUGTYPE = mProductBean.getGenre();
				   mList = new ArrayList<Detial_Product>();
				   SharedServiceUtil mssuitls = new SharedServiceUtil(mContext);
				   // uid and the terminal code come from shared preferences under "ucid" and
				   // "terminal_code", null when unset; both are posted with the requests.
				   uid = mssuitls.getVaues("ucid", null);
		           mTerminal_code = mssuitls.getVaues("terminal_code", null);
		           if (NetUtil.isNetConnected(getApplicationContext())) {
		        	    // The three requests run independently, and each stores its own status in
		        	    // infoCode, specCode or commentCode.
		        	    getProductDatas();
		        	    getProductComments();
		        	    getProductDate();
		        	}   
		          }
			}
		}
	}
	
	/**
	 * Posts pid, terminal and uid to ApiProduct/Info under the url_store base. Status 100 fills
	 * the screen and the order list. Other statuses show the refresh text and a toast. A JSON
	 * error hides the scroll view and shows the refresh area.
	 */
	private void getProductDatas() {
		String s = getString(R.string.url_store);
		String url = s + "ApiProduct/Info";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						// The loading view is hidden as soon as any non-null body arrives, before
						// it is parsed, so every branch below leaves it hidden.
						if (arg0 != null) {
							LogUtils.e("Product_Detail", arg0);
							ll_progress.setVisibility(View.GONE);
						try {
							JSONObject JSONdata = new JSONObject(arg0);
							infoCode = Integer.parseInt(JSONdata.getString("status"));
							if(infoCode == 100){
								rl_refresh.setVisibility(View.GONE);
								scrollView.setVisibility(View.VISIBLE);
								isLoadData = true;
							    JSONObject jsonObject = JSONdata.getJSONObject("data");
							    product_id = jsonObject.getString("id");
							    name = jsonObject.getString("name");
							    mPrice = jsonObject.getString("price");
							    mStockNum = jsonObject.getInt("stock");
							    String specId = jsonObject.getString("specId");
							    oneshop_url = jsonObject.getString("oneurl");
							    String product_price = jsonObject.getString("oneprice"); 
							    String content = jsonObject.getString("content");
							   	comment_num = jsonObject.getString("reviewCount");
							   	int collectCount = jsonObject.getInt("collectCount");
							     collecting = jsonObject.getInt("isCollection");
							    // content is a URL that AccessNetwork loads into the web view for
							    // the details tab.
							    mDetailedurl = jsonObject.getString("detailed");
							   if(!U.isempty(product_price))
							    mOriginalPrice.setText("￥:"+product_price);
							    mStock.setText(mStockNum+"件");
							    AccessNetwork(content);
							    order_name.setText(name);
							    // A price of exactly "0" is shown as "--". That text is reused as
							    // the direct-purchase total.
							    if (mPrice.equals("0")) {
									order_integral.setText("--");
								}else{
									order_integral.setText(mPrice);
								}
							    // JsonTools parses the same body again to read data.datapic. Each
							    // picture URL is appended to imageUrlList, which feeds the banner
							    // pages.
							    mList =  JsonTools(arg0);
							    for (int i = 0; i < mList.size(); i++) {
									imageUrlList.add(mList.get(i).getPicture());
								}	
					             
					     	    // Every page is drawn by a new NetworkImageHolderView bound to one
					     	    // URL from imageUrlList; the two dot drawables form the page
					     	    // indicator.
					     	    convenientBanner.setPages(
			               		        new CBViewHolderCreator<NetworkImageHolderView>() {
								 		@Override
								 		public NetworkImageHolderView createHolder() {
								 		return new NetworkImageHolderView();
								 		
								 	}
					               	    }, imageUrlList)
							                .setPageIndicator(new int[]{R.drawable.dot_blur, R.drawable.dot_focus})
							                .setPageTransformer(Transformer.DefaultTransformer);//默认
					     	    // Auto-turning starts only when at least one picture was parsed,
					     	    // using the same 5000 that onResume passes.
					     	    if (mList.size() > 0) {
					     	    	convenientBanner.startTurning(5000);
					     	    }
					     	    // Scrolls back to the top once the content has changed the scroll
					     	    // view's height.
					     	    scrollView.smoothScrollTo(0, 0);
								// Builds the single order line for this product that the
								// direct-purchase button hands to SubmitOrdersActivity.
								OrderDetial object = new OrderDetial(0,  product_id, 1, name,
										product_pic, false, mPrice, null, INT_DRUGTYPE, false); 
								 intenetlistDetials.add(object);
			      	              }else {
									// Only the refresh text is shown here; rl_refresh and the
									// scroll view keep their current visibility. Status 101 gets a
									// fixed toast and other statuses show the server's message.
									tv_refresh.setVisibility(View.VISIBLE);
									String message = JSONdata.getString("message");
									if(infoCode == 101){
									  Toast.makeText(mContext, "服务器没有数据！", Toast.LENGTH_SHORT).show();	
									}else{
									  Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
									}
								}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body swaps the content for the refresh area and blocks
							// direct purchase until a retry succeeds.
							rl_refresh.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							isLoadData = false;
							tv_refresh.setVisibility(View.VISIBLE);
						    }
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure hides the loader and offers the refresh text, leaving
						// infoCode unchanged.
						ll_progress.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.VISIBLE);
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("terminal", mTerminal_code);
				params.put("uid", uid);
				return params;
			}

		};
		// All requests share the queue held by VolleryInstance for this context.
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Posts pid and uid to ApiSpec/Info and fills origin, shelf life, packing and service. Status
	 * 101 puts a placeholder text in all four, and any other status clears them.
	 */
	private void getProductDate() {
		String s = getString(R.string.url_store);
		String url = s + "ApiSpec/Info";
		StringRequest request = new StringRequest(Method.POST, url,new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							LogUtils.e("Product_Value", arg0);
						try {
							JSONObject JSONdata = new JSONObject(arg0);
							 specCode = Integer.parseInt(JSONdata.getString("status"));
							 if (specCode == 100) {
							    JSONObject jsonObjects = JSONdata.getJSONObject("data");
							    String origin = jsonObjects.getString("origin");
							    String security = jsonObjects.getString("security");
							    String packing = jsonObjects.getString("packing");
							    String service = jsonObjects.getString("service");
							    mCountry.setText(origin);
							    mDate.setText(security);
							    mPacking.setText(packing);
							    mService.setText(service);
							}else if(specCode == 101){
								 mCountry.setText("暂无数据");
								 mDate.setText("暂无数据");
								 mPacking.setText("暂无数据");
								 mService.setText("暂无数据");
							}else{
								mCountry.setText("");
								mDate.setText("");
								mPacking.setText("");
								mService.setText("");
							}
						} catch (JSONException e) {
							// A JSON error leaves the four fields as they were and does not set
							// specCode, so the refresh button asks again.
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {

				// Errors on the spec request are silent and leave specCode unchanged, so the refresh
				// button asks for the specs again.
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}
			}) {
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", product_id);
			params.put("uid", uid);

			return params;
		}
	};
	VolleryInstance.getInstance(mContext).addToRequestQueue(request);
}
	/**
	 * Reads data.datapic from the full info response with Gson. On a JSON or Gson error it returns
	 * the empty list created first, so the banner gets no pages and does not turn.
	 */
	public List<Detial_Product> JsonTools(String json) {
		List<Detial_Product> product_ids = new ArrayList<Detial_Product>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject dating = jsonObject.getJSONObject("data");
			JSONArray jsonArray = dating.getJSONArray("datapic");
			Gson gson = new Gson();
			product_ids = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<Detial_Product>>() {
					}.getType());
		} catch (JsonSyntaxException | JSONException e) {
			e.printStackTrace();
		}
		return product_ids;
	}
	private void init() {
		initImageLoader();
	}
	private void initImageLoader() {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // LIFO loads the most recently requested images first, and NORM_PRIORITY - 2 runs the
        // loader threads at priority 3. Disk files are named by MD5 of the URI, and each image is
        // kept in memory at only one size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Sets up the process-wide ImageLoader singleton with this configuration.
        ImageLoader.getInstance().init(config);
    }

	@Override
    protected void onResume() {
        super.onResume();
    	// mList becomes non-null in initView when a ProductBean is present, so the badge is
    	// refreshed on every return to this screen. Turning resumes only once pictures exist.
    	if( mList != null)
        {
            if( mList.size() > 0)
            {
            	convenientBanner.startTurning(5000);
            }
        	setBadgeView();
        	
        }
 }

    @Override
    protected void onPause() {
        // Paired with startTurning in onResume and in the info response, so the banner does not
        // page while the screen is hidden.
        super.onPause();
        //停止自动翻页
        convenientBanner.stopTurning();
    }

	/**
	 * Posts pid and uid to ApiComment/List for page 1 with 10 items per page. Status 100 appends
	 * the parsed comments to the list the adapter shows. Status 101 sets the count to 0 so
	 * showComment displays the empty message.
	 */
	private void getProductComments() {
		String s = getString(R.string.url_store);
		String url = s + "ApiComment/List";
		StringRequest request = new StringRequest(Method.POST, url,new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							LogUtils.e("Product_comment", arg0);
						try {
							JSONObject JSONdata = new JSONObject(arg0);
							  commentCode = Integer.parseInt(JSONdata.getString("status"));
							 if(commentCode == 100){
								 // JsonToolsComment sets intcomment as a side effect, which must
								 // happen before showComment reads it.
								 mArrayListComment.addAll(JsonToolsComment(arg0));
								  adapter.notifyDataSetChanged(); 
								  showComment();
							 }
							 else if(commentCode == 101){
								 intcomment = 0;
							 }
					} catch (JSONException e) {
						e.printStackTrace();
					      }
					  }
					}
				}, new ErrorListener() {

					// Errors on the comment request are silent and leave commentCode unchanged, so a
					// later refresh retries it.
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				// A page size of 10 matches showComment: a full page of 10 is what makes the "more
				// comments" link appear.
				params.put("page", "1");
				params.put("pagesize", "10");
				return params;
			}

		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	
	/**
	 * Parses the top-level "data" array with Gson and stores its size in intcomment. A parse error
	 * leaves the empty list, so intcomment becomes 0.
	 */
	public List<ProductComment> JsonToolsComment(String json) {
		List<ProductComment> mListComment = new ArrayList<ProductComment>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			Gson gson = new Gson();
			mListComment = gson.fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<ProductComment>>() {
					}.getType());
		} catch (JsonSyntaxException | JSONException e) {
			e.printStackTrace();
		}
		 intcomment = mListComment.size();
		return mListComment;
	}
	/**
	 * Posts pid, uid, terminal and types to ApiCollect/Eidt. Status 100 switches the collect icon
	 * to its selected image and shows a centred toast; any other status shows the server's
	 * message.
	 */
	private void getCollectionProduct(final int type) {
		String s = getString(R.string.url_store);
		String url = s + "ApiCollect/Eidt";
		StringRequest request = new StringRequest(Method.POST, url,new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
						try {
							JSONObject JSONdata = new JSONObject(arg0);
							   
							int code = Integer.parseInt(JSONdata.getString("status"));
							 if(code == 100){
								 mImageCollect.setImageResource(R.drawable.details_collection_sel);
								 Toast toast = Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									
								 
							}else {
								String message = JSONdata.getString("message");
								Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}) {
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", product_id);
			params.put("uid", uid);
			params.put("terminal", mTerminal_code);
			params.put("types", type+"");
			return params;
		}

	};
	VolleryInstance.getInstance(mContext).addToRequestQueue(request);

   }
	// 取消收藏产品接口
	private void getCannalCollectionProduct(final int type) {
		String s = getString(R.string.url_store);
		String url = s + "ApiCollect/Delete";
		StringRequest request = new StringRequest(Method.POST, url,new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							LogUtils.e("Product_Detail", arg0);
						try {
							JSONObject JSONdata = new JSONObject(arg0);
							   
							int code = Integer.parseInt(JSONdata.getString("status"));
							 if(code == 100){
								 mImageCollect.setImageResource(R.drawable.details_collection);
								 Toast toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								 
							 }else {
								String message = JSONdata.getString("message");
								Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}) {
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", product_id);
			params.put("uid", uid);
			params.put("types", type+"");
			return params;
		}

	};
	VolleryInstance.getInstance(mContext).addToRequestQueue(request);

}
	
	/**
	 * Looks up the tab views and hides the spec panel at start. The adapter is bound to
	 * mArrayListComment itself, so addAll followed by notifyDataSetChanged updates the list in
	 * place.
	 */
	private void findView() {
		mDetialLayout = (LinearLayout) findViewById(R.id.id_ll_order_graphic_details);
		mSpecificationsLayout = (LinearLayout) findViewById(R.id.id_ll_order_specifications);
		mEvaluationLayout = (LinearLayout) findViewById(R.id.id_ll_order_comments);
		mDetial = (TextView) findViewById(R.id.id_tv_order_graphic_details);
		mSpecifications = (TextView) findViewById(R.id.id_tv_order_specifications);
		mEvaluation = (TextView) findViewById(R.id.id_tv_order_comments);
		mWebView = (MyWebView) findViewById(R.id.tw_fragment1);
		contentListView = (MyListView) findViewById(R.id.lgs_fragment2);
		commentLayout = (LinearLayout) findViewById(R.id.ll_order_detial_comments);
		more_comments = (TextView) findViewById(R.id.tv_order_detial_view_more_comments);
		mSpecificationsActivity = (LinearLayout) findViewById(R.id.ll_fragment3);
		mSpecificationsActivity.setVisibility(View.GONE);
		adapter = new ProductCommentAdapter(this,mArrayListComment,INT_DRUGTYPE);
		contentListView.setAdapter(adapter);
	}

	/**
	 * After resetTextView, the details tab gets the white background, so the screen opens with the
	 * details tab selected. The activity's own onClick handles all three tabs.
	 */
	private void setLinstener() {
		resetTextView();
		mDetialLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mDetialLayout.setOnClickListener(this);
		mSpecificationsLayout.setOnClickListener(this);
		mEvaluationLayout.setOnClickListener(this);
		
	}

	/**
	 * Details text is set to orange while the other two tabs get the plain colour, and every tab
	 * background is reset to product_comm. The other tab cases in onClick therefore recolour the
	 * details text themselves.
	 */
	protected void resetTextView() {
		mDetial.setTextColor(getResources().getColor(R.color.orange));
		mSpecifications.setTextColor(getResources().getColor(R.color.text_color));
		mEvaluation.setTextColor(getResources().getColor(R.color.text_color));
		mDetialLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
		mSpecificationsLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
		mEvaluationLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
       
	}

	@Override
	public void onClick(View v) {
		resetTextView();
		// Each case shows one panel, hides the other two and whitens its own tab. The comments
		// case also re-runs showComment so the list or empty message matches the current count.
		switch (v.getId()) {
		case R.id.id_ll_order_graphic_details:
			mDetial
					.setTextColor(getResources().getColor(R.color.orange));
			mWebView.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			mSpecificationsActivity.setVisibility(View.GONE);
			mDetialLayout.setBackgroundColor(getResources().getColor(R.color.white));

			break;
		case R.id.id_ll_order_specifications:
			mSpecifications.setTextColor(getResources().getColor(
					R.color.orange));
			mDetial
					.setTextColor(getResources().getColor(R.color.text_color));
			mWebView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			mSpecificationsActivity.setVisibility(View.VISIBLE);
			mSpecificationsLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		case R.id.id_ll_order_comments:
			mEvaluation.setTextColor(getResources()
					.getColor(R.color.orange));
			mDetial
					.setTextColor(getResources().getColor(R.color.text_color));
			mWebView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			mSpecificationsActivity.setVisibility(View.GONE);
			mEvaluationLayout.setBackgroundColor(getResources().getColor(R.color.white));
			showComment();
			break;
		default:
			break;
		}
	}
	TextView more_comments;
	/**
	 * Number of comments parsed from the last response, 0 until one arrives. It alone decides what
	 * showComment displays.
	 */
	private int intcomment;

	private void showComment() {
		// With 0 comments the list is hidden and only the empty message shows. From 1 to 9 only
		// the list shows. At 10 or more, for example a full first page of 10, the list and a link
		// to MoreCommentsActivity both show.
		if(intcomment == 0){
			more_comments.setVisibility(View.VISIBLE);
			contentListView.setVisibility(View.GONE);
			more_comments.setText("产品暂无评论");	
		}else if(intcomment > 0 && intcomment < 10){
			contentListView.setVisibility(View.VISIBLE);
			more_comments.setVisibility(View.GONE);			
		}else if(intcomment >= 10) {
			contentListView.setVisibility(View.VISIBLE);
			more_comments.setVisibility(View.VISIBLE);
			more_comments.setText("点击查看更多评论");
			more_comments.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DetailProductActivity.this,MoreCommentsActivity.class);
					intent.putExtra("product_id", product_id);
					intent.putExtra("product_type", INT_DRUGTYPE);
				    startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Treats the given string as a URL. History is cleared first, and the page loads with
	 * JavaScript and zoom controls, single-column layout and a wide viewport shown in overview
	 * mode.
	 */
	public void AccessNetwork(String string) {
		mWebView.clearHistory();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.loadUrl(string);
		mWebView.setFocusable(true);
	}
}
