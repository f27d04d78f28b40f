/*
 * Keeps string settings as key-value rows in the system_property table, with the key as primary
 * key so each key has at most one row. Single keys are read with findSystemPropertyByName, checked
 * with isExistOneSystemProperty and written with insertOrUpdateOneSystemProperty, which picks
 * insert or update. A whole set moves in and out as a SystemProperty through insertSystemProperty
 * and findAllSystemProperty. Failures inside the try blocks are logged and turned into return
 * values.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.SystemProperty;
import com.norsavan.client.util.ZzyUtil;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class SystemPropertyDB extends AbstractDB {

	private static final String TABLE_NAME = "system_property";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	
	private static final Logger logger = Logger.getLogger(SystemPropertyDB.class);

	public SystemPropertyDB(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * 
	 * @return 所有属性, 表为空时返回null
	 */
	public SystemProperty findAllSystemProperty(){
		// An empty table yields null rather than an empty SystemProperty.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLE_NAME);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if(cursor.getCount()<1){
			cursor.close();
			return null;
		}
		// The cursor is still before its first row, because getCount does not move it, so the
		// conversion reads every row.
		SystemProperty property = convertCursorToSystemProperty(cursor);
		cursor.close();
		return property;
	}
	
	public String findSystemPropertyByName(String propertyKey){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLE_NAME).append(" where ").append(KEY).append(" = ?");
		final Cursor cursor = db.rawQuery(sql.toString(), new String[]{propertyKey});
		try {
			// The key is the primary key, so at most one row matches; null means no row, while ""
			// comes from a failed read.
			if(cursor.getCount()<1){
				return null;
			}
			cursor.moveToFirst();
			String property = cursor.getString(cursor.getColumnIndex(VALUE));
			cursor.close();
			return property;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findSystemPropertyByName:select * from system_property where key = "+propertyKey);
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally{
			cursor.close();
		}
		return "";
	}
	
	public boolean isExistOneSystemProperty(String propertyKey){
		boolean result = false;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLE_NAME).append(" where ").append(KEY).append(" = ?");
		// An exception yields false, the same as a missing key.
		final Cursor cursor = db.rawQuery(sql.toString(), new String[]{propertyKey});
		try {
			if(cursor.getCount()<1){
				result = false;
			}else{
				result = true;
			}
			cursor.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("isExistOneSystemProperty:select * from system_property where key = "+propertyKey);
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally{
			cursor.close();
		}
		return false;
	}
	
	/**
	 * 插入所有key-value数据
	 * @param properties
	 * @return
	 */
	public long insertSystemProperty(SystemProperty properties){
		long result = -1;
		// A null set, or one with no keys, is rejected and -1 is returned without touching the
		// table.
		if(properties==null || properties.getIterator() == null || !properties.getIterator().hasNext()){
			System.err.println("error");
		}else{
			String key;
			Iterator<String> it = properties.getIterator();
			System.currentTimeMillis();
			try{
				while(it.hasNext()){
					key = it.next();
					ContentValues cv = convertSystemPropertyValueToCV(properties.getValue(key));
					cv.put(KEY, key);
					// A duplicate key makes db.insert return -1 without throwing, so the loop goes
					// on and the result is the rowid of the last key only; rows inserted before an
					// exception stay, since no transaction wraps the loop.
					result = db.insert(TABLE_NAME, null, cv);
				}			
			}catch(Exception e){
				e.printStackTrace();
				logger.error("insertSystemProperty---properties"+properties);
				logger.error(ZzyUtil.dumpThrowable(e));
				result = -1;
			}
			System.currentTimeMillis();
		}
		return result;
	}
	
	public long insertOneSystemProperty(String key, String value){
		long result = -1;
		// A null key returns -1; a key that already exists also gives -1, from db.insert.
		if(key==null){
			result = -1;
		}else{
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY, key);
			contentValues.put(VALUE, value);
			try{
				result = db.insert(TABLE_NAME, null, contentValues);
			}catch(Exception e){
				e.printStackTrace();
				logger.error("insertOneSystemProperty---key:"+key+" value:"+value);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}

	public long insertOrUpdateOneSystemProperty(String key,String value){
		// Checking first makes an existing key get updated instead of rejected by the primary key;
		// the insert path returns a rowid, the update path the number of changed rows.
		if(this.isExistOneSystemProperty(key)){
			return updateOneSystemProperty(key, value);
		}else{
			return insertOneSystemProperty(key, value);
		}
	}
	
	public int updateOneSystemProperty(String key,String value){
		// Stays -1 on a null key or an exception; otherwise it is 1 for an existing key and 0 for
		// a missing one.
		int result = -1;
		if(key==null){
			result = -1;
		}else{
			ContentValues contentValues = new ContentValues();
			contentValues.put(VALUE, value);
			try{
				result = db.update(TABLE_NAME, contentValues, KEY+"=?", new String[]{key});
			}catch(Exception e){
				e.printStackTrace();
				logger.error("updateOneSystemProperty---key:"+key+" value:"+value);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}

	// 以下是辅助方法
	public static final String getCreateTableSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ")
			.append(TABLE_NAME)
			.append("(")
			.append(KEY).append(" varchar primary key,")
			.append(VALUE).append(" varchar)")
			.append(";");
		return sql.toString();
	}

	public static final String getDropTableSQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	private ContentValues convertSystemPropertyValueToCV(String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(VALUE, value);
		return contentValues;
	}

	private ContentValues convertSystemPropertyToCV(String key, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY, key);
		contentValues.put(VALUE, value);
		return contentValues;
	}

	/**
	 * Reads from the cursor's current position onward, so the caller must pass a cursor that has
	 * not been moved.
	 */
	private SystemProperty convertCursorToSystemProperty(Cursor cursor) {
		SystemProperty property = new SystemProperty();
		while (cursor.moveToNext()) {
			property.addProperty(cursor.getString(cursor.getColumnIndex(KEY)), cursor.getString(cursor.getColumnIndex(VALUE)));
		}
		return property;
	}
	
}
