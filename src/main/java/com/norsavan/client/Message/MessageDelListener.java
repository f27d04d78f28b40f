/*
 * Handles the delete button on the message screen. onClick looks up the MailList entry for the
 * current mail. In folder type 3 named INBOX.Trash it first asks for confirmation, and the
 * dialog's OK button runs MessageOnClickListener; in any other folder it deletes at once.
 * deleteMail removes the mail from the database and the in-memory folder list within one
 * transaction. checkIsLast then either closes the screen or reloads the mails around the current
 * position and refreshes the view.
 */
package com.norsavan.client.Message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class MessageDelListener implements View.OnClickListener{
	
	private ShowMessage context;
	private final static Logger logger = Logger.getLogger(MessageDelListener.class);
	public MessageDelListener(ShowMessage context){
		this.context = context;
	}
	
	public void onClick(View v) {
		
		
		long mlId = context.m_currentMail.getMailListId();
		MailList ml = ShowMessage.m_mailList.getMailListById(mlId);
		
		// A missing entry is only logged; nothing is deleted and the screen stays as it is.
		if(ml == null){
			
			Log.e("MessageDelListener", "mail is null...");
			
		}else{
			if (ShowMailList.m_folderType == 3 && ShowMailList.m_curFolder.getName().equals("INBOX.Trash")) {//彻底删除
				MessageOnClickListener msClickListener = new MessageOnClickListener(ml);
				AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, "删除确认", "");
				
				builder.setMessage("确定删除？");
				builder.setPositiveButton(R.string.ok, msClickListener);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}else{
				deleteMail(ml);
			}
			
			
		}
	}
	
	/**
	 * Both removals run inside one transaction. If anything throws, endTransaction runs without
	 * setTransactionSuccessful, so the database changes roll back and handleDbError reports the
	 * failure.
	 */
	private void deleteMail(MailList ml){
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			//在属于此folder下的message table中删除mail
			ShowMessage.m_mailList.deleteOneMail( ml,ShowMailList.m_folderType,db,false);

			//在与folder相关的mailList中删除mail
			ShowMailList.m_tempMailListObject.removeMailListById(ml.getId());

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorDefine.handleDbError(context);
		}finally{
			// db stays null if getWritableDatabase threw, so endTransaction runs only on a
			// database that was opened.
			if (db != null) {
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(dbHelper,db);
		}
		
		// The catch above does not return, so this runs whether or not the delete succeeded.
		checkIsLast();
	}
	
	private void checkIsLast(){
		// If m_position is no longer a valid index, for example position 3 with three mails left,
		// the activity finishes.
		if(ShowMessage.m_mailList.m_mailListList.size()<=ShowMessage.m_position){
			context.finish();
		}else{
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
	    		
	    		// Reloads the mails around m_position. On failure the method returns without
	    		// refreshing the view.
	    		ShowMessage.m_mailList.readThreeMailFromDb(ShowMessage.m_position,db);
	    		
	    		db.setTransactionSuccessful();
	        } catch (Exception e1) {
	            e1.printStackTrace();
	            ErrorDefine.handleDbError(context);
	            return;
	        }finally{
	        	if (db != null) {
	        		db.endTransaction();
	        	}
				ZzyUtil.closeDatabase(dbHelper,db);
	        }
			context.refleshActivity();
		}
	}
	
	/**
	 * OK-button listener for the confirmation dialog; it deletes the MailList captured when the
	 * dialog was built.
	 */
	public class MessageOnClickListener implements DialogInterface.OnClickListener{
		
		private MailList ml;
		
		public MessageOnClickListener(MailList _ml){
			ml = _ml;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			
			deleteMail(ml);
			
		}
		
	}

}
