/*
 * On this broadcast, marks the user as logged out and saves the current sequence number and
 * short-read mode as system properties in one transaction.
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

public class ReBootReceiver extends BroadcastReceiver {
	
	private static final Logger logger = Logger.getLogger(ReBootReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ReBootReceiver", "reboot begin!!!");
		logger.info("ReBootReceiver execute...");
		
		// Cleared before the save, so the logged-out state holds even if the database write fails.
		GlobleData.IS_LOGIN = false;
		GlobleData.IS_LOGIN_SHOWMENU = false;
		
		DatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db =helper.getWritableDatabase();
			
			// Both property writes commit together, or endTransaction in finally rolls both back
			// if either one throws.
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
			if (db != null) {
				db.endTransaction();
			}
			// Closes the database through the application context rather than through the helper
			// and db pair.
			ZzyUtil.closeDatabase(context.getApplicationContext());
		}

		Log.e("ReBootReceiver", "reboot end!!!");
	}
}
