/*
 * Reads and writes the account table through the SQLiteDatabase given to the constructor.
 * convertCursorToAccount maps rows to Account objects, and convertAccountToCVWithoutId maps them
 * back. Each public query catches its own exceptions, logs the SQL and the stack trace, and
 * returns its starting value: null for lookups, 0 for counts, and -1 when arguments are rejected.
 * Deleting an account also deletes rows keyed by account_id in other tables. getCreateTableSQL and
 * getDropTableSQL supply the schema text.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Account;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class AccountDB extends AbstractDB{

	private static final String TABLE_NAME = "account";
	
	private static final Logger logger = Logger.getLogger(AccountDB.class);
	
	
	/**
	 * Uses the given handle directly; dbHelper stays null unless getDatabaseHelper is called.
	 */
	public AccountDB(SQLiteDatabase db){
		this.db = db;
	}
	
	private static final String ID = "_id";
	
	private static final String PASSWORD = "password";
	
	private static final String NAME = "name";
	
	private static final String ISDEFAULT = "isdefault";
	
	private static final String ADDTIME = "addtime";
	
	/**
	 * The isdefault column holds 1 for the default account and 0 otherwise; on read, any stored
	 * value other than 1 counts as not default.
	 */
	public static final int ISDEFAULT_VALUE = 1;
	
	public static final int ISNOTDEFAULT_VALUE = 0;
	
	/**
	 * 查找id为accountId的account
	 * @param accountId	
	 * @return 返回账户
	 */
	public Account findAccountById(long accountId){
		Account account = null;
		
		try{
			// accountId goes in as a bound string argument rather than being joined into the SQL
			// text.
			Cursor cursor = db.rawQuery(
					"select * from "+TABLE_NAME+" where _id = ?", 
						new String[]{accountId+""});
			
			// An empty result returns null without mapping anything.
			if(cursor.getCount() < 1){
				cursor.close();
				return account;
			}
			
			cursor.moveToFirst();
			account = convertCursorToAccount(cursor);
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
			
			logger.error("findAccountById:select * from "+TABLE_NAME+" where _id = "+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	
		return account;
	}
	
	/**
	 * 根据用户名查找账户
	 * @param userName
	 * @return 返回账户
	 */
	public Account findAccountByName(String userName){
		Account account = null;
		
		try{
			Cursor cursor = db.rawQuery(
					"select * from "+TABLE_NAME+" where name = ?", 
						new String[]{userName});
			
			// name is not unique in the schema, so when several rows match only the first is
			// mapped.
			if(cursor.getCount() < 1){
				cursor.close();
				return account;
			}
			
			cursor.moveToFirst();
			account = convertCursorToAccount(cursor);
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
			
			logger.error("findAccountByName:select * from "+TABLE_NAME+" where name = "+userName);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	
		return account;
	}
	
	/**
	 * 查找全部账户
	 * 
	 * @return 返回包含全部账户的列表，isdefault=1的账户排在列表第一位，其他按照添加时间排序
	 */
	public List<Account> findAllAccount(){
		List<Account> aList = null;
		
		try{
			// isdefault desc puts the default account ahead of the rest, and ties follow in
			// ascending addtime order; rows (isdefault 0, addtime 200), (1, 300), (0, 100) come
			// back as (1, 300), (0, 100), (0, 200).
			Cursor cursor = db.rawQuery(
					"select * from account order by " +
							"isdefault desc,addtime", null);
			// An empty table gives an empty list; null is returned only when the query throws.
			aList = convertCursorToAllAccount(cursor);
			
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
			
			logger.error("findAllAccount:select * from account order by isdefault desc,addtime");
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	
		return aList;
	}
	
	/**
	 * 获取账户数目
	 * @return 返回账户数目
	 */
	public int getAccountSum(){
		int result = 0;
		
		try {
			Cursor cursor = db.rawQuery("select count(*) from account", null);
			// count(*) always yields one row, so the loop reads it once and stops.
			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
				break;
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("getAccountSum:select count(*) from account");
			logger.error(ZzyUtil.dumpThrowable(e));
		}

		return result;
	}
	
	/**
	 * 添加一个账户
	 * @param account
	 * @return 返回的是新记录的_id
	 */
	public long addAccount(Account account){
		// Returns -1 for null input; otherwise it returns the row id from insert, which is -1 when
		// insert fails by itself and 0 when an exception escapes it.
		long rowId = -1;
		
		if(account == null)
			return rowId;
		
		// _id is left out, so SQLite assigns it as the integer primary key.
		ContentValues cv = convertAccountToCVWithoutId(account);
		rowId = 0;
		
		try {
			rowId =  db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("addAccount---account:"+account);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return rowId;
	}
	
	/**
	 * 更新账户内容
	 * @param newAccount  包含_id信息的合法对象
	 * @param id 该对象在account表中对应的_id值
	 * @return 更新的记录条数
	 */
	public int updateAccountById(Account newAccount,long id){
		
		// Null input or a non-positive id returns -1; otherwise the result is the number of rows
		// updated, 0 when no row has that id.
		if(newAccount == null || id <= 0){
			return -1;
		}
		
		// Every column except _id is overwritten, and this conversion runs outside the try, so a
		// null add time throws to the caller.
		ContentValues cv = convertAccountToCVWithoutId(newAccount);
		
		int result = 0;
		
		try {
			result = db.update(TABLE_NAME, cv, "_id=?", 
					new String[]{id+""});
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("updateAccountById---newAccount:"+newAccount+
					" id:"+id);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 修改某账户状态
	 * @param isdefault 修改后的isdefault的值，只取0或1
	 * @param id
	 * @return 更新的记录条数
	 */
	public int updateAccountById(int isdefault,long id){
		
		if(id <= 0){
			return -1;
		}
		
		// Only isdefault changes and the other columns keep their values; callers pass
		// ISDEFAULT_VALUE or ISNOTDEFAULT_VALUE.
		ContentValues cv = new ContentValues();
		cv.put("isdefault", isdefault);
		
		int result = 0;
		
		try {
			result = db.update(TABLE_NAME, cv, "_id=?", 
					new String[]{id+""});
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("updateAccountById---isdefault:"+isdefault+
					" id:"+id);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	/**
	 * 删除某账户+该用户在各个表中的信息
	 * @param accountId
	 * @return 删除的account记录条数
	 */
	public int deleteAccountById(long accountId){
		
		if(accountId <= 0){
			return -1;
		}

		int result = 0;
		
		try {
			// The returned count covers only this account row; the deletes from other tables that
			// follow are not counted, and if one of them throws, the count from this first delete
			// is still returned.
			result = db.delete(TABLE_NAME, "_id=?", 
					new String[]{accountId+""});
			//删除该用户在account_property中的属性
			db.delete("account_property", "account_id = ?", 
					new String[]{accountId+""});
			//删除该用户的签名信息
			db.delete("signature", "account_id = ?", 
					new String[]{accountId+""});
			//删除该用户的文件夹信息
			db.delete("folder", "account_id = ?", 
					new String[]{accountId+""});
			
			//删除该用户的邮件列表
			db.delete("mail_list", "account_id = ?", 
					new String[]{accountId+""});
			//删除该用户的邮件内容
			db.execSQL("delete from mail_content where account_id = ?",
					new String[]{accountId+""});
			//删除附件
			db.execSQL("delete from attachment where account_id = ?",
					new String[]{accountId+""});
			
			//删除mail表中的内容
			db.delete("mail", "account_id = ?", 
					new String[]{accountId+""});
			//删除通讯录
			db.execSQL("delete from contact where account_id = ?",
					new String[]{accountId+""});
			//删除该用户的组信息
			db.delete("contact_group", "account_id = ?", 
					new String[]{accountId+""});
			//删除该用户的已删邮件的uid list
			db.delete("deluidlist", "account_id = ?", 
					new String[]{accountId+""});
		} catch (Exception e) {
			e.printStackTrace();
			
			logger.error("deleteAccountById---accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Returns one string holding the create-table statement followed by two create-index
	 * statements, separated by semicolons.
	 */
	public static final String getCreateTableSQL(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("create table if not exists "+TABLE_NAME+"(")
		  .append(ID+" integer primary key,")
		  .append(PASSWORD+" varchar,")
		  .append(NAME+" varchar,")
		  .append(ISDEFAULT+" integer(8),")
		  .append(ADDTIME+" long);")
		  .append("CREATE INDEX account_index1 ON account (_id);")
		  .append("CREATE INDEX account_index2 ON account (name);");
		
		return sb.toString();
	}
	
	public static final String getDropTableSQL(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("drop table if exists "+TABLE_NAME+";");
		
		return sb.toString();
	}
	
	
	private ContentValues convertAccountToCVWithoutId(Account account){
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(PASSWORD, account.getPassword());
		contentValues.put(NAME, account.getName());
		contentValues.put(ISDEFAULT, account.isDefault()
				?ISDEFAULT_VALUE
				:ISNOTDEFAULT_VALUE);
		// addtime is stored as epoch milliseconds from Date.getTime().
		contentValues.put(ADDTIME, account.getAddTime().getTime());
		
		return contentValues;
	}
	
	private Account convertCursorToAccount(Cursor cursor){
		Account account = new Account();
		
		account.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		account.setDefault(cursor.getInt(cursor.getColumnIndex(ISDEFAULT))==ISDEFAULT_VALUE);
		account.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		// Turns the stored milliseconds back into a Date.
		account.setAddTime(new Date(cursor.getLong(cursor.getColumnIndex(ADDTIME))));
		account.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
		
		return account;
	}
	
	private List<Account> convertCursorToAllAccount(Cursor cursor){
		List<Account> aList = new ArrayList<Account>();
		
		// The cursor starts before the first row, so each row is mapped once, in query order.
		while(cursor.moveToNext()){
			Account account = convertCursorToAccount(cursor);
			aList.add(account);
		}
		
		return aList;
	}

	
}
