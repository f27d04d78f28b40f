/*
 * Runs a time-bounded INBOX deletion for each configured account in turn, passing this action to
 * the database helper along with the account count and the current index. The first account whose
 * call returns 0 stops the loop with a failure message, so later accounts are not processed. If
 * every account succeeds, the empty string is returned.
 */
package com.norsavan.client.space;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.MailListDB;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

public class DeleteOneMonthMailAction extends ProgressBackgroudAction {

	private SQLiteDatabase db;
	private String time;
	private Context context;

	public DeleteOneMonthMailAction(IUpdateProgress _updater, int _msgIndex,
			SQLiteDatabase _db, Context _context, String _time) {
		super(_updater, _msgIndex);
		this.db = _db;
		this.context = _context;
		this.time = _time;
	}

	@Override
	public String action() {
		int userSize = GlobleData.getAccountSize();
		MailListDB mailListDB = new MailListDB(db);
		for (int i = 0; i < userSize; i++) {
			UserAccount ua = GlobleData.getAccountByIndex(context, i);
			int result = mailListDB.deleteBeforeTimeMailList(time,
					"INBOX", null, ua.accountId, userSize, i, this,
					0);
			if (result == 0) {
				return "删除一个月前的所有邮件失败，请重试!\n";
			}
		}
		return "";

	}

}
