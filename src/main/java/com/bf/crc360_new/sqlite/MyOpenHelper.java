/*
 * Opens the local order_detial database at version 1 and creates the detial table holding cart
 * rows per user id.
 */
package com.bf.crc360_new.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyOpenHelper extends SQLiteOpenHelper {

	static private final int version = 1;
	static private final String name = "order_detial";

	public MyOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a repeated create from failing; columns from drug_type on may be
		// null, the earlier ones are required.
		String sql = "create table IF not EXISTS detial("
				+ " _id integer primary key autoincrement,"
				+ "ucid varchar(50) not  null,"
				+ "product_id varchar(20) not  null ,"
				+ "product_name varchar(50) not  null,"
				+ "product_num integer not  null,"
				+ "product_picture varchar(50) not  null,"
				+ "product_price varchar(30) not  null,"
				+ "drug_type integer,"// 实体非实体药品
				+ "buss_code varchar(50) ," // 商铺ID
				+ "buss_name varchar(50)," // 商铺名称
				+ "spec_id varchar(50) ,"// 规格id
				+ "spec_pid varchar(50),"// 产品id
				+ "spec_name varchar(50))";// 规格name

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so saved cart rows are lost on any version
		// change.
		db.execSQL("DROP TABLE IF EXISTS detial");
		onCreate(db);
	}

}
