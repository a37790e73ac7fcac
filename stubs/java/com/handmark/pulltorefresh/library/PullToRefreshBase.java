/*
 * Stand-in for the handmark pull-to-refresh library, which no registry serves: a LinearLayout
 * holding one scrolling view that reports a pull at its top or bottom edge to a listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh; the app uses only BOTH: down at the top and up at the bottom. */
	public enum Mode {
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayoutProxy mStartLabels = new LoadingLayoutProxy();
	private final LoadingLayoutProxy mEndLabels = new LoadingLayoutProxy();
	private final int mTouchSlop;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mPullDown;
	private float mDownX, mDownY;

	/** The inner view was built from the same attrs; it takes the padding, the outer view keeps the id. */
	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = refreshableView;
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
	}

	/** This stand-in draws no indicator arrows. */
	public void setShowIndicator(boolean showIndicator) {
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** The labels of the top (start) or the bottom (end) loading view. */
	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? mStartLabels : mEndLabels;
	}

	/** Ends the running refresh; does nothing when none runs. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mStartLabels.setState(LoadingLayoutProxy.PULL);
		mEndLabels.setState(LoadingLayoutProxy.PULL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				float dy = ev.getY() - mDownY;
				if (mPullDown ? dy > mTouchSlop : dy < -mTouchSlop) {
					startRefresh();
				} else {
					labels().setState(LoadingLayoutProxy.PULL);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				labels().setState(LoadingLayoutProxy.PULL);
			}
			break;
		}
		return true;
	}

	/** A vertical move past the touch slop while the inner view sits at that edge starts a pull. */
	private void checkStartDrag(MotionEvent ev) {
		if (mRefreshing || mDragging) {
			return;
		}
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
			return;
		}
		if (dy > 0 && !mRefreshableView.canScrollVertically(-1)) {
			mPullDown = true;
		} else if (dy < 0 && !mRefreshableView.canScrollVertically(1)) {
			mPullDown = false;
		} else {
			return;
		}
		mDragging = true;
		labels().setState(LoadingLayoutProxy.RELEASE);
	}

	private void startRefresh() {
		mRefreshing = true;
		labels().setState(LoadingLayoutProxy.REFRESHING);
		if (mListener != null) {
			if (mPullDown) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private LoadingLayoutProxy labels() {
		return mPullDown ? mStartLabels : mEndLabels;
	}
}
