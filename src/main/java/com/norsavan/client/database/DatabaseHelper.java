/*
 * Opens the app's one SQLite database file and builds its schema from the create and drop
 * statements that each table class supplies. getDatabaseHelper hands out a single shared helper.
 * SQLiteOpenHelper then runs onCreate on a file that has no schema, and runs onUpgrade when the
 * stored version is below DEFAULT_VERSION. onUpgrade ignores both version numbers, drops every
 * table and reruns onCreate, so any version increase discards all stored rows.
 */
package com.norsavan.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    // 数据库名称
    public static final String DB_NAME = "BossmailDB";
    // 当前数据库版本
    public static final int DEFAULT_VERSION = 6;
    public static int contextHashCode = -1;
    private static final Logger logger = Logger.getLogger(DatabaseHelper.class);

    private static DatabaseHelper dbHelper;

    /**
     * A null context returns null and leaves the shared instance alone. The first non-null context
     * builds the helper, and later calls get that same object whatever context they pass. The
     * second null check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (context == null)
            return null;
        if (dbHelper == null) {
            synchronized (DatabaseHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new DatabaseHelper(context);
                }
            }
        }

        return dbHelper;
    }

    /**
     * 构造方法
     *
     * @param context       上下文对象
     * @param name          数据库名称
     * @param factory       游标工厂
     * @param version       当前数据库版本
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 构造方法
     *
     * @param context       上下文对象
     * @param version       当前数据库版本
     */
    public DatabaseHelper(Context context, int version) {
        this(context, DB_NAME, null, version);
    }

    /**
     * 构造方法
     *
     * @param context       上下文对象
     */
    public DatabaseHelper(Context context) {
        this(context, DB_NAME, null, DEFAULT_VERSION);
    }

    /**
     * 创建方法，数据库首次创建时执行
     *
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("Database", "onCreate db");

        logger.warn("onCreate");
        // A failure is logged and rethrown, so the open transaction is rolled back and no
        // version is recorded.
        try {
            // The statements run in this fixed order, so a failure at one leaves every later table
            // uncreated.
            db.execSQL(AccountDB.getCreateTableSQL());
            db.execSQL(AccountPropertyDB.getCreateTableSQL());
            db.execSQL(AttachmentDB.getCreateTableSQL());
            db.execSQL(ContactDB.getCreateTableSQL());
            db.execSQL(ContactGroupDB.getCreateTableSQL());
            db.execSQL(FolderDB.getCreateTableSQL());
            db.execSQL(MailContentDB.getCreateTableSQL());
            db.execSQL(MailDB.getCreateTableSQL());
            db.execSQL(MailListDB.getCreateTableSQL());
            db.execSQL(SignatureDB.getCreateTableSQL());
            db.execSQL(SystemPropertyDB.getCreateTableSQL());
            db.execSQL(DelUIDListDB.getCreateTableSQL());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new RuntimeException(e);
        }
    }

    /**
     * 打开数据库执行回调函数
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * 更新方法，版本号增加时删除所有表并重新创建
     *
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DEFAULT_VERSION is what triggers this method on the next open. Lowering it below
        // an installed file's version instead reaches the library's default onDowngrade, which
        // this class does not override and which throws.
        Log.i("Database", "upgrade db");

        logger.warn("onUpgrade");
        try {
            // The same twelve tables are dropped, in the order they are created, whatever
            // oldVersion and newVersion are.
            db.execSQL(AccountDB.getDropTableSQL());
            db.execSQL(AccountPropertyDB.getDropTableSQL());
            db.execSQL(AttachmentDB.getDropTableSQL());
            db.execSQL(ContactDB.getDropTableSQL());
            db.execSQL(ContactGroupDB.getDropTableSQL());
            db.execSQL(FolderDB.getDropTableSQL());
            db.execSQL(MailContentDB.getDropTableSQL());
            db.execSQL(MailDB.getDropTableSQL());
            db.execSQL(MailListDB.getDropTableSQL());
            db.execSQL(SignatureDB.getDropTableSQL());
            db.execSQL(SystemPropertyDB.getDropTableSQL());
            db.execSQL(DelUIDListDB.getDropTableSQL());

            // Rebuilds the empty schema inside the same upgrade transaction. An exception from it
            // is already unchecked, so the catch below logs it a second time and rethrows it
            // unchanged.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new RuntimeException(e);
        }
    }
}
