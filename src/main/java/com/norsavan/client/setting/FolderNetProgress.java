/*
 * Runs the data load of whichever of three screens was supplied, checking SettingMailManage first,
 * then SettingMail, then ShowFolderList. The chosen screen's setData receives one writable
 * database inside a transaction, which commits only if setData returns normally. IOException,
 * NetworkUnavailableException and ErrorCodeException are logged and rethrown unchanged. Any other
 * exception is logged and replaced by ErrorCodeException with code -354278. In every case the
 * transaction is ended and the database closed.
 */
package com.norsavan.client.setting;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.SettingMailManage;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.NetworkUnavailableException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class FolderNetProgress extends ProgressAction {
	private static final Logger logger = Logger
			.getLogger(FolderNetProgress.class);
	SettingMailManage context;
	ShowFolderList showFolderList;
	SettingMail settingMail;

	public FolderNetProgress(SettingMailManage context,
			SettingMail settingMail, ShowFolderList showFolderList) {
		this.context = context;
		this.settingMail = settingMail;
		this.showFolderList = showFolderList;
	}

	public void doAction() throws Exception, IOException,
			NetworkUnavailableException, ErrorCodeException {
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase db = null;
		try {
			// Both chains check the targets in the same order, so the first non-null one supplies
			// the application context and also receives the setData call; any later ones are
			// ignored.
			if (context != null) {
				databaseHelper = DatabaseHelper.getDatabaseHelper((context
						.getApplicationContext()));
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
			} else if (settingMail != null) {
				databaseHelper = DatabaseHelper.getDatabaseHelper((settingMail.context
						.getApplicationContext()));
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
			} else if (showFolderList != null) {
				databaseHelper = DatabaseHelper.getDatabaseHelper((showFolderList
						.getApplicationContext()));
				db = databaseHelper.getWritableDatabase();
				db.beginTransaction();
			}
			if (context != null) {
				context.setData(db);
			} else if (settingMail != null) {
				settingMail.setData(db);
			} else if (showFolderList != null) {
				showFolderList.setData(db);
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			throw e;
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			throw e;
		} catch (ErrorCodeException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			throw new ErrorCodeException("", -354278);
		} finally {
			if (db != null)
				db.endTransaction();
			ZzyUtil.closeDatabase(databaseHelper, db);
		}
	}
}
