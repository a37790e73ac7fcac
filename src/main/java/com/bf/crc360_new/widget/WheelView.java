/*
 * Draws a vertical picker by asking the adapter for one row View per slot and painting each
 * straight onto the canvas, shifted from the centre slot by mScrollingOffset. Dragging changes
 * that offset, and doScroll turns each half-row of drift into a one-step change of mCurrentItem.
 * changeItem then notifies every registered listener. The row height is measured once from adapter
 * item 0 and cached until a new adapter is set, and lifting the finger snaps the offset back to
 * zero.
 */
package com.bf.crc360_new.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bf.crc360_new.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（省/市/区选择）：选中的条目画在中间两条线之间，上下各画几条；上下拖动换条目，
 * 每换一次都通知OnWheelChangedListener。条目的View由WheelViewAdapter提供，只画不加入布局。
 */
public class WheelView extends View {

	/** 没有条目可量时每行的高度（dp） */
	private static final int DEF_ITEM_HEIGHT = 40;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	/**
	 * The measured height covers this many rows, and onDraw draws visibleItems / 2 + 1 rows on
	 * each side of the centre.
	 */
	private int mVisibleItems = 5;
	/**
	 * Cached row height in pixels; 0 means not yet measured, and getItemHeight then fills it in.
	 */
	private int mItemHeight = 0;
	/** 拖动中条目相对中间位置的偏移（像素），向下为正 */
	private int mScrollingOffset = 0;
	/**
	 * The previous touch y in view pixels, used to turn each MOVE into a delta.
	 */
	private int mLastY;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/** 每个绘制位置复用的条目View */
	private View[] mRowViews = new View[0];
	private Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(dip(1));
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		mItemHeight = 0;
		mScrollingOffset = 0;
		// The slot count is kept but the old row views are dropped, since they came from the
		// previous adapter and must not be passed back to the new one as convert views.
		mRowViews = new View[mRowViews.length];
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		// With no items, 0 is reported whatever index is stored.
		return getItemsCount() > 0 ? mCurrentItem : 0;
	}

	/** 选中第index条；没有条目、越界或没变时什么也不做 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
			return;
		}
		// Any half-finished drag offset is cleared so the chosen row sits exactly in the centre
		// band.
		mScrollingOffset = 0;
		changeItem(index);
	}

	/** 先记下新位置再通知，监听器里会重新读取各个滚轮的getCurrentItem() */
	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		// 监听器会给别的滚轮换adapter、设位置，这里遍历副本
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (mItemHeight == 0) {
			if (getItemsCount() > 0) {
				// Only item 0 is measured, with no constraints, and every row is then drawn at
				// that height.
				View row = mViewAdapter.getItem(0, null, null);
				if (row != null) {
					row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					mItemHeight = row.getMeasuredHeight();
				}
			}
			// This fallback covers no adapter, an empty adapter, a null row and a row that
			// measures 0 high; 40dp at density 3.0 gives 120px.
			if (mItemHeight == 0) {
				mItemHeight = dip(DEF_ITEM_HEIGHT);
			}
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for visibleItems rows, for example 5 x 120 = 600px; resolveSize lets an EXACTLY
		// spec, or a smaller AT_MOST spec, from the parent win.
		int height = resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int width = getWidth();
		// This is the top of the centre slot: with a height of 600 and rows of 120 it is 240, so
		// the two lines drawn last frame the band from 240 to 360.
		int centerTop = (getHeight() - itemHeight) / 2;
		// 中间一行，上下各half行，再各多画一行给拖动时露出的部分
		int rows = mVisibleItems / 2 + 1;
		// There is one slot per drawn row: 5 visible items give rows = 3, so 7 views for offsets
		// -3 to 3. The array is rebuilt only when that count changes.
		if (mRowViews.length != rows * 2 + 1) {
			mRowViews = new View[rows * 2 + 1];
		}
		if (mViewAdapter != null) {
			int count = mViewAdapter.getItemsCount();
			for (int i = -rows; i <= rows; i++) {
				int index = mCurrentItem + i;
				int slot = i + rows;
				View row;
				// Slots before the first item or after the last one get the adapter's empty row,
				// so blank rows show at both ends.
				if (index >= 0 && index < count) {
					// The slot's previous view goes back to the adapter as the convert view so it
					// can be reused.
					row = mViewAdapter.getItem(index, mRowViews[slot], null);
				} else {
					row = mViewAdapter.getEmptyItem(mRowViews[slot], null);
				}
				mRowViews[slot] = row;
				if (row == null) {
					continue;
				}
				// Rows are never attached to this view, so they are measured and laid out by hand
				// before drawing, at full width and exactly one row tall.
				row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				row.layout(0, 0, width, itemHeight);
				canvas.save();
				// Slot i is drawn i rows from the centre plus the current drag: i = -1, a row of
				// 120, centreTop 240 and offset 30 give y = 150.
				canvas.translate(0, centerTop + i * itemHeight + mScrollingOffset);
				row.draw(canvas);
				canvas.restore();
			}
		}
		// 选中行上下的两条线
		canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel falls back to plain View handling and tracks no drag.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = (int) event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// Moving the finger down makes the offset positive, which leads toward the previous
			// item.
			mScrollingOffset += y - mLastY;
			mLastY = y;
			doScroll();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停在选中的条目上
			mScrollingOffset = 0;
			invalidate();
			break;
		}
		// The whole gesture is consumed, DOWN included, so the MOVE and UP events keep arriving
		// here.
		return true;
	}

	/** 拖过半行就换到上一条/下一条 */
	private void doScroll() {
		int itemHeight = getItemHeight();
		int half = itemHeight / 2;
		// The loop lets one large move step over several items: with a row of 120, an offset of
		// 300 goes to 180 and then 60, which is two items back.
		while (mScrollingOffset > half && mCurrentItem > 0) {
			mScrollingOffset -= itemHeight;
			changeItem(mCurrentItem - 1);
		}
		while (mScrollingOffset < -half && mCurrentItem < getItemsCount() - 1) {
			mScrollingOffset += itemHeight;
			changeItem(mCurrentItem + 1);
		}
		// 第一条之前、最后一条之后不能再拖
		if (mCurrentItem == 0 && mScrollingOffset > half) {
			// At the first item the drag stops at half a row, so at most half a row of blank space
			// shows above it.
			mScrollingOffset = half;
		}
		if (mCurrentItem >= getItemsCount() - 1 && mScrollingOffset < -half) {
			// At the last item the drag stops at minus half a row, the mirror of the cap above.
			mScrollingOffset = -half;
		}
	}

	/**
	 * Converts dp to pixels for the current display and truncates the result.
	 */
	private int dip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
