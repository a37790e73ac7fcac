/*
 * Feeds ProductSpecBean entries to a list widget, one row per spec showing its name. Row views
 * inflated from item_drug_prod_spinner are reused through a ViewHolder kept in each view's tag, so
 * findViewById runs once per row view. The list is held by reference, and any change appears on
 * the next redraw.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.ProductSpecBean;

import java.util.List;

/**
 * Spec spinner of the drug detail screen's add-to-cart panel: one row per spec, showing its name.
 */
public class DrugProdSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductSpecBean> mListItem;

	public DrugProdSpinnerAdapter(Context context, List<ProductSpecBean> listItem) {
		mContext = context;
		mListItem = listItem;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not stay with a spec when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and tagged only when convertView is null. Otherwise the tagged
		// holder is reused and only the spec name is rebound.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating without a parent leaves the row's root layout_* attributes unapplied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drug_prod_spinner, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_drug_prod_spinner_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mListItem.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
