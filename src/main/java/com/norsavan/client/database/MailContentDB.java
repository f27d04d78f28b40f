/*
 * Stores and reads mail body rows in the mail_content SQLite table. Each row holds a plain-text
 * body, an HTML body, and the ids of the mail and account it belongs to. Reads run parameterized
 * queries and map rows to MailContent through convertCursorToMailContent. Writes build
 * ContentValues through convertMailContentToCV. Write failures are caught and logged, so callers
 * get a result code instead of an exception; the static getters supply the schema's create and
 * drop statements.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.MailContent;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MailContentDB extends AbstractDB {
	private static final Logger logger = Logger.getLogger(MailContentDB.class);
	protected static final String TABLE_NAME = "mail_content";
	private static final String ID = "_id";
	private static final String CONTENT = "content";
	private static final String MAIL_ID = "mail_id";
	private static final String ACCOUNT_ID = "account_id";
	private static final String HTMLCONTENT = "htmlcontent";
	/**
	 * Handle used by every instance method; it is set once by the constructor and never closed
	 * here, so the caller must keep it open while this object is in use.
	 */
	private SQLiteDatabase db;
	
	public MailContentDB(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Looks up a single row by its _id primary key and returns null when nothing matches. The
	 * cursor is closed on both the empty and the found path.
	 */
	public MailContent findAccountById(long id) {
		MailContent mailContent = null;
		// The logged text has the id inlined for tracing, while the real query binds it as a
		// parameter.
		logger.warn("findAccountById:select * from " + TABLE_NAME + " where " + ID + " = " + id);
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where " + ID + " = ?",
				new String[] { id + "" });
		if(cursor.getCount() < 1){
			cursor.close();
			return mailContent;
		}else{
			cursor.moveToFirst();
		}
		mailContent = convertCursorToMailContent(cursor);
		cursor.close();
		return mailContent;
	}
	/**
	 * mail_id is not unique in the schema, so several rows can match. All of them are converted,
	 * but only the first is returned, and null is returned when there are none.
	 */
	public MailContent findAccountByMailId(long mailId) {
		logger.warn("findAccountByMailId:select * from " + TABLE_NAME + " where " + MAIL_ID + " = " + mailId);
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where " + MAIL_ID + " = ?",
				new String[] { mailId + "" });
		
		ArrayList<MailContent> listContent = convertCursorToMailContentList(cursor);
		if(listContent.size() == 0){
			cursor.close();
			return null;
		}else{
			cursor.close();
			return listContent.get(0);
		}
	}

	/**
	 * Sets mailId and accountId on the caller's own object before inserting. The result is -1 for
	 * null content, the new row id from insert, or 0 if insert throws. _id is left out of the
	 * values, so SQLite assigns it.
	 */
	public long addMailContent(MailContent content,long mailId,long accountId) {
		long newId = 0;
		if (content == null) {
			newId = -1;
		} else {
			content.setMailId(mailId);
			content.setAccountId(accountId);
			ContentValues values = convertMailContentToCV(content);
			try {
				newId = db.insert(TABLE_NAME, null, values);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("addMailContent---content:"+content+" mailId:"+mailId);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return newId;
	}

	/**
	 * Overwrites all four data columns of the row whose _id is id; any id held inside content is
	 * ignored. The result is -1 for null content or an id of 0 or below, otherwise the number of
	 * affected rows, which stays 0 on an exception.
	 */
	public int updateMailContentById(MailContent content, long id) {
		int result = 0;
		if (content == null || id <= 0) {
			result = -1;
		} else {
			ContentValues values = convertMailContentToCV(content);
			try {
				result = db.update(TABLE_NAME, values, ID + "=?",
						new String[] { String.valueOf(id) });
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("updateMailContentById---content:"+content+" id:"+id);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;
	}

	/**
	 * Deletes the content record with the given id.
	 * 
	 * @param id
	 * @return the number of rows deleted, or -1 if the id is not positive
	 */
	public int deleteMailContentById(long id) {
		int result = 0;
		if (id <= 0) {
			result = -1;
		} else {
			try {
				result = db.delete(TABLE_NAME, ID + "=?",
						new String[] { String.valueOf(id) });
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("deleteMailContentById---contentId:"+id);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;
	}
	/**
	 * Deletes the content records belonging to the given mail.
	 * 
	 * @param mailId
	 * @return -1 if the mailId is not positive, otherwise 0
	 */
	public int deleteMailContentByMailId(long mailId) {
		int result = 0;
		if (mailId <= 0) {
			result = -1;
		} else {
			// mailId is a long, so concatenation yields only digits. execSQL reports no row count,
			// so the result stays 0 whether or not any rows matched.
			String sql = "delete from " + TABLE_NAME + " where " + MAIL_ID + " = " + mailId;
			try {
				db.execSQL(sql);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("deleteMailContentById---sql:"+sql);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;
	}

	/**
	 * 创建存取Mail的表MAIL_CONTENT
	 */
	public static final String getCreateTableSQL() {
		// Holds the table plus three indexes on _id, mail_id and account_id, all joined into one
		// string separated by semicolons.
		return "create table if not exists " + TABLE_NAME + "(" + ID
				+ " integer primary key," 
				+ CONTENT + " varchar,"
				+ HTMLCONTENT + " varchar,"
				+ MAIL_ID + " integer," 
				+ ACCOUNT_ID + " integer"
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index1 ON "
				+ TABLE_NAME.toString() + " (" + ID
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index2 ON "
				+ TABLE_NAME.toString() + " (" + MAIL_ID
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index3 ON "
				+ TABLE_NAME.toString() + " (" + ACCOUNT_ID
				+ ");";
	}

	public static final String getDropTableSQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	/**
	 * _id is omitted, so an insert gets a generated key and an update never changes the key.
	 */
	private ContentValues convertMailContentToCV(MailContent content) {
		ContentValues values = new ContentValues();
		values.put(MAIL_ID, content.getMailId());
		values.put(CONTENT, content.getContent());
		values.put(HTMLCONTENT, content.getHtmlContent());
		values.put(ACCOUNT_ID, content.getAccountId());
		return values;
	}

	/**
	 * Columns are found by name, so column order does not matter, but the cursor must contain all
	 * five columns, as a select * does.
	 */
	protected static MailContent convertCursorToMailContent(Cursor cursor) {
		MailContent mailContent = new MailContent();
		mailContent.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		mailContent.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
		mailContent.setHtmlContent(cursor.getString(cursor.getColumnIndex(HTMLCONTENT)));
		mailContent.setMailId(cursor.getLong(cursor.getColumnIndex(MAIL_ID)));
		mailContent.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		return mailContent;
	}

	/**
	 * Starts from the cursor's current position. A fresh cursor sits before the first row, so
	 * every row is read.
	 */
	private ArrayList<MailContent> convertCursorToMailContentList(Cursor cursor) {
		ArrayList<MailContent> al = new ArrayList<MailContent>();
		while (cursor.moveToNext()) {
			al.add(convertCursorToMailContent(cursor));
		}
		return al;
	}
}
