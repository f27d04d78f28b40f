package com.norsavan.data;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.FolderUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One mail account as the app holds it in memory: the stored account row, its account
 * properties and its folders. Equality is identity; GlobleData relies on that for its list.
 */
public class UserAccount implements Serializable {

	public String username;
	/**
	 * Plain text; the database keeps it Base64 encoded.
	 */
	public String password;
	public String alias;
	public String nickname;
	/**
	 * The _id of the account row.
	 */
	public long accountId;
	public Date addTime;
	public boolean isDefault;
	/**
	 * Receive interval in minutes; 0 or -1 means no periodic receive.
	 */
	public int recvTime;
	/**
	 * 0 shows pictures in mails. The defaults of the int settings are the values XMLReader uses
	 * when a property is missing.
	 */
	public int showPic = -1;
	public int faxServer;
	public int pushServer;
	/**
	 * 0 means only unread mails are received.
	 */
	public int recvUnread = -1;
	public int colorCode;
	public String[] pushFolder = new String[] { "INBOX" };
	public List<Folder> m_folderList = new ArrayList<Folder>();
	public int count;
	/**
	 * Set while a receive runs for this account; read and written from several threads.
	 */
	public volatile boolean isReceivingMail = false;
	/**
	 * True until the first receive on display has been started.
	 */
	public boolean isFirstFetch = true;

	public UserAccount() {
	}

	/**
	 * Copies every field of ua. The copy gets its own folder list holding the same Folder
	 * objects, so folder state stays shared while adding or removing folders does not. A null ua
	 * gives an empty account.
	 */
	public UserAccount(UserAccount ua) {
		if (ua == null)
			return;
		username = ua.username;
		password = ua.password;
		alias = ua.alias;
		nickname = ua.nickname;
		accountId = ua.accountId;
		addTime = ua.addTime;
		isDefault = ua.isDefault;
		recvTime = ua.recvTime;
		showPic = ua.showPic;
		faxServer = ua.faxServer;
		pushServer = ua.pushServer;
		recvUnread = ua.recvUnread;
		colorCode = ua.colorCode;
		pushFolder = ua.pushFolder == null ? null : ua.pushFolder.clone();
		m_folderList = new ArrayList<Folder>(ua.m_folderList);
		count = ua.count;
		isReceivingMail = ua.isReceivingMail;
		isFirstFetch = ua.isFirstFetch;
	}

	/**
	 * Never returns null: when no folder has this full name an empty Folder with id 0 is
	 * returned, which is not part of the account.
	 */
	public Folder getFolderByFullName(String fullName) {
		if (fullName != null) {
			for (int i = 0; i < m_folderList.size(); i++) {
				Folder folder = m_folderList.get(i);
				if (fullName.equals(folder.getFullname()))
					return folder;
			}
		}
		return new Folder();
	}

	/**
	 * Never returns null: when no folder has this id an empty Folder with id 0 is returned.
	 */
	public Folder getFolderById(long id) {
		for (int i = 0; i < m_folderList.size(); i++) {
			Folder folder = m_folderList.get(i);
			if (folder.getId() == id)
				return folder;
		}
		return new Folder();
	}

	/**
	 * Total mails of all folders of the account.
	 */
	public int getUserTotalCount() {
		int total = 0;
		for (int i = 0; i < m_folderList.size(); i++) {
			total += m_folderList.get(i).getTotalCount();
		}
		return total;
	}

	/**
	 * Total mails of the folder with this full name; 0 when the account has no such folder.
	 */
	public int getMailCount(String folderFullName) {
		return getFolderByFullName(folderFullName).getTotalCount();
	}

	/**
	 * Unread mails of the folder with this full name; 0 when the account has no such folder.
	 */
	public int getUnreadMailCount(String folderFullName) {
		return getFolderByFullName(folderFullName).getUnReadCount();
	}

	/**
	 * The folders that are received from the server: those with a receive count above 0 that
	 * are not local-only folders (GlobleData.noRecFolder). The list is new, the folders are the
	 * account's own.
	 */
	public List<Folder> getAllFetchMailFolders() {
		List<Folder> result = new ArrayList<Folder>();
		for (int i = 0; i < m_folderList.size(); i++) {
			Folder folder = m_folderList.get(i);
			if (folder.getMailNum() > 0 && folder.getFullname() != null
					&& !FolderUtil.inNoRec(folder.getFullname())) {
				result.add(folder);
			}
		}
		return result;
	}

	/**
	 * Removes the folder with this id from the account's list only; the database row is not
	 * touched.
	 */
	public void deleteFolder(long folderId) {
		for (int i = m_folderList.size() - 1; i >= 0; i--) {
			if (m_folderList.get(i).getId() == folderId) {
				m_folderList.remove(i);
			}
		}
	}
}
