/*
 * Persists ContactGroup records in an SQLite contact_group table. parent_id links a group to
 * another row of the same table, while server_id, serverParent_id, type and depth are stored
 * alongside it. Writes pass through convertContactGroupToCV and reads through
 * convertCursorToContactGroup, and both must list the same columns as getCreateTableSQL. The
 * lookups cover the children of a parent, one group by _id, and the id of a group with a given
 * type within an account. ContactDB uses TABLE_NAME to join its contacts to this table by group
 * id.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.ContactGroup;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactGroupDB extends AbstractDB{
	public static final String TABLE_NAME = "contact_group";
	
	private static final Logger logger = Logger.getLogger(ContactGroupDB.class);
	
	private static final String ID = "_id";
	private static final String PARENT_ID = "parent_id";
	private static final String SERVER_ID = "server_id";
	private static final String SERVER_PARENT_ID = "serverParent_id";
	private static final String NAME = "name";
	private static final String DEPTH = "depth";
	private static final String TYPE = "type";
	private static final String ACCOUNT_ID = "account_id";
	
	public ContactGroupDB(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Returns the new _id, or -1 for a null group or a rejected insert, or 0 if insert throws. The
	 * id is not written back into the group.
	 */
	public long addContactGroup(ContactGroup group) {
		long id = 0;
		if (group == null) {
			return -1;
		} else {
			ContentValues contentValues = convertContactGroupToCV(group);
			try {
				id = db.insert(TABLE_NAME, null, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("addContactGroup---group:" + group);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return id;
	}
	
	/**
	 * Rewrites every column except _id in the row named by groupId. Returns -1 for null or an id
	 * of 0 or less; otherwise the number of rows changed, or 0 after a caught exception.
	 */
	public int updateContactGroupById(ContactGroup group, long groupId) {
		int count = 0;
		if (group == null || groupId <= 0) {
			return -1;
		}
		ContentValues contentValues = convertContactGroupToCV(group);
		try {
			count = db.update(TABLE_NAME, contentValues, ID + "=?",new String[] { groupId + "" });
		}    
	   	catch (Exception e) {
	   		e.printStackTrace();
	   		logger.error("updateContactGroupById---group:" + group
	   				+ " id:"+groupId);
	   		logger.error(ZzyUtil.dumpThrowable(e));
	   	}
		return count;
	}
	
	/**
	 * Removes only the group row itself. The schema declares no foreign keys, so contacts whose
	 * group_id points here remain until ContactDB.deleteContactByGId is called for the same id.
	 */
	public int deleteContactGroupById(long groupId) {
		int count = 0;
		if (groupId <= 0) {
			return -1;
		}
		try {
			count = db.delete(TABLE_NAME, ID + "=?", new String[] { groupId + "" });
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteContactGroupById---groupId:" + groupId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return count;
	}
	
	/**
	 * Clears every group of the account in one statement; the long id concatenates as a plain
	 * number.
	 */
	public void deleteContactGroupByAccountId(long accountId) {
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
	 * Returns null, not an empty list, when no group has this parent, so callers must check for
	 * null before iterating. After a caught exception it returns whatever groups were collected
	 * before the failure, which may be an empty list.
	 */
	public List<ContactGroup> findContactGroupByParentId(long groupParentId) {
		List<ContactGroup> groupList = new ArrayList<ContactGroup>();
		try {
			Cursor count = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + PARENT_ID + " = ?",
					new String[] { groupParentId + "" });
			if (count.getCount() < 1) {
				count.close();
				return null;
			} else {
				while (count.moveToNext()) {
					ContactGroup group = convertCursorToContactGroup(count);
					groupList.add(group);
				}
				count.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findContactGroupByParentId:select * from "
					+ TABLE_NAME + " where " + PARENT_ID + " = " + groupParentId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return groupList;
	}

	/**
	 * Maps the first matching row. A missing row or a caught exception gives null.
	 */
	public ContactGroup findContactGroupById(long groupId) {
		ContactGroup group = null;
		try {
			Cursor count = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = ?",
					new String[] { groupId + "" });
			if (count.getCount() < 1) {
				count.close();
				return null;
			} else {
				count.moveToFirst();
				group = convertCursorToContactGroup(count);
				count.moveToNext();
				count.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findContactGroupById:select * from " + TABLE_NAME + " where " + ID + " = "+groupId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return group;
	}
	
	/**
	 * Returns the _id of the first group that matches both the account and the type. It returns 0
	 * when nothing matches or the query fails, so 0 doubles as "not found". Only _id is selected,
	 * which is the one column getColumnIndex(ID) needs here. With several matches, the query sets
	 * no order, so SQLite decides which row comes first.
	 */
	public long findContactGroupIdByAccountId(long accountId,int groupType) {
		long id = 0;
		try {
			Cursor count = db.rawQuery("select "+ID+" from " + TABLE_NAME + " where "+ACCOUNT_ID+" = ? and "+TYPE+" = ?",
					new String[] { accountId + "",groupType+"" });
			if (count.getCount() < 1) {
				count.close();
				return id;
			} else {
				count.moveToFirst();
				id = count.getLong(count.getColumnIndex(ID));
				count.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findContactGroupIdByAccountId:select "+ID+" from " + TABLE_NAME + " where "+ACCOUNT_ID+" = "+accountId + " and "+TYPE+" = "+groupType);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return id;
	}
	
	
	/**
	 * @return the database's create table sql
	 */
	public static final String getCreateTableSQL() {
		// Only the table is created; unlike the attachment and contact tables, no index statements
		// follow.
		StringBuffer sb = new StringBuffer();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID+" integer primary key");
		sb.append("," + SERVER_ID + " integer");
		sb.append("," + PARENT_ID + " integer");
		sb.append("," + SERVER_PARENT_ID + " integer");
		sb.append("," + ACCOUNT_ID + " integer");
		sb.append("," + NAME + " varchar");
		sb.append("," + DEPTH + " integer");
		sb.append("," + TYPE + " integer");
		sb.append(");");
		return sb.toString();
	}

	
	/**
	 * @return the database's drop table sql
	 */
	public static final String getDropTableSQL() {
		// Drops only the table, and "if exists" lets it succeed when the table is already gone.
		StringBuffer sb = new StringBuffer();
		sb.append("drop table if exists ");
		sb.append(TABLE_NAME);
		sb.append(";");
		return sb.toString();
	}

	
	/**
	 * 转化成contentValues
	 * 
	 * @param group
	 * @return
	 */
	private ContentValues convertContactGroupToCV(ContactGroup group) {
		// _id is omitted, so inserts get an SQLite-assigned key and updates keep the existing one.
		ContentValues contentValues = new ContentValues();
		contentValues.put(PARENT_ID, group.getParentId());
		contentValues.put(SERVER_ID, group.getServerId());
		contentValues.put(ACCOUNT_ID, group.getAccountId());
		contentValues.put(SERVER_PARENT_ID, group.getServerParentId());
		contentValues.put(TYPE, group.getType());
		contentValues.put(NAME, group.getName());
		contentValues.put(DEPTH, group.getDepth());
		return contentValues;
	}

	/**
	 * 转化ContactGroup
	 * 
	 * @param cursor
	 * @return
	 */
	private ContactGroup convertCursorToContactGroup(Cursor cursor) {
		// type and depth are read back as short values. The cursor must already be positioned on a
		// full row, as select * provides.
		ContactGroup group = new ContactGroup();
		group.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		group.setServerId(cursor.getLong(cursor.getColumnIndex(SERVER_ID)));
		group.setServerParentId(cursor.getLong(cursor.getColumnIndex(SERVER_PARENT_ID)));
		group.setParentId(cursor.getLong(cursor.getColumnIndex(PARENT_ID)));
		group.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		group.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		group.setType(cursor.getShort(cursor.getColumnIndex(TYPE)));
		group.setDepth(cursor.getShort(cursor.getColumnIndex(DEPTH)));
		return group;
	}
	
}
