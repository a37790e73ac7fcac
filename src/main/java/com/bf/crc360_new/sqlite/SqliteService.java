/*
 * Keeps cart line items in the local SQLite table detial, scoped by ucid, and reads them back as
 * maps, beans, counts and totals. Every method fetches a writable database into the shared db
 * field, runs its statement or query, and closes db in its finally block, so no method relies on a
 * connection left open by another. updteOrInsert looks up the _id of an existing row for a
 * product, business and spec combination, returning -1 when there is none. updateOeder,
 * UpdateProdByID, deleteOederFromId and getProductNum address rows by that _id. getDetailBussInfo
 * groups rows by buss_code and nests each group's items under it.
 */
package com.bf.crc360_new.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBussBean;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.shopcart.DrugProdbean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteService {
	private MyOpenHelper openHelper;
	/**
	 * Shared by every method: each call reassigns it from openHelper and closes it before
	 * returning, so it is left closed between calls.
	 */
	private SQLiteDatabase db;

	public SqliteService(Context context) {
		openHelper = new MyOpenHelper(context);
		// Opens the database once at construction; the methods reopen it anyway, because each one
		// closes it when it finishes.
		db = openHelper.getWritableDatabase();
	}

	/**
	 * Column names used to build SQL; product_num and _id are written as literals in the
	 * statements instead.
	 */
	private String KEY_PRODID = "product_id";
	private String KEY_UCID = "ucid";
	private String KEY_PRODNAME = "product_name";
	private String KEY_PROD_PICTURE = "product_picture";
	private String KEY_PROD_PRICE = "product_price";
	private String KEY_DRUGTYPE = "drug_type";
	private String KEY_BUSS_CODE = "buss_code";
	private String KEY_BUSSNAME = "buss_name";
	private String KEY_SPEC_ID = "spec_id";
	private String KEY_SPEC_PID = "spec_pid";
	private String KEY_SPEC_NAME = "spec_name";

	/**
	 * Inserts one row. An exception is printed and swallowed, so the caller gets no sign that the
	 * insert failed.
	 */
	public void addOeder(String ucid, String prod_id, String prod_name,
			int prod_num, String prod_piture, String prod_price,
			int drug_type, String buss_code, String buss_name, String spec_id,
			String spec_pid, String spec_name) {

		try {
			db = openHelper.getWritableDatabase();
			String sql = "insert into detial("
					+ KEY_UCID + "," + KEY_PRODID + "," + KEY_PRODNAME + ","
					+ "product_num" + "," + KEY_PROD_PICTURE + ","
					+ KEY_PROD_PRICE + "," + KEY_DRUGTYPE + "," + KEY_BUSS_CODE
					+ "," + KEY_BUSSNAME + "," + KEY_SPEC_ID + ","
					+ KEY_SPEC_PID + "," + KEY_SPEC_NAME + ")"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values bind in the same order as the column list above. String.valueOf turns a null
			// name or picture into the text "null" rather than SQL NULL.
			db.execSQL(sql, new Object[] { ucid, prod_id,
					String.valueOf(prod_name), prod_num,
					String.valueOf(prod_piture), prod_price, drug_type,
					buss_code, buss_name, spec_id, spec_pid, spec_name });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
	}

	/**
	 * Removes every row for this ucid, i.e. clears the whole cart for that user.
	 */
	public void deleteOeder(String ucid) {
		try {
			db = openHelper.getWritableDatabase();
			String sql = "delete from detial where "
					+ KEY_UCID + "=?";
			db.execSQL(sql, new Object[] { ucid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Adds prod_num to the stored quantity rather than replacing it, e.g. stored 3 with prod_num 2
	 * gives 5, and a negative prod_num lowers it. Only ucid is bound; rowid and prod_num are
	 * concatenated as ints.
	 */
	public void updateOeder(int prod_num, int rowid, String ucid) {
		try {
			db = openHelper.getWritableDatabase();
			String sql = "update detial set "
					+ "product_num" + "=" + "(" + "product_num"
					+ "+" + prod_num + ")" + " where _id=" + rowid + " and "
					+ KEY_UCID + "= ?";
			db.execSQL(sql, new Object[] { ucid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
	}

	/**
	 * selectionArgs must hold exactly one value, the _id. Returns that row's columns as strings
	 * with null turned into "", or an empty map if no row matches or the query fails.
	 */
	public Map<String, String> viewOeder(String[] selectionArgs) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			db = openHelper.getWritableDatabase();
			String sql = "select * from detial where _id=?";
			Cursor cursor = null;
			cursor = db.rawQuery(sql, selectionArgs);
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				for (int i = 0; i < colums; i++) {
					String cols_name = cursor.getColumnName(i);
					String cols_value = cursor
							.getString(cursor.getColumnIndex(cols_name));
					if (cols_value == null) {
						cols_value = "";
					}
					// If more than one row matched, values from later rows overwrite earlier ones
					// under the same column name.
					map.put(cols_name, cols_value);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
		return map;

	}

	/**
	 * Returns the _id of the row matching all five keys, or -1 if none matches; when several
	 * match, the last one read wins.
	 */
	public int updteOrInsert(String product_id, String ucid, int drug_type,
			String buss_code, String spec_id) {
		int show = -1;
		String kongge = " ";
		// A null ucid or product_id becomes a single space, so it matches only rows stored with
		// that space.
		if (ucid == null) {
			ucid = kongge;
		}
		if (product_id == null) {
			product_id = kongge;
		}
		List<String> args = new ArrayList<String>();
		args.add(product_id);
		args.add(ucid);
		String buss_codestr = "";
		// "= ?" never matches SQL NULL, so a null key switches to "is null" and adds no argument.
		// For buss_code "A" and spec_id null, args become [product_id, ucid, "A"] and the SQL ends
		// "buss_code = ? and spec_id is null".
		if (buss_code == null) {
			buss_codestr = " is null ";
		} else {
			buss_codestr = "= ?";
			args.add(buss_code);
		}
		String specif = "";
		if (spec_id == null) {
			specif = "is null";
		} else {
			specif = "= ?";
			args.add(spec_id);
		}
		// Placeholders appear in the same order that args was filled: product_id, ucid, then
		// buss_code and spec_id only when they are non-null.
		String sql = "select _id from detial where product_id= ? and ucid= ?"
				+ " and drug_type=" + drug_type + " and buss_code "
				+ buss_codestr + " and spec_id " + specif;
		Cursor cursor = null;
		try {
			db = openHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				show = cursor.getInt(0);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return show;

	}

	/**
	 * 核对报价单中的数量
	 * @param selectionArgs
	 * @return
	 */
	public int CheckOeder(String[] selectionArgs) {
		// Sum of product_num over all of this ucid's rows; stays 0 if the query throws.
		int total = 0;
		try {
			db = openHelper.getWritableDatabase();
			String sql = "select sum(product_num) from detial where ucid=?";
			Cursor cursor = null;
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				total = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return total;
	}

	/**
	 * 根据id删除订单
	 * @param id
	 */
	public void deleteOederFromId(int id, String ucid) {
		try {
			db = openHelper.getWritableDatabase();
			String sql = "delete from detial where _id= '" + id + "'" + " and "
					+ " ucid = ?";
			db.execSQL(sql, new Object[] { ucid });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
	}

	/**
	 * 根据id修改订单
	 * @param rowid
	 * @param num
	 */
	public void UpdateProdByID(int rowid, int num, String ucid) {
		try {
			db = openHelper.getWritableDatabase();
			String sql = "update detial set product_num=" + num + " where _id= "
					+ rowid + " and ucid =?";
			db.execSQL(sql, new Object[] { ucid });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
	}

	/**
	 * 获取所有的产品
	 * @return
	 */
	public List<Map<String, String>> getProduct(String ucid, int drug_type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		String sql = "select * from detial where " + KEY_UCID + " = ?"
				+ " and " + KEY_DRUGTYPE + "=" + drug_type;
		try {
			db = openHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { ucid });
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < colums; i++) {
					String cols_name = cursor.getColumnName(i);
					String cols_value = cursor
							.getString(cursor.getColumnIndex(cols_name));
					if (cols_value == null) {
						cols_value = "";
					}
					map.put(cols_name, cols_value);
				}
				list.add(map);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return list;
	}

	/**
	 * One ProductBussBean per distinct buss_code for this ucid and drug_type. All rows with a null
	 * buss_code form a single group, and SQLite takes buss_name from one row of each group.
	 */
	public List<ProductBussBean> getProdbussGroup(String ucid, int drug_type) {
		List<ProductBussBean> list = new ArrayList<ProductBussBean>();
		String sql = "select "+KEY_BUSS_CODE+","+KEY_BUSSNAME+" from detial where " + KEY_UCID + " = ? and "
				+ KEY_DRUGTYPE + "=" + drug_type + " group by " + KEY_BUSS_CODE
				+ " ";
		Cursor cursor = null;
		try {
			db = openHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { ucid });
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String buss_code = cursor.getString(0);
				String buss_name = cursor.getString(1);
				ProductBussBean bean = new ProductBussBean(buss_code, buss_name);
				list.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return list;

	}

	
	/**
	 * 根据id获取产品的数量
	 * @param rowid
	 * @return
	 */
	public int getProductNum(int rowid) {
		int num = 0;
		try {
			db = openHelper.getWritableDatabase();
			String sql = "select product_num from detial where _id= " + rowid;
			Cursor cursor = null;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				num = cursor.getInt(0);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return num;
	}

	/**
	 * Works in two passes on one open connection: first one DrugProdbean per buss_code with an
	 * empty item list, then, after that cursor is closed, one query per group fills the list. db
	 * is closed only after both passes.
	 */
	public ArrayList<DrugProdbean> getDetailBussInfo(String ucid, int drug_type) {
		ArrayList<DrugProdbean> llist = new ArrayList<DrugProdbean>();
		String sql = "select "+KEY_BUSS_CODE+","+KEY_BUSSNAME+" from detial where " + KEY_UCID + " = ? and "
				+ KEY_DRUGTYPE + "=" + drug_type + " group by " + KEY_BUSS_CODE
				+ " ";
		Cursor cursor = null;

		try {
			db = openHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { ucid });
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String buss_code = cursor.getString(0);
				String buss_name = cursor.getString(1);
				ProductBussBean bussbean = new ProductBussBean(buss_code, buss_name);
				ArrayList<OrderDetial> listitem = new ArrayList<OrderDetial>();
				DrugProdbean drugProdbean = new DrugProdbean(bussbean, listitem);
				llist.add(drugProdbean);
			}
			cursor.close();
			for (int i = 0; i < llist.size(); i++) {
				String buss_code = llist.get(i).getBuss_dis().getCode();
				ArrayList<OrderDetial> listitem = llist.get(i).getListitem();
				// "buss_code=?" cannot match NULL, so a group with a null code uses "is null" and
				// binds only ucid.
				String buss_where = " buss_code=?";
				String[] buss_args = new String[] { buss_code, ucid };
				if (buss_code == null) {
					buss_where = " buss_code is null";
					buss_args = new String[] { ucid };
				}
				String detailSql = "select _id,product_id,product_num,product_name,product_picture,product_price,drug_type,spec_id,spec_pid,spec_name from detial where "
						+ buss_where + " and ucid=?"
						+ " and drug_type=" + drug_type;
				Cursor cursor1 = null;
				try {
					// A failure here is caught per group, so the remaining groups still load.
					cursor1 = db.rawQuery(detailSql, buss_args);
					while (cursor1.moveToNext()) {
						int rowid = cursor1.getInt(0);
						String product_id = cursor1.getString(1);
						String product_name = cursor1.getString(3);
						// Indexes follow the select list, where product_num is column 2 and
						// product_name column 3.
						int product_num = cursor1.getInt(2);
						String product_picture = cursor1.getString(4);
						String product_price = cursor1.getString(5);
						String spec_type = cursor1.getString(6);
						String spec_id = cursor1.getString(7);
						String spec_pid = cursor1.getString(8);
						String spec_name = cursor1.getString(9);
						ProductSpecBean prodspecbean = new ProductSpecBean(spec_id, spec_name, spec_pid);
						// The method's drug_type argument is passed in, and both boolean flags
						// start as false.
						OrderDetial prodbean = new OrderDetial(rowid, product_id, product_num,
								product_name, product_picture, false,
								product_price, prodspecbean, drug_type, false);
						listitem.add(prodbean);
					}
					cursor1.close();
					// listitem is the same list the bean already holds, so this call reattaches it
					// rather than replacing it.
					llist.get(i).setListitem(listitem);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor1.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		return llist;
	}
}
