/*
 * Adapts a list of ProductBussBean to a list widget of single-text rows. Each new row view
 * inflates item_drug_prod_buss once and keeps its name TextView in a ViewHolder stored as the
 * view's tag. The list is held by reference, so later changes to it show once the widget redraws.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.ProductBussBean;

import java.util.List;

/**
 * Delivering-business spinner of the drug detail screen's add-to-cart panel: one row per business,
 * showing its name.
 */
public class DrugProdBussAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBussBean> mListItem;

	public DrugProdBussAdapter(Context context, List<ProductBussBean> listItem) {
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
		// The id is just the position, so it does not follow a business when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row is needed: inflate, look the TextView up once and
		// tag it. A recycled row yields its holder from the tag, and only the name is set again.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the root layout_* attributes of item_drug_prod_buss are not
			// applied to the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drug_prod_buss, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_drug_prod_buss_name);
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
