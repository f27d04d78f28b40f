/*
 * Background progress action that reloads both caches over one database connection, mail lists
 * first and then default signatures. Unlike the lazy getters in MailCenterCacheData, it rethrows a
 * failure after printing it, so the ProgressAction machinery sees the error; the helper and
 * connection are closed in either case.
 */
package com.norsavan.client.mailCenter;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.MailCenter;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;

public class MailCenterCacheDataProgress extends ProgressAction {

    MailCenter context;

    public MailCenterCacheDataProgress(MailCenter context) {
        this.context = context;
    }

    public void doAction() throws Exception {

        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
            db = dbHelper.getWritableDatabase();
            MailCenterCacheData.setMaillistCacheMap(db);
            MailCenterCacheData.setDefaultSignCacheMap(db);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            ZzyUtil.closeDatabase(dbHelper, db);
        }
    }
}
