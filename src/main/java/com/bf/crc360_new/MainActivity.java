/*
 * Hosts three fragments (home, prod, action) in a MyViewPager with three image tabs along the
 * bottom. Tapping a tab sets the pager page, and each page change resets all icons before
 * highlighting the selected one. mHandler is public so other code can send it messages: what 0
 * carries a HomeBannerbean whose numeric value picks an activity, or a pager page plus a sub-page
 * in FragmentProd or FragmentAction; what 4 carries a url to open in DetailMessageInfoActivity.
 * Exiting needs two back presses within 2 seconds and goes through AppManager.
 */
package com.bf.crc360_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bf.crc360_new.bean.HomeBannerbean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.fragment.FragmentAction;
import com.bf.crc360_new.fragment.FragmentHome;
import com.bf.crc360_new.fragment.FragmentProd;
import com.bf.crc360_new.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private FragmentHome mfragHome;
	private FragmentProd mfragProd;
	private FragmentAction mfragAction;
	
	private MyViewPager mViewPager;
	private ImageView mIVHome;
	private ImageView mIVProd;
	private ImageView mIVPersonal;
	private Context mContext;
	/**
	 * Created in processLogic, so it is null until onCreate has run.
	 */
	public Handler mHandler;
	private List<Fragment> mTabs;
	/**
	 * Starting at 0 means the first back press is always more than 2000 ms after it, so it only
	 * shows the toast.
	 */
	private long lastBackTime=0;
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initView();

	}

	
	private void initView() {
		findVIew();
		processLogic();
		setListener();
	}

	
	private void findVIew() {
		mViewPager=(MyViewPager) findViewById(R.id.viewpager_main_fragment);
		mIVHome =(ImageView) findViewById(R.id.iv_main_home);
		mIVProd =(ImageView) findViewById(R.id.iv_main_prod);
		mIVPersonal=(ImageView) findViewById(R.id.iv_main_personal);
		
	}

	private void processLogic() {
		mContext=this;
		  // Must run before the handler is used, because the handler calls setPage on the
		  // fragments created here.
		  initDatas();
		  mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				int value=0;
				switch (what) {
				// 0: banner tap, its value selects the target page
				case 0:
					HomeBannerbean bean=(HomeBannerbean) msg.obj;
					String strValue=bean.getValue();
					// A non-numeric value leaves value at 0, which matches no case, so the message
					// is ignored.
					try{
					 value = Integer.parseInt(strValue);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Values 2 to 4 open pager page 1 with prod sub-page value minus 2, and values
					// 5 to 7 open page 2 with action sub-page value minus 5. For example, "3"
					// gives page 1, sub-page 1.
					switch (value) {
					case 1:
						Intent moretips=new Intent();
						moretips.setClass(mContext, TipsListActivity.class);
	        		    startActivity(moretips);
						break;
					case 2:
						mViewPager.setCurrentItem(1);
						mfragProd.setPage(0);
						break;
					case 3:
						mViewPager.setCurrentItem(1);
						mfragProd.setPage(1);
						break;
					case 4:
						mViewPager.setCurrentItem(1);
						mfragProd.setPage(2);
						break;
					case 5:
						mViewPager.setCurrentItem(2);
						mfragAction.setPage(0);
						break;
					case 6:
						mViewPager.setCurrentItem(2);
						mfragAction.setPage(1);
						break;
					case 7:
						mViewPager.setCurrentItem(2);
						mfragAction.setPage(2);
						break;
					case 8:
						Intent action=new Intent();
						action.setClass(mContext, MyActionActivity.class);
	        		    startActivity(action);
					}
					break;
					
				// 4: open the given url in the detail page
				case 4:
					String url =(String) msg.obj;
					Intent other =new Intent();
					other.setClass(mContext, DetailMessageInfoActivity.class);
					other.putExtra("url", url);
					startActivity(other);
					
					break;

				default:
					break;
				}
				
				
			}
		
		};
	}

	
	private void initDatas() {
		mfragAction = new FragmentAction();
		mfragHome = new FragmentHome();
		mfragProd = new FragmentProd();
		
		mTabs=new ArrayList<Fragment>();
		// The order of these adds fixes the page indices (0 home, 1 prod, 2 action) that the
		// handler, the tab listener and onPageSelected depend on.
		mTabs.add(mfragHome);
		mTabs.add(mfragProd);
		mTabs.add(mfragAction);
		
		mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	
	private void setListener() {
		mIVProd.setOnClickListener(listerner);
		mIVHome.setOnClickListener(listerner);
		mIVPersonal.setOnClickListener(listerner);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clears every highlight before setting the selected one, so exactly one tab shows
				// as active.
				DoPagerNormal();
				switch (position) {
				case 0:
					mIVHome.setImageResource(R.drawable.table_home_effect);
					break;
				case 1:
					mIVProd.setImageResource(R.drawable.table_hospital_effect);
					break;
				case 2:
					mIVPersonal.setImageResource(R.drawable.table_activity_center_effect);
					break;
				}
			}
		});
	
	}
	
	 public  void DoPagerNormal(){
		    mIVHome.setImageResource(R.drawable.table_home);
			mIVProd.setImageResource(R.drawable.table_hospital);
			mIVPersonal.setImageResource(R.drawable.table_activity_center);
	 }
	 
	 
     private View.OnClickListener listerner =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_main_home:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.iv_main_prod:
				mViewPager.setCurrentItem(1);
				// With three pages, a limit of 3 keeps every page alive after the first visit to
				// prod or action. The default limit of 1 would drop page 2 while page 0 is shown.
				mViewPager.setOffscreenPageLimit(3);
				break;
			case R.id.iv_main_personal:
				mViewPager.setCurrentItem(2);
				mViewPager.setOffscreenPageLimit(3);
				break;

			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			long currentBackTime = System.currentTimeMillis();
			// For example, a press at t followed by one at t+1500 exits, while one at t+2500 shows
			// the toast again and restarts the window.
			if(currentBackTime-lastBackTime>2000){
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				lastBackTime=currentBackTime;
				return true;
			}else {
				AppManager.getInstance().exit();
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the instances kept in mTabs rather than new ones, so the handler's setPage calls
		 * reach the fragments the pager shows.
		 */
		public Fragment getItem(int index) {
			return mTabs.get(index);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}
	}
}
