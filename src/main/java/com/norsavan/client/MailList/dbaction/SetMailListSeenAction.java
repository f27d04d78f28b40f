/*
 * Sets the read flag of every checked mail list entry in one mlobj call, which
 * MailListObjectWrapper runs inside its transaction.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;

/**
 * 设置邮件已读状态的数据库操作类
 *
 */
public class SetMailListSeenAction extends DBAction{
	private MailList_Object mlobj; 
	/**
	 * The one value applies to all checked entries: true marks them read, false marks them unread.
	 */
	private boolean isSeen;	// 是否阅读
	public SetMailListSeenAction(Context _context, Handler _handler,MailList_Object _mlobj,boolean _isSeen) {
		super(_context, _handler);
		mlobj = _mlobj;
		isSeen = _isSeen;
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_marking).toString();
	}

	public void doDBAction(SQLiteDatabase db) {
		mlobj.setAllCheckedSeen(isSeen,db);		//设置选中的邮件的阅读状态
	}
}
