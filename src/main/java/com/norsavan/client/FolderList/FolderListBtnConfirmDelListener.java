/*
 * Handles the confirm button of the delete-folder dialog for the folder at m_curPosition. Inside
 * one database transaction it deletes the folder and drops the cached mail lists of that folder
 * and its child folders. It also removes those folders from the displayed list and the user-folder
 * list, then refreshes the adapter. m_curPosition must still point at the chosen folder when the
 * dialog is confirmed.
 */
package com.norsavan.client.FolderList;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.ShowFolderList;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import java.util.List;

public class FolderListBtnConfirmDelListener implements
		DialogInterface.OnClickListener {
	private ShowFolderList context;

	public FolderListBtnConfirmDelListener(ShowFolderList c) {
		context = c;
	}

	public void onClick(DialogInterface arg0, int arg1) {
		Folder folder = context.m_data.get(context.m_curPosition);
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper
					.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// 删除文件夹
			FolderDB fdb = new FolderDB(db);
			// Child folders are collected before the folder itself is deleted, looked up by the
			// parent's full name.
			List<Folder> folders = fdb.findAllSonFoldersByParentId(folder
					.getFullname());
			boolean result = DBUtil.deleteFolder(context, folder, db);
			if (!result) {
				ErrorDefine.handleError(context,
						-354278, null);
				// This return skips setTransactionSuccessful, so the finally block rolls the
				// transaction back; the adapter refresh at the end is skipped too.
				return;
			}
			folders.add(folder);
			MailCenterCacheData.deleteMailListByFolders(context,
					context.m_currentUserAccount.accountId, folders);

			int size = context.m_data.size();
			// The scan starts at m_curPosition, so only entries from the deleted folder onward are
			// examined. On each match i and size are decremented so that the entry shifted into
			// slot i is checked next. For [A, B, B1, C] with position 1, B is removed, i returns
			// to 1 and B1 is checked.
			for (int i = context.m_curPosition; i < size; i++) {
				Folder delFolder = null;
				for (int j = 0; j < folders.size(); j++) {
					delFolder = context.m_data.get(i);
					if (delFolder.getId() == folders.get(j).getId()) {
						context.m_data.remove(delFolder);
						folders.remove(j);
						context.m_selDefData.remove(delFolder);
						i--;
						size--;
						break;
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorDefine.handleDbError(context);
		} finally {
			if (db != null) {
				// endTransaction commits only if setTransactionSuccessful was reached; after an
				// exception or the early return, it rolls back.
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		context.m_ia.notifyDataSetChanged();
	}
}
