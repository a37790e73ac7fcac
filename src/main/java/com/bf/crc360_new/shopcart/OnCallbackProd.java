/*
 * Callback that hands a list of DrugProdbean items to a listener.
 */
package com.bf.crc360_new.shopcart;

import java.util.ArrayList;

public interface OnCallbackProd {
	public void onCallBackProd(ArrayList<DrugProdbean> list);
	
}
