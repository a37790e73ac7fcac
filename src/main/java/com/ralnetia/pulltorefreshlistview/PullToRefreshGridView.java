/*
 * Gives GridView footer views by wrapping any adapter passed to setAdapter in a FooterAdapter.
 * Each footer view sits inside a FooterContainer that spans the grid's inner width. The cells that
 * pad out a row are Placeholder views that copy the height of the cell before them. The column
 * count, known only after measuring, is pushed into the wrapper from onMeasure, and adding or
 * removing a footer notifies the wrapper so the grid lays out again.
 */
package com.ralnetia.pulltorefreshlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PullRefreshAndLoadMoreGridView的基类：GridView本身没有底部视图，这里补上addFooterView/removeFooterView。
 * setAdapter时把adapter包一层，在真实条目之后先补空格子填满最后一行，再给每个底部视图占一整行
 * （第一格放底部视图并撑满整行宽度，其余格子留空），所以真实条目的位置仍是0..n-1。
 */
public class PullToRefreshGridView extends GridView {

	/**
	 * Footer containers in display order; entry k fills the k-th row after the real rows.
	 */
	private List<FooterContainer> mFooters = new ArrayList<FooterContainer>();
	private FooterAdapter mFooterAdapter;

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addFooterView(View v) {
		FooterContainer container = new FooterContainer(getContext());
		// The view is wrapped in a container, so removeFooterView finds it by comparing each
		// container's first child.
		container.addView(v);
		mFooters.add(container);
		// Footers can be added before any adapter is set, and they appear once setAdapter wraps
		// one.
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < mFooters.size(); i++) {
			FooterContainer container = mFooters.get(i);
			if (container.getChildAt(0) == v) {
				// Only the first container holding v is removed, and v is detached from it so it
				// can be added somewhere else.
				mFooters.remove(i);
				container.removeView(v);
				if (mFooterAdapter != null) {
					mFooterAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		// Returns false when v was never added as a footer.
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mFooterAdapter != null) {
			// Unregisters from the old wrapped adapter so its data changes no longer reach this
			// grid.
			mFooterAdapter.release();
		}
		// A null adapter leaves the grid with no adapter, but the footers stay in mFooters for the
		// next one. A new wrapper starts at one column until the next measure.
		mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mFooterAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数在测量时才确定；列数变了，补位的空格子数也跟着变
		if (mFooterAdapter != null) {
			// setNumColumns notifies only when the count actually differs, so most measure passes
			// change nothing.
			mFooterAdapter.setNumColumns(getNumColumns());
		}
	}

	@Override
	protected void layoutChildren() {
		// 空格子每次布局都重新量，跟上同一行前一格的高度（比如底部视图显示/隐藏后）
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Placeholder) {
				// forceLayout marks each padding cell so the next pass runs its onMeasure again
				// instead of reusing a cached height.
				child.forceLayout();
			}
		}
		super.layoutChildren();
	}

	/** 放底部视图的格子：宽度撑满整行 */
	private class FooterContainer extends FrameLayout {

		FooterContainer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the single-cell width the grid offers and takes the grid's measured width
			// minus its padding, so the footer spans every column.
			int width = PullToRefreshGridView.this.getMeasuredWidth() - PullToRefreshGridView.this.getPaddingLeft()
					- PullToRefreshGridView.this.getPaddingRight();
			// The height spec is kept, so the footer's own content decides its height.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 包住真实adapter：真实条目，补满最后一行的空格子，每个底部视图一整行 */
	private class FooterAdapter extends BaseAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;
		/**
		 * Starts at 1 so the counts are valid before the first measure.
		 */
		private int mNumColumns = 1;
		private DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Changes in the real adapter are re-sent as this wrapper's own, because the grid
				// observes the wrapper.
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		void setNumColumns(int numColumns) {
			// Values below 1 are ignored and the last valid count is kept.
			if (numColumns >= 1 && numColumns != mNumColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		/** 真实条目加上补满最后一行的空格子 */
		private int getRealRowsCount() {
			int count = mAdapter.getCount();
			// Rounds up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 = 9, which means
			// two padding cells, and 0 items give 0.
			return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			// Each footer adds one full row, so 7 items in 3 columns with 2 footers give 9 + 6 =
			// 15 positions.
			return getRealRowsCount() + mFooters.size() * mNumColumns;
		}

		@Override
		public Object getItem(int position) {
			// Padding and footer positions have no data item, so they return null.
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returns false because padding and footer cells are never enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only real positions can be enabled, and then only if the wrapped adapter enables
			// them.
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			// 多出的一种是空格子
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getItemViewType(position);
			}
			int footerPos = position - getRealRowsCount();
			// The first cell of each footer row holds the footer and the rest are padding. With 9
			// real cells and 3 columns, position 12 gives footerPos 3, which is a footer row's
			// first cell.
			if (footerPos >= 0 && footerPos % mNumColumns == 0) {
				// Negative view types are kept out of the recycler, so a footer container is never
				// handed to another position.
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			// This type, one past the real adapter's last type, marks padding cells so they are
			// recycled only among themselves.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getView(position, convertView, parent);
			}
			int footerPos = position - getRealRowsCount();
			if (footerPos >= 0 && footerPos % mNumColumns == 0) {
				// Dividing by the column count picks the footer: footerPos 0 is footer 0, and
				// footerPos 6 with 3 columns is footer 2.
				return mFooters.get(footerPos / mNumColumns);
			}
			// Convert views for this type come only from earlier padding cells, so a non-null one
			// is returned as it is.
			if (convertView == null) {
				convertView = new Placeholder(parent.getContext());
			}
			return convertView;
		}
	}

	/**
	 * 空格子：不可见，高度取同一行前一格的高度。GridView按一行最后一格的底边排下一行，
	 * 所以空格子必须和同行的格子一样高。
	 */
	private static class Placeholder extends View {

		Placeholder(Context context) {
			super(context);
			// It is INVISIBLE rather than GONE so it still takes up its space in the row.
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				int index = parent.indexOfChild(this);
				if (index > 0) {
					// Copies the measured height of the child just before it; in a footer row that
					// child is the footer container or another padding cell, so the whole row
					// matches the footer's height.
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			// The width follows whatever the grid offers for one cell; with no parent or no
			// earlier child the height is 0.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
