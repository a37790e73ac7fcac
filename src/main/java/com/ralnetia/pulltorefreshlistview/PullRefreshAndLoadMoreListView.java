/*
 * A pull-to-refresh list with a "load more" footer. It works the same way as the grid version: an
 * internal scroll listener, installed on the superclass, forwards events to the caller's listener.
 * It then calls onLoadMore once when the user scrolls to the end, and waits for
 * onLoadMoreComplete. Here the footer starts visible, the loading flag is public, and
 * showLoadMoreFooter can take the footer out of the list or put it back.
 */
package com.ralnetia.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public View mFooterView;
	public ProgressBar mBar;
	public TextView mText;

	private void init(Context context) {
		mFooterView = View.inflate(context, R.layout.load_more_footer, null);
		mBar = (ProgressBar) mFooterView.findViewById(R.id.load_more_pb);
		mText = (TextView) mFooterView.findViewById(R.id.load_more_tv);
		addFooterView(mFooterView);
		// The footer is added without being hidden first, so it shows until a scroll finds that
		// all items fit or showLoadMoreFooter(false) removes it.
		super.setOnScrollListener(superOnScrollListener);
	}

	private void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	private void showFooterView() {
		mFooterView.setVisibility(View.VISIBLE);

	}

	private OnScrollListener mOnScrollListener;

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored here, and called from the internal listener so that callers still get every
		// scroll event.
		mOnScrollListener = l;
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	private OnScrollListener superOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Kept so that onScroll triggers a load only during an actual scroll, not while the
			// list is idle.
			mCurrentScrollState = scrollState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}

			// For example, 5 visible out of 5 total means the whole list fits. The footer is
			// hidden and no load starts.
			if (visibleItemCount == totalItemCount) {
				hideFooterView();
			} else {
				// For example, first 12, visible 8 and total 20 gives 20 >= 20, so the end has
				// been reached. The mIsLoading check stops repeated onScroll calls from requesting
				// the same page again.
				if (!mIsLoading
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& mCurrentScrollState != SCROLL_STATE_IDLE) {
					showFooterView();
					mIsLoading = true;
					if (mOnLoadMoreListener != null) {
						mOnLoadMoreListener.onLoadMore();
					}
				}
			}
		}
	};

	private int mCurrentScrollState;
	/**
	 * Public, so callers can read or reset it directly. Setting it to false allows the next load,
	 * just as onLoadMoreComplete does, but leaves the footer as it is.
	 */
	public boolean mIsLoading;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * After a first page: without more to load the footer is hidden and removed; with more it is
	 * shown, and added back if an earlier short page removed it.
	 */
	public void showLoadMoreFooter(boolean more) {
		if (!more) {
			mFooterView.setVisibility(View.GONE);
			removeFooterView(mFooterView);
		} else if (getFooterViewsCount() == 0) {
			// The footer is added back only when no footer is attached. This stops it from being
			// added twice when several pages in a row report more data.
			mFooterView.setVisibility(View.VISIBLE);
			addFooterView(mFooterView);
		}
	}

	/**
	 * Must be called when each load ends, or scrolling will never request another page. The footer
	 * is made visible again for the next load.
	 */
	public void onLoadMoreComplete() {
		mIsLoading = false;
		mFooterView.setVisibility(View.VISIBLE);
	}

	protected static final String TAG = "LoadMoreListView";
}
