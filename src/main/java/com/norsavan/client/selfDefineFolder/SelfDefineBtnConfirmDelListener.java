/*
 * Deletes the folders the user marked on the folder management screen once the delete dialog is
 * confirmed. It walks the rows in tree order inside one database transaction, deleting each folder
 * with select type 2 and collecting it with its subfolders. Only when every delete succeeds is the
 * transaction marked successful, the rows dropped from the list, their cached mail cleared and the
 * folders removed from the account. The finally block ends the transaction, so a failed or
 * throwing delete rolls back every delete of this click.
 */
package com.norsavan.client.selfDefineFolder;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SelfDefineBtnConfirmDelListener implements DialogInterface.OnClickListener {
	private final static Logger logger = Logger.getLogger(SelfDefineBtnConfirmDelListener.class);
	
	private SelfDefine_Folder_Manage context;

	public SelfDefineBtnConfirmDelListener(SelfDefine_Folder_Manage context) {

		this.context = context;
	}
	public void onClick(DialogInterface dialog, int which) {
		List<Folder> folderList = context.m_total_data;
		boolean result;
		int prevDepth = -1;
		List<Folder> removedFolders = new ArrayList<Folder>();
		List<List<Folder>> deletedGroups = new ArrayList<List<Folder>>();
		
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			
			db.beginTransaction();
			for(Iterator<Folder> iterator = folderList.iterator();iterator.hasNext();){
				Folder folder = iterator.next();
				// After a folder of depth below 2 is deleted, prevDepth holds its depth and the
				// deeper rows after it, its descendants in tree order, are dropped from the list
				// without their own delete; the first row at that depth or shallower ends the run.
				// E.g. deleting a depth-0 row followed by rows of depth 1, 2 and 0 drops the two
				// deeper rows and resumes at the last one.
				if(prevDepth > -1) {
					if (folder.getDepth() > prevDepth) {
						removedFolders.add(folder);
						continue;
					} else {
						prevDepth = -1;
					}
				}      
				if(2 == folder.getSelectType()){
					// The folder and its subfolders are looked up before the delete removes their rows.
					FolderDB fdb = new FolderDB(db);
					List<Folder> folders = fdb.findAllSonFoldersByParentId(folder.getFullname());
					folders.add(folder);
					result = DBUtil.deleteFolder(context, folder,db);
					if (!result) {
						ErrorDefine.handleError(context, -354278, null);
						// Returning here still runs the finally block, which ends the transaction
						// unmarked, and skips the list refresh after it.
						return;
					}else {
						if(folder.getDepth() < 2) {
							prevDepth = folder.getDepth();
						}
						removedFolders.add(folder);
					}
					
					// 以下操作与FolderManage中维护的对象有关
					
					if(folders != null) {
						deletedGroups.add(folders);
					}

					// 列表、mail缓存和UserAccount中的folder在事务提交后再删除
					
				}else{
					//对未选中的folder什么都不做
				}
			}
			// Once marked, endTransaction in the finally block commits even if the in-memory
			// updates below throw.
			db.setTransactionSuccessful();
			folderList.removeAll(removedFolders);
			UserAccount ua = GlobleData.getAccount(context.m_currentUserAccount.username);
			for(List<Folder> folders : deletedGroups) {
				// 根据folder列表，删除所有属于该folder的mail记录
				MailCenterCacheData.deleteMailListByFolders(context, context.m_currentUserAccount.accountId, folders);
				// 再从UserAccount中维护的folder里删除
				for(Folder f : folders) {
					ua.deleteFolder(f.getId());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(context);
		} finally {
			if(db != null)
				db.endTransaction();
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		context.m_sdflAdapter.notifyDataSetChanged();
		
		//隐藏底部删除布局
		context.m_layout_underButton.setVisibility(View.GONE);
	}

}
