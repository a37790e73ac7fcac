/*
 * Runs a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from touch
 * events and shows it in a header row that is hidden by a negative top padding. onTouchEvent
 * follows a downward drag made while position 0 is visible, scales it by RATIO into a pull
 * distance, and on release either starts a refresh and calls the listener or collapses the header.
 * setState updates the header's arrow, spinner and label. Only onRefreshComplete leads out of
 * REFRESHING.
 */
package com.ralnetia.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的ListView：列表在顶部时往下拉，头部（pull_to_refresh_header）显示“下拉刷新”，
 * 拉过头部高度显示“松开刷新”，松手后显示“正在刷新”并回调OnRefreshListener.onRefresh()，
 * 刷新完由调用方调用onRefreshComplete()收起头部。
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Header states: the touch code moves from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH
	 * to REFRESHING, or back to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private View mHeaderView;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mTitle;
	private TextView mTime;
	/**
	 * Measured once in init with unbounded specs, and every pull distance is compared against it.
	 */
	private int mHeaderHeight;
	/**
	 * The header layout's own paddings, needed to work out both the fully hidden and the fully
	 * shown paddings.
	 */
	private int mHeaderPaddingTop;
	private int mHeaderPaddingBottom;

	private int mState = DONE;
	/**
	 * True while the current gesture may still become a pull, that is, position 0 was visible when
	 * it began or became visible during the move.
	 */
	private boolean mRecording;
	/**
	 * The touch y from which the pull distance is measured.
	 */
	private int mStartY;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = View.inflate(context, R.layout.pull_to_refresh_header, null);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.iv_arrow);
		mProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_refresh);
		mTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
		mTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
		// Measured before it is added, since the list has not laid it out yet; unspecified specs
		// give its natural height.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderPaddingTop = mHeaderView.getPaddingTop();
		mHeaderPaddingBottom = mHeaderView.getPaddingBottom();
		setHeaderPull(0);
		// Added as a header that has no data and cannot be selected, so it holds position 0 and
		// getFirstVisiblePosition() == 0 means the header row is at the top.
		addHeaderView(mHeaderView, null, false);
	}

	/**
	 * 头部露出pull像素（0为完全收起，mHeaderHeight为完全露出）：用负的上边距把内容推到上面。
	 * RelativeLayout量高度时内容部分最少算0，所以下边距也要跟着收。
	 */
	private void setHeaderPull(int pull) {
		int bottom = Math.min(pull, mHeaderPaddingBottom);
		// Worked example with height 60, paddings 10 and 10, and content 40: pull 0 gives bottom 0
		// and top -40, with nothing showing; pull 30 gives bottom 10 and top -20, with 30 showing;
		// pull 60 restores top 10 and bottom 10.
		int top = pull - bottom - (mHeaderHeight - mHeaderPaddingTop - mHeaderPaddingBottom);
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(), bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts with the header row visible can turn into a pull straight
			// away.
			mRecording = getFirstVisiblePosition() == 0;
			mStartY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While a refresh runs, moves go straight to the list so it scrolls normally.
			if (mState == REFRESHING) {
				break;
			}
			int y = (int) ev.getY();
			// 滑回顶部时才开始记录下拉
			if (!mRecording && getFirstVisiblePosition() == 0) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording) {
				// Finger travel is divided by RATIO, so a 180px drag shows 60px of header.
				int pull = (y - mStartY) / RATIO;
				if (pull > 0) {
					if (mState == DONE) {
						// 开始下拉：取消列表项的按下和长按
						MotionEvent cancel = MotionEvent.obtain(ev);
						// A copy is sent so the original event is left unchanged, and recycle
						// returns the copy to the pool.
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					// With a header height of 60, a pull of 59 stays in PULL_TO_REFRESH and a pull
					// of 60 or more switches to RELEASE_TO_REFRESH.
					setState(pull >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeaderPull(pull);
					// The move is consumed without reaching the list, so the list does not scroll
					// while the header is being pulled.
					return true;
				} else if (mState != DONE) {
					// Dragging back up past the start point collapses the header, and the move
					// then reaches the list.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Each gesture has to qualify again on its next DOWN or MOVE.
			mRecording = false;
			if (mState == RELEASE_TO_REFRESH || mState == PULL_TO_REFRESH) {
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (mOnRefreshListener != null) {
						// Called right after the header is fixed at full height; the caller must
						// later call onRefreshComplete to leave this state.
						mOnRefreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				// 这次是下拉，不当作点击列表项
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// After a pull the list gets CANCEL instead of UP.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		// Repeated calls return early, so setState(DONE) while already DONE leaves the header and
		// labels untouched.
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case DONE:
			// Collapses the header; the PULL_TO_REFRESH case leaves the height to the touch code,
			// which sets it right after from the pull.
			setHeaderPull(0);
			mProgress.setVisibility(View.GONE);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mTitle.setText(R.string.pull_refresh);
			break;
		case PULL_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mTitle.setText(R.string.pull_refresh);
			break;
		case RELEASE_TO_REFRESH:
			// Only rotates the arrow and changes the label; the arrow and spinner visibility set
			// by the earlier state is kept.
			mArrow.setRotation(180);
			mTitle.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			// Holds the header fully open while the refresh runs.
			setHeaderPull(mHeaderHeight);
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.refreshing);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	/** 刷新结束：收起头部并记下更新时间（没在刷新时调用也没关系） */
	public void onRefreshComplete() {
		setState(DONE);
		// The time uses the default locale and a year-month-day hour:minute pattern.
		mTime.setText(getContext().getString(R.string.update_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
