/*
 * Holds one shopping-cart merchant together with its order lines, plus two flags: isCheck for
 * selecting the whole merchant and isEdit for the row's edit mode. DrugShoppingCartAdapter reads
 * and flips these flags. At checkout it builds new instances that hold only the selected lines,
 * and those start with both flags false.
 */
package com.bf.crc360_new.shopcart;

import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBussBean;

import java.io.Serializable;
import java.util.ArrayList;

public class DrugProdbean implements Serializable {//购物车商品数据复合类
	private ProductBussBean buss_dis;
	private ArrayList<OrderDetial> listitem;
	private boolean isCheck=false;
	private boolean isEdit=false;
	
	public boolean isEdit() {
		return isEdit;
	}
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public DrugProdbean(ProductBussBean buss_dis, ArrayList<OrderDetial> listitem){
		this.buss_dis=buss_dis;
		this.listitem=listitem;
	}
	
	public ProductBussBean getBuss_dis() {
		return buss_dis;
	}
	public void setBuss_dis(ProductBussBean buss_dis) {
		this.buss_dis = buss_dis;
	}
	public ArrayList<OrderDetial> getListitem() {
		return listitem;
	}
	public void setListitem(ArrayList<OrderDetial> listitem) {
		this.listitem = listitem;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
