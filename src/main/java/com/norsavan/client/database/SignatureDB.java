/*
 * Reads and writes rows of the signature table, one per Signature belonging to an account, through
 * a SQLiteDatabase passed in by the caller. Writes go through convertSignatureToCV and reads
 * through convertCursorToSignatures, so both use the column set that getCreateTableSQL creates.
 * Most methods catch exceptions, log them and return a sentinel: -1 for rejected arguments, and 0
 * or null when the operation failed or found nothing. The isdefault column marks an account's
 * default signature, and setAccountDefaultSignature clears the old one before setting the new one.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Signature;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 签名表
 *
 */
public class SignatureDB extends AbstractDB{
	/**
	 * These public getters expose the private column names so other classes can name columns, for
	 * example when building the ContentValues passed to updateSignatureById.
	 */
	public static String getId() {
		return ID;
	}

	public static String getAccountId() {
		return ACCOUNT_ID;
	}

	public static String getName() {
		return NAME;
	}

	public static String getIsdefault() {
		return ISDEFAULT;
	}

	public static String getAddtime() {
		return ADDTIME;
	}

	public static String getContent() {
		return CONTENT;
	}

	private static final String TABLE_NAME = "signature";
	/**
	 * Declared as integer primary key, so in SQLite it is the rowid and db.insert returns this
	 * value for a new row.
	 */
	private static final String ID = "_id";
	// 账户ID
	private static final String ACCOUNT_ID = "account_id";
	// 签名名称
	private static final String NAME = "name";
	// 是否为默认签名,0:not default;1:default
	private static final String ISDEFAULT = "isdefault";
	// 添加时间
	private static final String ADDTIME = "addtime";
	// 签名内容
	private static final String CONTENT = "content";
	
	private static final Logger logger = Logger.getLogger(SignatureDB.class);
	
	public SignatureDB(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 添加签名
	 * 
	 * @param sig
	 * @return 新记录的行ID; -1:签名为空或插入失败, 0:发生异常
	 */
	public long addSignature(Signature sig) {
		long result = 0;
		if (sig == null) {
			result = -1;
		} else {
			// The conversion runs outside the try, so a signature without an add time throws a
			// NullPointerException to the caller instead of being logged.
			ContentValues cv = convertSignatureToCV(sig);
			try {
				// db.insert returns -1 when it rejects a row without throwing, so -1 can mean a
				// null argument or a failed insert; 0 comes from the catch.
				result = db.insert(TABLE_NAME, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("addSignature---sig:"+sig);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}

		return result;
	}
	/**
	 * 
	 * @param sig : 新的签名内容
	 * @param sigId : 签名的id
	 * @return 更新的行数, -1:参数无效
	 */
	public int updateSignatureById(Signature sig,long sigId){
		int result = 0;
		if(sig!=null && sigId > 0){
			// Every column except _id is written, so the row also takes its add time and default
			// flag from sig; a sigId with no row updates nothing and returns 0.
			ContentValues cv = convertSignatureToCV(sig);
			try {
				result = db.update(TABLE_NAME, cv, ID+"=?", new String[]{sigId+""});
			} catch (Exception e) {
				e.printStackTrace();	
				logger.error("updateSignatureById---sig:"+sig+" sigId:"+sigId);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	/**
	 *  取消账户原有的默认签名，isDefault为true时把指定签名设为默认签名
	 * @param sid :设置默认的签名的id
	 */	
	public void setAccountDefaultSignature(long sid, long accountId, boolean isDefault) {
		try {
			StringBuffer sb = new StringBuffer();
			// Runs first so the account's previous default is cleared before sid is marked; with
			// isDefault false this is the only change and the account is left with no default. The
			// two statements run separately, so if the second fails the first stays applied.
			sb.append("update ").append(TABLE_NAME)
					.append(" set ").append(ISDEFAULT)
					.append(" = 0 where ")
					.append(ACCOUNT_ID).append(" = ?")
					.append(" and ").append(ISDEFAULT).append(" = 1;");
			db.execSQL(sb.toString(), new String[]{accountId+""});
			
			if (isDefault) {
				db.execSQL("update " + TABLE_NAME + " set "
						+ ISDEFAULT + " = 1 where "
						+ ID + " = ?", new String[]{sid+""});
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("setAccountDefaultSignature---sid:"+sid+" accountId:"+accountId+" isDefault:"+isDefault);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	}
	/**
	 * 获取默认签名 
	 * @param accountId
	 * @return
	 */
	public Signature getDefaultSignature(long accountId){
		Signature sign = null;
		String sql = "select * from " + TABLE_NAME + " where " + ACCOUNT_ID
		+ " = ? and " + ISDEFAULT + " = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{accountId+""});
			// Returns from inside the try; the finally still closes the cursor. If several rows
			// are marked default, the first returned row is used.
			if (cursor.getCount() < 1) {
				return sign;
			}
			cursor.moveToFirst();
			sign = convertCursorToSignatures(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("getDefaultSignature:select * from signature where account_id = "+accountId+" and isdefault = 1");
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally{
			if(cursor!=null)cursor.close();
		}
		return sign;
	}
	
	/**
	 * 删除签名
	 * 
	 * @param sigId
	 * @return 删除的行数, -1:参数无效
	 */
	public int deleteSignatureById(long sigId) {
		int result = 0;
		
		// Ids below 1 are rejected without touching the table; an id with no row returns 0, as
		// does an exception.
		if (sigId <= 0) {
			result = -1;
			return result;
		}
		try {
			String whereClause = ID+"=?";
			String[] whereArgs = {sigId+""};
			result = db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteSignatureById---sigId:"+sigId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
		return result;
	}
	
	public int deleteSignatureByIds(List<Long> ids) {
		int result = 0;
		StringBuffer sb = new StringBuffer();
		// One non-positive id rejects the whole list before anything is deleted; an empty list
		// leaves the buffer empty and returns 0.
		for(long sigId:ids){
			if(sigId <= 0){
				result = -1;
				return result;
			}else{
				sb.append(sigId).append(",");
			}
		}
		// 没有要删除的签名
		if (sb.length() == 0) {
			return result;
		}
		try {
			// The trailing comma is cut off, e.g. ids 3 and 7 give "3,7," and the clause "_id IN
			// (3,7)"; the ids are longs, so they go into the SQL directly rather than as
			// arguments.
			String whereClause = ID+" IN ("+sb.substring(0, sb.length()-1)+")" ;
			result = db.delete(TABLE_NAME, whereClause, new String[]{});
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteSignatureByIds:"+ID+" IN ("+sb.substring(0, sb.length()-1)+")");
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return result;
	}
	
	public Signature findSignatureById(long id){
		String sql = "select * from " + TABLE_NAME + " where " + ID
				+ " = ?";
		// The logged text puts the id in place of the placeholder; the query itself still binds
		// the id as an argument.
		logger.warn("findSignatureById:"+sql.replace("?", id+""));
		// No try here, so a query error reaches the caller; on both normal paths the cursor is
		// closed before returning.
		final Cursor cursor = db.rawQuery(sql, new String[]{id+""});
		if (cursor.getCount() < 1) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			Signature signature = convertCursorToSignatures(cursor);
			cursor.close();
			return signature;
		}
	}
	
	public boolean isSignatureNameExisted(String name,long accountId,long id){
		String sql = "select * from " + TABLE_NAME + " where " + NAME
		+ " = ? and "+ACCOUNT_ID +" = ? and " + ID +"!= ?";
		logger.warn("isSignatureNameExisted:select * from signature where name = name and account_id = "+accountId+" + and _id!= ?"+id);
		boolean result = true;
		final Cursor cursor = db.rawQuery(sql, new String[]{name,accountId+"",id+""});
		if (cursor.getCount() < 1) {
			result = false;
		}
		cursor.close();
		return result;
	}
	
	public boolean isExistDefaultSign(){
		// Checks every account, not one; the result is true if any row is marked default.
		String sql = "select * from " + TABLE_NAME + " where " + ISDEFAULT+ " = 1";
		logger.warn("isExistDefaultSign:select * from signature where isdefault = 1");
		boolean result = true;
		final Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() < 1) {
			result = false;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Only the columns in conValues change, unlike the Signature overload, which rewrites all of
	 * them.
	 */
	public int updateSignatureById(ContentValues conValues,long sigId){
		int result = 0;
		if(conValues!=null && sigId > 0){
			try {
				result = db.update(TABLE_NAME, conValues, ID+"=?", new String[]{sigId+""});
			} catch (Exception e) {
				e.printStackTrace();	
				logger.error("updateSignatureById---conValues:"+conValues+" sigId:"+sigId);
			}
		}else{
			result = -1;
		}
		return result;
	}
	
	public int calcelDefaultSign(){
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(ISDEFAULT, 0);
		try {
			// Clears the flag on every row of every account and returns how many rows changed.
			result = db.update(TABLE_NAME, cv, ISDEFAULT+"=1", null);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("calcelDefaultSign");
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return result;
	}
	/**
	 * 查询某账户的所有签名,默认签名在前,其余按添加时间倒序
	 * 
	 * @param accountId
	 *            :账户ID
	 * @return
	 */
	public List<Signature> findSignatureByAccountId(long accountId) {
		List<Signature> list = null;
				
		StringBuffer sql = new StringBuffer();
		// isdefault desc puts rows with 1 first, then addtime desc puts newer signatures before
		// older ones.
		sql.append("select * from ").append(TABLE_NAME).append(" where ")
				.append(ACCOUNT_ID).append(" = ?")
				.append(" order by ").append(ISDEFAULT)
				.append(" desc,").append(ADDTIME).append(" desc");
		
		final Cursor cursor = db.rawQuery(sql.toString(), new String[]{accountId+""});
		try {
			if (cursor.getCount() < 1) {
				list = new ArrayList<Signature>();
			}else{
				list = new ArrayList<Signature>();
				// getCount does not move the cursor, so moveToNext starts at the first row; the
				// list is empty, never null, when nothing matches or reading fails.
				while(cursor.moveToNext()){
					Signature sig = convertCursorToSignatures(cursor);
					list.add(sig);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findSignatureByAccountId:select * from signature where account_id = "+accountId+" order by isdefault desc,addtime desc");
			logger.error(ZzyUtil.dumpThrowable(e));
			list = new ArrayList<Signature>();
		}finally{
			cursor.close();
		}
		return list;
	}

	// 以下是辅助方法
	public static final String getCreateTableSQL() {
		StringBuffer sql = new StringBuffer();
			// addtime holds milliseconds since the epoch, written from Date.getTime and read back
			// into a Date.
			sql.append("create table if not exists ")
				.append(TABLE_NAME)
				.append("(")
				.append(ID).append(" integer primary key,")
				.append(ACCOUNT_ID).append(" integer,")
				.append(NAME).append(" varchar,")
				.append(ISDEFAULT).append(" integer(8),")
				.append(ADDTIME).append(" integer,")
				.append(CONTENT).append(" varchar)")
				.append(";");
		return sql.toString();
	}

	public static final String getDropTableSQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	/**
	 * 把Signature对象转换成ContentValues
	 * 
	 * @param sig
	 * @return
	 */
	private ContentValues convertSignatureToCV(Signature sig) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ACCOUNT_ID, sig.getAccountId());
		contentValues.put(NAME, sig.getName());
		contentValues.put(ISDEFAULT, sig.isDefault() ? 1 : 0);
		contentValues.put(ADDTIME, sig.getAddTime().getTime());
		contentValues.put(CONTENT, sig.getContent());
		return contentValues;
	}

	/**
	 * 把游标当前行转换成Signature对象
	 * 
	 * @param cursor
	 * @return
	 */
	private Signature convertCursorToSignatures(Cursor cursor) {
		Signature sig = new Signature();
		// Reads the cursor's current row; the query must select every column, since getColumnIndex
		// returns -1 for a missing one.
		sig.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
		sig.setDefault(cursor.getInt(cursor.getColumnIndex(ISDEFAULT)) == 1);
		sig.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		sig.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		sig.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		sig.setAddTime(new Date(cursor.getLong(cursor.getColumnIndex(ADDTIME))));
		return sig;
	}
}
