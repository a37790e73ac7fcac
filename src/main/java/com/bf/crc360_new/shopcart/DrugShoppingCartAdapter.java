/*
 * Feeds the cart's outer ListView with one row per merchant. Each row holds a checkbox, an edit
 * toggle and a nested ListView of that merchant's lines backed by MyCartAdapter. Selection lives
 * in the beans themselves, DrugProdbean.isCheck for a merchant and each line's own check flag, so
 * clicks only change those flags and then redraw. OnAdapterRefresh turns the flags into the list
 * of selected items and hands it to OnCallbackProd. The adapter passes itself to every
 * MyCartAdapter as the OnAdapterRefresh argument.
 */
package com.bf.crc360_new.shopcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBussBean;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.U;

import java.util.ArrayList;

public class DrugShoppingCartAdapter extends BaseAdapter implements OnAdapterRefresh{

	private Context mContext;
	/**
	 * mListItem is the caller's list, not a copy, so removals here also change the fragment's
	 * list. mIntentItem is rebuilt on every refresh.
	 */
	private ArrayList<DrugProdbean> mListItem,mIntentItem;
	private OnCallbackProd Listener;
	private String mUcid;
	public DrugShoppingCartAdapter(Context context,ArrayList<DrugProdbean> listitem, OnCallbackProd listener,String ucid){
		this.mContext=context;
		this.mListItem=listitem;
		this.Listener=listener;
		this.mUcid=ucid;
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

	@Override
	public void OnAdapterRefresh() {
		mIntentItem = new ArrayList<DrugProdbean>();
		
			for(int i=0;i<mListItem.size();i++){
				DrugProdbean bean=mListItem.get(i);
				boolean isbuss=mListItem.get(i).isCheck();//判断商家是否被全选
				ProductBussBean bussBean=mListItem.get(i).getBuss_dis();
					
				if(isbuss){//如果商家被选中
					mIntentItem.add(bean);
				}else{//如果商家没有被选中,判断列表中是否被单独选中
					ArrayList<OrderDetial> orderbeanlist=new ArrayList<OrderDetial>();
					for(int j=0;j<bean.getListitem().size();j++){
						if(bean.getListitem().get(j).isIscheck()){
							orderbeanlist.add(bean.getListitem().get(j));
						}
					}
					if(orderbeanlist.size()>0){
						DrugProdbean drugbean=new DrugProdbean(bussBean,orderbeanlist);
						mIntentItem.add(drugbean);
					}
				}
			}
		
		// The listener is called without a check, so it must be non-null. It gets a fresh list on
		// each call, and the rows are redrawn afterwards.
		Listener.onCallBackProd(mIntentItem);
		
		notifyDataSetChanged();
		
		

	}

	
	@Override
	public void OnUpdateSelect(int position) {
		
		// Only the merchant flag is cleared. The line flags stay, so the next refresh takes the
		// per-line branch for this merchant.
		mListItem.get(position).setIsCheck(false);
	}

	
	@Override
	public void OnRemoveItem(int postiton) {
		
		// Removes from the shared list without redrawing, and every later position shifts down by
		// one. A refresh must follow for the view to catch up.
		mListItem.remove(postiton);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_shoppingcart_drug, null);
			holder.tvBuss_dis=(TextView)convertView.findViewById(R.id.tv_item_shoppingcart_drug_title);
			holder.tvEdit=(TextView) convertView.findViewById(R.id.tv_item_shoppingcart_drug_edt);
			holder.checkbuss=(CheckBox)convertView.findViewById(R.id.checkbox_item_shoppingcart_drug_title);
			holder.lvProd=(ListView) convertView.findViewById(R.id.lv_item_shoppingcart_drug);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final DrugProdbean bean=mListItem.get(position);
		final ProductBussBean bussBean=bean.getBuss_dis();
		
		// Both flags are captured at bind time, and the click handlers below branch on these
		// copies. Each change must therefore be followed by a redraw, or a second click would
		// repeat the first.
		final boolean ischeck=bean.isCheck();//判断整个列表是否全选
		final boolean isEdit=bean.isEdit();//判断是否需要编辑
		
	
		final ArrayList<OrderDetial> llistitem=bean.getListitem();
		

		
		//取出当前的bean存储的值，然后进行初始化
		
		if(ischeck){
			holder.checkbuss.setChecked(ischeck);
		}else{
			holder.checkbuss.setChecked(false);
		}
		
		if(!U.isempty(bussBean.getName())){
		holder.tvBuss_dis.setText(bussBean.getName());
		}else{
		holder.tvBuss_dis.setText("");
		}
		
		if(isEdit){
			holder.tvEdit.setText("|   完成");
		}else{
			holder.tvEdit.setText("|   编辑");
		}
		
		// Toggles edit mode for the merchant and pushes the same value to each of its lines before
		// redrawing.
		holder.tvEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isEdit){
					mListItem.get(position).setIsEdit(false);
					
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIsEdite(false);
					}
				}
				else{
					mListItem.get(position).setIsEdit(true);
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIsEdite(true);
					}
					
				}
				
				notifyDataSetChanged();
			}
		});
		
		final ViewHolder holder1=holder;
		// Toggles the merchant and all of its lines together, then recomputes the selection, which
		// also notifies the listener and redraws.
		holder.checkbuss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(ischeck){//如果已经被选中，点击实现取消
					holder1.checkbuss.setChecked(false);
					
					mListItem.get(position).setIsCheck(false);
					
					for(int i=0;i<llistitem.size();i++){
						llistitem.get(i).setIscheck(false);
					}
				}else{//如果为选中状态，点击之后都实现选中
					
					bean.setIsCheck(true);
					for(int i=0;i<llistitem.size();i++){
						
						llistitem.get(i).setIscheck(true);
					}
				}
				
				 
				OnAdapterRefresh();
			}
		});
				
		// A new MyCartAdapter is built on every bind and given this merchant's lines, its position
		// and this adapter.
		MyCartAdapter adapter=new MyCartAdapter(llistitem,position,this,mContext,mUcid,0);
		holder.lvProd.setAdapter(adapter);
		holder.lvProd.setFocusable(false);
		
		CommonUtils utils=new CommonUtils();
		utils.setListViewHeightBasedOnChildren(holder.lvProd);
		
		return convertView;
	}
	class ViewHolder{
		TextView tvBuss_dis;
		CheckBox checkbuss;
		TextView tvEdit;
		ListView lvProd;
		
	}

}
