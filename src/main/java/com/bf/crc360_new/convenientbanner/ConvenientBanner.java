/*
 * Image carousel built from a ViewPager with one page per data item, plus a row of dots overlaid
 * at the bottom centre. setPages installs the adapter, which builds each page through the caller's
 * holder factory. setPageIndicator builds one dot per item, and onPageSelected keeps the selected
 * dot in step. startTurning posts a self-repeating Runnable on this view that advances the page
 * until stopTurning clears the flag and removes the pending post.
 */
package com.bf.crc360_new.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页的图片轮播：ViewPager每页一张图，底部居中一排圆点指示当前页，startTurning后定时翻到下一页。
 */
public class ConvenientBanner<T> extends FrameLayout {

	/** 翻页效果；DefaultTransformer为ViewPager自带的左右滑动 */
	public enum Transformer {
		DefaultTransformer
	}

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private List<ImageView> mDots = new ArrayList<ImageView>();
	private int[] mIndicatorIds;
	private List<T> mDatas;
	private CBViewHolderCreator<? extends CBViewHolderCreator.Holder<T>> mHolderCreator;
	private long mTurningTime;
	private boolean mTurning;

	/**
	 * Moves to the next page and posts itself again after mTurningTime as long as mTurning is
	 * true; stopTurning both clears the flag and removes any pending post, so the loop ends.
	 */
	private Runnable mTurningTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			// With zero or one page nothing moves, but the task keeps re-posting so that turning
			// starts once more pages exist.
			if (mTurning && adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first; with 3 pages, current 2 gives
				// (2+1)%3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			if (mTurning) {
				postDelayed(mTurningTask, mTurningTime);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		// The pager fills the frame, and the indicator added after it draws on top.
		addView(mViewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Margin is in raw pixels, not dp.
		lp.bottomMargin = 10;
		addView(mIndicatorLayout, lp);
		// Each page change, by swipe or by the turning task, repaints the dots.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/** 设置每页的Holder和数据（每页一个数据） */
	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBViewHolderCreator.Holder<T>> holderCreator,
			List<T> datas) {
		mHolderCreator = holderCreator;
		mDatas = datas;
		mViewPager.setAdapter(new BannerPagerAdapter());
		// Dots depend on the data count, so they are rebuilt when indicator ids were given before
		// the data. This makes either call order work.
		if (mIndicatorIds != null) {
			setPageIndicator(mIndicatorIds);
		}
		return this;
	}

	/** 指示圆点：page_indicatorId[0]为未选中，[1]为选中 */
	public ConvenientBanner<T> setPageIndicator(int[] page_indicatorId) {
		mIndicatorIds = page_indicatorId;
		mIndicatorLayout.removeAllViews();
		mDots.clear();
		// Without data the ids are only remembered, and setPages builds the dots later.
		if (mDatas == null) {
			return this;
		}
		// One dot per data item, so a list of 4 images gives 4 dots.
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			mIndicatorLayout.addView(dot);
			mDots.add(dot);
		}
		// Dots only exist after mIndicatorIds is set, which is why updateIndicator can index the
		// array without a null check.
		updateIndicator(mViewPager.getCurrentItem());
		return this;
	}

	/**
	 * The only Transformer value is DefaultTransformer, so this always clears any page
	 * transformer.
	 */
	public void setPageTransformer(Transformer transformer) {
		// DefaultTransformer：不加变换
		mViewPager.setPageTransformer(false, null);
	}

	/** 每隔autoTurningTime毫秒翻到下一页，最后一页之后回到第一页 */
	public void startTurning(long autoTurningTime) {
		// Cancels a pending task first, so calling startTurning twice does not leave two posts
		// running at once.
		stopTurning();
		mTurningTime = autoTurningTime;
		mTurning = true;
		postDelayed(mTurningTask, autoTurningTime);
	}

	public void stopTurning() {
		mTurning = false;
		removeCallbacks(mTurningTask);
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			// Index 1 is the selected image and index 0 the unselected one; a position outside the
			// dot range leaves every dot unselected.
			mDots.get(i).setImageResource(i == position ? mIndicatorIds[1] : mIndicatorIds[0]);
		}
	}

	/**
	 * Uses the page View itself as the key object, which is why isViewFromObject compares by
	 * identity.
	 */
	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh holder is created for every instantiated page, and createView runs before
			// updateUI because the holder's view must exist to be filled.
			CBViewHolderCreator.Holder<T> holder = mHolderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.updateUI(getContext(), position, mDatas.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
