/*
 * Static helpers driven by a ShowFolderList screen. They open the mail list, compose, settings and
 * custom folder management screens, show or hide the search bar with its keyboard, and keep folder
 * rows in SQLite in step with the account. setFolderList is the sync path: it fetches server
 * folder names when online, turns them into a list with getNetFolderList and has handleFolderToDB
 * insert and reconcile rows. It then reloads and orders the account's folders and swaps them into
 * both the passed UserAccount and the global account. updateFromDb and saveData copy counts or
 * whole rows between the screen's list and the database by folder id.
 */
package com.norsavan.client.FolderList;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.Setting;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.database.MailDB;
import com.norsavan.client.database.MailListDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.setting.FolderNetProgress;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.UserAccount;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calneno.server.data.FolderList;

public class ShowFolderListDoHandle {
	
	private static final Logger logger = Logger.getLogger(ShowFolderListDoHandle.class); 
	
	/**
	 * The management screen gets the current user index and the screen's custom folder list; its
	 * result returns through the screen's onActivityResult under the caller's request code.
	 */
	public static void intoSelDefManage(ShowFolderList context,
			final int REQUEST_CODE_MANAGE_SELFDEFFOLDER) {
		Intent intent = new Intent();
		intent.setClass(context, SelfDefine_Folder_Manage.class);
		intent.putExtra("currrentUserPos", ShowFolderList.m_currrentUserPos);
		intent.putExtra("seldef_list", (Serializable)context.m_selDefData);
		context.startActivityForResult(intent,
				REQUEST_CODE_MANAGE_SELFDEFFOLDER);
	}
	public static void gotoShowMailList(ShowFolderList context, int position, boolean isSearch, Handler handler) {
		// Index 0 never toggles the group, even if it is named self_define. A self_define row
		// flips m_isExpanded: expanding runs FolderNetProgress in a ProgressActionWrapper stored
		// on the screen, while collapsing only posts an empty message. Any other row opens the
		// mail list.
		if(position>0
				&&"self_define".equals(context.m_data.get(position).getName()))
		{
			context.m_isExpanded = !context.m_isExpanded;
			if (context.m_isExpanded){
		
				context.selfFolderWrapper = new ProgressActionWrapper(context,
							handler, new FolderNetProgress(null, null,
									context), 0);
				context.selfFolderWrapper.GUIAction();
			} else {
				handler.sendMessage(handler.obtainMessage());
			}
		}else
		{
			
				Intent intent = new Intent(context,
							ShowMailList.class);
					intent.putExtra("sel_user",
							ShowFolderList.m_currrentUserPos);
					
					
					// Search mode sends folderType 4 with no folder name; otherwise folderType 3
					// plus the row's full name, with a null name sent as an empty string.
					if(isSearch){
						
						intent.putExtra("folderType", 4);
						
					}else{
						intent.putExtra("folderType", 3);
						String folderName=context.m_data.get(position).getFullname();
						
						if(folderName==null)
							folderName="";
						intent.putExtra("Folder",folderName );
					}
					intent.putExtra("isSearch",isSearch);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CurrentUserAccount",
							context.m_currentUserAccount);
					intent.putExtras(bundle);

					context.startActivity(intent);
					// The list's first visible row is kept in a static field shared by every
					// ShowFolderList instance.
					ShowFolderList.m_firstVisiblePosition = context.m_lv.getFirstVisiblePosition();
		}
		
		
	}
	public static void update(ShowFolderList context, SQLiteDatabase db) {
		// The screen's account is rebuilt from the global record with the same username before the
		// counts are refreshed.
		context.m_currentUserAccount = new UserAccount(GlobleData.getAccount(context.m_currentUserAccount.username));
		updateFromDb(context, context.m_data, true, db);
	}
	public static  void updateFromDb(ShowFolderList context, List<Folder> data, boolean notify, SQLiteDatabase db)
	{
		FolderDB folderDB = new FolderDB(db);
		for (int i = 0; i < data.size(); i++) {
			Folder curFolder = data.get(i);
			String folderName=curFolder.getName();
			// The self_define row and names that FolderUtil.inExclude accepts are skipped; every
			// other row needs a database record with its id, whose total and unread counts replace
			// the row's.
			if(folderName.equals("self_define"))
			{
				continue;
			}
			if (FolderUtil.inExclude(folderName))
				continue;
			Folder tempFolder = folderDB.findFolderById(data.get(i).getId());
			curFolder.setTotalCount(tempFolder.getTotalCount());
			curFolder.setUnReadCount(tempFolder.getUnReadCount());
		}
		if(notify)
			context.m_ia.notifyDataSetChanged();
	}
	public static void enterWriteMail(ShowFolderList context)
	{
		
		Intent intent = new Intent(context, Send_Mail.class);
		intent.putExtra("username",context.m_currentUserAccount.username);
		context.startActivity(intent);
		
	}
	
	public static void enterMailSetting(ShowFolderList context) {
		
		Intent intent = new Intent(context,Setting.class);
		intent.putExtra("tosetting", true);
		intent.putExtra("index", ShowFolderList.m_currrentUserPos);
		intent.putExtra("isFromMc", true);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * Writes each folder back under its own id; rows are only updated, never inserted.
	 */
	public static void saveData(ShowFolderList context, List<Folder> data, SQLiteDatabase db)
	{
		FolderDB folderDB = new FolderDB(db);
		for(int i = 0; i < data.size(); i ++)
		{
			folderDB.updateFolderById(data.get(i), data.get(i).getId());
		}
	}
	
	public static List<Folder> getFolderListFromLocalDb(final Context context, long accountId,
			SQLiteDatabase db) {

		FolderDB folderDB = new FolderDB(db);
		List<Folder> localFolderList = folderDB
				.findFolderByAccountId(accountId);
		return localFolderList;
	}
	/**
	 * The search bar layout is a static field of ShowFolderList; the search field takes focus
	 * before the keyboard is toggled and asked to show for it.
	 */
	public static void openSearchBar(ShowFolderList context) {
		ShowFolderList.m_layout_search.setVisibility(View.VISIBLE);
		
		context.m_searchKeyWord.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(context.m_searchKeyWord, 0);
		
	}
	public static void closeSearchBar(ShowFolderList context) {
		ShowFolderList.m_layout_search.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 

		imm.hideSoftInputFromWindow(context.m_searchKeyWord.getWindowToken(), 0);
	}
	public static void setFolderList(Context context,SQLiteDatabase db, int AccountIndex, List<Map<String, Object>> data, UserAccount ua)throws Exception, IOException, NetworkUnavailableException, ErrorCodeException{
		List<Folder> selFolderList = new ArrayList<Folder>();
		
		long accountId=GlobleData.getAccountByIndex(context,
				AccountIndex).accountId;
		FolderList fl = new FolderList();
		if (ZzyUtil.isNetAvailable()) {
			// Every fetch failure is printed and rethrown, so none of the database steps below run
			// after a failed fetch.
			try {
				fl = ConnectionManager.getFolderListFromNet(context,
						GlobleData.getAccountByIndex(context, AccountIndex));
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
				throw e;
			} catch (ErrorCodeException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		List<String> netFolderList = getNetFolderList(fl);
		handleFolderToDB(context, netFolderList, accountId, db);
		List<Folder> list=getFolderListFromLocalDb(context.getApplicationContext(), 
				GlobleData.getAccountByIndex(context,
						AccountIndex).accountId, db);
		// Keeps the folders that FolderUtil.inNoSelDef rejects; only these are ordered by
		// FolderUtil.sortAndAddFolderToList and swapped into the account lists below.
		for (int i = 0; i < list.size(); i++) {
			Folder folder = list.get(i);
			String foldername = folder.getFullname();
			
			
			
			if (FolderUtil.inNoSelDef(foldername))
				continue;
			selFolderList.add(folder);
		}

		List<Folder> sortSelFolderList = new ArrayList<Folder>();
		for (int i = 0; i < selFolderList.size(); i++) {
			FolderUtil.sortAndAddFolderToList(sortSelFolderList,
					selFolderList.get(i));
		}

		// When the caller supplies a list, each ordered folder of type 0 becomes a map with the
		// keys name, fetch (its mail count) and folder.
		if (data != null) {

			for (int i = 0; i < sortSelFolderList.size(); i++) {
				Folder folder = sortSelFolderList.get(i);
				String foldername = folder.getName();
				int mailNum = folder.getMailNum();
				if (folder.getType() == 0) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", foldername);
					map.put("fetch", mailNum);
					map.put("folder", folder);
					data.add(map);
				}
			}
		}

		// Each account folder that inNoSelDef rejects is removed, and i-- stops the next element
		// from being skipped. Before removal, an ordered folder with the same id copies its fields
		// into the account's object, which then takes its place, so existing references stay live.
		// Example: [A kept, B, C] becomes [A], then the ordered list is appended.
		for (int i = 0; i < ua.m_folderList.size(); i++) {
			Folder folder = ua.m_folderList.get(i);
			
			if(FolderUtil.inNoSelDef(folder.getFullname()))
				continue;
			
			int j = 0;
			for (; j < sortSelFolderList.size(); j++) {
				Folder sortFolder = sortSelFolderList.get(j);
				if (sortFolder.getId() == folder.getId()) {
					sortFolder.copyToOtherFolder(folder);
					sortSelFolderList.set(j, folder);
					break;
				}

			}
			
			ua.m_folderList.remove(i);
			i--;

		}
		ua.m_folderList.addAll(sortSelFolderList);

		

		// The same pruning runs on the global account found by index, which then receives the same
		// Folder instances, so both lists share them.
		for (int i = 0; i < GlobleData.getAccountByIndex(context,
				AccountIndex).m_folderList.size(); i++) {
			Folder folder=GlobleData.getAccountByIndex(context,
					AccountIndex).m_folderList.get(i);
			if(FolderUtil.inNoSelDef(folder.getFullname()))
				continue;
			GlobleData.getAccountByIndex(context,
					AccountIndex).m_folderList.remove(i);
			i--;
			

		}
		
		
		GlobleData.getAccountByIndex(context,
				AccountIndex).m_folderList.addAll(sortSelFolderList);
	}
	
	/**
	 * A null result yields the fixed default names from GlobleData; otherwise names that
	 * FolderUtil.inExclude accepts are dropped, and a null folders array gives an empty list.
	 */
	public static List<String> getNetFolderList(FolderList fl ){
		List<String> netFolderList = new ArrayList<String>();
		if (fl == null) 
		{
			{
				for(int i = 0; i < GlobleData.fixFolderList.length; i ++)
				{
					netFolderList.add(GlobleData.fixFolderList[i]);
				}
			}
			
				return netFolderList;
		}
			

		if (fl.folders != null) {
			for (int i = 0; i < fl.folders.length; i++) {
				if (FolderUtil.inExclude(fl.folders[i]))
					continue;
				netFolderList.add(fl.folders[i]);
			}

		}
		return netFolderList;
	}
	
	public static void handleFolderToDB(Context context, List<String> netFolderList, long accountId, SQLiteDatabase db) throws Exception{
		List<Folder> localFolderList = getFolderListFromLocalDb(context.getApplicationContext(), accountId, db);



		// Server names that inNoSelDef rejects go to DBUtil.insertSelDefFolderIntoDb, and the
		// folders it returns join the local list, so later calls and the pass below see them.
		for (int i = 0; netFolderList!=null && i < netFolderList.size(); i++) {
			String folderName = netFolderList.get(i);
			if (FolderUtil.inNoSelDef(folderName))
				continue;
			localFolderList.addAll(
					DBUtil.insertSelDefFolderIntoDb(context, accountId, folderName, localFolderList, db));
		}

		// Only when online is each local folder matched by full name against the server names: a
		// match of type 1 is set back to 0 and saved, while a type 0 folder with no match becomes
		// type 1 and its mail count is set to zero.
		if (ZzyUtil.isNetAvailable()) {
			FolderDB folderDB =new FolderDB(db);
			for (int i = 0; i < localFolderList.size(); i++) {
				Folder folder = localFolderList.get(i);
				if (FolderUtil.inNoSelDef(folder.getName()))
					continue;
				String folderFullName=folder.getFullname();
				boolean isChangeName = true;

				for (int j = 0; j < netFolderList.size(); j++) {
					// A folder whose full name is self_define never matches, so it counts as
					// missing from the server.
					if(folderFullName.equals("self_define"))
						continue;
					if (folderFullName.equals(netFolderList.get(j))) {
						isChangeName = false;
						if (1==folder.getType()) {
							folder.setType((short)0);
							folderDB.updateFolderById(folder, folder.getId());
						}
						break;
					}
				}

				if (isChangeName && folder.getType()==0) {
					
					folder.setType((short)1);
					folder.setMailNum(0);
					folderDB.updateFolderById(folder, folder.getId());
					
					MailDB mailDB =new MailDB(db);
					MailListDB mailListDB = new MailListDB(db);
					// The folder's mails get new negative server UIDs below any negative minimum:
					// a minimum of -5 gives -6, -7 and -8 for three mails, while a minimum of zero
					// or more starts at -1. The mail list and mail tables get the same value for
					// each id.
					long result = mailListDB.findMinMailIDByFolderId(folder.getId());
					
					List<MailList> mailListArray = mailListDB.findMailListByFolderId2(folder.getId());
					long firstID = -1;
					if(result < 0)
						firstID =result -1;
					else
						firstID = -1 ;
					for(int t = 0; t < mailListArray.size(); t ++)
					{
						long mailId = mailListArray.get(t).getId();
						mailListDB.updateServerUIDByMailListId(mailId, firstID);
						mailDB.updateServerUIDByMailListId(mailId, firstID);
						firstID--;
					}

				}

			}
		}
	}
}
