/*
 * Deletes one mail list entry by id. The constructor keeps the id and the folder type and sets the
 * dialog text, then doDBAction looks the entry up on mlobj and passes it to deleteOneMail with the
 * wrapper's open database.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;
import com.norsavan.client.dbpojo.MailList;

/**
 * 删除单封邮件
 *
 */
public class DelSingalMailListAction extends DBAction{
	private long mailListId; // 将要删除的MailList 的ID
	private int folderType; 	// 文件夹类型
	private MailList_Object mlobj;
	public DelSingalMailListAction(Context _context, Handler _handler,MailList_Object _mlobj,long _mailListId,int _folderType) {
		super(_context, _handler);
		this.folderType = _folderType;
		this.mlobj      = _mlobj;
		this.mailListId = _mailListId;
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_deleting).toString();
	}
	/**
	 * Overrides the base hook with another empty body, so nothing runs before the delete.
	 */
	public void doBeforeDBAction(){
	}

	@Override
	public void doDBAction(SQLiteDatabase db) {
		MailList ml=mlobj.getMailListById(mailListId);
		// The looked-up entry is passed on unchecked, and what the false flag does is decided
		// inside deleteOneMail.
		mlobj.deleteOneMail(ml, folderType, db, false);		// 删除邮件
	}

}
