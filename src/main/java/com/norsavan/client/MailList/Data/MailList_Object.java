/*
 * Holds the in-memory list of mail-list entries shown for a folder and applies user actions to it,
 * keeping the list, the SQLite database through DBUtil and the MailCenterCacheData cache in step.
 * Reads replace m_mailListList with a list fetched from the cache. Deletes, restores and star or
 * seen changes update the entry, write through DBUtil and drop entries from the list. Deletion
 * sends each entry either to permanent removal, when it already sits in the account's INBOX.Trash
 * folder and the folder type is not 1, or into that trash folder. Batch methods walk the list by
 * index, and FolderDB folder counters are adjusted afterwards.
 */
package com.norsavan.client.MailList.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.norsavan.client.ShowMailList;
import com.norsavan.client.comparator.MailListUpComparator;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.MailUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * MailList-M,表示邮件列表类
 */
public class MailList_Object implements Serializable {
	private static final Logger logger = Logger.getLogger(MailList_Object.class);

	private static final long serialVersionUID = 8460097411598043798L;
	/**
	 * Current entries; the read methods assign a new list to this field rather than adding to it.
	 */
	public List<MailList> m_mailListList = new ArrayList<MailList>();
	public Context context;
	public MailList_Object(Context context,Handler _handler) {
		this.context = context;
	}

	/**
	 * 拷贝mailListObject的m_mailListList到本对象的m_mailListLsit
	 * @param mailList_Object
	 */
	public void copyMailListList(MailList_Object mailList_Object) {
		// Appends rather than replaces, so entries already present are added a second time.
		m_mailListList.addAll(mailList_Object.m_mailListList);
	}
	/**
	 * 删除选定邮件
	 */
	public void deleteCheckedMail(int folderType, SQLiteDatabase db) {	
		// Counters record how many checked entries were deleted and how many of them were unread.
		// folderId and accountId keep the last checked entry's values, so the count update below
		// assumes every checked entry shares one folder and one account.
		int addTotalCount = 0,addUnReadCount = 0;
		long folderId = 0,accountId = 0;
		for (int i = 0; i < m_mailListList.size(); i++) {
			MailList ml = m_mailListList.get(i);
			if (ml.isCheck()) {
				folderId = ml.getFolderId();
				accountId = ml.getAccountId();
				if (!ml.isSeen()) {
					addUnReadCount++;
				}
				addTotalCount ++;
				// deleteOneMail removes ml from m_mailListList in both of its branches, which
				// shifts the later entries left.
				deleteOneMail(ml, folderType, db, true);
				// 因为该项已经被移除。所以计数器需要减一
				i--;
			}
		}
		// Example: three checked entries in INBOX, one unread: INBOX gets -3 total and -1 unread,
		// and trash gets +3 and +1. From trash with folderType other than 1, only trash gets -3
		// and -1, because those mails were erased. The condition mirrors the one in deleteOneMail.
		if(addTotalCount > 0) {
			FolderDB folderDB = new FolderDB(db);
			UserAccount account = GlobleData.getAccountById(accountId);
			Folder fromToFolder = account.getFolderByFullName("INBOX.Trash");
			if(fromToFolder.getId() == folderId && folderType != 1) {
				folderDB.updateFolderMailCount(-addTotalCount, -addUnReadCount, folderId);
			}else {
				folderDB.updateFolderMailCount(-addTotalCount, -addUnReadCount, folderId);
				folderDB.updateFolderMailCount(addTotalCount, addUnReadCount, fromToFolder.getId());
			}
		}
	}

	/**
	 * 删除指定的一项邮件，包括从数据库种删除，后台缓存的删除 ,如果已经在trash，彻底删除，否则删除到trash
	 * @param ml
	 * @param folderType 文件夹类型
	 */
	public void deleteOneMail(MailList ml, int folderType ,SQLiteDatabase db,boolean isDelChecked) {
		UserAccount ua = GlobleData.getAccountById(ml.getAccountId());
		Folder trashFolder = ua.getFolderByFullName("INBOX.Trash");
		// When folderType is 1 and the entry already sits in trash, the trash branch runs but
		// skips the move because the folders match. It then only unstars the entry and drops it
		// from the list.
		Folder folder = ua.getFolderById(ml.getFolderId());
		//已经在trash且文件夹类型不为1时,彻底删除
		if(trashFolder.getId() == folder.getId() && folderType != 1)
			deleteOneMailCompletely(ua, trashFolder, ml,db,isDelChecked);
		//不在已经在trash,删除到trash
		else
			deleteOneMail2Trash(ua, trashFolder, ml,db,isDelChecked);
	}

	/**
	 * 恢复选中的邮件
	 */
	public int revertCheckedMailList(SQLiteDatabase db) {
		int result = 0,checked = 0,addTotalCount = 0,addUnReadCount = 0;
		long folderId = 0,lastFolderId = 0;
		for (int i = 0; i < m_mailListList.size(); i++) {
			MailList ml = m_mailListList.get(i);
			if (ml.isCheck()) {
				//取消全选
				ml.setCheck(false);
				checked++;
				folderId = ml.getFolderId();
				// folderId and lastFolderId keep the last checked entry's values, so the count
				// update assumes every restored entry leaves one folder and returns to one folder.
				lastFolderId = ml.getLastFolderId();
				// The seen state is captured before revertOneMail moves the mail, and the unread
				// count uses this snapshot.
				boolean isSeen = ml.isSeen() ? true : false;
				// An entry that revertOneMail refuses stays in the list, yet the index still steps
				// back, so the same slot is visited again. Unchecking it above is what lets that
				// second visit pass over it.
				if(revertOneMail(ml, db, true)) {
					result++;
					addTotalCount++;
					if(!isSeen) {
						addUnReadCount++;
					}
				}
				//从完整列表中删除
				i--;
			}
		}
		// Return code: with more than one checked entry, it is the number that could not be
		// restored (5 checked and 4 restored gives 1). With at most one checked entry, it is -1
		// when none was restored, including zero checked, and -2 when one was restored.
		if (checked > 1) {
			result =  checked - result;
		}else if (result == 0){
			result = -1;
		} else {
			result = -2;
		}
		if(addTotalCount > 0) {
			FolderDB folderDB = new FolderDB(db);
			folderDB.updateFolderMailCount(-addTotalCount, -addUnReadCount, folderId);
			folderDB.updateFolderMailCount(addTotalCount, addUnReadCount, lastFolderId);
		}
		return result;
	}

	/**
	 * 删除邮件进回收站
	 */
	private void deleteOneMail2Trash(UserAccount ua, Folder trashFolder, MailList ml,SQLiteDatabase db,boolean isDelChecked) {
		Folder folder = ua.getFolderById(ml.getFolderId());
		// Type 1 marks a starred entry. The star is cleared in the database here, only when db is
		// given, and on the in-memory entry at the end.
		if (ml.getType() == 1 && db != null) {
			// 取消星标
			short newMailListType = 0;
			DBUtil.setStar(context, ml.getId(), newMailListType,db);
		}
		// An entry already in trash is not moved; it is only unchecked and dropped from the list.
		if (folder.getId() != trashFolder.getId()) {
			// 将邮件移动到trash文件夹中,把trashFolder的信息保存到对应的MailList中
			if (db != null) {
				// Without a database only the cache is moved, while the list is still updated
				// below.
				DBUtil.moveMailTo(context, ml.getFolderId(), ml, trashFolder,db, isDelChecked);
			}
			Log.e("count", "before count:" + folder.getTotalCount());
			MailCenterCacheData.moveMailTo(context, ua.accountId,
					folder.getFullname(), folder.getId(), ml.getId(),
					trashFolder.getFullname(), trashFolder.getId(),
					ml.getAttachmentCount(), ml.isSeen());
		}
		ml.setCheck(false);
		m_mailListList.remove(ml);
		if (ml.getType() == 1) {
			ml.setType((short) 0);
		}
		Log.e("count", "after count:" + folder.getTotalCount());
	}

	/**
	 * 删除邮件不进回收站，将对应的数据库/邮件列表/缓存全部删除
	 */
	private void deleteOneMailCompletely(UserAccount ua, Folder trashFolder,
			MailList ml,SQLiteDatabase db,boolean isDelChecked) {
		// The database row is removed only when db is non-null, but the list entry and the cache
		// entry are removed either way.
		if (db != null) {
			DBUtil.deleteMail(context, ml,db,trashFolder.getId(),trashFolder.getType(),isDelChecked);
		}
		m_mailListList.remove(ml);
		MailCenterCacheData.deleteMailList(context, ua.accountId,
				trashFolder.getFullname(), trashFolder.getId(), ml.getId());
	}

	/**
	 * Moves an entry from trash back to the folder recorded as its last folder, in the database,
	 * the cache and the list. It returns false with nothing changed when that folder's id is below
	 * 1.
	 */
	public boolean revertOneMail(MailList ml, SQLiteDatabase db,boolean isDelChecked) {
		UserAccount ua = GlobleData.getAccountById(ml.getAccountId());
		Folder from = ua.getFolderByFullName("INBOX.Trash");
		long toFolderId = ml.getLastFolderId();
		Folder toFolder = ua.getFolderById(toFolderId);
		if(toFolder.getId()<1){
			return false;
		}
		DBUtil.moveMailTo(context, from.getId(), ml, toFolder, db,isDelChecked);
		MailCenterCacheData.moveMailTo(context, ua.accountId, from
				.getFullname(), from.getId(), ml.getId(),
				toFolder.getFullname(), toFolder.getId(),ml.getAttachmentCount(),ml.isSeen());
		m_mailListList.remove(ml);
		return true;
	}
	/**
	 * 设置星标
	 * 
	 * @param mlId
	 */
	public void setStar(long mlId, boolean isDel,SQLiteDatabase db) {
		logger.info("setStart: pos:" + mlId + " isDel:" + isDel);
		
		// The id is looked up in the in-memory list only; an unknown id logs an error and returns
		// before the database is touched.
		MailList ml = getMailListById(mlId);
		if (ml == null) {
			logger.error("current mail not exist...");
			return;
		}
		// Toggles the star: type 1 becomes 0 and any other type becomes 1. The in-memory entry is
		// set before the database write.
		short newType = (short) (ml.getType() == 1 ? 0
				: 1);
		ml.setType(newType);
		DBUtil.setStar(context, mlId,newType,db);
		// 在星标列表中，需要直接从响应的ShowMailList中删除
		if (isDel)
			m_mailListList.remove(ml);
	}

	/**
	 * 设置Seen属性,包括修改mailListObject和数据库,刷新mailList界面由调用者负责
	 * 
	 * @param mailListId
	 */
	public void setSeen(long mailListId,boolean isSeen,SQLiteDatabase db) {
		logger.info("setSeen: mailListId:" + mailListId+ " isSeen:" + isSeen);
		DBUtil.setSeen(context, mailListId, isSeen,db);
		// Precondition: the id must be in m_mailListList, since the looked-up entry is used
		// without a null check after the database write.
		MailList mailList = getMailListById(mailListId);
		mailList.setSeen(isSeen);
		UserAccount ua = GlobleData.getAccountById(mailList.getAccountId());
		Folder folder = ua.getFolderById(mailList.getFolderId());
		// Passes -1 to the folder's addMailCount when marking seen and +1 when marking unseen.
		// setAllCheckedSeen calls this only when the state differs, so each call moves the count
		// by one step.
		folder.addMailCount(isSeen ? -1 : 1, 0);
	}

	/**
	 * 将checked的项目全部设置成相同
	 */
	public void setAllCheckedSeen(boolean isSeen,SQLiteDatabase db) {
		for (int i = 0; i < m_mailListList.size(); i++) {
			MailList ml = m_mailListList.get(i);
			// Every checked entry is unchecked, even one whose seen state already matches and
			// needs no write.
			if (ml.isCheck()) {
				// 取消全选
				ml.setCheck(false);
				if (ml.isSeen() != isSeen) {
					setSeen(ml.getId(), isSeen,db);

				}
			}

		}

	}

	/**
	 * 判断是否有未读的
	 * 
	 * @return
	 */
	public boolean hasUnreadMailList() {
		boolean result = false;
		for (MailList mailList : m_mailListList) {
			if (!mailList.isSeen()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 以MailListGetIntentData为条件读取mailListList,不会对mailListList排序
	 * @return
	 */
	public List<MailList> readMailList(MailListGetIntentData m) {
		// Filters by the request's folder full name and account id; the username and folder id
		// play no part here.
		List<MailList> mailListList = MailCenterCacheData
				.getAllMailListByFolderNameAndAccountID(
						m.m_folder.getFullname(), m.accountId, context);
		m_mailListList = mailListList;
		return m_mailListList;
	}
	
	/**
	 * Reads every cached entry of the request's account, across its folders and unsorted.
	 */
	public  List<MailList> readAllMailListByAccount(MailListGetIntentData m){
		m_mailListList=MailCenterCacheData.getAllMailListByAccountID(m.accountId, context);
		return m_mailListList;
	}
	/**
	 * 读取mailListList,不会对mailListList排序
	 * @return
	 */
	public List<MailList> readMailListByType(int type){
		logger.info("readMailListByType: type:" + type);
		// Type 0 reads INBOX, 1 reads starred mail and 2 reads INBOX.Drafts, with no account
		// filter. Any other type returns a new empty list and leaves m_mailListList as it was.
		switch (type) {
		case 0:
			m_mailListList = MailCenterCacheData.getAllMailListByFolderName(
					"INBOX", context);
			break;
		case 1:
			m_mailListList = MailCenterCacheData.getAllStarMailList(context);
			break;
		case 2:
			m_mailListList = MailCenterCacheData.getAllMailListByFolderName(
					"INBOX.Drafts", context);
			break;
		default:
			return new ArrayList<MailList>();
		}
		return m_mailListList;
	}

	/**
	 * 读取position及其前后共三项的邮件内容
	 * 
	 * @param position
	 */
	public void readThreeMailFromDb(int position,SQLiteDatabase db) {
		// Example: position 0 visits indexes -1, 0 and 1, and -1 is skipped; in a one-entry list
		// only index 0 is read. Only entries whose mail list is null or empty go to the database.
		for (int i = position -1; i <= position + 1; i++) {
			if (i >= 0 && i < m_mailListList.size()) {
				MailList ml = m_mailListList.get(i);
				List<Mail> mailList = ml.getMailList();
				if (mailList == null || mailList.size() < 1) {
					// 从数据库中读
					Mail mail = DBUtil.getMailByMailListId(context,
							ml.getId(),db);
					ml.addMail(mail);
				}
			}
		}
	}

	/**
	 * 按指定方式排序插入一项mailList
	 * 
	 * @param ml
	 * @param sortMethod
	 */

	public void addMailListSorted(MailList ml, int sortMethod) {
		int position;
		// Binary search needs the list already sorted by this comparator. It uses ShowMailList's
		// current folder sort method, and the sortMethod argument is used only in the full re-sort
		// below.
		position = Collections.binarySearch(m_mailListList, ml,
				new MailListUpComparator(ShowMailList.m_curFolder.getSortMethod()));
		Log.e("time", "position:" + position);
		// 如果成功查找到，则不进行插入，防止重复
		if (position >= 0) {
			Log.e("MailList_Object", "mail existed...cannot insert...");
		} else {
			// A miss returns -(insertion point) - 1, so -3 becomes position 2.
			position = -position - 1;
			if (position <= m_mailListList.size() && position >= 0)
				m_mailListList.add(position, ml);
			else {
				Log
						.e("MailList_Object", "pos:" + position + " size:"
								+ m_mailListList.size());
				m_mailListList.add(m_mailListList.size(), ml);
				// 按照排序方式排序整个列表
				MailUtil.sortMailList(m_mailListList,sortMethod);
			}
		}

	}

	/**
	 * 清除已经读过的邮件内容.
	 */
	public void clearMail(int position) {
		// Out-of-range positions are ignored. Emptying the entry's mail list makes
		// readThreeMailFromDb and readMailFromDb load it from the database again next time.
		if (position >= 0 && position < m_mailListList.size()) {
			if (m_mailListList.get(position).getMailList() != null)
				m_mailListList.get(position).getMailList().clear();
		}
	}

	/**
	 * 读取Mail,内存中没有时从数据库读
	 */
	public Mail readMailFromDb(long mlId,SQLiteDatabase db) {
		// Precondition: the id must be in the list, since the entry is used without a null check.
		// Only the first mail of an entry is ever returned.
		MailList ml = getMailListById(mlId);
		Mail mail = null;
		List<Mail> mailList = ml.getMailList();
		if (mailList == null || mailList.size() < 1) {
			// 从数据库中读
			mail = DBUtil.getMailByMailListId(context, ml.getId(),db);
			ml.addMail(mail);
		} else {
			// 由于目前不支持MailList中包含2封以上邮件
			mail = mailList.get(0);
		}
		return mail;
	}

	/**
	 * 获取选中的邮件列表
	 * 
	 * @return
	 */
	public List<MailList> getCheckedMailList() {
		// Builds a new list in display order holding the same entry objects, which stay checked.
		List<MailList> mlList = new ArrayList<MailList>();
		int size = m_mailListList.size();
		for (int i = 0; i < size; i++) {
			if (m_mailListList.get(i).isCheck()) {
				mlList.add(m_mailListList.get(i));
			}
		}
		return mlList;
	}

	/**
	 * Linear scan by id that returns the first match, or null.
	 */
	public MailList getMailListById(long mailListId) {
		MailList ml = null;
		for (Iterator<MailList> iterator = m_mailListList.iterator(); iterator
				.hasNext();) {
			ml = iterator.next();
			if (ml.getId() == mailListId) {
				return ml;
			}
		}
		return null;
	}

	/**
	 * Returns right after removing, so the iterator is never advanced after the list has changed.
	 */
	public MailList removeMailListById(long mailListId) {
		MailList ml = null;
		for (Iterator<MailList> iterator = m_mailListList.iterator(); iterator
				.hasNext();) {
			ml = iterator.next();
			if (ml.getId() == mailListId) {
				m_mailListList.remove(ml);
				return ml;
			}
		}
		return null;
	}

	/**
	 * 移除checked的项目
	 */
	public void removeCheckedMailList() {
		// Removes entries from the list only; the database, the cache and the folder counts are
		// left untouched.
		for (int i = 0; i < m_mailListList.size(); i++) {
			MailList ml = m_mailListList.get(i);
			if (ml.isCheck()) {
				m_mailListList.remove(ml);
				i--;
			}
		}
	}
}
