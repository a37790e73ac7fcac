/*
 * Shows a two-page collection screen: a ViewPager holds an InformationFragment at index 0 and a
 * ProductFragment at index 1. The header labels and a sliding indicator line track the page.
 * Tapping a label switches pages, and swiping updates both the label colours and the line
 * position. A public Handler turns messages with code 4 into a launch of DetailMyTipsActivity.
 * Both the title-bar back image and the hardware back key close the screen through AppManager.
 */
package com.bf.crc360_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.fragment.InformationFragment;
import com.bf.crc360_new.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCollecionActivity extends FragmentActivity implements OnClickListener {
	
	private ImageView mTVBack;
	private ImageView mline;
	private ViewPager mViewPager;
	private TextView mTvInfomation;
	private TextView mTvProduct;
	private LinearLayout mLLTips;
	private LinearLayout mLLProducts;
	private TextView mTVTitle;
	/**
	 * Half the screen width in pixels. It is both the indicator's width and the step its left
	 * margin moves per page, so the line covers exactly one of the two tabs.
	 */
	private int mDistance;
	
	private List<Fragment> mFragments;
	/**
	 * Handles messages with what == 4 by opening DetailMyTipsActivity with obj as the "url" extra;
	 * every other code is ignored.
	 */
	public Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		// Order matters: initData needs mViewPager found by initView, and initListener needs every
		// view and mDistance already set.
		this.initView();
		this.initData();
		this.initListener();
	}

	private void initView() {
		mTVBack = (ImageView)findViewById(R.id.tv_item_activity_title_view_left);
		mLLTips = (LinearLayout)findViewById(R.id.ll_mycollection_information_layout);
		mLLProducts = (LinearLayout)findViewById(R.id.ll_mycollection_product_layout);
		mTVTitle = (TextView)findViewById(R.id.tv_item_activity_title_view_title);
		mTvInfomation = (TextView)findViewById(R.id.tv_mycollection_information);
		mTvProduct = (TextView)findViewById(R.id.tv_mycollection_product);
		mline = (ImageView)findViewById(R.id.iv_mycollection_tab_line);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_mycollection_myViewPage);
		mTVTitle.setText("我的收藏");
		this.initTabLine();
		mTvInfomation.setTextColor(Color.WHITE);
		mTvProduct.setTextColor(getResources().getColor(R.color.trans_white));
		
	}

	private void initTabLine() {
		//获取显示工具类
	    Display display = this.getWindow().getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    // For example, a 1080-pixel-wide display gives mDistance = 540, so the line spans one of
	    // the two tabs.
	    mDistance = outMetrics.widthPixels/2;
	    ViewGroup.LayoutParams l = mline.getLayoutParams();
	    l.width = mDistance;
		mline.setLayoutParams(l);
	}

	private void initData() {
		//初始化fragment
		mFragments = new ArrayList<Fragment>();
		// List order fixes the page index: 0 is information and 1 is product. onPageSelected and
		// onClick hard-code these indexes, so reordering here means changing both.
		mFragments.add(new InformationFragment());
		mFragments.add(new ProductFragment());
		//设置适配器
		mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		//去除阴影
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				int position = msg.arg1;
				// obj must be a String or null, otherwise this cast throws before the switch is
				// reached.
				String url = (String) msg.obj;
				switch (what) {
				case 4://跳转到提示详情页
					Intent intent = new Intent();
					intent.setClass(MyCollecionActivity.this, DetailMyTipsActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
	}

	private void initListener() {
		this.mTVBack.setOnClickListener(this);
		this.mLLTips.setOnClickListener(this);
		this.mLLProducts.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Sets the same colour pair as the matching onClick branch, so the labels stay
				// consistent whether the page changes by swipe or by tap.
				switch (position) {
				case 0:
					mTvInfomation.setTextColor(Color.WHITE);
					mTvProduct.setTextColor(getResources().getColor(R.color.trans_white));
					break;
				case 1:
					mTvInfomation.setTextColor(getResources().getColor(R.color.trans_white));
					mTvProduct.setTextColor(Color.WHITE);
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				//底部Tab拖动效果
				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mline.getLayoutParams();
		        // Margin = mDistance × (page + drag fraction). With mDistance 540, page 0 dragged
		        // halfway (offset 0.5) gives 270, and page 1 at rest gives 540. The cast requires
		        // the line's parent to be a LinearLayout.
		        l.leftMargin = (int) (mDistance * position + (int) (mDistance * positionOffset));
		        mline.setLayoutParams(l);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_item_activity_title_view_left:
			AppManager.getInstance().finishActivity(this);
			break;
		case R.id.ll_mycollection_information_layout:
			mTvInfomation.setTextColor(Color.WHITE);
			mTvProduct.setTextColor(getResources().getColor(R.color.trans_white));
			// Passing false jumps without animation; onPageSelected still fires and reapplies the
			// same colours.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.ll_mycollection_product_layout:
			mTvInfomation.setTextColor(getResources().getColor(R.color.trans_white));
			mTvProduct.setTextColor(Color.WHITE);
			mViewPager.setCurrentItem(1, false);
			break;
		default:
			break;
		}

	}
	
	class MyViewPagerAdapter extends FragmentStatePagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance from mFragments rather than creating a new one, so
			// each index always maps to the same fragment object.
			return (mFragments!=null)?mFragments.get(position):null;
		}

		@Override
		public int getCount() {
			return (mFragments!=null)?mFragments.size():0;
		}
		
	}

	/**
	 * 拦截back按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling in super never runs after
		// AppManager closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
