/*
 * Restores every checked mail list entry through mlobj and reports the result to the handler as
 * code -45321 with a string payload.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.R;

/**
 * 恢复邮件数据库操作类
 *
 */
public class RevertMailListAction extends DBAction {
	private MailList_Object mlobj;
	
	public RevertMailListAction(Context context, Handler _handler,MailList_Object _mlobj) {
		super(context, _handler);
		this.mlobj = _mlobj;
		this.text=context.getText(R.string.please_wait_str).toString();
		this.title=context.getText(R.string.maillist_reverting).toString();
	}
	
	public void doDBAction(SQLiteDatabase db) {
		int successCount=mlobj.revertCheckedMailList(db); // 恢复被选中的mailList
		// A result of -1 sends the code with a null payload. A positive count sends it as text, so
		// 3 becomes "3". Zero sends nothing.
		if(successCount==-1){
			sendEmptyMessage(-45321,null);
		}
		if(successCount>0){
			sendEmptyMessage(-45321,successCount+"");
		}
	}

}
