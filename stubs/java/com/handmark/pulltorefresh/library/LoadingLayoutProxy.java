/*
 * Stand-in (handmark pull-to-refresh): the labels of one loading view, returned by
 * PullToRefreshBase.getLoadingLayoutProxy. Shown in a TextView when the widget has one.
 */
package com.handmark.pulltorefresh.library;

import android.widget.TextView;

public class LoadingLayoutProxy {

	static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "释放开始刷新";
	private CharSequence mRefreshingLabel = "正在刷新";
	private TextView mLabelView;
	private int mState = PULL;

	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
		setState(mState);
	}

	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
		setState(mState);
	}

	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
		setState(mState);
	}

	void setLabelView(TextView labelView) {
		mLabelView = labelView;
		setState(mState);
	}

	void setState(int state) {
		mState = state;
		if (mLabelView != null) {
			mLabelView.setText(state == REFRESHING ? mRefreshingLabel : state == RELEASE ? mReleaseLabel : mPullLabel);
		}
	}
}
