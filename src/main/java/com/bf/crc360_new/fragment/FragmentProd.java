/*
 * Shows a three-page product area: a ViewPager of child fragments, a row of three tab labels with
 * a sliding indicator line under them, and a cart icon carrying a count badge. onCreateView
 * inflates the layout, then runs initTabLine, findView and setLinstener in that order. Tapping a
 * label and swiping a page both recolour the labels the same way: DoReset dims all three, then the
 * chosen one turns white. onPageScrolled moves the indicator as a page scrolls. Each onResume
 * reloads the badge from the SQLite order count for the stored ucid.
 */
package com.bf.crc360_new.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bf.crc360_new.ShoppingCartActivity;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.ClickFilter;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class FragmentProd extends Fragment {
	private View mLayout;
	private ViewPager mViewPager;
	private TextView mTVfresh;
	private TextView mtvintegral, mtvmedicine;
	private ImageView mTabline,mGouwuche;
	/**
	 * One third of the screen width in pixels, set by initTabLine; it is both the indicator's
	 * width and the distance it moves per page.
	 */
	private int mScreen1_3;
	private int mCurrentPageIndex;// 当前页卡编号
	private List<Fragment> mTabs;
	FragmentFresh mFragmentFresh;
	FragmentIntegral mFragmentIntegral;
	FragmentDrug mFragmentMedicine;
	private LinearLayout mSearchLayout, mFreshLayout, mSelectLayout;
	public LayoutInflater  inflater;
	public Activity mActivity;

	BadgeView mBadgeView;

	/**
	 * Does nothing before the pager exists or for a page outside 0..2. The upper bound is fixed at
	 * three rather than read from mTabs. A page change also fires onPageSelected, which recolours
	 * the labels.
	 */
	public void setPage(int page) {
		if (mViewPager != null && page >= 0 && page < 3 ) {
			mViewPager.setCurrentItem(page);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here and the inflater is fetched from its system service, so
		// the fragment must already be attached.
		this.mActivity = this.getActivity();
		//获得LayoutInflater对象
		inflater = (LayoutInflater) mActivity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater mInflater,ViewGroup container, Bundle savedInstanceState) {
		//布局inflate
		mLayout = mInflater.inflate(R.layout.fragment_prod, null);

		initView();
		return mLayout;
	}

	private void initView() {
	    
	    // setLinstener uses the views that findView looks up, so it must run after findView.
	    initTabLine();//搜索动画条
	    findView();//初始化控件
	    setLinstener();//设置监听
	    
	}

    /**
     * 搜索动画条
     */
    private void initTabLine()
    {
        mTabline = (ImageView) mLayout.findViewById(R.id.id_iv_tabline1);
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();  
        display.getMetrics(outMetrics);  
        // Integer division drops the remainder, for example 1080 px gives 360 and 1081 px also
        // gives 360.
        mScreen1_3 = outMetrics.widthPixels / 3; 
        ViewGroup.LayoutParams lp = mTabline.getLayoutParams();  
        lp.width = mScreen1_3;  
        mTabline.setLayoutParams(lp);  
    }
    
    SqliteService sqliteService;
    private String mUcid;
    /**
     * 初始化界面组建
     */
    private void findView()
    {
    	sqliteService = new SqliteService(getActivity());
        // Falls back to "111" when no ucid is stored; setBadgeView queries with this value.
        mUcid = SharedServiceUtil.getInstance(getActivity()).getVaues("ucid", "111");
        mSelectLayout=(LinearLayout)mLayout.findViewById(R.id.intergral_select_layout);
        mFreshLayout=(LinearLayout)mLayout.findViewById(R.id.intergral_fresh_layout);
        mSearchLayout=(LinearLayout)mLayout.findViewById(R.id.intergral_search_layout);
        mViewPager = (ViewPager) mLayout.findViewById(R.id.viewpager_fragment_prod_myViewPage);
        mGouwuche = (ImageView)mLayout.findViewById(R.id.iv_fragment_prod_gowuche);
        mTVfresh = (TextView)mLayout.findViewById(R.id.id_tv_fresh);
        mtvmedicine = (TextView)mLayout.findViewById(R.id.id_tv_select);
        mtvintegral = (TextView)mLayout.findViewById(R.id.id_tv_search);
        
        mBadgeView = new BadgeView(getActivity(), mGouwuche);
        mBadgeView.setTextSize(10);
        
        mFragmentFresh = new FragmentFresh();
        mFragmentMedicine = new FragmentDrug();
        mFragmentIntegral = new FragmentIntegral();
        
        // The order of adds fixes the page indices: 0 fresh, 1 drug (label mtvmedicine), 2
        // integral (label mtvintegral). setPage, the click handlers and onPageSelected all rely on
        // these indices.
        mTabs = new ArrayList<Fragment>();
        mTabs.add(mFragmentFresh);
        mTabs.add(mFragmentMedicine);
        mTabs.add(mFragmentIntegral);
    
        // The pages live inside this fragment, so the child fragment manager is used. The adapter
        // hands out the instances already held in mTabs.
        mViewPager.setAdapter(new ChartTabAdapter(getChildFragmentManager()));  
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); 
        //设置预加载3个界面
        mViewPager.setOffscreenPageLimit(3);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// sqliteService and mUcid are set in findView during onCreateView, which comes before
    	// onResume. The badge is therefore refreshed on every return, for example after leaving
    	// ShoppingCartActivity.
    	setBadgeView();
    }
    
    /**
     * 设置监听
     */
    private void setLinstener()
    {
        mFreshLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Switches without animation after recolouring. onPageSelected then applies the
                // same colours again.
                DoReset();
                mTVfresh.setTextColor(getActivity().getResources().getColor(R.color.white));
                mViewPager.setCurrentItem(0,false);
            }
            
        });
        mSelectLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DoReset();
                mtvmedicine.setTextColor(getActivity().getResources().getColor(R.color.white));
                mViewPager.setCurrentItem(1,false);
            }
            
        });
        mSearchLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DoReset();
                mtvintegral.setTextColor(getActivity().getResources().getColor(R.color.white));
                mViewPager.setCurrentItem(2,false);
            }
            
        });
        mGouwuche.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// 过滤500毫秒内的重复点击
        		if (!ClickFilter.filter(500L)) {
        			// Runs only when ClickFilter does not reject the tap.
        			Intent intent = new Intent();
        			intent.setClass(getActivity(), ShoppingCartActivity.class);
        			startActivity(intent);
        		}
        	}
        });
    }
    
    /**
     * 将所有分页标题颜色变为透明
     */
    private void DoReset()
    {
        // Dims all three labels; every caller then whitens exactly one.
        mtvintegral.setTextColor(getActivity().getResources().getColor(R.color.trans_white));
        mtvmedicine.setTextColor(getActivity().getResources().getColor(R.color.trans_white));
        mTVfresh.setTextColor(getActivity().getResources().getColor(R.color.trans_white));
    }
    
    /**
     * ViewPager切换监听事件
     *
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {   
        @Override    
        public void onPageScrollStateChanged(int arg0) {    
       }    
       @Override    
       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {    
            // The cast needs the indicator's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline    
                    .getLayoutParams();    
            // Example: with mScreen1_3 = 360, position 1 and offset 0.5, the margin is 360 + 180 =
            // 540 px.
            lp.leftMargin = mScreen1_3*position + (int)(mScreen1_3*positionOffset);    
            mTabline.setLayoutParams(lp);    
         }    

        @Override    
        public void onPageSelected(int postion) {    
            // Positions outside 0..2 change no colour.
            switch(postion)
            {
                case 0:
                    DoReset();
                    mTVfresh.setTextColor(getActivity().getResources().getColor(R.color.white));
                    break;
                case 1:
                    DoReset();
                    mtvmedicine.setTextColor(getActivity().getResources().getColor(R.color.white));
                    break;
                case 2:
                    DoReset();
                    mtvintegral.setTextColor(getActivity().getResources().getColor(R.color.white));
                    break;
            }
            mViewPager.setCurrentItem(postion,false);
         }    
       }   
    /**
     * Viewpager 适配器
     *
     */
    private class ChartTabAdapter extends FragmentStatePagerAdapter {
		public ChartTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
        public Fragment getItem(int position) {
            // Returns the shared instance for the position, so the position must be 0..2.
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }
    }
    
	/**
	 * 设置购物车上数字
	 */
	private void setBadgeView(){
		String[] params = new String[]{mUcid};
		// Counts the stored orders for the current ucid.
		int shop_num = sqliteService.CheckOeder(params);
		// For example, 5 shows "5", 120 shows "99+", and 0 or a negative count hides the badge.
		if(shop_num>0&&shop_num<=99){
			mBadgeView.setText(shop_num+"");
			mBadgeView.show();
		}else if(shop_num>99){
			mBadgeView.setText("99+");
			mBadgeView.show();
		}else
			mBadgeView.hide();
	}

}
