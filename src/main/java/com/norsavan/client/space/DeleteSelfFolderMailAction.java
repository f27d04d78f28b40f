/*
 * Clears mail from every folder in the folder table that FolderUtil.inNoSelDef rejects, for each
 * account. Each folder and account pair gets one deleteBeforeTimeMailList call with no time bound,
 * plus the folder id, the folder type and this action for progress. A 0 result stops the loop over
 * accounts for that folder, and then the whole action returns a failure message.
 */
package com.norsavan.client.space;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.FolderDB;
import com.norsavan.client.database.MailListDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;

public class DeleteSelfFolderMailAction extends ProgressBackgroudAction {
	private SQLiteDatabase db;
	private Context context;

	public DeleteSelfFolderMailAction(IUpdateProgress _updater, int _msgIndex,
			SQLiteDatabase _db, Context _context) {
		super(_updater, _msgIndex);
		db = _db;
		context = _context;
	}

	@Override
	public String action() {
		int userSize = GlobleData.getAccountSize();
		FolderDB folderDB = new FolderDB(db);
		MailListDB mailListDB = new MailListDB(db);
		ArrayList<Folder> folderList = folderDB.findAllFolder();
		boolean flag = false;
		int size = folderList.size();
		for (int i = 0; folderList != null && i < size; i++) {
			Folder folder = folderList.get(i);
			String foldername = folder.getFullname();
			if (!FolderUtil.inNoSelDef(foldername)) {
				for (int j = 0; j < userSize; j++) {
					UserAccount ua = GlobleData.getAccountByIndex(context, j);
					// Unlike the other actions, this call passes the folder count and folder index
					// rather than the account count and account index.
					int result = mailListDB.deleteBeforeTimeMailList(null,
							foldername, String.valueOf(folder.getId()),
							ua.accountId, size, i, this, folder.getType());
					if (result == 0) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				return "清空自定义邮件夹邮件失败，请重试!\n";
			}
		}
		return "";
	}
}
