/*
 * Keeps each user's saved products in a local SQLite table, one row per card code and product id
 * pair, through a private SQLiteOpenHelper that creates the table on first use and drops and
 * re-creates it on a version upgrade. Callers build the manager and call open(), which puts a
 * writable database into db. Every other method reads that field, except insertContent, which
 * opens it itself. Removing a saved product first looks up its _id and then deletes by that id.
 * Methods that return a Cursor leave closing it to the caller.
 */
package com.bf.crc360_new.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bf.crc360_new.utils.LogUtils;

public class DBCollectionManager {
    static final String TAG = "CollectionAdapter";
    static final String DATABASE_NAME = "MyCollectionDB";
    static final String DATABASE_TABLE = "svc_mycollection";
    static final int DATABASE_VERSION = 1;
    static final String KEY_ROWID = "_id";
    static final String KEY_UserID = "cardcode";
    static final String KEY_PRODUCTID = "productid";
    static final String KEY_PRODUCTNAME = "productname";
    static final String KEY_TIME = "time";
    /**
     * The table has no unique constraint on cardcode and productid, so the only guard against
     * saving the same pair twice is the check inside insertContent.
     */
    static  final String DATABASE_CREATE="create table svc_mycollection( _id integer primary key autoincrement," +
            "cardcode varchar(32) not null," +
            "productid  varchar(32) not null," +
            "productname varchar(128) not null," +
            "time varchar(32) not null" +
            ");";
    /**
     * Stays null until open() runs; methods that catch exceptions then return 0 or false instead
     * of failing.
     */
    SQLiteDatabase db;
    CollectionDatabaseHelper DBHelper;
    Context context;

    public DBCollectionManager(Context ctx) {
        this.context = ctx;
        DBHelper = new CollectionDatabaseHelper(context);
    }
    /**
     * Returns this so that calls can be chained, e.g. new
     * DBCollectionManager(ctx).open().getMyContent(code).
     */
    public DBCollectionManager open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database, but db still points at it, so open() must run again before any
     * further query.
     */
    public void close() {
        DBHelper.close();
    }

    //获取收藏中药品的个数
    public int getcount(String cardcode){
        int num = 0;
        String seletstr="select * from svc_mycollection "+" where cardcode"+" = ?";
        Cursor cursor = null;
        try {
           cursor = db.rawQuery(seletstr, new String[]{String.valueOf(cardcode)});
            num = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return num;
    }
    /**
     * True when at least one row has this card code and product id; false when there is none or
     * the query throws.
     */
    public boolean blCollection(String cardcode,String productid){
        String seletstr="select "+KEY_ROWID+
                " from "+DATABASE_TABLE+
                " where cardcode"+"=?"+
                " and "+KEY_PRODUCTID+ "=?";
        boolean blpid = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(seletstr, new String[]{String.valueOf(cardcode), String.valueOf(productid)});
            if (cursor.getCount()!=0){
                blpid=true;
            }else {
                blpid=false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return blpid;
    }
    //移除用户的收藏
    public boolean CancleCollection(String cardcode,String productid){
        boolean blcancle = false;
        String seletstr="select " +KEY_ROWID+
                " from " +DATABASE_TABLE+
                " where " +KEY_UserID+ "=?"+
                " and "  +KEY_PRODUCTID+ "=?";
        Cursor cursor=null;
        try {
            cursor = db.rawQuery(seletstr,new String[]{String.valueOf(cardcode), String.valueOf(productid)});
            int rowid = 0;
            // With no match, rowid stays 0, and the delete below removes nothing unless a row has
            // _id 0; the result is then false.
            if (cursor.moveToFirst()){
                rowid = cursor.getInt(0);
            }
            cursor.close();
            blcancle = deleteContent(rowid);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return blcancle;
    }
    //插入收藏商品
    public long insertContent(String usercardcode, String productid, String productname, String time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_UserID, usercardcode);
        initialValues.put(KEY_PRODUCTID, productid);
        initialValues.put(KEY_PRODUCTNAME, productname);
        initialValues.put(KEY_TIME, time);
       // Fetches the writable database again, so this method also works on a manager where open()
       // was never called.
       open();
        long id=0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from  "+DATABASE_TABLE+" where  "+KEY_UserID+"=? and "+KEY_PRODUCTID+"=?",new String[]{String.valueOf(usercardcode), String.valueOf(productid)});
            if (cursor.getCount()==0){
                LogUtils.v("insert success", cursor.getCount() + " message is insert");
                id = db.insert(DATABASE_TABLE, KEY_UserID+","+KEY_PRODUCTID+","+KEY_PRODUCTNAME+","+KEY_TIME, initialValues);
                cursor.close();
            }else{
                LogUtils.v("insert error", "message is have");
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return id;
    }
    //移除收藏商品的第id项
    public boolean deleteContent(int rowId) {
        // True when the delete removed at least one row with this _id.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)})>0;}
    //获取所有的收藏商品
    public Cursor getAllContents() {
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_UserID, KEY_PRODUCTID, KEY_PRODUCTNAME, KEY_TIME}, null, null, null, null, null);
    }
    //获取当前用户的收藏商品
    public Cursor getMyContent(String cardcode){
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_UserID, KEY_PRODUCTID, KEY_PRODUCTNAME, KEY_TIME}, KEY_UserID+"=?", new String[]{String.valueOf(cardcode)}, null, null, null,null);
    }
    public Cursor getContent(long rowId) throws SQLException {
        // The column order here puts productname before productid, unlike getMyContent, so
        // index-based reads must match this order. rowId is a long, so pasting it into the clause
        // can only produce a number.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_UserID,KEY_PRODUCTNAME, KEY_PRODUCTID, KEY_TIME}, KEY_ROWID + "=" + rowId, null,null, null, null, null);
        // moveToFirst leaves the cursor on the matched row; when no row matches, the cursor is
        // empty and this call returns false.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;}
    /**
     * Overwrites all four data columns of the row; true when a row with that _id existed and was
     * updated.
     */
    public boolean updateContent(long rowId, String cardcode, String productid,String productname, String time) {
        ContentValues args = new ContentValues();
        args.put(KEY_UserID, cardcode);
        args.put(KEY_PRODUCTID, productid);
        args.put(KEY_PRODUCTNAME, productname);
        args.put(KEY_TIME, time);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    private static class CollectionDatabaseHelper extends SQLiteOpenHelper {
        CollectionDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.wtf(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " +DATABASE_TABLE);
            onCreate(db);
        }
    }
}
