/*
 * Stand-in (handmark pull-to-refresh): a pull-to-refresh ListView. The list keeps one
 * non-selectable header row at position 0 that shows the top pull label.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context, attrs));
		TextView header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		getRefreshableView().addHeaderView(header, null, false);
		getLoadingLayoutProxy(true, false).setLabelView(header);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
