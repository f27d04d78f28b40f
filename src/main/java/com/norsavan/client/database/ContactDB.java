/*
 * Stores Contact objects as rows of an SQLite contact table and reads them back. Each contact is
 * tied to a group through group_id and to an account through account_id. Fields are mapped to
 * columns in convertContactToCV and back in convertCursorToContact, and the call time is kept as
 * epoch milliseconds. findContactNameByEmail joins this table with ContactGroupDB's table to turn
 * an address into a contact name. The handle set by the constructor or by setDb is shared by every
 * method.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Contact;
import com.norsavan.client.util.ZzyUtil;

import java.util.Date;

import org.apache.log4j.Logger;

public class ContactDB extends AbstractDB {
	public static final String TABLE_NAME = "contact";
	
	private static final Logger logger = Logger.getLogger(ContactDB.class);
	
	private static final String ID = "_id";
	protected static final String SERVER_ID = "server_id";
	private static final String GROUP_ID = "group_id";
	protected static final String NAME = "name";
	protected static final String EMAIL = "email";
	protected static final String PHONE = "phone";
	private static final String CALL_NUMBER = "call_number";
	private static final String CALL_TIME = "call_time";//联系人的时间
	private static final String ACCOUNT_ID = "account_id";
	
	/**
	 * Returns the handle every method here uses; setDb replaces it for all later calls.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public ContactDB(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Returns the new row id, or -1 for a null contact or an insert that SQLite rejects, or 0 when
	 * insert throws. The id is not written back into the contact.
	 */
	public long addContact(Contact contact){
		long id = 0;
		if (contact == null) {
			return -1;
		} else {
			ContentValues contentValues = convertContactToCV(contact);
			try {
				id = db.insert(TABLE_NAME, null, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("addContact---contact:" + contact);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return id;
	}
	
	/**
	 * Overwrites every column except _id in the row named by contactId. Returns -1 for null or an
	 * id of 0 or less; otherwise the number of rows changed, or 0 after a caught exception.
	 */
	public int updateContactById(Contact contact, long contactId) {
		int count = 0;
		if (contact == null || contactId <= 0) {
			return -1;
		}
		ContentValues contentValues = convertContactToCV(contact);
		try {
			count = db.update(TABLE_NAME, contentValues, ID
					+ "=?", new String[] { contactId + "" });
		}    
	   	catch (Exception e) {
	   		e.printStackTrace();
	   		logger.error("updateContactById---contact:" + contact + " contactId:" + contactId);
	   		logger.error(ZzyUtil.dumpThrowable(e));
	   	}
		return count;
	}
	
	public int deleteContactById(long contactId) {
		int count = 0;
		if (contactId <= 0) {
			return -1;
		}
		try {
			count = db.delete(TABLE_NAME, ID + "=?", new String[] { contactId + "" });
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteContactById---contactId:"+ contactId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return count;
	}
	
	/**
	 * Removes all of an account's contacts in one statement. accountId is a long, so the
	 * concatenated SQL holds a plain number.
	 */
	public void deleteContactByAccountId(long accountId) {
		try {
			db.execSQL("delete from " + TABLE_NAME + " where "
					+ ACCOUNT_ID + "=" + accountId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("delete from " + TABLE_NAME + " where "
					+ ACCOUNT_ID + "=" + accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
    }

	/**
	 * Deletes every contact whose group_id matches. Returns -1 for ids of 0 or less; otherwise the
	 * number of rows removed.
	 */
	public int deleteContactByGId(long group_id) {
		int count = 0;
		if (group_id <= 0) {
			return -1;
		}
		try {
			count = db.delete(TABLE_NAME, GROUP_ID + "=?", new String[] { group_id + "" });
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteContactByGId---group_id:"+ group_id);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return count;
	}

	/**
	 * Unlike the other lookups, this one has no try block, so a query failure reaches the caller.
	 * A missing row gives null.
	 */
	public Contact findContactById(long contactId) {
		Contact Contact = null;
		Cursor count = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + ID + " = ?",
				new String[] { contactId + "" });
		int sum = count.getCount();
		if(sum < 1){
			count.close();
			return null;
		} else {
			count.moveToFirst();
			Contact = convertCursorToContact(count);
			count.close();
		}
		return Contact;
	}
	
	/**
	 * 通过地址模糊匹配找出联系人名字
	 * @param email
	 * @return
	 */
	public String findContactNameByEmail(String email) {
		// The address is wrapped in % wildcards, so any contact whose email contains it matches.
		// Rows are sorted by group type descending and then by name, so the result is the first
		// column, c.name, of the row from the highest-type group, alphabetically first within that
		// group. Returns an empty string when nothing matches. The join uses this class's ID
		// constant for cg._id, which is the same column name in the group table.
		String name = "";
		Cursor count = db.rawQuery("select c.name name,cg.type type from " + ContactGroupDB.TABLE_NAME
				+ " cg," + ContactDB.TABLE_NAME +" c where c."
				+ GROUP_ID + " = cg." + ID + "  and c." + EMAIL + " like ? order by type desc,name", 
				new String[] { "%" +email + "%" });
		int sum = count.getCount();
		if (sum < 1) {
			count.close();
			return name;
		} else {
			name = count.moveToNext() ? count.getString(0) : "";
			count.close();
		}
		return name;
	}
	
	/**
	 * @return the database's create table sql
	 */
	public static final String getCreateTableSQL() {
		// Returns the create table statement followed by one create index statement on account_id,
		// separated by a semicolon.
		StringBuffer sb = new StringBuffer();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID+" integer primary key");
		sb.append("," + GROUP_ID + " integer");
		sb.append("," + SERVER_ID + " integer");
		sb.append("," + NAME + " varchar");
		sb.append("," + CALL_NUMBER +" integer");
		sb.append("," + CALL_TIME +" integer");
		sb.append("," + PHONE + " varchar");
		sb.append("," + EMAIL + " varchar");
		sb.append(", " + ACCOUNT_ID + " integer");
		sb.append(");");
		sb.append("CREATE INDEX " + TABLE_NAME
				+ "_index1 ON " + TABLE_NAME + " (" + ACCOUNT_ID + ");");
		return sb.toString();
	}

	
	/**
	 * @return the database's drop table sql
	 */
	public static final String getDropTableSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("drop table if exists ");
		sb.append(TABLE_NAME);
		sb.append(";");
		return sb.toString();
	}

	
	/**
	 * 转化成contentValues
	 * 
	 * @param contact
	 * @return
	 */
	private ContentValues convertContactToCV(Contact contact) {
		// contact.getCallTime() must not be null, since its getTime() value in milliseconds is
		// what goes into call_time. _id is never written, so SQLite assigns it on insert.
		ContentValues contentValues = new ContentValues();
		contentValues.put(SERVER_ID, contact.getServerId());
		contentValues.put(GROUP_ID, contact.getGroupId());
		contentValues.put(NAME, contact.getName());
		contentValues.put(EMAIL, contact.getEmail());
		contentValues.put(PHONE, contact.getPhone());
		contentValues.put(CALL_NUMBER, contact.getCallNumber());
		contentValues.put(CALL_TIME, contact.getCallTime().getTime());
		contentValues.put(ACCOUNT_ID, contact.getAccountId());
		return contentValues;
	}

	/**
	 * 转化Contact
	 * 
	 * @param cursor
	 * @return
	 */
	private Contact convertCursorToContact(Cursor cursor) {
		// Rebuilds call_time as a Date from the stored milliseconds. The cursor must sit on a row
		// carrying every column; it is not moved or closed here.
		Contact contact = new Contact();
		contact.setGroupId(cursor.getLong(cursor.getColumnIndex(GROUP_ID)));
		contact.setServerId(cursor.getLong(cursor.getColumnIndex(SERVER_ID)));
		contact.setCallNumber(cursor.getInt(cursor.getColumnIndex(CALL_NUMBER)));
		contact.setCallTime(new Date(cursor.getLong(cursor.getColumnIndex(CALL_TIME))));
		contact.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		contact.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
		contact.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
		contact.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		return contact;
	}

	
}
