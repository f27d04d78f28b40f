/*
 * Performs batch operations on checked mails that are shared through ShowMailList's static lists.
 * doAction handles only code 6, which runs revertMail inside a database transaction. revertMail
 * copies the shown list, moves each checked mail from the account's INBOX.Trash folder back to its
 * last folder, and then signals the progress handler. delOrTrash drops checked mails from the
 * searched list and the temp list, calling delMail on each temp entry before removing it. The
 * static helpers build intent data from a list position.
 */
package com.norsavan.client.MailList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CheckBoxAction extends ProgressAction{
    private static final Logger logger = Logger.getLogger(CheckBoxAction.class);
	ShowMailList context;
	/**
	 * Operation code. doAction acts only on 6; any other value returns without doing anything.
	 */
	int m_method;
	public CheckBoxAction(ShowMailList context,int method){
		this.context = context;
		m_method = method;
	}
	
	/**
	 * Message shown by the progress dialog while this action runs.
	 */
	public String getText() {
		return "正在操作...";
	}
	
	public void doAction() throws Exception  {
	    DatabaseHelper dbHelper = null;
	    SQLiteDatabase database = null;
        logger.info("doAction:m_method:"+m_method);

		switch(m_method)
		{
			case 6:
			{
			    try{
	                dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
	                database = dbHelper.getWritableDatabase();
	                // The transaction is marked successful only if revertMail returns without
	                // throwing. endTransaction in the finally block then commits it, and otherwise
	                // rolls it back.
	                database.beginTransaction();		    
	                revertMail(database);
	                database.setTransactionSuccessful();
			    }
			    catch(Exception e)
			    {
			        // Errors are printed and reported through handleDbError instead of being
			        // rethrown, so the caller sees a normal return.
			        e.printStackTrace();
			        ErrorDefine.handleDbError(context);
			    }
			    finally
			    {
			        // database stays null if obtaining the helper or database threw, so
			        // endTransaction is skipped; closing runs either way.
			        if(database != null)
			            database.endTransaction();
			        ZzyUtil.closeDatabase(dbHelper, database);
			    }
			}
		}
	}
	
	/**
	 * Each removal steps the index back so the element shifted into the freed slot is still
	 * checked. For example, with checks at 2 and 3, removing 2 sets j to 1, and the loop
	 * increments it back to 2, which now holds the old item 3.
	 */
	public  void delOrTrash(int method,SQLiteDatabase db) throws IOException, Exception{
		for(int j = 0; j < ShowMailList.m_searchedList.m_mailListList.size();j++)
		{
			if(ShowMailList.m_searchedList.m_mailListList.get(j).isCheck())
			{
				logger.info("delOrTrash: deleteMailId:" + ShowMailList.m_searchedList.m_mailListList.get(j).getId());
				ShowMailList.m_searchedList.m_mailListList.remove(j);
				j--;
			}
		}
		
		for(int i = 0; i < ShowMailList.m_tempMailListObject.m_mailListList.size();i++){
			boolean is_check = ShowMailList.m_tempMailListObject.m_mailListList.get(i).isCheck();

			if(is_check){
				// delMail reads the mail at index i, so it must run before that entry is removed.
				delMail(context,ShowMailList.m_tempMailListObject,method, ShowMailList.m_folderType, i,db);
				ShowMailList.m_tempMailListObject.m_mailListList.remove(i);
				i--;
			}
		}
		// Sends code -354284 to the progress handler once both lists have been pruned; revertMail
		// sends the same code.
		context.m_progressHandler.sendEmptyMessage(-354284);
	}
	
	/**
	 * Builds intent data for the mail at pos. Unless folderType is 3, it replaces that data's
	 * folder with the one the database finds for the mail's folder id.
	 */
	public static void delMail(Context context,MailList_Object mailListObject,int method,int folderType,int pos, SQLiteDatabase db) throws IOException, Exception{
		MailListDownloadMailData mm = getIntentDataToShowMessage(mailListObject, pos);
		if(3 != folderType){
		    FolderDB folderDB = new FolderDB(db);
			mm.m_mlgid.m_folder = folderDB.findFolderById(mm.m_mailList.getFolderId());
		}
	}
	
	
	/**
	 * Pairs the mail at pos with intent data built for that mail's account.
	 */
	public static MailListDownloadMailData  getIntentDataToShowMessage(MailList_Object mailListObject,int pos){
		MailListDownloadMailData m =  new MailListDownloadMailData();
		m.m_mlgid = getMailListGetIntentDataFromObject(mailListObject,pos);
		m.m_mailList = mailListObject.m_mailListList.get(pos);
		return m;
	}

	/**
	 * The account comes from the mail's account id, but the folder is the currently shown folder,
	 * not the mail's own folder.
	 */
	public  static MailListGetIntentData  getMailListGetIntentDataFromObject(MailList_Object mailListObject,int pos){
		long accountId = mailListObject.m_mailListList.get(pos).getAccountId();
		MailListGetIntentData mo = new MailListGetIntentData(GlobleData.getAccountById(accountId));
		mo.m_folder = ShowMailList.m_curFolder;
		return mo;
	}

	/**
	 * Works on a fresh copy of the shown list stored in the static temp object, so the shown list
	 * itself is left untouched here. Each checked mail is unchecked, dropped from the copy, and
	 * moved in the cache from trash back to its last folder id. The move keeps the mail's
	 * attachment count and seen flag.
	 */
	public  void revertMail(SQLiteDatabase db){
		ShowMailList.m_tempMailListObject = new MailList_Object(context, context.m_progressHandler);
		ShowMailList.m_tempMailListObject.copyMailListList(context.m_mailListObject);
		UserAccount ua = GlobleData.getAccountById(context.m_currentUserAccount.accountId);
		Folder trashFoder = ua.getFolderByFullName("INBOX.Trash");
		for(Iterator<MailList> iterator = ShowMailList.m_tempMailListObject.m_mailListList.iterator();iterator.hasNext();){
			MailList mailList = iterator.next();
			if(mailList.isCheck()){
			    logger.info("revertMail: mailListId:" + mailList.getId());
				Folder toFolder = ua.getFolderById(mailList.getLastFolderId());
				mailList.setCheck(false);
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// loop is still walking the list.
				iterator.remove();
				MailCenterCacheData.moveMailTo(context, ua.accountId, trashFoder.getFullname(), trashFoder.getId(), mailList.getId(), toFolder.getFullname(), toFolder.getId(), mailList.getAttachmentCount(), mailList.isSeen());
			}
		}
		context.m_progressHandler.sendEmptyMessage(-354284);
		
	}
}
