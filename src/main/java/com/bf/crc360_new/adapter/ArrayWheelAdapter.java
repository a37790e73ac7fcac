/*
 * Supplies a wheel with one row per array element. getItemsCount reports the array length, and
 * getItem and getEmptyItem both get a TextView from getTextView, then set either the element's
 * toString or an empty string. The observer methods keep no state, so a wheel is never told of
 * changes to the array.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮（WheelView）用的数组adapter：每条是一个居中的TextView，显示items[i].toString()。
 * 两个WheelViewAdapter接口方法相同，这一份实现同时满足二者。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter, com.bf.crc360_new.widget.adapters.WheelViewAdapter {

	private Context mContext;
	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..length-1 yields null rather than throwing; with three items, index 3
		// or -1 gives null.
		if (index < 0 || index >= mItems.length) {
			return null;
		}
		TextView textView = getTextView(convertView);
		textView.setText(mItems[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	// 数组内容不会变，没有要通知的变化
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * A convertView that is not a TextView, including null, is dropped and a new view is built. A
	 * reused TextView keeps the style it got at creation, so only its text changes.
	 */
	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(1);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(0xFF585858);
		// 8dp converted to pixels for the screen density; at density 2.0 this is 16 px of padding
		// above and below.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				mContext.getResources().getDisplayMetrics());
		textView.setPadding(0, pad, 0, pad);
		return textView;
	}
}
