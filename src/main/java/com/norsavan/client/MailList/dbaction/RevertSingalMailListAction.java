/*
 * Restores one mail list entry by id. doBeforeDBAction first posts -45322, then doDBAction looks
 * the entry up on mlobj and reverts it inside the wrapper's transaction.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;
import com.norsavan.client.dbpojo.MailList;

/**
 * 恢复单封邮件的数据库操作类
 *
 */
public class RevertSingalMailListAction extends DBAction {
	private MailList_Object mlobj;
	private long mlId;

	public RevertSingalMailListAction(Context context, Handler _handler,MailList_Object _mlobj,long _mlId) {
		super(context, _handler);
		this.mlobj=_mlobj;
		this.mlId=_mlId;
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_reverting).toString();
	}
	public void doBeforeDBAction() {
		sendEmptyMessage(-45322);
	}
	public void doDBAction(SQLiteDatabase db) {
		MailList ml=mlobj.getMailListById(mlId);
		// Only a false result from revertOneMail posts -45321, with no payload. Success adds
		// nothing beyond the wrapper's start and end messages.
		if(!mlobj.revertOneMail(ml,db,false)){
			sendEmptyMessage(-45321);
		}
	}
}
