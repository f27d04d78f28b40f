/*
 * Base for table helpers that hold a shared DatabaseHelper and one SQLiteDatabase handle;
 * getDatabaseHelper must run before open can build a handle.
 */
package com.norsavan.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDB {

	/**
	 * 只读
	 */
	public static final int ONLY_READ = 1;
	
	/**
	 * 读写
	 */
	public static final int READ_WRITE = 2;
	
	protected DatabaseHelper dbHelper = null;
	
	protected SQLiteDatabase db = null;
	
	public AbstractDB(){
		
	}
	
	/**
	 * 获取DatabaseHelper类实例。 该类是共享的。
	 * 
	 * @param context
	 *            应用程序Context
	 */
	public void getDatabaseHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getDatabaseHelper(context);
		}
	}
	
	/**
	 * Does nothing once db is set; any flag other than ONLY_READ opens the database writable.
	 */
	public void open(int flag) {
		if (db == null) {
			if (flag == ONLY_READ) {
				db = dbHelper.getReadableDatabase();
			} else {
				db = dbHelper.getWritableDatabase();
			}
		}
		
	}
	
	/**
	 * Opens the database writable again when the handle is missing or closed.
	 */
	public SQLiteDatabase getSQLiteDatabase(){
		if(db==null || !db.isOpen())
			db = dbHelper.getWritableDatabase();
		return db;
	}
	
	
}
