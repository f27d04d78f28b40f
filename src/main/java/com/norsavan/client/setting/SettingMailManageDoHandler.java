/*
 * Keeps an account's mail-management settings in step between the shared GlobleData account list,
 * the database and the three summary labels of a SettingMailManage screen. The click listeners in
 * this package change the in-memory UserAccount and then call loadSettingLocal to refresh the
 * labels, while saveSetting is the step that writes the receive frequency and the folder rows.
 */
package com.norsavan.client.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.SettingMailManage;
import com.norsavan.client.database.AccountPropertyDB;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;

public class SettingMailManageDoHandler {
	private static final Logger logger = Logger.getLogger(SettingMailManageDoHandler.class);

	
	/**
	 * The caller owns db, which is neither opened nor closed here. A recvTime of -1 is replaced by
	 * 15 before anything is stored, so both the account put into GlobleData and the mail_rec_freq
	 * row get 15, saved as the string "15".
	 */
	public static void saveSetting(Context contxt, UserAccount ua, int index, SQLiteDatabase db){
		logger.info("saveSetting: username:"+ua.username);
		
		if (ua.recvTime == -1){
			ua.recvTime = 15;
		}
		GlobleData.setAccount(ua, index);
		AccountPropertyDB accountPropertyDB = new AccountPropertyDB(db);
		FolderDB folderDB = new FolderDB(db);
		
		accountPropertyDB.updateAccountProperty("mail_rec_freq", ua.recvTime+"", ua.accountId);
		// Each folder is written by its own id, one update per folder; an empty folder list writes
		// nothing.
		for(int i = 0; i < ua.m_folderList.size();i++){
			Folder folder = ua.m_folderList.get(i);
			folderDB.updateFolderById(folder, folder.getId());
		}
	}
	
	/**
	 * 根据当前帐户信息设置高级设置中的文本
	 * @param context
	 */
	public static void loadSettingLocal(SettingMailManage context){
		// Both an INBOX and an INBOX.Fax folder must exist on ua, as the looked-up folders are
		// used without a null check.
		context.txtFre.setText(GlobleData.mailFeqStr[ZzyUtil.locArray(GlobleData.mailFeqInt, context.ua.recvTime)]);
		context.txtInbox.setText(GlobleData.mailFetchCountStr[ZzyUtil.locArray(GlobleData.mailFetchCountInt, context.ua.getFolderByFullName("INBOX").getMailNum())]);
		context.txtFax.setText(GlobleData.mailFetchCountStr[ZzyUtil.locArray(GlobleData.mailFetchCountInt, context.ua.getFolderByFullName("INBOX.Fax").getMailNum())]);
	}
	
	/**
	 * 加载指定帐号的设置信息
	 * @param cur_account_index
	 * @param context
	 */
	public static void loadSetting(int cur_account_index, SettingMailManage context){
		// Unlike loadSettingLocal, this applies the -1 to 15 default first, so the frequency label
		// lookup uses 15.
		if (context.ua.recvTime == -1){
			context.ua.recvTime = 15;
		}
		
		context.txtFre.setText(GlobleData.mailFeqStr[ZzyUtil.locArray(GlobleData.mailFeqInt, context.ua.recvTime)]);
		context.txtInbox.setText(GlobleData.mailFetchCountStr[ZzyUtil.locArray(GlobleData.mailFetchCountInt, context.ua.getFolderByFullName("INBOX").getMailNum())]);
		context.txtFax.setText(GlobleData.mailFetchCountStr[ZzyUtil.locArray(GlobleData.mailFetchCountInt, context.ua.getFolderByFullName("INBOX.Fax").getMailNum())]);
		
	}
	
}
