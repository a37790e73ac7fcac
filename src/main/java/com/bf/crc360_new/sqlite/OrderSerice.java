/*
 * Declares operations to add, remove, show and list order rows, with arguments passed as arrays or
 * a row id string.
 */
package com.bf.crc360_new.sqlite;

import java.util.List;
import java.util.Map;

public interface OrderSerice {
	/**
	 * 加入产品
	 * 
	 * @param productid
	 */
	public void addOeder(Object[] productid);

	// 移除产品
	public void deleteOeder(String rowid);

	// 显示产品
	public Map<String, String> viewOeder(String[] rowid);

	public List<Map<String, String>> listOederMaps(String[] args);
}
