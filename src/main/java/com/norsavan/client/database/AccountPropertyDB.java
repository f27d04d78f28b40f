/*
 * Stores per-account key/value settings in the account_property table, one row per (account_id,
 * key) pair, through the SQLiteDatabase handed to the constructor. A read collects all of an
 * account's rows into one AccountProperty. Writes exist for a single key or for a whole
 * AccountProperty, and saveOrUpdateAccountProperty combines update and insert into an upsert. Each
 * method logs and swallows exceptions and returns -1 for rejected input; the batch forms also
 * return -1 on any failure.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.AccountProperty;
import com.norsavan.client.util.ZzyUtil;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class AccountPropertyDB extends AbstractDB{
	
	private static final String TABLE_NAME = "account_property";
	
	private static final Logger logger = Logger.getLogger(AccountPropertyDB.class);
	
	
	
	private static final String ACCOUNT_ID = "account_id";
	
	private static final String KEY = "key";
	
	private static final String VALUE = "value";

	public AccountPropertyDB(SQLiteDatabase db){
		this.db = db;
	}
	
	/**
	 * 查找accountId的属性列表
	 * @param accountId	账户id
	 * @return 返回某用户的AccountProperty实例
	 */
	public AccountProperty findAccountProperty(long accountId){
		AccountProperty properties = null;
		
		try{
			Cursor cursor = db.rawQuery(
					"select * from account_property " +
					"where account_id = ?", 
						new String[]{accountId+""});
			
			// No rows gives null, not an empty AccountProperty.
			if(cursor.getCount() < 1){
				cursor.close();
				return properties;
			}
			
			// The account id is set afterwards because the conversion copies only the key and
			// value columns.
			properties = convertCursorToAccountProperty(cursor);
			properties.setAccountId(accountId);
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
			
			logger.error("findAccountProperty:select * from account_property " +
					"where account_id = accountId");
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	
		return properties;
	}
	
	/**
	 * 添加该key的value
	 * @param key
	 * @param value
	 * @param accountId
	 * @return 返回的是新纪录的_id
	 */
	public long addAccountProperty(String key,String value, long accountId){
		long result = -1;
		
		// A null key or a non-positive id returns -1; a null value is accepted and stored as NULL.
		if(key == null || accountId <= 0){
			return result;
		}
		
		try {
			ContentValues cv = convertAccountPropertyToCV(key,value,accountId);
			// (account_id, key) is the primary key, so inserting a key that already exists fails
			// and insert returns -1 rather than replacing the row.
			result =  db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("addAccountProperty---key:"+key+
					" value:"+value+" accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 添加属性列表
	 * @param properties
	 * @return 返回最后一条记录的_id
	 */
	public long addAccountProperty(AccountProperty properties){
		long result = -1;
		
		// Requires a non-null AccountProperty with at least one key and a positive account id.
		if(properties == null || 
				properties.getIterator() == null || 
				!properties.getIterator().hasNext() ||
				properties.getAccountId() <= 0){
			return result;
		}
		
		long accountId = properties.getAccountId();
		Iterator<String> it = properties.getIterator();
		
		try {
			while(it.hasNext()){
				String key = it.next();
				ContentValues cv = convertAccountPropertyToCV(
						key, 
						properties.getValue(key), 
						accountId);
				
				// result is overwritten on each pass, so it reports only the last key's insert; an
				// earlier duplicate key that returned -1 does not show in it.
				result = db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any exception reports -1, even when some keys were inserted before it.
			result = -1;
			
			logger.error("addAccountProperty---properties:"+properties);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 更新属性列表
	 * @param properties
	 * @return 返回最后一次更新的记录条数
	 */
	public int updateAccountProperty(AccountProperty properties){
		int result = -1;
		
		if(properties == null || 
				properties.getIterator() == null ||
				!properties.getIterator().hasNext() ||
				properties.getAccountId() <= 0){
			return result;
		}
		
		long accountId = properties.getAccountId();
		Iterator<String> it = properties.getIterator();
		
		try {
			while(it.hasNext()){
				String key = it.next();
				
				ContentValues contentValues = convertAccountPropertyValueToCV(
						properties.getValue(key));
				
				// Each key updates only its own (account_id, key) row, and keys with no row are
				// not added. The count is the last key's: 0 if only the last key was missing, 1 if
				// only an earlier one was.
				result = db.update(
						TABLE_NAME, 
						contentValues, 
						"account_id=? and key=?", 
						new String[]{accountId+"",key});
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			result = -1;
			
			logger.error("updateAccountProperty---property:"+properties);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 更新该key的value
	 * @param key
	 * @param value
	 * @param accountId
	 * @return 返回更新的记录条数
	 */
	public int updateAccountProperty(String key,String value, long accountId){
		int result = -1;
		
		if(key == null || accountId <= 0){
			return result;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(VALUE, value);
		
		try {
			// The primary key allows at most one match, so this returns 1 when the key exists for
			// the account and 0 when it does not.
			result = db.update(
					TABLE_NAME, 
					contentValues, 
					"account_id=? and key=?", 
					new String[]{accountId+"",key});
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("updateAccountProperty---key:"+key+
					" value:"+value+" accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 保存或更新该key的value,原来的id的记录的该key覆盖，id以外用户的不变
	 * @param key
	 * @param value
	 * @param accountId
	 * @return 持久后的的记录id
	 */
	public long saveOrUpdateAccountProperty(String key,String value, long accountId){
		long result = -1;
		
		try {
			//该key值不在该property内则添加，否则更新
			result = updateAccountProperty(key, value, accountId);
			if(result <= 0){
				result = addAccountProperty(key, value, accountId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("saveOrUpdateAccountProperty---key:"+key+
					" value:"+value+" accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}		
		
		return result;
	}
	
	/**
	 * 删除该用户id的属性列表
	 * @param accountId
	 * @return 返回删除的记录条数
	 */
	public int deleteAccountProperty(long accountId){
		int result = 0;
		
		if(accountId <= 0){
			return -1;
		}
		
		try {
			// Returns the number of properties removed, 0 when the account had none.
			result = db.delete(TABLE_NAME, "account_id=?", 
					new String[]{accountId+""});
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("deleteAccountProperty---accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	
	
	
	
	public static final String getCreateTableSQL(){
		StringBuilder sb = new StringBuilder();
		
		// The composite primary key keeps each key unique per account; the update-then-insert path
		// in saveOrUpdateAccountProperty depends on this.
		sb.append("create table if not exists "+TABLE_NAME+"(")
		  .append(ACCOUNT_ID+" integer,")
		  .append(KEY+" varchar,")
		  .append(VALUE+" varchar,")
		  .append("primary key ("+ACCOUNT_ID+","+KEY+"));");
		
		return sb.toString();
	}
	
	public static final String getDropTableSQL(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("drop table if exists "+TABLE_NAME+";");
		
		return sb.toString();
	}
	
	private ContentValues convertAccountPropertyToCV(String key,String value, long accountId){
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("account_id", accountId);
		contentValues.put("key", key);
		contentValues.put("value", value);
		
		return contentValues;
	}
	
	private ContentValues convertAccountPropertyValueToCV(String value){
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("value", value);
		
		return contentValues;
	}
	
	private AccountProperty convertCursorToAccountProperty(Cursor cursor){
		AccountProperty properties = new AccountProperty();
		
		// The cursor starts before the first row, so every key/value row for the account is added.
		while(cursor.moveToNext()){
			properties.addProperty(
					cursor.getString(cursor.getColumnIndex(KEY)), 
					cursor.getString(cursor.getColumnIndex(VALUE)));
		}
		
		return properties;
	}
	
}
