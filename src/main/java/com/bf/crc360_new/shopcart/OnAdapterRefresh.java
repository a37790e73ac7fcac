/*
 * Callbacks the cart row adapter fires after changing counts, removing or unchecking.
 */
package com.bf.crc360_new.shopcart;

public interface OnAdapterRefresh {
	public void OnAdapterRefresh();

	public void OnRemoveItem(int position);

	public void OnUpdateSelect(int position);// 通知购物车页面更新商家选择项
}
