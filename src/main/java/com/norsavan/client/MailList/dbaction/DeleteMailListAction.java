/*
 * Deletes every mail list entry checked in mlobj for the given folder type, inside the transaction
 * that MailListObjectWrapper opens and commits.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;

/**
 * 删除邮件
 *
 */
public class DeleteMailListAction extends DBAction{
	private int    folderType ; // 文件夹类型
	private MailList_Object mlobj ;
	public DeleteMailListAction(Context _context, Handler _hanlder,MailList_Object _mlobj,int _folderType) {
		super(_context, _hanlder);
		this.mlobj = _mlobj;
		this.folderType = _folderType;
		// Title and text fill the wrapper's wait dialog, and text is the generic wait string.
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_deleting).toString();
		
	}
	
	public void doDBAction(SQLiteDatabase db) {
		mlobj.deleteCheckedMail(folderType,db); // 删除邮件
	}
	
}
