/*
 * Runs the first-launch guide: three pages in a ViewPager with a row of dot indicators, while area
 * data is fetched from the server in the background. onCreate stores a screen-size class in
 * APPScreenConfig, builds the pages and dots, starts the request, then attaches the adapter and a
 * page listener. The listener highlights the dot for the current page, and reaching page index 2
 * schedules a single delayed move to VerificationActivity. The server reply is parsed with Gson
 * and written to address.json in the cache folder only when AddressBean.treeOf finds an area tree
 * in it.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.bean.AddressBean;
import com.bf.crc360_new.common.APPScreenConfig;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.utils.FileUtils;
import com.bf.crc360_new.utils.ScreenSizeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends Activity {

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private ViewGroup mainViewGroup;
	LayoutInflater mInflater;
	/**
	 * One dot per page, indexed like mPageViews, so dot i marks page i.
	 */
	private ImageView mImageViews[];
	private ImageView mImageView;
	private ViewGroup indicatorViewGroup;
	private LinearLayout mLinearViewGroup;
	/**
	 * Set once the hand-off to VerificationActivity is posted, so leaving and re-entering the last
	 * page cannot queue a second start.
	 */
	private boolean mLaunchScheduled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		AddPhoneConfig();// 添加手机配置
		mInflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();
		mPageViews.add(mInflater.inflate(R.layout.guide_seconde, null));
		mPageViews.add(mInflater.inflate(R.layout.guide_third, null));
		mPageViews.add(mInflater.inflate(R.layout.guide_four, null));
		// Sized from the page list, so each added page gets a dot; the hand-off check below uses
		// the literal index 2 and does not follow this size.
		mImageViews = new ImageView[mPageViews.size()];
		mainViewGroup = (ViewGroup) mInflater.inflate(R.layout.guide, null);
		mViewPager = (ViewPager) mainViewGroup
				.findViewById(R.id.viewpager_guide_view);
		indicatorViewGroup = (ViewGroup) mainViewGroup
				.findViewById(R.id.lin_guide_viewgroup);
		setContentView(mainViewGroup);
		loadServer();
		// LinearLayout.LayoutParams takes pixels: each dot is 15 by 15 px, with a 10 px gap on its
		// left.
		LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(15, 15);
		image.setMargins(10, 0, 0, 0);
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(this);
			mImageView.setLayoutParams(image);
			mImageView.setPadding(25, 0, 25, 0);
			// The pager opens on page 0 and the listener repaints only on page changes, so the
			// first dot must start focused here.
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setBackgroundResource(R.drawable.page_indicator_normal_guid);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}

		MyPagerAdapter mPageAdapter = new MyPagerAdapter(mPageViews);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Every dot is repainted on each change, so exactly one dot is focused at a time.
				for (int i = 0; i < mImageViews.length; i++) {
					if (i == arg0) {
						mImageViews[i]
								.setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						mImageViews[i]
								.setBackgroundResource(R.drawable.page_indicator_normal_guid);
					}
				}
				// Page index 2 is the last of the three pages; swiping back and then forward again
				// does nothing more once the flag is set.
				if (arg0 == 2 && !mLaunchScheduled) {
					mLaunchScheduled = true;
					// A Handler built with no arguments uses this thread's looper, here the main
					// thread, so the start runs on the UI thread one second (1000 ms) later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent login = new Intent(GuideActivity.this,
									VerificationActivity.class);
							startActivity(login);
							overridePendingTransition(R.anim.popup_show,
									R.anim.popup_hide);
							// Finishing the guide keeps the back key from returning to it.
							finish();
						}
					}, 1000);
				}
			}
		});

	}

	/** 设置手机配置 */
	private void AddPhoneConfig() {
		// Index 0 of the returned array is read as width and index 1 as height.
		ScreenSizeUtils SSUitle = new ScreenSizeUtils(GuideActivity.this);
		double[] screensize = SSUitle.Screen_Pixels();
		double width = screensize[0];
		double height = screensize[1];
		// Buckets are tried in order and the first match wins. For example, 720x1280 fails the
		// first (1280 > 800) and matches the second, giving 3; 1080x1920 fails up to the fourth,
		// which it matches, giving 7. Any width above 1280 always ends in 11.
		if (height <= 800 && width <= 480) {
			APPScreenConfig.ScreenSize = 2;
		} else if (height <= 1280 && width <= 800) {
			APPScreenConfig.ScreenSize = 3;
		} else if (height <= 1680 && width <= 1024) {
			APPScreenConfig.ScreenSize = 5;
		} else if (height <= 1920 && width <= 1280) {
			APPScreenConfig.ScreenSize = 7;
		} else if (height <= 2200 && width <= 1280) {
			APPScreenConfig.ScreenSize = 10;
		} else {
			APPScreenConfig.ScreenSize = 11;
		}
	}
	
	/**
	 * 加载服务端
	 */

	public void loadServer() {
		String surl = getResources().getString(R.string.url);
	
		// The token and format are sent as query parameters, even though the request is a POST
		// with no body parameters.
		String url = surl+"area/?token=YOUR_API_TOKEN&format=json";

		// Volley calls these listeners on the main thread after the request finishes; onCreate
		// does not wait for it.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String result) {
						// Only a body holding the area tree is written. Failures are ignored, and the
						// guide runs without the area data.
						if (result != null) {
							try {
								AddressBean address = new Gson().fromJson(result, AddressBean.class);
								if (AddressBean.treeOf(address) != null) {
									saveLocal(result);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are dropped with no retry and no message to the user.
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		// The request goes into the shared queue held by VolleryInstance.
		VolleryInstance.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * FileWriter replaces any existing address.json, so each successful reply overwrites the last
	 * one. Any exception is printed and swallowed.
	 */
	public void saveLocal(String json) {
		try {
			File dir = FileUtils.getCacheDir();
			File file = new File(dir, "address.json");
			if (file == null) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(json);
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the same page list that the activity built; pages are never recreated, only added to
	 * and removed from the pager.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> mListPage;

		public MyPagerAdapter(ArrayList<View> mPageViews) {
			this.mListPage = mPageViews;
		}

		public int getCount() {
			return mListPage.size();
		}

		public View getViewByPosition(int index) {
			// Reads the outer mPageViews, which is the same list as mListPage.
			return mPageViews.get(index);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough to match a key to its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListPage.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListPage.get(position));
			return mListPage.get(position);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast requires every view given this listener to be a TextView or a subclass such
			// as Button.
			TextView tv = (TextView) v;
			switch (tv.getId()) {
			// Both buttons finish the guide after starting their screen, so back does not return
			// here.
			case R.id.btn_guide_four_register:
				Intent regiser = new Intent(GuideActivity.this,
						RegisterActivity.class);
				startActivity(regiser);
				finish();
				break;
			case R.id.btn_guide_four_login:
				Intent login = new Intent(GuideActivity.this,
						VerificationActivity.class);
				startActivity(login);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
