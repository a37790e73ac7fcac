/*
 * Shows one drug product and lets the user add it to a local cart or buy it at once. initView
 * reads a ProductBean from the "bundle" extra and, when the device is online, sends five
 * independent POST requests through the shared Volley queue: product info, comments, product
 * attributes, spec list and distributor list. Each response fills its own views and fields, and
 * the responses can arrive in any order. Click handlers then read fields that only the responses
 * set, such as mStockNum, isLoadData, collecting, mListSpec and mListBussDis, so a tap before the
 * data arrives meets their defaults. An overlay panel collects quantity, spec and distributor; its
 * confirm button either merges the item into the SQLite cart or builds a one-item order for
 * SubmitDrugOrderActivity, depending on which button opened it.
 */
package com.bf.crc360_new;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.adapter.DrugProdBussAdapter;
import com.bf.crc360_new.adapter.DrugProdSpinnerAdapter;
import com.bf.crc360_new.adapter.ProductCommentAdapter;
import com.bf.crc360_new.bean.Detial_Product;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.bean.ProductBussBean;
import com.bf.crc360_new.bean.ProductComment;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.G;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.convenientbanner.CBViewHolderCreator;
import com.bf.crc360_new.convenientbanner.ConvenientBanner;
import com.bf.crc360_new.convenientbanner.NetworkImageHolderView;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.NetUtil;
import com.bf.crc360_new.utils.ScreenSizeUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.BadgeView;
import com.bf.crc360_new.view.MyListView;
import com.bf.crc360_new.view.MyWebView;
import com.bf.crc360_new.view.ScrollViewX;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. Lifecycle methods and the tab click handler drive the UI, and every
 * network result comes back on Volley response callbacks that write this activity's fields
 * directly.
 */
@SuppressWarnings("deprecation")
public class DetailDrugProductActivity extends Activity implements OnClickListener {
	/**
	 * The three tab containers and their labels are restyled together by resetTextView and
	 * onClick, and only the chosen tab gets a white background.
	 */
	private LinearLayout mDetialLayout;//详情
	private LinearLayout mSpecificationsLayout;//规格
	private LinearLayout mEvaluationLayout;//评价
	private TextView mDetial;
	private TextView mSpecifications;
	private TextView mEvaluation;
	MyWebView mWebView;
	LinearLayout shoppingLayout;//立即购买
	LinearLayout yiLayout;//查看简介（H5）
	/**
	 * Comes from the bundle first and is then replaced by the "id" in the product info response,
	 * so requests sent after that response use the server's value.
	 */
	String product_id;//药品ID
	MyListView contentListView;//评论
	LinearLayout commentLayout;//评论
	TextView more_comments;// 查看更多评论
	List<Detial_Product> mList;
	ProductCommentAdapter adapter;
	/**
	 * The comment adapter holds this same list object, so responses append to it in place and then
	 * call notifyDataSetChanged instead of replacing it.
	 */
	ArrayList<ProductComment> mArrayListComment = new ArrayList<ProductComment>();
	/**
	 * Set by JsonToolsComment to the number of comments on the first page, or to 0 on status 101.
	 * showComment uses it to pick what to show.
	 */
	private int intcomment;//评论总数
	TextView titleTextView;//商品名称
	ScrollViewX scrollView;
	private ConvenientBanner<String> convenientBanner;// 广告轮播
	private ArrayList<String> imageUrlList = new ArrayList<String>();// 放轮播图片url的集合
	private ImageView mBack;
	private TextView order_name;
	protected String comment_num="";
	private TextView mCountry;
	private TextView mDate;
	LinearLayout mSpecificationsActivity;
	private TextView mPacking;
	private TextView mService;
	SqliteService sqliteService;//数据库
	private Context mContext;//上下文
	/**
	 * Last status codes of the info, comment and attribute responses, where 100 means success. The
	 * refresh button reads commentCode and specCode to skip requests that already succeeded.
	 */
	protected int infoCode,commentCode,specCode;
	private TextView mOriginalPrice;//原价
	LinearLayout shouCangLayout;//收藏
	/**
	 * 1 means the user has collected the product and 0 means not. It is read from "isCollection"
	 * and changed only by a successful collect or cancel response.
	 */
	int collecting;//是否被收藏
	private ImageView mImageCollect;
	TextView mStock,speci;// 库存
	/**
	 * Stays 0 until the product info response arrives, so the cart and buy buttons refuse to open
	 * the overlay before then.
	 */
	private int mStockNum;//库存量
	LinearLayout ll_progress;//加载布局
	/**
	 * Page address from the "detailed" field. The brief button treats 10 characters or fewer as
	 * not loaded yet.
	 */
	private String mDetailedurl;//详情链接
	/**
	 * mStrPrice starts as "0", and that value goes into the cart row or order if confirm runs
	 * before the info response has set the real price.
	 */
	String name,product_pic,mStrPrice="0",uid;
	/**
	 * True only after a status-100 product info response and set back to false when that response
	 * fails to parse. The buy-now path needs it, but adding to the cart does not.
	 */
	private boolean isLoadData = false;
	BadgeView mBadgeView;// 购物车上的数字盖板
	private ImageView order_go_to_car;   //进入购物车
	/**
	 * Product genre from ProductBean.getGenre. It is passed to the cart rows, the order and
	 * MoreCommentsActivity.
	 */
	private int INT_DRUGTYPE = 0; // 药品类型
   private  LinearLayout mLinAddToCar;//加入购物车的图标点击事件
   private String mTerminal_code;//设备ID
   @TargetApi(16)
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_detail_drug_product);
       AppManager.getInstance().addActivity(DetailDrugProductActivity.this);
       // findView must run before initView and setListener, because both use the view fields it
       // assigns.
       findView();
       initView();
       setListener();
   }

	/**
	 * Looks up every view, including the add-to-cart overlay widgets. It also prepares the
	 * crossed-out price and the cart badge.
	 */
	private void findView() {
		mDetialLayout = (LinearLayout) findViewById(R.id.id_ll_order_graphic_details);
		mSpecificationsLayout = (LinearLayout) findViewById(R.id.id_ll_order_specifications);
		mEvaluationLayout = (LinearLayout) findViewById(R.id.id_ll_order_comments);
		mDetial = (TextView) findViewById(R.id.id_tv_order_graphic_details);
		mSpecifications = (TextView) findViewById(R.id.id_tv_order_specifications);
		mEvaluation = (TextView) findViewById(R.id.id_tv_order_comments);
		mWebView = (MyWebView) findViewById(R.id.tw_fragment1);
		mWebView.setVisibility(View.VISIBLE);
		contentListView = (MyListView) findViewById(R.id.lgs_fragment2);
		commentLayout = (LinearLayout) findViewById(R.id.ll_order_detial_comments);
		more_comments = (TextView) findViewById(R.id.tv_order_detial_view_more_comments);
		mSpecificationsActivity = (LinearLayout) findViewById(R.id.ll_fragment3);
		titleTextView = (TextView) findViewById(R.id.tv_order_detail_product_title);
		scrollView = (ScrollViewX) findViewById(R.id.scroll_detail_drug_product);
		convenientBanner = (ConvenientBanner) findViewById(R.id.banner_detail_drug_product_banner);
		mSpecificationsActivity.setVisibility(View.GONE);
		mBack = (ImageView) findViewById(R.id.order_detail_product_back);
		order_name = (TextView) findViewById(R.id.tv_detail_drug_product_name);
		speci = (TextView) findViewById(R.id.tv_order_speci);
		shoppingLayout = (LinearLayout) findViewById(R.id.lin_detail_drug_product_shopping_now);
		yiLayout = (LinearLayout) findViewById(R.id.lin_detail_drug_product_brief);
		shouCangLayout = (LinearLayout) findViewById(R.id.lin_detail_drug_product_collection);
		mImageCollect = (ImageView) findViewById(R.id.iv_detail_drug_product_collection);
		mStock = (TextView) findViewById(R.id.tv_detail_drug_product_stock);
		mCountry = (TextView) findViewById(R.id.order_origin);
		mDate = (TextView) findViewById(R.id.order_Shelf_life);
		mPacking = (TextView) findViewById(R.id.tv_order_packing);
		mService = (TextView) findViewById(R.id.tv_order_service);
		ll_progress = (LinearLayout) findViewById(R.id.ly_order_detial_loading);
		mOriginalPrice = (TextView) findViewById(R.id.tv_detail_drug_product_price);
		// ORs in the strike-through flag so the paint flags the TextView already has are kept.
		mOriginalPrice.setPaintFlags(mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		rl_refresh = (RelativeLayout) findViewById(R.id.rl_order_detail_refresh);
		tv_refresh = (TextView) findViewById(R.id.tv_order_detail_refresh);
		order_go_to_car = (ImageView) findViewById(R.id.order_detail_product_shoppingcart);
		// The badge is anchored to the cart icon. Its text is set later by setBadgeView.
		mBadgeView =new BadgeView(this, order_go_to_car);
		mBadgeView.setTextSize(10);
		mLinAddToCar = (LinearLayout) findViewById(R.id.lin_detail_drug_product_shoppingcart);

		mTVItemName = (TextView) findViewById(R.id.tv_item_detail_product_addtocart_name);
		mEdtItemNum = (EditText) findViewById(R.id.edt_item_detail_product_addtocart_num);
		mTVItemSub = (TextView) findViewById(R.id.tv_item_detail_product_addtocart_sub);
		mTVItemSure = (TextView) findViewById(R.id.tv_item_detail_product_addtocart_sure);
		mTVTItemAdd = (TextView) findViewById(R.id.tv_item_detail_product_addtocart_add);
		mIVItemProd = (ImageView) findViewById(R.id.iv_item_detail_product_addtocart_prod);
		mIVClose = (ImageView) findViewById(R.id.iv_item_detail_product_addtocart_close);
		mSpinItemSpec = (Spinner) findViewById(R.id.spinner_item_detail_product_addtocart_spec);
		mSpinItemBuss_dis = (Spinner) findViewById(R.id.spinner_item_detail_product_addtocart_buss);
		mRLTItemLayout = (RelativeLayout) findViewById(R.id.rlt_item_detail_product_addtocart);
		// The overlay starts hidden. It opens only from the cart or buy-now buttons.
		mRLTItemLayout.setVisibility(View.GONE);

	}

	/**
	 * rl_refresh is the failure area shown when the product info response cannot be parsed.
	 * Tapping tv_refresh sends the requests again.
	 */
	RelativeLayout rl_refresh;//请求失败
	TextView tv_refresh;
	
	/**
	 * Sets up the image loader, tabs, comment list, banner size and cart badge, then reads the
	 * product from the intent and starts loading it.
	 */
	private void initView() {
		mContext=DetailDrugProductActivity.this;
		// Configures the global ImageLoader singleton, which Universal Image Loader needs before
		// the displayImage call further down.
		initImageLoader();
		resetTextView();
		mDetialLayout.setBackgroundColor(getResources().getColor(R.color.white));
		adapter = new ProductCommentAdapter(this, mArrayListComment, INT_DRUGTYPE);//评论
		contentListView.setAdapter(adapter);
		ScreenSizeUtils utitls = new ScreenSizeUtils(this);
		double[] screen = utitls.Screen_Pixels();
		// The 500 defaults keep the banner sized when no screen metrics are available.
		int width = 500, _w = 500;
		// Screen_Pixels may return null, in which case the 500 defaults are kept. Index 0 is used as
		// the width.
		if (screen != null) {
			width = (int) screen[0] ;
			_w = (int) screen[1];
		}
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
		// Banner height is 90% of the screen width; for example, a width of 1080 gives 1080 * 9 /
		// 10 = 972 pixels.
		linearParams.height = width * 9 / 10;
		linearParams.width = width;
		convenientBanner.setLayoutParams(linearParams);
		sqliteService = new SqliteService(mContext);
		// Needs sqliteService from the previous line. uid is read only further down, and onResume,
		// which follows onCreate, repeats this count after uid has been set.
		setBadgeView();
		Intent intent = getIntent();
		// Each level of the extra has to be present. If the bundle or ProductBean is missing,
		// product_id stays unset and no request is sent.
		if(intent!=null){
			Bundle bundle=getIntent().getBundleExtra("bundle");
			if(bundle!=null){
				ProductBean mProductBean=(ProductBean) bundle.getSerializable("prodmsg");
				if(mProductBean!=null){
					product_id = mProductBean.getId();//数据主键
					product_pic = mProductBean.getPicture();
					INT_DRUGTYPE = mProductBean.getGenre();
					if(!U.isempty(product_pic)){
						ImageLoader.getInstance().displayImage(product_pic, mIVItemProd);
					}else{
						mIVItemProd.setImageResource(R.drawable.image_show_null);
					}
					mList = new ArrayList<Detial_Product>();//轮播图片
					SharedServiceUtil mssuitls = new SharedServiceUtil(mContext);
					// uid, terminal code and the preferred distributor code come from stored
					// preferences, with null as the default. mBusssCode is used later to preselect
					// a distributor.
					uid = mssuitls.getVaues("ucid", null);
					mTerminal_code = mssuitls.getVaues("terminal_code",null);
					mBusssCode = mssuitls.getVaues("buss_code",null);
					// When offline, no request is made and nothing here shows the refresh control,
					// so the screen stays unfilled.
					if (NetUtil.isNetConnected(getApplicationContext())) {
						getProductDatas();
						getProductComments();
						getProductDate();
						getProductSPec();
						getProductBuss();

					}
				}
			};
			}

		}
	/**
	 * Widgets and data of the add-to-cart overlay. The spinners are filled only when the spec and
	 * distributor responses arrive.
	 */
	private EditText mEdtItemNum;//商品数量
	private Spinner mSpinItemSpec;
	private Spinner mSpinItemBuss_dis;
	private TextView mTVItemSub;
	private ImageView mIVClose;
	private TextView mTVItemName;
	private TextView mTVItemSure;
	private TextView mTVTItemAdd;
	private ImageView mIVItemProd;
	private RelativeLayout mRLTItemLayout;
	/**
	 * These two lists are replaced as a whole by JsonToolsSpec and JsonToolsBuss. Each time that
	 * happens a new adapter is built for its spinner.
	 */
	private  List<ProductSpecBean>  mListSpec ;
	private  List<ProductBussBean> mListBussDis;

	private DrugProdSpinnerAdapter mSpecAdapter;
	private DrugProdBussAdapter mBussDisAdapter;
	/**
	 * The chosen distributor and spec. They stay null until a spinner selection sets them, and the
	 * confirm button checks them in that order.
	 */
	private  ProductBussBean mBussBean ;
	private  ProductSpecBean mSpecBean ;


	/**
	 * Wires the tabs, the back button, the overlay controls, the purchase buttons, collecting and
	 * the quantity field limits.
	 */
	private void setListener() {
		mDetialLayout.setOnClickListener(this);
		mSpecificationsLayout.setOnClickListener(this);
		mEvaluationLayout.setOnClickListener(this);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity(mContext);
			}
		});

		// Selecting while the spec list is still empty asks the server for it again instead of
		// reading a position.
		mSpinItemSpec.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if(mListSpec==null||mListSpec.size()==0){
					getProductSPec();
				}else {

					mSpecBean = mListSpec.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Same pattern as the spec spinner: an empty distributor list triggers a new request, and
		// otherwise the selected bean is stored.
		mSpinItemBuss_dis.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if(mListBussDis==null||mListBussDis.size()==0){
					getProductBuss();
				}else {
					 mBussBean = mListBussDis.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Hides the overlay and clears mISShow, so the back key no longer has an overlay to close.
		mIVClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRLTItemLayout.setVisibility(View.GONE);
				mISShow = false ;
			}
		});
		// An empty field becomes 1; otherwise the count rises by one, for example 4 becomes 5. The
		// text watcher below then caps the result at 99999.
		mTVTItemAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strnum = mEdtItemNum.getText().toString();
				if(U.isempty(strnum)){
					mEdtItemNum.setText("1");
				}else{
					int num = Integer.parseInt(strnum);
					mEdtItemNum.setText((num+1)+"");
				}
			}
		});
		// Never goes below 1: 3 becomes 2, but 1 stays 1.
		mTVItemSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strnum = mEdtItemNum.getText().toString();
				if(U.isempty(strnum)){
					mEdtItemNum.setText("1");
				}else{
					int num = Integer.parseInt(strnum);
					if(num>1){
						mEdtItemNum.setText((num-1)+"");
					}

				}
			}
		});
		// Checks in order: stock, distributor, spec. For example, with stock 5 and quantity 6 the
		// stock toast shows and nothing else runs. A missing distributor shows the server's
		// no-distributor prompt if that request returned a non-100 status, and otherwise asks the
		// user to choose one and fetches the list again.
		mTVItemSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strnum = mEdtItemNum.getText().toString();
				if(U.isempty(strnum)){
					strnum = "1";
					mEdtItemNum.setText("1");
				}
				int product_num = Integer.parseInt(strnum);
				if (product_num > mStockNum) {
					Toast.makeText(mContext, "库存不足", Toast.LENGTH_SHORT).show();
				}else if(mBussBean==null){
					if(mStrBussMessage!=null){
						CommonUtils.Toast(mContext,"您没有配送商业，请提交您的意见反馈");
					}else{
						CommonUtils.Toast(mContext,"请选择配送商业");
						getProductBuss();
					}
				}else if(mSpecBean==null){
					CommonUtils.Toast(mContext,"请选择产品规格");
					getProductSPec();
				}else {
					// Passes the chosen distributor's code and name to SharedServiceUtil.setValuse
					// with the key index 6.
					SharedServiceUtil.getInstance(mContext).setValuse(6,new String[]{mBussBean.getCode(),mBussBean.getName()});
					// mISAddCard is true when the overlay was opened by the add-to-cart button and
					// false when it was opened by buy-now.
					if(mISAddCard){
						// Looks for an existing cart row by product, user, type, distributor and
						// spec. A negative row id means there is none, so a new row is added;
						// otherwise the quantities are summed.
						int rowid = sqliteService.updteOrInsert(product_id,uid,INT_DRUGTYPE,
								mBussBean.getCode(),mSpecBean.getId());
						if(rowid<0){
							sqliteService.addOeder(uid, product_id, name,product_num,
									product_pic,mStrPrice,INT_DRUGTYPE , mBussBean.getCode(),
									mBussBean.getName(),mSpecBean.getId(),mSpecBean.getPid(),mSpecBean.getName());
						}else{
							int lnum = sqliteService.getProductNum(rowid);
							// The merged count is capped at 99999; for example, 99990 already in
							// the cart plus 20 stores 99999, not 100010.
							product_num=product_num+lnum;
							if(product_num<=99999)
								sqliteService.UpdateProdByID(rowid, product_num, uid);
							else
								sqliteService.UpdateProdByID(rowid, 99999, uid);
						}
						Toast toast = Toast.makeText(getApplicationContext(), "恭喜您，产品已添加到购物车！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Recounts the cart so the badge shows the new row right away.
						setBadgeView();
						mRLTItemLayout.setVisibility(View.GONE);
						mISShow = false ;
					}else{
						mISShow = false ;
						// Buy-now sends nothing until product info has loaded.
						if(isLoadData){
							mRLTItemLayout.setVisibility(View.GONE);
							ArrayList<DrugProdbean> lisitem = new ArrayList<DrugProdbean>();
							ArrayList<OrderDetial> itemlist = new ArrayList<OrderDetial>();
							// Builds a single-item order. The line is marked as selected with the
							// -1 id, and it is wrapped with its distributor in a DrugProdbean.
							OrderDetial detali = new OrderDetial(-1,product_id,product_num,name,
									product_pic,true,mStrPrice,mSpecBean,INT_DRUGTYPE,false);
							itemlist.add(detali);
							DrugProdbean bean = new DrugProdbean(mBussBean,itemlist );
							lisitem.add(bean);
							Intent intent = new Intent(mContext,SubmitDrugOrderActivity.class);
							Bundle bundle=new Bundle();
							// The order list travels under "submitproduct" inside a "bundle"
							// extra, as a Serializable.
							bundle.putSerializable("submitproduct",lisitem);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
						}
					}
				}
			}
		});
		// Only product info, comments and attributes are retried here. The spec and distributor
		// lists are fetched on demand by the spinners and the confirm button.
		tv_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickFilter.filter(500)) {
					tv_refresh.setVisibility(View.GONE);
					ll_progress.setVisibility(View.VISIBLE);
					getProductDatas();//商品详情
					// commentCode holds the status of the last comment list response. Product details are
					// always re-requested.
					if(commentCode!=100)
					getProductComments();//商品评论
					if(specCode!=100)
					getProductDate();//商品规格
				}
			}
		});
        // When G.Term_code is "0", ClickFilter.onstartActivity runs instead. Otherwise the overlay
        // opens in add-to-cart mode with quantity 1, but only once stock is known to be positive.
        mLinAddToCar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (G.Term_code.equals("0")) {
                    ClickFilter.onstartActivity(mContext);
                } else {
                    if (!ClickFilter.filter(500)) {
                        if(mStockNum>0){
							mEdtItemNum.setText("1");
							mRLTItemLayout.setVisibility(View.VISIBLE);
							mISShow = true ;
							mISAddCard=true;
                        }else{
                            Toast.makeText(mContext,"产品暂无库存",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
		// Same gate as the cart button. It also needs isLoadData, and opens the overlay in buy-now
		// mode by clearing mISAddCard.
		shoppingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
				} else {
					if (!ClickFilter.filter(500)) {
						if(mStockNum<=0){
                            Toast.makeText(mContext,"产品暂无库存",Toast.LENGTH_SHORT).show();
                        }else{
							if(isLoadData){
								mEdtItemNum.setText("1");
								mRLTItemLayout.setVisibility(View.VISIBLE);
								mISShow = true ;
								mISAddCard=false;
							}
						}
					}
				}
			}
		});
		// Opens the cart and passes the product id, picture and detail page address under "pid",
		// "pic" and "p_url".
		order_go_to_car.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
				} else {
					if (!ClickFilter.filter(500)) {
						Intent intent = new Intent();
						intent.setClass(mContext, ShoppingCartActivity.class);
						intent.putExtra("pid", product_id);
						intent.putExtra("pic", product_pic);
						intent.putExtra("p_url", mDetailedurl);
						startActivity(intent);
					}
				}
			}
		});
		//点击进入产品简介页面
		yiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickFilter.filter(500)) {
					// An address of 10 characters or fewer, or an empty one, counts as still
					// loading, and a wait message is shown instead.
					if(!U.isempty(mDetailedurl) && mDetailedurl.length() >10){
						Intent intent = new Intent();
						intent.putExtra("url", mDetailedurl);
						intent.setClass(mContext, WebProductInfoActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(mContext, "正在加载,请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//收藏
		shouCangLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.Term_code.equals("0")) {
					ClickFilter.onstartActivity(mContext);
				} else {
					// collecting flips only when the server confirms the change. The return keeps
					// the second check from running within the same tap.
					if(collecting==0){
						getCollectionProduct(1);
						return;
					}
					if(collecting==1){
						getCannalCollectionProduct(1);
						return;
					}
				}
			}
		});
		//滚动视图监听
		scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
			}
		});
	//抢购数字监听，最多为99999
		mEdtItemNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// start > 1 means the edit begins at index 2 or later, so text of one or two
				// digits is not checked here. For example, typing the sixth digit of "123456"
				// clamps it to 99999.
				if (start > 1) {
					int num = Integer.parseInt(s.toString());
					if (num > 99999) {
						String s1 = String.valueOf(99999);
						mEdtItemNum.setText(s1);
					}else if(num<1){
						String s1 = String.valueOf(1);
						mEdtItemNum.setText(s1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A value that cannot be parsed counts as 0 here, so only values above MAX_MARK
				// are corrected, with a toast.
				if(s!=null&&!s.equals("")){
					int markVal = 0;
					try {
						markVal = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if(markVal > MAX_MARK) {
						Toast.makeText(getBaseContext(), "最多数量不能超过99999", Toast.LENGTH_SHORT).show();
						mEdtItemNum.setText(String.valueOf(MAX_MARK));
					}
				}
			}
		});
		
	}



	final int MIN_MARK = 1;
	/**
	 * The same 99999 limit appears as a literal in the cart merge and in onTextChanged.
	 */
	final int MAX_MARK = 99999;
	
	/**
	 * Counts the user's cart rows through CheckOeder. 1 to 99 is shown exactly, 100 or more shows
	 * "99+" (for example, 150), and 0 or less hides the badge.
	 */
	private void setBadgeView() {
		String[] params= new String[] { uid };
		int i = sqliteService.CheckOeder(params);
		if (i > 0 && i < 100) {
			mBadgeView.setText(i + "");
			mBadgeView.show();
		} else if (i >= 100) {
			mBadgeView.setText("99+");
			mBadgeView.show();
		} else {
			mBadgeView.hide();
		}
	}
	/**
	 * POSTs pid, terminal and uid to ApiProduct/Info. On status 100 it fills the price, stock,
	 * collect state, detail page and banner, and marks the data as loaded. Other statuses show the
	 * refresh control and the server message, and a parse error shows the failure area.
	 */
	private void getProductDatas() {
		String s= getString(R.string.url_store);
		String url = s + "ApiProduct/Info";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_Detail", result);
					// Any non-null response ends the loading spinner, whatever its status.
					ll_progress.setVisibility(View.GONE);
					try {
						JSONObject JSONdata = new JSONObject(result);
						infoCode = Integer.parseInt(JSONdata.getString("status"));
						if (infoCode == 100) {
							rl_refresh.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							isLoadData = true;
							JSONObject jsonObject = JSONdata.getJSONObject("data");
							// Later requests send this server id as pid, because getParams reads
							// the field when Volley builds the body.
							product_id = jsonObject.getString("id");
							name = jsonObject.getString("name");
							mDetailedurl = jsonObject.getString("detailed");
							String content = jsonObject.getString("content");
							mStrPrice = jsonObject.getString("price");
							mStockNum = jsonObject.getInt("stock");
							String specId = jsonObject.getString("specId");
							String oneprice = jsonObject.getString("oneprice");
							comment_num = jsonObject.getString("reviewCount");
							int collectCount = jsonObject.getInt("collectCount");
							collecting = jsonObject.getInt("isCollection");
							if (!U.isempty(mStrPrice)) {
								mOriginalPrice.setText("￥:" + mStrPrice);
							}
							mStock.setText("库存: " + mStockNum + "件");
							if (collecting == 1) {
								mImageCollect.setImageResource(R.drawable.details_collection_sel);
							} else {
								mImageCollect.setImageResource(R.drawable.details_collection);
							}
							// The "content" field is loaded as a URL in the web view.
							AccessNetwork(content);// 产品详情
							order_name.setText(name);// 订单名字
							mTVItemName.setText(name);
							// JsonTools parses the whole response a second time to read
							// data.datapic. It returns an empty list on failure, so the loop below
							// is skipped.
							mList = JsonTools(result);
							for (int i = 0; i < mList.size(); i++) {// 产品详情滚动图片
								imageUrlList.add(mList.get(i).getPicture());
							}
							// 自定义轮播图的资源
							convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
								@Override
								public NetworkImageHolderView createHolder() {
									return new NetworkImageHolderView();
								}
							}, imageUrlList).setPageIndicator(new int[] { R.drawable.dot_blur, R.drawable.dot_focus }).setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
							// Automatic paging every 5000 ms starts only when at least one picture
							// exists. onResume and onPause restart and stop it.
							if (mList.size() > 0) {
								convenientBanner.startTurning(5000);
							}
							// Scrolls back to the top after the content has changed the layout.
							scrollView.smoothScrollTo(0, 0);
						} else {
							tv_refresh.setVisibility(View.VISIBLE);
							String message = JSONdata.getString("message");
							CommonUtils.Toast(mContext, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						rl_refresh.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						isLoadData = false;
						tv_refresh.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ll_progress.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			// Volley calls this when it builds the request body, so it reads the current
			// product_id, terminal code and uid at send time.
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("terminal", mTerminal_code);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	/**
	 * POSTs to ApiSpec/Info for the attribute panel: origin, shelf life, packing and service.
	 * Status 101 fills in "no data" placeholders, any other status clears the four fields, and
	 * network errors change nothing.
	 */
	private void getProductDate(){
		String s= getString(R.string.url_store);
		String url = s + "ApiSpec/Info";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_Value", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						specCode = Integer.parseInt(JSONdata.getString("status"));
						if (specCode == 100) {
							JSONObject object = JSONdata.getJSONObject("data");
							String origin = object.getString("origin");
							String security = object.getString("security");
							String packing = object.getString("packing");
							String service = object.getString("service");
							mCountry.setText(origin);
							mDate.setText(security);
							mPacking.setText(packing);
							mService.setText(service);
						} else if(specCode == 101){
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
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	/**
	 * Returns the list from data.datapic, or an empty list if parsing fails.
	 */
	public List<Detial_Product> JsonTools(String json) {
		List<Detial_Product> list = new ArrayList<Detial_Product>();
		try {
			JSONObject msgJson = new JSONObject(json);
			JSONObject dataJson = msgJson.getJSONObject("data");
			JSONArray jsonArray = dataJson.getJSONArray("datapic");
			Gson gson = new Gson();
			list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Detial_Product>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}

	// 网络加载图片
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_adimage).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Restarts the banner only when pictures were loaded. It also recounts the cart so changes
	 * made in the cart screen show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mList!=null && mList.size()>0){
			convenientBanner.startTurning(5000);
		}
		setBadgeView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}
	
	/**
	 * 评论信息
	 */
	private void getProductComments() {
		String s= getString(R.string.url_store);
		String url = s + "ApiComment/List";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_comment", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						commentCode = Integer.parseInt(JSONdata.getString("status"));
						if (commentCode == 100) {
							mArrayListComment.addAll(JsonToolsComment(result));
							adapter.notifyDataSetChanged();
							showComment();
						} else if(commentCode == 101){
							intcomment = 0 ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				params.put("page", "1");
				params.put("pagesize", "10");
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Reads the top-level "data" array and records its size in intcomment, so a full page of 10 is
	 * what enables the more-comments link.
	 */
	public List<ProductComment> JsonToolsComment(String json) {
		List<ProductComment> list1 = new ArrayList<ProductComment>();
		try {
			JSONObject msgJson = new JSONObject(json);
			JSONArray jsonArray = msgJson.getJSONArray("data");
			Gson gson = new Gson();
			list1 = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ProductComment>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
		intcomment = list1.size();
		return list1;
	}

	/**
	 * 收藏商品
	 */
	private void getCollectionProduct(final int type) {
		String s= getString(R.string.url_store);
		String url = s + "ApiCollect/Eidt";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					try {
						JSONObject JSONdata = new JSONObject(result);
						if ((Integer.parseInt(JSONdata.getString("status")) == 100)) {
							collecting = 1;
							mImageCollect.setImageResource(R.drawable.details_collection_sel);
							Toast toast = Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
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
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				params.put("terminal", mTerminal_code);
				params.put("types", "" + type);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * 取消收藏商品
	 */
	private void getCannalCollectionProduct(final int type) {
		String s= getString(R.string.url_store);
		String url = s + "ApiCollect/Delete";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("Product_Detail", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						if ((Integer.parseInt(JSONdata.getString("status")) == 100)) {
							collecting = 0;
							mImageCollect.setImageResource(R.drawable.details_collection);
							Toast toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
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
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("uid", uid);
				params.put("types", "" + type);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	// 重置选项卡的文字颜色和背景色
	protected void resetTextView() {
		mDetial.setTextColor(getResources().getColor(R.color.orange));
		mSpecifications.setTextColor(getResources().getColor(R.color.text_color));
		mEvaluation.setTextColor(getResources().getColor(R.color.text_color));
		mDetialLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
		mSpecificationsLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
		mEvaluationLayout.setBackgroundColor(getResources().getColor(R.color.product_comm));
	}

	/**
	 * Tab switching: shows one of the web view, the spec panel or the comment list and hides the
	 * other two.
	 */
	@Override
	public void onClick(View v) {
		resetTextView();
		switch (v.getId()) {
		case R.id.id_ll_order_graphic_details:
			mDetial.setTextColor(getResources().getColor(R.color.orange));
			mWebView.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			mSpecificationsActivity.setVisibility(View.GONE);
			mDetialLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.id_ll_order_specifications:
			mSpecifications.setTextColor(getResources().getColor(R.color.orange));
			mDetial.setTextColor(getResources().getColor(R.color.text_color));
			mWebView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			mSpecificationsActivity.setVisibility(View.VISIBLE);
			mSpecificationsLayout.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.id_ll_order_comments:
			mEvaluation.setTextColor(getResources().getColor(R.color.orange));
			mDetial.setTextColor(getResources().getColor(R.color.text_color));
			mWebView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			mSpecificationsActivity.setVisibility(View.GONE);
			mEvaluationLayout.setBackgroundColor(getResources().getColor(R.color.white));
			// Re-evaluates the comment area, because the comment response may have arrived since
			// the last check.
			showComment();
			break;

		default:
			break;
		}
	}

	/**
	 * For example, 0 comments shows the "no comments" text and hides the list, 3 shows the list
	 * only, and 10 shows the list plus a link to MoreCommentsActivity carrying the product id and
	 * type.
	 */
	private void showComment() {
		if (intcomment == 0) {
			more_comments.setVisibility(View.VISIBLE);
			contentListView.setVisibility(View.GONE);
			more_comments.setText("产品暂无评论");
		} else if (intcomment > 0 && intcomment < 10) {
			contentListView.setVisibility(View.VISIBLE);
			more_comments.setVisibility(View.GONE);
		} else if (intcomment >= 10) {
			contentListView.setVisibility(View.VISIBLE);
			more_comments.setVisibility(View.VISIBLE);
			more_comments.setText("点击查看更多评论");
			more_comments.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MoreCommentsActivity.class);
					intent.putExtra("product_id", product_id);
					intent.putExtra("product_type", INT_DRUGTYPE);
					startActivity(intent);
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public void AccessNetwork(String string) { 
		mWebView.clearHistory();
	    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    mWebView.getSettings().setJavaScriptEnabled(true);  
	    mWebView.getSettings().setBuiltInZoomControls(true);    
	    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   
	    mWebView.getSettings().setUseWideViewPort(true);   
	    mWebView.getSettings().setLoadWithOverviewMode(true); 
	    mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(string);
		mWebView.setFocusable(true);
	} 


	/*
	 * 选择规格
	 */
	private void getProductSPec() {
		String s= getString(R.string.url_store);
		String url = s + "ApiSpec/List";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("药品规格列表： ", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("status"));
						if (code == 100) {
							JsonToolsSpec(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("terminal", mTerminal_code);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	/**
	 * Replaces mListSpec and gives the spinner a new adapter. It stays an empty list if parsing
	 * fails, and mSpecBean keeps its previous selection.
	 */
	public List<ProductSpecBean> JsonToolsSpec(String json) {
		mListSpec = new ArrayList<ProductSpecBean>();
		try {
			JSONObject msgJson = new JSONObject(json);
			JSONArray jsArray = msgJson.getJSONArray("data");
			Gson gson = new Gson();
			mListSpec = gson.fromJson(jsArray.toString(), new TypeToken<ArrayList<ProductSpecBean>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
		mSpecAdapter = new DrugProdSpinnerAdapter(mContext,mListSpec);
		mSpinItemSpec.setAdapter(mSpecAdapter);
		return mListSpec;
	}
	/**
	 * mStrBussMessage holds the server message from a non-100 distributor reply and changes the
	 * confirm button's prompt. mBusssCode is the stored preferred distributor code.
	 */
	private String mStrBussMessage,mBusssCode;
	/**
	 * 获取 配送商业 列表
	 */
	private void getProductBuss() {
		String s= getString(R.string.url_store);
		String url = s + "ApiSpec/Business";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					LogUtils.e("配送商业列表", result);
					try {
						JSONObject JSONdata = new JSONObject(result);
						int code = Integer.parseInt(JSONdata.getString("status"));
						if (code == 100) {
							JsonToolsBuss(result);
						}else {
							mStrBussMessage = JSONdata.getString("message");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", product_id);
				params.put("terminal", mTerminal_code);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}
	/**
	 * Rebuilds the distributor spinner and selects the first entry whose code equals the stored
	 * preferred code. A null stored code matches nothing.
	 */
	public void JsonToolsBuss(String json) {
		mListBussDis = new ArrayList<ProductBussBean>();
		try {
			JSONObject msgJson = new JSONObject(json);
			JSONArray jsArray = msgJson.getJSONArray("data");
			Gson gson = new Gson();
			mListBussDis = gson.fromJson(jsArray.toString(), new TypeToken<ArrayList<ProductBussBean>>() {
			}.getType());
		} catch (JsonSyntaxException | JSONException e1) {
			e1.printStackTrace();
		}
		mBussDisAdapter = new DrugProdBussAdapter(mContext,mListBussDis);
		mSpinItemBuss_dis.setAdapter(mBussDisAdapter);
		for(int i = 0;i<mListBussDis.size();i++){
			ProductBussBean bean = mListBussDis.get(i);
			if(bean.getCode().equals(mBusssCode)){
				mSpinItemBuss_dis.setSelection(i, true);
				break;
			}
		}
	}
	/**
	 * mISShow tracks whether the overlay is open, for the back key. mISAddCard starts true and is
	 * set by whichever button opens the overlay.
	 */
	private boolean mISShow = false;
	private boolean mISAddCard = true ;

	/**
	 * Back first closes an open overlay and otherwise finishes through AppManager. Either way the
	 * key counts as handled; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(mISShow){
				mRLTItemLayout.setVisibility(View.GONE);
				mISShow =false;
			}else{
				AppManager.getInstance().finishActivity(mContext);
			}
			isFinish = true;
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}
}
