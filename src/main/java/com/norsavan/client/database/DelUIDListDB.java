/*
 * Stores and looks up rows of the deluidlist table, each linking a server UID to an account and a
 * folder, and gives DatabaseHelper this table's create and drop SQL. Writers turn a DelUIDList
 * into ContentValues and readers turn a cursor row back into one, both through the two private
 * converters. All of them work on the SQLiteDatabase passed to the constructor.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.DelUIDList;
import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

public class DelUIDListDB extends AbstractDB {
    private static final String TABLE_NAME = "deluidlist";

    private static final String ID = "_id";
    private static final String ACCOUNT_ID = "account_id";
    private static final String SERVER_UID = "server_uid";
    private static final String FOLDER_ID = "folder_id";

    public static String getId() {
        return ID;
    }

    public static String getAccountId() {
        return ACCOUNT_ID;
    }

    private static final Logger logger = Logger.getLogger(DelUIDListDB.class);

    public DelUIDListDB(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns -1 for null input, otherwise what insert gives: the new row id, or -1 when SQLite
     * reports an error. If insert throws instead, 0 is returned. _id is not supplied, so SQLite
     * assigns it.
     */
    public long addDelUIDList(DelUIDList deluidList) {
        long result = 0;
        if (deluidList == null)
            result = -1;
        else {
            ContentValues cv = convertDelUIDListToCV(deluidList);
            try {
                result = db.insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("addDelUIDList---deluidList:" + deluidList);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }
        return result;
    }

    /**
     * Returns -1 when delList is null or delId is not positive, otherwise the number of rows
     * changed. That count is 0 both when no row has that _id and when update threw. The three data
     * columns are overwritten from delList, and its own id is not used.
     */
    public int updateDelUIDListById(DelUIDList delList, long delId) {
        int result = 0;
        if (delList == null || delId <= 0)
            result = -1;
        else {
            ContentValues cv = convertDelUIDListToCV(delList);
            try {
                result = db.update(TABLE_NAME, cv, ID + "=?",
                        new String[]{delId + ""});
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("updateDelUIDListById---delList:" + delList + " delId:" + delId);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }

        return result;
    }

    /**
     * Follows the update's return scheme: -1 for a non-positive id, the deleted count otherwise,
     * and 0 after an exception.
     */
    public int deleteDelUIDListById(long delId) {
        int result = 0;
        if (delId <= 0)
            result = -1;
        else {
            try {
                result = db.delete(TABLE_NAME, ID + "=?", new String[]{delId
                        + ""});
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("deleteDelUIDListById---delId:" + delId);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }
        return result;
    }

    /**
     * Query errors are not caught here and reach the caller. _id is the primary key, so at most
     * one row matches, and null means none did.
     */
    public DelUIDList findDelUIDListById(long id) {
        DelUIDList delList = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + ID + " = ?", new String[]{id + ""});

        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            delList = convertCursorToDelUIDList(cursor);
            cursor.close();
            return delList;
        }
    }

    /**
     * The first parameter is compared with server_uid, not _id, and the bind values follow the
     * placeholder order account, server UID, folder. Example: isDelUIDListExist(512, 3, 7) is true
     * only if a row has account_id 3, server_uid 512 and folder_id 7.
     */
    public boolean isDelUIDListExist(long id, long accountId, long folderId) {
        boolean result = true;

        Cursor cursor = db.rawQuery("select " + SERVER_UID + " from "
                + TABLE_NAME + " where " + ACCOUNT_ID + " = ? and " + SERVER_UID + " = ? and " + FOLDER_ID + " = ?",
                new String[]{accountId + "", id + "", folderId + ""});

        if (cursor.getCount() < 1) {
            result = false;
        }

        cursor.close();
        return result;
    }

    /*
     * 构建创建数据库表的SQL语句
     */
    public static final String getCreateTableSQL() {
        // A single string holds the table definition followed by three index statements,
        // deluidlist_index1 to deluidlist_index3, on server_uid, folder_id and account_id.
        String sql = "create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key,"
                + ACCOUNT_ID + " integer," // 账户ID
                + SERVER_UID + " integer," + FOLDER_ID + " integer"
                + ");" + "CREATE INDEX " + TABLE_NAME + "_index1 ON " + TABLE_NAME + " (" + SERVER_UID + ");"
                + "CREATE INDEX " + TABLE_NAME + "_index2 ON " + TABLE_NAME + " (" + FOLDER_ID + ");"
                + "CREATE INDEX " + TABLE_NAME + "_index3 ON " + TABLE_NAME + " (" + ACCOUNT_ID + ");";
        return sql;
    }

    /*
     * 数据库表格删除SQL
     */
    public static final String getDropTableSQL() {
        // The if exists clause lets onUpgrade drop this table even when the file never had it.
        String sql = "drop table if exists " + TABLE_NAME + ";";
        return sql;
    }


    private ContentValues convertDelUIDListToCV(DelUIDList delUIDList) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACCOUNT_ID, delUIDList.getAccountId());
        contentValues.put(FOLDER_ID, delUIDList.getFolderId());
        contentValues.put(SERVER_UID, delUIDList.getServerUID());
        return contentValues;
    }

    /**
     * Columns are found by name, so the cursor must carry all four, as the select * in
     * findDelUIDListById does, and must sit on a row.
     */
    private DelUIDList convertCursorToDelUIDList(Cursor cursor) {
        DelUIDList delUIDList = new DelUIDList();
        delUIDList.setId(cursor.getLong(cursor.getColumnIndex(ID)));
        delUIDList.setAccountId(cursor.getLong(cursor
                .getColumnIndex(ACCOUNT_ID)));
        delUIDList.setFolderId(cursor.getLong(cursor.getColumnIndex(FOLDER_ID)));
        delUIDList.setServerUID(cursor.getLong(cursor.getColumnIndex(SERVER_UID)));

        return delUIDList;
    }
}
