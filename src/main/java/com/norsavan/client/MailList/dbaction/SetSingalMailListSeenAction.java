/*
 * Sets the read state of one mail list entry, chosen by id, through mlobj.setSeen inside the
 * transaction MailListObjectWrapper opens.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;

/**
 * 标记是否已读--数据库操作
 * 
 */
public class SetSingalMailListSeenAction extends DBAction {
	private long mlId;
	private MailList_Object mlobj;
	private boolean isSeen;

	public SetSingalMailListSeenAction(Context _context, Handler _handler,MailList_Object _mlobj, long _mlId, boolean _isSeen) {
		super(_context, _handler);
		this.mlId = _mlId;
		this.mlobj = _mlobj;
		this.isSeen = _isSeen;
		// text is the generic wait string and title is the marking message. The wrapper shows them
		// only when its dialog is enabled.
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_marking).toString();
	}

	public void doDBAction(SQLiteDatabase db) {
		mlobj.setSeen(mlId, isSeen,db);
	}

}
