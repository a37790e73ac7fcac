/*
 * Binds each DrugProdbean as a group row with a header and a nested ListView of that group's
 * OrderDetial items, driven by a MyCartAdapter. The header shows a check box, an edit/done toggle,
 * the group name, and contact and terminal text that is the same on every row. Toggling the
 * group's check or edit flag also copies the new value onto every item in the group, so the group
 * and its items change together. A check toggle goes through OnAdapterRefresh, which hands the
 * whole list to the OnCallbackProd listener and then redraws. An edit toggle only redraws.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.shopcart.MyCartAdapter;
import com.bf.crc360_new.shopcart.OnAdapterRefresh;
import com.bf.crc360_new.shopcart.OnCallbackProd;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.U;

import java.util.ArrayList;

public class SubmitDrugOrderAdapter extends BaseAdapter implements OnAdapterRefresh {

	private Context mContext;
	/**
	 * Kept by reference, so OnRemoveItem and the flag setters change the caller's list as well.
	 */
	private ArrayList<DrugProdbean> mListItem; //原始列表数据
	private OnCallbackProd Listener;
	private ArrayList<DrugProdbean> mIntentItem;
	
	/**
	 * Passed unchanged to every nested MyCartAdapter; the three fields after it are drawn into
	 * every group header.
	 */
	private String mUcid;
	private String mPhone;
	private String mConnectName;
	private String mTermname;

	
	public SubmitDrugOrderAdapter(Context ctx,ArrayList<DrugProdbean> listDrug,OnCallbackProd listener,String ucid,String connectname,String phone,String termname){
		mContext=ctx;
		mListItem=listDrug;
		Listener=listener;
		mUcid=ucid;
		mConnectName=connectname;
		mPhone=phone;
		mTermname=termname;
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

		return position;
	}

	class ViewHolder{
		CheckBox checkbuss;
		TextView tvBuss_dis;
		TextView tvEdit;
		ListView lvProd;
		ImageView ivPhone;
		TextView tvName;
		TextView tvPhone;
		TextView tvTermName;

	}

	@Override
	public void OnAdapterRefresh() {
		// The listener gets the full list before the redraw, so it sees the check flags as they
		// are now.
		Listener.onCallBackProd(mListItem);
		notifyDataSetChanged();

	}



	@Override
	public void OnUpdateSelect(int position) {
		// Clears only the group's flag and leaves its items alone; nothing redraws until a later
		// refresh.
		mListItem.get(position).setIsCheck(false);
		
	}

	@Override
	public void OnRemoveItem(int postiton) {
		// Later rows shift down one index, and the list view does not show the change until
		// something calls notifyDataSetChanged.
		mListItem.remove(postiton);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a row and looks up its views only when there is no recycled view; a reused view
		// brings its ViewHolder back through the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_submit_drug_order, null);
			holder.tvBuss_dis=(TextView) convertView.findViewById(R.id.tv_item_submit_drug_order_title);
			holder.tvEdit=(TextView) convertView.findViewById(R.id.tv_item_submit_drug_order_edt);
			holder.checkbuss=(CheckBox) convertView.findViewById(R.id.checkbox_item_submit_drug_order_title);
			holder.lvProd=(ListView) convertView.findViewById(R.id.lv_item_submit_drug_order);
			holder.ivPhone=(ImageView) convertView.findViewById(R.id.iv_item_submit_drug_order_sevice); //电话图标
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_item_submit_drug_order_connect); //联系人姓名
			holder.tvPhone=(TextView) convertView.findViewById(R.id.tv_item_submit_drug_order_mobile); //联系方式
			holder.tvTermName=(TextView) convertView.findViewById(R.id.tv_item_submit_drug_order_termname); //购买终端
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final DrugProdbean bean= mListItem.get(position);
		
		
		final String buss_dis= bean.getBuss_dis().getName();
		// These are the flags as they stood when the row was bound, and the click handlers below
		// branch on them; the notifyDataSetChanged after each click rebinds the row with the new
		// values.
		final boolean ischeck=bean.isCheck();
		final boolean isEdit=bean.isEdit();
		if(isEdit){//已经处于编辑状态
			holder.tvEdit.setText("|   完成");
		}else{
			holder.tvEdit.setText("|   编辑");
		}
		final ArrayList<OrderDetial> llistitem=bean.getListitem();
		
		
		if(ischeck){
			holder.checkbuss.setChecked(ischeck);
		}else{
			holder.checkbuss.setChecked(false);
		}
		if(!U.isempty(buss_dis)){
			holder.tvBuss_dis.setText(buss_dis);
		}


		holder.tvPhone.setText(mPhone);
		holder.tvTermName.setText("终端名称: " + mTermname);
		holder.tvName.setText("联系人: " +mConnectName );
		final ViewHolder cellHolder=holder;

		// If the row was drawn in edit mode ("完成"), a click sets the group and each of its items
		// to not editing and shows "编辑"; otherwise it does the reverse.
		holder.tvEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//--------------------------------------这里是点击编辑按钮/完成按钮--------------------------------------
				if(isEdit){
					cellHolder.tvEdit.setText("|   编辑");
					mListItem.get(position).setIsEdit(false);
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIsEdite(false);
					}
					
				}else{
					cellHolder.tvEdit.setText("|   完成");
					mListItem.get(position).setIsEdit(true);
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIsEdite(true);
					}
				
				}
				notifyDataSetChanged();
				
			}
		});
		// If the row was drawn checked, a click unchecks the group and all its items; otherwise it
		// checks them all, then reports through OnAdapterRefresh.
		holder.checkbuss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//选中状态按钮
				if(ischeck){
					cellHolder.checkbuss.setChecked(false);
					mListItem.get(position).setIsCheck(false);
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIscheck(false);
					}
				}else{
					bean.setIsCheck(true);
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIscheck(true);
					}
				}
				
				OnAdapterRefresh();
			}
		});
		/*---这里添加商品列表---*/
		MyCartAdapter adapter=new MyCartAdapter(llistitem,position,this,mContext,mUcid,1);
		holder.lvProd.setAdapter(adapter);
		CommonUtils utils=new CommonUtils();
		// Runs after setAdapter, so the list view it gets already holds this group's items.
		utils.setListViewHeightBasedOnChildren(holder.lvProd);

		return convertView;
	}

	

}
