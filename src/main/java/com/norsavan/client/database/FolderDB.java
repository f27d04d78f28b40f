/*
 * Stores an account's mail folders in the folder table and reads them back, either as whole rows
 * or as just the unread and total counts. Writers convert a Folder to ContentValues without its id
 * or counters. After insert, those two counts change only through updateFolderMailCount, which
 * reads them with findFolderById2, adjusts and clamps them, then writes them back. Readers bind
 * their arguments as query parameters, most of them log the query text at warn level, and rows
 * become Folder objects through convertCursorToFolder and convertCursorToFolderList. The table's
 * create and drop SQL are supplied to DatabaseHelper.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FolderDB extends AbstractDB {
    /**
     * New rows start both counters at the table default of 0, since insert never supplies them.
     */
    private static final String TOTAL_COUNT = "total_count";
    private static final String UNREAD_COUNT = "unread_count";
    private static final String TABLE_NAME = "folder";

    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String ACCOUNT_ID = "account_id";
    private static final String PARENT_ID = "parent_id";
    private static final String TYPE = "type";
    private static final String DEPTH = "depth";
    private static final String MAILNUM = "mailnum";
    private static final String FULL_NAME = "fullname";

    private static final Logger logger = Logger.getLogger(FolderDB.class);

    private static long INBOX_FORLDER_ID = -1;
    private static long SEND_FORLDER_ID = -1;
    private static long DRAFT_FORLDER_ID = -1;
    private static long TO_BE_SEND_FORLDER_ID = -1;
    private static long TRASH_FORLDER_ID = -1;


    public FolderDB(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns -1 for null, otherwise what insert gives: the new row id, or -1 on a SQLite error.
     * It returns 0 if insert threw. The folder's name must be non-null, since equals is called on
     * it.
     */
    public long addFolder(Folder folder) {
        long result = 0;
        if (folder == null)
            result = -1;
        else {
            // Only an exact, case-sensitive match on INBOX gets a mail limit of 30. The caller's
            // Folder object is changed as well, before it is converted.
            if (folder.getName().equals("INBOX"))
                folder.setMailNum(30);

            ContentValues cv = convertFolderToCV(folder);
            try {
                result = db.insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("addFolder---folder:" + folder);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }
        return result;
    }

    /**
     * Rewrites every column that convertFolderToCV fills, including mailnum and fullname, and
     * leaves the stored counters untouched. Returns -1 for null or a non-positive id, otherwise
     * the changed row count, which is 0 if no row matched or update threw.
     */
    public int updateFolderById(Folder folder, long id) {
        int result = 0;
        if (folder == null || id <= 0)
            result = -1;
        else {
            ContentValues cv = convertFolderToCV(folder);
            try {
                result = db.update(TABLE_NAME, cv, ID + "=?",
                        new String[]{id + ""});
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("updateFolderById---folder:" + folder + " id:" + id);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }

        return result;
    }

    /**
     * Adds the two deltas to the stored counts and writes the results back. A folder id with no
     * row writes nothing.
     */
    public int updateFolderMailCount(int addTotalCount, int addUnReadCount, long fId) {
        //考虑三个方面：非负,不超过上限,未读数不超过总数
        Folder folder = findFolderById2(fId);
        if (folder != null) {
            // Example: stored total 5 and unread 2 with deltas -7 and +1 give a total of -2, which
            // is logged and set to 0. Unread becomes 3, which the last check lowers to the new
            // total of 0.
            int TotalCount = folder.getTotalCount() + addTotalCount;
            int UnReadCount = folder.getUnReadCount() + addUnReadCount;

            if (TotalCount < 0) {
                logger.error("updateFolderMailCount:<oldTotalCount=" + folder.getTotalCount() + "><newTotalCount=" + TotalCount + ">");
                TotalCount = 0;
            }

            // The cap is applied before the unread checks, so unread is finally bounded by the
            // capped total rather than the raw sum.
            if (TotalCount > GlobleData.MAX_MAIL_COUNT)
                TotalCount = GlobleData.MAX_MAIL_COUNT;

            if (UnReadCount < 0) {
                logger.error("updateFolderMailCount:<oldUnReadCount=" + folder.getUnReadCount() + "><newUnReadCount=" + UnReadCount + ">");
                UnReadCount = 0;
            }

            if (UnReadCount > TotalCount)
                UnReadCount = TotalCount;

            // Every value concatenated here is an int or a long, so apart from the fixed names the
            // statement text holds only numbers. A failure is logged and not rethrown.
            String sb = "update folder set " + TOTAL_COUNT + " = " + TotalCount + ", " + UNREAD_COUNT + " = " + UnReadCount + " " + "where " + ID + " = " + fId;
            try {
                db.execSQL(sb);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("updateFolderMailCount---sql:" + sb + " addTotalCount:" + addTotalCount + " addUnReadCount:" + addUnReadCount + " fId:" + fId);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }
        return 1;
    }

    /**
     * Only the row with this id is removed, and rows whose parent_id points to it stay. Returns
     * -1, the deleted count, or 0 after an exception, as updateFolderById does.
     */
    public int deleteFolderById(long folderId) {
        int result = 0;
        if (folderId <= 0)
            result = -1;
        else {
            try {
                result = db.delete(TABLE_NAME, ID + "=?", new String[]{folderId
                        + ""});
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("deleteFolderById---folderId:" + folderId);
                logger.error(ZzyUtil.dumpThrowable(e));
            }
        }
        return result;
    }

    /**
     * Query errors are not caught and reach the caller. Null means no row has this id.
     */
    public Folder findFolderById(long folderId) {
        logger.warn("findFolderById:select * from " + TABLE_NAME + " where " + ID + " = " + folderId);
        Folder folder = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + ID + " = ?", new String[]{folderId + ""});

        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            folder = convertCursorToFolder(cursor);
            cursor.close();
            return folder;
        }
    }

    // 只读取未读数和总数
    public Folder findFolderById2(long folderId) {
        // Fields other than the two counts stay as a newly built Folder leaves them, so this
        // result cannot stand in for a full record. moveToNext on the fresh cursor lands on the
        // first row.
        logger.warn("findFolderById2:select " + UNREAD_COUNT + "," + TOTAL_COUNT + " from " + TABLE_NAME + " where " + ID + " = " + folderId);
        Folder folder = null;
        Cursor cursor = db.rawQuery("select " + UNREAD_COUNT + "," + TOTAL_COUNT + " from " + TABLE_NAME + " where "
                + ID + " = ?", new String[]{folderId + ""});

        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        } else {
            if (cursor.moveToNext()) {
                folder = new Folder();

                folder.setUnReadCount(cursor.getInt(cursor
                        .getColumnIndex(UNREAD_COUNT)));
                folder.setTotalCount(cursor.getInt(cursor
                        .getColumnIndex(TOTAL_COUNT)));
            }

            cursor.close();
            return folder;
        }
    }

    /**
     * Despite the name, this overload matches fullname and account_id rather than _id. The + ""
     * concatenation turns a null fullname into the text null, which is then searched for
     * literally. The first matching row is returned, and with no ORDER BY there is no set order
     * among several matches.
     */
    public Folder findFolderById(String fullname, long accountId) {
        logger.warn("findFolderById:select * from " + TABLE_NAME + " where " + FULL_NAME + " = " + fullname + " and " + ACCOUNT_ID + " = " + accountId);
        Folder folder = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + FULL_NAME + " = ? and " + ACCOUNT_ID + " = ?", new String[]{fullname + "", accountId + ""});

        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            folder = convertCursorToFolder(cursor);
            cursor.close();
            return folder;
        }
    }

    /**
     * Rows are ordered by depth and then type, so shallower folders come first. No matching row
     * gives an empty list, not null.
     */
    public ArrayList<Folder> findFolderByAccountId(long accountId) {
        logger.warn("findFolderByAccountId:select * from " + TABLE_NAME + " where " + ACCOUNT_ID + " = " + accountId + " order by " + DEPTH + ", " + TYPE);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + ACCOUNT_ID + " = ? order by " + DEPTH + ", " + TYPE, new String[]{accountId + ""});

        ArrayList<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }

    /**
     * Returns folders of every account, in the same depth-then-type order.
     */
    public ArrayList<Folder> findAllFolder() {
        logger.warn("findAllFolder:select * from " + TABLE_NAME + " order by " + DEPTH + ", " + TYPE);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by "
                + DEPTH + ", " + TYPE, null);

        ArrayList<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }

    //该文件夹存在时返回1，否则返回0
    public int isFolderFull(long folderId) {
        // Only the number of rows is checked; the selected total_count value is not read.
        logger.warn("isFolderFull:select " + TOTAL_COUNT + " from " + TABLE_NAME + " where " + ID + " = " + folderId);
        int result = 0;
        Cursor cursor = db.rawQuery("select " + TOTAL_COUNT + " from " + TABLE_NAME + " where "
                + ID + " = ?", new String[]{folderId + ""});

        if (cursor.getCount() > 0) {
            result = 1;
        }
        cursor.close();
        return result;
    }

    /**
     * Nothing in the table stops several folders from sharing a name and depth under different
     * parents, so a list is returned. It is empty when none match.
     */
    public List<Folder> findFolderByAccountId_Name_Depth(long accountId,
                                                         String name, int depth) {
        logger.warn("findFolderByAccountId_Name_Depth:select * from " + TABLE_NAME + " where " + ACCOUNT_ID + " = " + accountId + " and " + NAME + " = " + name + " and " + DEPTH + " = " + depth);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                        + ACCOUNT_ID + " = ? and " + NAME + " = ? and " + DEPTH
                        + " = ?",
                new String[]{accountId + "", name,
                        depth + ""});

        ArrayList<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }

    /**
     * Adds parent_id to the previous filter and returns the first match or null. With no ORDER BY,
     * which row comes first is unspecified if more than one matches.
     */
    public Folder findFolderByAccountId_Name_Depth_ParentId(long accountId,
                                                            String name,
                                                            int depth, long parentId) {
        logger.warn("findFolderByAccountId_Name_Depth_ParentId:select * from " + TABLE_NAME + " where " + ACCOUNT_ID + " = " + accountId + " and " + NAME + " = " + name + " and " + DEPTH + " = " + depth + " and " + PARENT_ID + " = " + parentId);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                        + ACCOUNT_ID + " = ? and " + NAME + " = ? and " + DEPTH
                        + " = ? and " + PARENT_ID + " = ?",
                new String[]{accountId + "", name,
                        depth + "", parentId + ""});

        ArrayList<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList.size() > 0 ? folderList.get(0) : null;
    }

    /**
     * Returns only the direct children, those whose parent_id equals the given id.
     */
    public List<Folder> findFoldersByParentId(long parentFolderId) {
        logger.warn("findFoldersByParentId:select * from " + TABLE_NAME + " where " + PARENT_ID + " = " + parentFolderId);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + PARENT_ID + " = ?", new String[]{parentFolderId + ""});
        List<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }

    /**
     * The argument is a parent's full name, not an id. The LIKE pattern appends .% so descendants
     * at any depth match: INBOX gives INBOX.%, which catches INBOX.Work and INBOX.Work.Old but not
     * INBOX itself. No account filter is applied, a % or _ inside the name also acts as a
     * wildcard, and SQLite's default LIKE ignores ASCII case.
     */
    public List<Folder> findAllSonFoldersByParentId(String parentFullName) {
        logger.warn("findFoldersByParentId:select * from " + TABLE_NAME + " where " + FULL_NAME + " like '?.%'");
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + FULL_NAME + " like ?", new String[]{parentFullName + ".%"});
        List<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }


    /**
     * Unlike the other readers, this one catches query errors and then returns null, while no
     * match returns an empty list. The finally block closes the cursor on both paths. Nothing is
     * logged on success.
     */
    public List<Folder> findFolderByNameAndDepth(String folderName, int depth, long accoutId) {
        Cursor cursor = null;
        List<Folder> folderList = null;
        try {
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + NAME +
                    " = ? and " + DEPTH + " = ? and " + ACCOUNT_ID + " =? "
                    , new String[]{folderName, depth + "", String.valueOf(accoutId)});

            folderList = convertCursorToFolderList(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("findFolderByNameAndDepth:select * from " + TABLE_NAME + " where " + NAME + " = " + folderName + " and " + DEPTH + " = " + depth + " and " + ACCOUNT_ID + " = " + accoutId);
            logger.error(ZzyUtil.dumpThrowable(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folderList;
    }

    /**
     * Matches across all accounts, and query errors propagate to the caller.
     */
    public List<Folder> findFolderByNameAndDepth(String folderName, int depth) {
        logger.warn("findFolderByNameAndDepth:select * from " + TABLE_NAME + " where " + NAME + " = " + folderName + " and " + DEPTH + " = " + depth);
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                        + NAME + " = ? and " + DEPTH + " = ? ",
                new String[]{folderName, depth + ""});

        List<Folder> folderList = convertCursorToFolderList(cursor);
        cursor.close();
        return folderList;
    }

    /*
     * 构建创建数据库表的SQL语句
     */
    public static final String getCreateTableSQL() {
        // Builds the table definition followed by four index statements, folder_index1 to
        // folder_index4, on _id, parent_id, account_id and fullname, all joined in one string.
        String sql = "create table if not exists "
                + TABLE_NAME
                + "("
                + ID
                + " integer primary key,"
                + ACCOUNT_ID
                + " integer," // 账户ID
                + PARENT_ID
                + " integer"
                + "," // 父目录 ID
                + NAME
                + " varchar," // 名称
                + DEPTH
                + " integer," // 目录结构深度
                + UNREAD_COUNT
                + " integer default 0" // 未读邮件计数
                + "," + TOTAL_COUNT + " integer default 0" // 邮件总数
                + "," + TYPE + " integer" // 目录类型
                + "," + MAILNUM + " integer" // 目录容纳邮件的最大数目
                + "," + FULL_NAME + " varchar " // 完整名称
                + ");"
                + "CREATE INDEX "
                + TABLE_NAME
                + "_index1 ON "
                + TABLE_NAME
                + " ("
                + ID
                + ");"
                + "CREATE INDEX "
                + TABLE_NAME
                + "_index2 ON "
                + TABLE_NAME
                + " ("
                + PARENT_ID
                + ");"
                + "CREATE INDEX "
                + TABLE_NAME
                + "_index3 ON "
                + TABLE_NAME
                + " ("
                + ACCOUNT_ID
                + ");"
                + "CREATE INDEX "
                + TABLE_NAME
                + "_index4 ON "
                + TABLE_NAME
                + " ("
                + FULL_NAME
                + ");";
        return sql;
    }

    /*
     * 数据库表格删除SQL
     */
    public static final String getDropTableSQL() {
        // The if exists clause keeps onUpgrade from failing when the table is absent.
        String sql = "drop table if exists " + TABLE_NAME + ";";
        return sql;
    }

    /**
     * A column missing from this map is never written by addFolder or updateFolderById.
     * convertCursorToFolder reads by the same names.
     */
    private ContentValues convertFolderToCV(Folder folder) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACCOUNT_ID, folder.getAccountId());
        contentValues.put(PARENT_ID, folder.getParentId());
        contentValues.put(NAME, folder.getName());
        contentValues.put(TYPE, folder.getType());
        contentValues.put(DEPTH, folder.getDepth());
        contentValues.put(MAILNUM, folder.getMailNum());
        contentValues.put(FULL_NAME, folder.getFullname());
        return contentValues;
    }

    /**
     * Reads every column by name, so it needs a full-row cursor, such as select * gives,
     * positioned on a row. Type and depth are read as shorts.
     */
    private Folder convertCursorToFolder(Cursor cursor) {
        Folder folder = new Folder();
        folder.setId(cursor.getLong(cursor.getColumnIndex(ID)));
        folder.setParentId(cursor.getLong(cursor.getColumnIndex(PARENT_ID)));
        folder.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
        folder.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        folder.setType(cursor.getShort(cursor.getColumnIndex(TYPE)));
        folder.setDepth(cursor.getShort(cursor.getColumnIndex(DEPTH)));
        folder.setMailNum(cursor.getInt(cursor.getColumnIndex(MAILNUM)));
        folder.setUnReadCount(cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT)));
        folder.setTotalCount(cursor.getInt(cursor.getColumnIndex(TOTAL_COUNT)));
        folder.setFullname(cursor.getString(cursor.getColumnIndex(FULL_NAME)));
        return folder;
    }

    /**
     * Walks forward from the cursor's current position with moveToNext. A fresh cursor starts
     * before the first row, so all rows are read, but a cursor that has already moved would lose
     * its earlier rows.
     */
    private ArrayList<Folder> convertCursorToFolderList(Cursor cursor) {
        ArrayList<Folder> folderList = new ArrayList<Folder>();
        Folder folder;
        while (cursor.moveToNext()) {
            folder = convertCursorToFolder(cursor);
            folderList.add(folder);
        }
        return folderList;
    }

}
