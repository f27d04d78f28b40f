/*
 * Loads stored settings and accounts from SQLite into the static GlobleData. readGlobleData clears
 * the in-memory accounts and builds a UserAccount for each stored account, with its properties and
 * a sorted folder list. It then copies the system-wide settings, sets the ring position and marks
 * GlobleData.loaded. readUserFolderData later reloads each account's folders while keeping the
 * fetch state already held in memory, so GlobleData must already hold the accounts. Both take an
 * open database and do not close it.
 */
package com.norsavan.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.AccountDB;
import com.norsavan.client.database.AccountPropertyDB;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.Account;
import com.norsavan.client.dbpojo.AccountProperty;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.SystemProperty;
import com.norsavan.client.setting.RingManager;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class XMLReader {
	private static final Logger logger = Logger.getLogger(XMLReader.class);

	public static void readGlobleData(Context context, SQLiteDatabase db) {
		// The whole load runs inside one try block: any exception is logged and swallowed, so a
		// failure partway leaves GlobleData partly filled and loaded is not set by this call.
		try {
			GlobleData.clearAllAccount();
			SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
			AccountDB accountDB = new AccountDB(db);
			AccountPropertyDB accountPropertyDB = new AccountPropertyDB(db);
			FolderDB forderDB = new FolderDB(db);

			SystemProperty systemProperty = systemPropertyDB
					.findAllSystemProperty();
			List<Account> aList = accountDB.findAllAccount();
			// Each myParse call takes a default that is used when the stored value is missing or
			// not a number; here a missing system_sequence gives -1.
			GlobleData.sequence = ZzyUtil.myParseLong(systemProperty
					.getValue("system_sequence"), -1);
			logger.warn("readGlobleData:aList size--" + aList.size()
					+ " sequence--" + GlobleData.sequence);
			for (int i = 0; i < aList.size(); i++) {
				Account account = aList.get(i);
				AccountProperty ap = accountPropertyDB
						.findAccountProperty(aList.get(i).getId());

				UserAccount ua = new UserAccount();
				ua.username = account.getName();
				// The stored password is passed through ZzyUtil.decodeFun before it is kept on the
				// in-memory account.
				ua.password = ZzyUtil.decodeFun(account.getPassword());
				ua.isDefault = account.isDefault();
				ua.addTime = account.getAddTime();
				ua.accountId = account.getId();
				ua.alias = ap.getValue("account_alias");
				ua.nickname = ap.getValue("account_nickname");
				// Defaults differ per setting: for example, recvTime falls back to 0 while showPic
				// and recvUnread fall back to -1.
				ua.recvTime = ZzyUtil.myParseInt(ap.getValue("mail_rec_freq"),
						0);
				ua.showPic = ZzyUtil.myParseInt(ap
						.getValue("is_display_mail_pic"), -1);
				ua.faxServer = ZzyUtil.myParseInt(ap.getValue("is_open_fax"), 0);
				ua.pushServer = ZzyUtil.myParseInt(ap
						.getValue("is_open_pushmail"), 0);
				ua.recvUnread = ZzyUtil.myParseInt(ap
						.getValue("is_get_unread"), -1);
				ua.colorCode = ZzyUtil.myParseInt(ap
						.getValue("account_color_type"), 0);
				ua.pushFolder = ZzyUtil.pushFolderConvertToArray(ap.getValue("push_folder"));

				// The list loaded for the account is replaced by a new list, built by passing each
				// folder in turn to FolderUtil.sortAndAddFolderToList.
				ua.m_folderList = forderDB.findFolderByAccountId(ua.accountId);
				List<Folder> sortSelFolderList = new ArrayList<Folder>();
				for (int j = 0; j < ua.m_folderList.size(); j++) {
					FolderUtil.sortAndAddFolderToList(sortSelFolderList, ua
							.m_folderList.get(j));
				}
				ua.m_folderList = sortSelFolderList;
				GlobleData.addUserAccount(ua);
			}

			GlobleData.autoUpdate = ZzyUtil.myParseInt(systemProperty
					.getValue("is_auto_checkupdate"), -1);
			GlobleData.autoStart = ZzyUtil.myParseInt(systemProperty
					.getValue("is_auto_start"), 0);
			GlobleData.localPass = systemProperty.getValue("system_password");
			GlobleData.prefix = ZzyUtil.myParseInt(systemProperty
					.getValue("email_subject_prefix"), 0);

			GlobleData.newVoice = ZzyUtil.myParseInt(systemProperty
					.getValue("newmail_is_voice"), 0);
			// A missing or non-numeric ring value keeps the ring position already held in
			// memory.
			GlobleData.newVoicePos = ZzyUtil.myParseInt(systemProperty
					.getValue("newmail_ring"), GlobleData.newVoicePos);
			RingManager rm = RingManager.getRingManager(context);
			// The ring position is set on RingManager before getRingtoneName is read, so the
			// stored name belongs to the chosen position.
			rm.setPos(GlobleData.newVoicePos);
			GlobleData.newVoiceName = RingManager
					.getRingManager(context).getRingtoneName();

			GlobleData.newVibrate = ZzyUtil.myParseInt(systemProperty
					.getValue("newmail_is_vibrate"), -1);
			GlobleData.loadMoreMail = ZzyUtil.myParseInt(systemProperty
					.getValue("is_load_more"), 1);
			GlobleData.fastDrag = ZzyUtil.myParseInt(systemProperty
					.getValue("is_open_drag"), 0);

			GlobleData.trafficLimit = ZzyUtil.myParseLong(systemProperty
					.getValue("max_limit_traffic"), 0);
			GlobleData.isShort = ZzyUtil.myParseInt(systemProperty
					.getValue("is_read_short"), 0);

			GlobleData.UNIQUE_ID = ZzyUtil.getUniqueId(context);

			GlobleData.internalPath = context.getFilesDir();

			// The version name is read from the package only while GlobleData.ver is the empty
			// string, so later calls keep the first value. A NameNotFoundException leaves ver
			// unchanged and loading goes on.
			if ("".equals(GlobleData.ver)) {
				PackageManager pm = context.getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo(context
							.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
					GlobleData.ver = pi.versionName;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
			// Set last, so loaded becomes true only when every step above finished without an
			// exception.
			GlobleData.loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	}

	/**
	 * Reloads each account's folder list from the database, sorted the same way as in
	 * readGlobleData. Unlike readGlobleData, it has no try/catch, so database exceptions reach the
	 * caller.
	 */
	public static void readUserFolderData(Context context, SQLiteDatabase db) {
		FolderDB folderDb = new FolderDB(db);

		int size = GlobleData.getAccountSize();
		for (int i = 0; i < size; i++) {
			UserAccount ua = GlobleData.getAccountByIndex(context, i);
			List<Folder> folderListData = folderDb.findFolderByAccountId(ua.accountId);
			List<Folder> sortSelFolderList = new ArrayList<Folder>();
			for (int j = 0; j < folderListData.size(); j++) {
				FolderUtil.sortAndAddFolderToList(sortSelFolderList,
						folderListData.get(j));
			}

			// carry the per-folder fetch state over to the freshly loaded folders
			for (int k = 0; k < ua.m_folderList.size(); k++) {
				Folder folder = ua.m_folderList.get(k);
				for (int j = 0; j < sortSelFolderList.size(); j++) {
					Folder sortFolder = sortSelFolderList.get(j);
					// Folders are matched by id; if the in-memory folder with id 7 has lastUID
					// 500, the reloaded folder 7 gets lastUID 500 as well. Folders new in the
					// database keep their loaded values.
					if (sortFolder.getId() == folder.getId()) {
						sortFolder.setLastUID(folder.getLastUID());
						sortFolder.setFirstUID(folder.getFirstUID());
						sortFolder.setFetchMore(folder.isFetchMore());
						sortFolder.setSelectType(folder.getSelectType());
						sortFolder.setSortMethod(folder.getSortMethod());
						break;
					}
				}
			}
			// The old list is replaced only after the copy loop has read it, so folders no longer
			// in the database drop out here.
			ua.m_folderList = sortSelFolderList;
		}
	}
}
