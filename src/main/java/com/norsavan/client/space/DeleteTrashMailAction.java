/*
 * Empties the INBOX.Trash folder of each account by calling deleteBeforeTimeMailList with no time
 * bound. It stops at the first account whose call returns 0 and returns a failure message; the
 * empty string means every account succeeded.
 */
package com.norsavan.client.space;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.MailListDB;
import com.norsavan.data.GlobleData;

public class DeleteTrashMailAction extends ProgressBackgroudAction {

	private SQLiteDatabase db;
	private Context context;

	public DeleteTrashMailAction(IUpdateProgress _updater, int _msgIndex,
			SQLiteDatabase _db, Context _context) {
		super(_updater, _msgIndex);
		db = _db;
		context = _context;
	}

	@Override
	public String action() {
		int userSize = GlobleData.getAccountSize();
		MailListDB mailListDB = new MailListDB(db);
		for (int i = 0; i < userSize; i++) {
			int result = mailListDB
					.deleteBeforeTimeMailList(null,
							"INBOX.Trash",
							null,
							GlobleData.getAccountByIndex(context, i).accountId,
							userSize, i, this, 0);
			if (result == 0) {
				return "清空已删除的邮件失败，请重试!\n";
			}
		}
		return "";
	}
}
