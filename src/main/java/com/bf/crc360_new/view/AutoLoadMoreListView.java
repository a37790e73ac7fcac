/*
 * ListView with a "load more" footer row. Its scroll listener calls OnLoadMoreListener once when
 * the user scrolls to the last row. mIsLoading blocks further calls until the caller calls
 * onLoadMoreComplete. The footer is hidden when every row already fits on screen.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bf.crc360_new.R;

/**
 * 滑到底部自动加载更多的ListView：底部是load_more_footer，用户滑到最后一行时回调OnLoadMoreListener。
 */
public class AutoLoadMoreListView extends ListView {

	/**
	 * Public so that callers can change the footer's spinner and text, for example to show that
	 * there is no more data.
	 */
	public View mFooterView;
	public ProgressBar mBar;
	public TextView mText;

	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Kept from onScrollStateChanged so that onScroll can tell a user scroll from a layout pass.
	 */
	private int mCurrentScrollState;
	private boolean mIsLoading;

	public AutoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooterView = View.inflate(context, R.layout.load_more_footer, null);
		mBar = (ProgressBar) mFooterView.findViewById(R.id.load_more_pb);
		mText = (TextView) mFooterView.findViewById(R.id.load_more_tv);
		// The footer counts as one item in totalItemCount, so reaching it is what makes the
		// last-row test true.
		addFooterView(mFooterView);
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mCurrentScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 所有行都在屏幕内时不需要加载更多
				if (visibleItemCount == totalItemCount) {
					// If all rows, footer included, are visible, nothing can scroll and the footer
					// is hidden.
					mFooterView.setVisibility(View.GONE);
				} else if (!mIsLoading && firstVisibleItem + visibleItemCount >= totalItemCount
						&& mCurrentScrollState != SCROLL_STATE_IDLE) {
					// 用户滑到了最后一行
					mFooterView.setVisibility(View.VISIBLE);
					// Set before calling the listener, so further scroll events during the load do
					// not trigger another call.
					mIsLoading = true;
					if (mOnLoadMoreListener != null) {
						// With firstVisibleItem 5 and visibleItemCount 6, the sum 11 reaches a
						// total of 11 and this call happens.
						mOnLoadMoreListener.onLoadMore();
					}
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	/** 本次加载结束，下次滑到底部可以再加载 */
	public void onLoadMoreComplete() {
		// Until this runs, scrolling to the bottom does not call the listener again.
		mIsLoading = false;
		mFooterView.setVisibility(View.VISIBLE);
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
