/*
 * On device shutdown, marks the user as logged out in GlobleData. It then persists
 * GlobleData.sequence as "system_sequence" and isShort as "is_read_short" in the system property
 * table.
 */
package com.norsavan.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * 关机广播，主要用于保存系统序列号等信息
 */
public class ShutdownReceiver extends BroadcastReceiver {
	
	private static final Logger logger = Logger.getLogger(ShutdownReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ShutdownReceiver", "shutdown begin!!!");
		logger.info("ShutdownReceiver execute...");
		
		// Cleared first, so the logged-out flags are set whether or not the save below succeeds.
		GlobleData.IS_LOGIN = false;
		GlobleData.IS_LOGIN_SHOWMENU = false;
		
		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db =helper.getWritableDatabase();
			
			// The two writes share one transaction. Any exception skips setTransactionSuccessful,
			// so endTransaction rolls both back and handleDbError reports the failure.
			db.beginTransaction();
			
			//保存系统序列号
			DBUtil.insertOrUpdateOneSystemProperty(context, "system_sequence", String.valueOf(GlobleData.sequence), db);
			
			//保存阅读模式
			DBUtil.insertOrUpdateOneSystemProperty(context, "is_read_short", String.valueOf(GlobleData.isShort), db);
				
			db.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			e.printStackTrace();
			ErrorDefine.handleDbError(context);
		} finally {
			// db stays null if opening the database failed, so endTransaction is only called once
			// the database was opened.
			if (db != null) {
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(context.getApplicationContext());
		}

		Log.e("ShutdownReceiver", "shutdown end!!!");
	}
}
