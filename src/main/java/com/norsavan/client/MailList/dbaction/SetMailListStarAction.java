/*
 * Changes the star mark of one mail list entry by passing its id and the isDel flag to
 * mlobj.setStar with the wrapper's open database.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;

/**
 * @see <br>美标记邮件--数据库操作<br>
 *      邮件列表 设置重要邮件
 * 
 */
public class SetMailListStarAction extends DBAction{
	private MailList_Object mlobj;
	private long mlId;
	/**
	 * Passed unchanged to setStar, which decides from it whether the mark is added or removed.
	 */
	private boolean isDel;
	public SetMailListStarAction(Context _context, Handler _handler,MailList_Object _mlobj,long mailListId,boolean _isDel) {
		super(_context, _handler);
		mlobj=_mlobj;
		mlId=mailListId;
		isDel=_isDel;
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_marking).toString();
	}
	public void doDBAction(SQLiteDatabase db) {
		mlobj.setStar(mlId,isDel,db);
	}
}
