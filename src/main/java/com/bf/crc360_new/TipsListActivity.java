/*
 * Shows two swipeable tabs of FragmentTips in a ViewPager, with two header labels that jump to a
 * tab and an underline image, half the screen wide, that slides as the pages are dragged.
 * processLogic measures the screen once into mScreenHalf, and both the underline width and the
 * page-change listener's margin depend on that value. The tab order is fixed: index 0 holds the
 * fragment built with 2 (info) and index 1 the one built with 1 (scenic spots), and the click
 * handlers and the colour switch follow that order. Closing goes through AppManager, which the
 * activity registers with in onCreate.
 */
package com.bf.crc360_new;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.fragment.FragmentTips;

import java.util.ArrayList;
import java.util.List;

public class TipsListActivity extends FragmentActivity {
	private TextView mTVInFo;// 资讯
	private TextView mTVSight;// 景区
	private TextView mTVTitle;// 标题头
	private List<Fragment> mTabs;// fragment
	private ViewPager mViewpager;// viewpager
	private Context mContext;
	private ImageView mIVTable;
	/**
	 * Half the display width in pixels, filled in processLogic and 0 before that; for example, a
	 * 1080 px wide screen gives 540.
	 */
	int mScreenHalf = 0;
	private ImageView mTVReturn;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_list);
		// Registering here is what lets the later AppManager.finishActivity calls find and close
		// this screen.
		AppManager.getInstance().addActivity(this);
		initView();
	}

	/**
	 *初始化
	 */
	private void initView() {
		// The order matters: findView fills the view fields that processLogic and setListener
		// dereference.
		findView();
		processLogic();
		setListener();

	}

	/**
	 *寻找控件
	 */
	private void findView() {
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVReturn = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mTVInFo = (TextView) findViewById(R.id.tv_tips_list_info);
		mTVSight = (TextView) findViewById(R.id.tv_tips_list_sight);
		mIVTable = (ImageView) findViewById(R.id.iv_tips_list_tableline);
		mViewpager = (ViewPager) findViewById(R.id.viewpager_tipslist_myViewPage);

		mTVTitle.setText("热门资讯");
	}

	/**
	 *数据处理逻辑
	 */
	private void processLogic() {
		mContext = this;

		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		currDisplay.getMetrics(displayMetrics);
		// Integer division, so an odd width rounds down; for example, 1081 px gives 540.
		mScreenHalf = displayMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = mIVTable.getLayoutParams();

		// The underline is exactly one tab wide because the two tabs split the screen width.
		lp.width = mScreenHalf;
		mIVTable.setLayoutParams(lp);
		// A fragment's position in this list is its page index in the pager.
		mTabs = new ArrayList<Fragment>();
		mTabs.add(new FragmentTips(2));//资讯
		mTabs.add(new FragmentTips(1));//景区
		// The adapter reads mTabs directly, so the list must be filled before it is attached.
		mViewpager.setAdapter(new MyTipsPagerAdapter(getSupportFragmentManager()));
		mViewpager.addOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 2 keeps both fragments alive while the user switches
		// between them.
		mViewpager.setOffscreenPageLimit(2);//设置预加载页
	}

	/**
	 *控件的监听事件
	 */
	private void setListener() {

		mTVInFo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is the info tab.
				mViewpager.setCurrentItem(0);
			}
		});
		mTVSight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewpager.setCurrentItem(1);
			}
		});
		mTVReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mContext was set to this activity in processLogic, so AppManager closes this
				// screen.
				AppManager.getInstance().finishActivity(mContext);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through AppManager, and the key event then still goes to the
		// default handling, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 *  页面转换器
	 */
	private class MyTipsPagerAdapter extends FragmentStatePagerAdapter {

		public MyTipsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in processLogic, not new ones, so the pager always works
			// with those two fragment objects.
			return mTabs.get(position);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}


	}
	/**
	 * 监听viewpager的改变事件
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			 // The cast requires the underline's parent to be a RelativeLayout; with any other
			 // parent, the cast throws a ClassCastException.
			 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIVTable.getLayoutParams();  

	            // The page index plus the scroll offset is used, so the underline follows the drag;
	            // on a 1080 px screen page 1 gives a left margin of
	            // 540.
	            lp.leftMargin = (int) (mScreenHalf * (position + positionOffset)); 
	            mIVTable.setLayoutParams(lp); 
		}

		@Override
		public void onPageSelected(int position) {
			// Colours change only when a page becomes selected, not while dragging, so the
			// underline moves smoothly but the labels switch at once; the default case is never
			// reached with two pages.
			switch (position) {
			case 0:
				mTVInFo.setTextColor(getResources().getColor(R.color.white));
				mTVSight
						.setTextColor(getResources().getColor(R.color.trans_white));
				break;
			case 1:
				mTVSight.setTextColor(getResources().getColor(R.color.white));
				mTVInFo.setTextColor(getResources().getColor(R.color.trans_white));
				break;

			default:
				break;

			}
		}

	}
}
