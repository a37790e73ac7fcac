/*
 * Binds each cart entry (OrderDetial) to a row showing name, spec, picture, count and a check box,
 * and turns taps on that row into edits of the entry. Count changes from the plus and minus
 * buttons and the text field, and deletions, are written to the list and, when the type is 0, to
 * the local SqliteService table keyed by row id and ucid. After a change the adapter calls back
 * through OnAdapterRefresh so the owning page can redraw; the adapter itself never calls
 * notifyDataSetChanged. Each entry's isEdite flag picks between the normal detail layout and the
 * edit layout.
 */
package com.bf.crc360_new.shopcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bf.crc360_new.DetailDrugProductActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MyCartAdapter extends BaseAdapter {
	/**
	 * Backing list shared with the caller; the handlers below change it in place, so the caller
	 * sees removals and count changes.
	 */
	private List<OrderDetial> tlistitem;
	private Context mContext;
	private int TYPEORDER = 0;// 0: 购物车中的产品同时保存在本地数据库
	/**
	 * Position of the row whose count field was last touched, or -1; getView gives that row's
	 * field focus again when rebinding.
	 */
	private int index = -1;
	SqliteService sqliteService;
	private OnAdapterRefresh onRefresh;
	/**
	 * Position supplied by the owner, passed back unchanged in OnRemoveItem and OnUpdateSelect
	 * rather than a row position.
	 */
	private int mPosition;
	/**
	 * User id passed with every database update and delete.
	 */
	private String mUcid;

	public MyCartAdapter(ArrayList<OrderDetial> llistitem, int position,
			OnAdapterRefresh listener, Context context, String ucid, int type) {
		tlistitem = llistitem;
		mPosition = position;
		onRefresh = listener;
		mContext = context;
		sqliteService = new SqliteService(mContext);
		mUcid = ucid;
		TYPEORDER = type;

	}

	@Override
	public int getCount() {
		return tlistitem.size();
	}

	@Override
	public Object getItem(int position) {

		return tlistitem.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholers holder = null;
		// Inflate and look up views only for a fresh row; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			holder = new Viewholers();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_item_shoppingcart_drug, null);
			holder.ivProduct = (ImageView) convertView
					.findViewById(R.id.iv_item_item_shoppingcart_drug_image);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_name);
			holder.tvDrug = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_drug);
			holder.tvAdd = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_add);

			holder.tvSubtract = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_sub);
			holder.tvedtNum = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_edtnum);

			holder.tvNum1 = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_num);

			holder.checkProd = (CheckBox) convertView
					.findViewById(R.id.checkbox_item_item_shoppingcart_drug_prod);

			holder.rltNormol = (RelativeLayout) convertView
					.findViewById(R.id.rlt_item_item_shoppingcart_drug_detail);
			holder.linEdit = (LinearLayout) convertView
					.findViewById(R.id.lin_item_item_shopping_drug_edt);
			holder.tvDelet = (TextView) convertView
					.findViewById(R.id.tv_item_item_shoppingcart_drug_delet);
			holder.edtnum = (EditText) convertView
					.findViewById(R.id.edt_item_item_shoppingcart_drug_edtnum);
			convertView.setTag(holder);
		} else {
			holder = (Viewholers) convertView.getTag();
		}

		final OrderDetial bean = tlistitem.get(position);
		String name = bean.getProduct_name();
		if (!U.isempty(name)) {
			holder.tvProductName.setText(name);
		} else {
			holder.tvProductName.setText("");
		}
		int num = bean.getProduct_num();
		holder.tvNum1.setText("X" + num);
		holder.tvedtNum.setText("" + num);
		// Detach the previous watcher before setting the text, otherwise setText on a recycled row
		// would fire the old watcher and write this entry's count into another entry and its
		// database row.
		if (holder.watcher != null) {
			holder.edtnum.removeTextChangedListener(holder.watcher);
		}
		holder.edtnum.setText("" + num);
		ProductSpecBean specBean = bean.getSpec();
		if (!U.isempty(specBean.getName())) {
			holder.tvDrug.setText("规格: " + specBean.getName());
		} else {
			holder.tvDrug.setText("");
		}
		ImageLoader.getInstance().displayImage(bean.getProduct_pic(),
				holder.ivProduct);
		// Non-zero types hide the check box; the type is fixed per adapter, so recycled rows never
		// need it shown again.
		if (TYPEORDER > 0) {
			holder.checkProd.setVisibility(View.GONE);
		}

		final boolean ischeck = bean.isIscheck();
		boolean isedit = bean.isEdite();
		if (isedit) {
			holder.linEdit.setVisibility(View.VISIBLE);
			holder.rltNormol.setVisibility(View.GONE);
		} else {
			holder.rltNormol.setVisibility(View.VISIBLE);
			holder.linEdit.setVisibility(View.GONE);
		}
		if (ischeck) {
			holder.checkProd.setChecked(true);
		} else {
			holder.checkProd.setChecked(false);
		}
		// Tapping the normal layout opens the product detail page with a ProductBean built from
		// this entry, stored as "prodmsg" inside a Bundle extra named "bundle".
		holder.rltNormol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					int gener = bean.getDrug_type();
					String prodid = bean.getProduct_id();
					String prodprice = bean.getProduct_price();
					String prodpic = bean.getProduct_pic();
					String prodname = bean.getProduct_name();
					ProductBean pbean = new ProductBean(gener, prodid,
							prodname, prodpic, prodprice, 0L);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("prodmsg", pbean);
					intent.putExtra("bundle", bundle);
					intent.setClass(mContext, DetailDrugProductActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		Viewholers viewholers = holder;
		holder.checkProd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewholers.checkProd.isChecked()) {
					viewholers.checkProd.setChecked(false);
					bean.setIscheck(false);
				} else {
					viewholers.checkProd.setChecked(true);
					bean.setIscheck(true);

				}
			}
		});
		holder.tvSubtract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts never drop below 1: at 1 nothing changes, but the owner is still asked to
				// refresh.
				int p_num = tlistitem.get(position).getProduct_num();
				if (p_num > 1) {
					p_num--;
					if (TYPEORDER == 0) {
						sqliteService.UpdateProdByID(bean.getId(), p_num,
								mUcid);
					}
					tlistitem.get(position).setProduct_num(p_num);
				}
				onRefresh.OnAdapterRefresh();
			}
		});

		holder.tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int p_num = bean.getProduct_num();
				// Counts stop at 99999, the same cap as in the text watcher; the refresh only
				// happens when the count really grew.
				if (p_num < 99999) {
					p_num++;
					bean.setProduct_num(p_num);
					if (TYPEORDER == 0) {
						sqliteService.UpdateProdByID(bean.getId(), p_num,
								mUcid);
					}
					onRefresh.OnAdapterRefresh();
				}
			}
		});
		// Tests ischeck as captured at bind time: a checked entry is cleared and the owner is told
		// through OnUpdateSelect, an unchecked one is set. Both paths then request a refresh.
		holder.checkProd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ischeck) {
					bean.setIscheck(false);
					int size = tlistitem.size();
					onRefresh.OnUpdateSelect(mPosition);
				} else {
					viewholers.checkProd.setChecked(true);
					tlistitem.get(position).setIscheck(true);

				}
				onRefresh.OnAdapterRefresh();
			}
		});
		holder.watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty field is ignored, so clearing the text keeps the stored count until a
				// digit is typed.
				if (s == null || s.length() == 0) {

				} else {
					int num = 1;
					try {
						// Text that does not parse, such as 3000000000 which is too large for an
						// int, falls back to 1.
						num = Integer.parseInt(s.toString());
					} catch (Exception e) {
						num = 1;
					}

					// Typing 123456 stores 99999 and rewrites the field; that setText fires this
					// watcher again with 99999, which passes the cap and writes the same value.
					if (num > 99999) {
						num = 99999;
						viewholers.edtnum.setText("" + 99999);
					}

					int rowid = bean.getId();
					if (TYPEORDER == 0) {
						sqliteService.UpdateProdByID(bean.getId(), num, mUcid);
					}
					bean.setProduct_num(num);
					onRefresh.OnAdapterRefresh();
				}

			}
		};
		// Attached only after the text was set above, so binding itself never counts as an edit.
		holder.edtnum.addTextChangedListener(holder.watcher);
		holder.edtnum.clearFocus();
		holder.edtnum.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					index = position;
				return false;
			}
		});
		// A refresh rebinds the visible rows and clearFocus above drops focus, so the last-touched
		// row asks for it back here.
		if (index != -1 && index == position)
			holder.edtnum.requestFocus();
		holder.tvDelet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(
						mContext);
				builder.setMessage("确认删除此产品吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// When this is the only entry, the owner removes its whole entry
								// at mPosition instead of this list shrinking to empty; otherwise
								// the row is removed here. The database row is deleted in both
								// cases when the type is 0.
								if (tlistitem.size() == 1) {
									onRefresh.OnRemoveItem(mPosition);
								} else {
									tlistitem.remove(position);
								}
								int rowid = bean.getId();
								if (TYPEORDER == 0) {
									sqliteService.deleteOederFromId(rowid,
											mUcid);
								}
								onRefresh.OnAdapterRefresh();

							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create(0).show();
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's view references plus its current watcher, so the next bind can detach it.
	 */
	class Viewholers {
		ImageView ivProduct;
		TextView tvProductName;
		TextView tvDrug;
		TextView tvAdd;
		TextView tvSubtract;
		TextView tvNum1;
		CheckBox checkProd;
		RelativeLayout rltNormol;
		LinearLayout linEdit;
		TextView tvDelet;
		EditText edtnum;
		TextView tvedtNum;
		TextWatcher watcher;
	}
}
