/*
 * Shows three child pages (BrandFragment, MarketFragment, PhotoAlbumFragment) in a ViewPager, with
 * three tab headers and an indicator line that slides under them. onCreateView inflates the
 * layout, then runs findView, initData and initListener in that order. initTabLine sets the
 * indicator to one third of the screen width and stores that width in mDistance, which
 * onPageScrolled reuses to move the line. Tapping a tab and swiping both change the page, and both
 * paint the selected tab white and the other two trans_white.
 */
package com.bf.crc360_new.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.R;

import java.util.ArrayList;
import java.util.List;

/**
 *活动中心fragment视图
 */
public class FragmentAction extends Fragment implements View.OnClickListener {
	private View mLayout;  //根视图
	private Context mContext;
	
	private TextView mTVTitle;
	
	private ImageView mTVBack;
	private ImageView mTabLine;
	private LinearLayout mLlBrandTab;
	private LinearLayout mLlMarketTab;
	private LinearLayout mLlPhotoAlbumTab;
	private TextView mTvBrand;
	private TextView mTvMarket;
	private TextView mTvPhotoAlbum;
	
	private ViewPager mVpAction;  //滑动页面
	private List<Fragment> mFragments;
	
	/**
	 * Width in pixels of one tab slot, screen width divided by 3; used both as the indicator width
	 * and as the distance the indicator moves for each page.
	 */
	private int mDistance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mLayout = inflater.inflate(R.layout.fragment_action, null);
		initView();
		return mLayout;
	}

	/**
	 * findView must run first, because initData and initListener use mVpAction and the tab views,
	 * which stay null until they are looked up.
	 */
	private void initView() {
		findView();
		initData();
		initListener();
	}
	
	private void findView() {
		initTabLine();
		mTVBack = (ImageView) mLayout.findViewById(R.id.tv_item_activity_title_view_left);
		mTVTitle = (TextView) mLayout.findViewById(R.id.tv_item_activity_title_view_title);
		mVpAction = (ViewPager) mLayout.findViewById(R.id.viewpager_fragment_action_myViewPage);
		mLlBrandTab = (LinearLayout) mLayout.findViewById(R.id.ll_action_brand_layout);
		mLlMarketTab = (LinearLayout) mLayout.findViewById(R.id.ll_action_market_layout);
		mLlPhotoAlbumTab = (LinearLayout) mLayout.findViewById(R.id.ll_action_photoalbum_layout);
		mTvBrand = (TextView) mLayout.findViewById(R.id.tv_action_brand);
		mTvMarket = (TextView) mLayout.findViewById(R.id.tv_action_market);
		mTvPhotoAlbum = (TextView) mLayout.findViewById(R.id.tv_action_photoalbum);
		
		mTVBack.setVisibility(View.GONE);
		mTVTitle.setText("活动中心");
		
		// The starting colours match page 0, which is the page the ViewPager shows first.
		mTvBrand.setTextColor(Color.WHITE);
		mTvMarket.setTextColor(mContext.getResources().getColor(R.color.trans_white));
		mTvPhotoAlbum.setTextColor(mContext.getResources().getColor(R.color.trans_white));
	}
	
	private void initTabLine() {
		mTabLine = (ImageView) mLayout.findViewById(R.id.iv_action_tab_line);
		Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		// Integer division drops the remainder: a 1080 px wide screen gives 360, and a 1081 px
		// screen also gives 360.
		mDistance = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams params = mTabLine.getLayoutParams();
		params.width = mDistance;
		mTabLine.setLayoutParams(params);
	}
	
	/**
	 * Does nothing before onCreateView has found the pager, or for positions outside 0 to 2, the
	 * three pages.
	 */
	public void setPage(int position) {
		if (mVpAction != null && position >= 0 && position < 3) {
			mVpAction.setCurrentItem(position);
		}
	}

	private void initData() {
		mFragments = new ArrayList<>();
		mFragments.add(new BrandFragment());
		mFragments.add(new MarketFragment());
		mFragments.add(new PhotoAlbumFragment());
		
		mVpAction.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
		// With only three pages, a limit of 3 keeps every page loaded, so switching tabs does not
		// recreate them.
		mVpAction.setOffscreenPageLimit(3);
	}

	private void initListener() {
		mLlBrandTab.setOnClickListener(this);
		mLlMarketTab.setOnClickListener(this);
		mLlPhotoAlbumTab.setOnClickListener(this);
		
		mVpAction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The cast assumes the indicator's parent is a LinearLayout; any other parent
				// would throw a ClassCastException here.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
				// The left margin follows the swipe. For example, with mDistance 360, position 1
				// and offset 0.5, the margin is 360 + 180 = 540, halfway between the second and
				// third tab.
				params.leftMargin = mDistance * position + (int)(mDistance * positionOffset) ;
				mTabLine.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int index) {
				// Any index outside 0 to 2 matches no case and leaves the colours as they are.
				switch (index) {
				case 0:
					mTvBrand.setTextColor(Color.WHITE);
					mTvMarket.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					mTvPhotoAlbum.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					break;
				case 1:
					mTvBrand.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					mTvMarket.setTextColor(Color.WHITE);
					mTvPhotoAlbum.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					break;
				case 2:
					mTvBrand.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					mTvMarket.setTextColor(mContext.getResources().getColor(R.color.trans_white));
					mTvPhotoAlbum.setTextColor(Color.WHITE);
					break;
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_action_brand_layout:  
			// Passing false jumps straight to the page without the scroll animation.
			mVpAction.setCurrentItem(0, false);
			
			mTvBrand.setTextColor(Color.WHITE);
			mTvMarket.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			mTvPhotoAlbum.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			break;
		case R.id.ll_action_market_layout: 
			mVpAction.setCurrentItem(1, false);
			
			mTvBrand.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			mTvMarket.setTextColor(Color.WHITE);
			mTvPhotoAlbum.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			break;
		case R.id.ll_action_photoalbum_layout:
			mVpAction.setCurrentItem(2, false);
			
			mTvBrand.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			mTvMarket.setTextColor(mContext.getResources().getColor(R.color.trans_white));
			mTvPhotoAlbum.setTextColor(Color.WHITE);
			break;
		}
	}
	
	/**
	 * Serves the fragments prebuilt in mFragments. It is given the child fragment manager, so the
	 * pages are nested inside this fragment.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same stored instance every time for a given position; getCount keeps
			// positions inside the list.
			return mFragments != null ? mFragments.get(position) : null;
		}

		@Override
		public int getCount() {
			// Reports no pages if initData has not built the list yet.
			return mFragments != null ? mFragments.size() : 0;
		}

	}
}
