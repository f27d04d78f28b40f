/*
 * Static helpers that keep the local SQLite mail store consistent for the mail client: inserting,
 * updating, moving, flagging and deleting mails across the mail list, mail, content and attachment
 * tables, and maintaining folders and their total and unread counters. Each method is handed an
 * open SQLiteDatabase and wraps it in fresh table helpers (MailDB, MailListDB, FolderDB and so on)
 * for that one call, so no database state is held between calls. Folder counters are adjusted by
 * deltas through FolderDB.updateFolderMailCount(totalDelta, unreadDelta, folderId), and
 * updateFolderCount can rebuild them from the mail table. Deleted server mails are recorded in the
 * deleted-UID table, which shouldMailBeDownloaded consults before fetching. Cache-loading methods
 * fill MailCenterCacheData from the accounts held in GlobleData.
 */
package com.norsavan.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.DelUIDList;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailContent;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.dbpojo.Signature;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calneno.server.data.ContactList;

/**
 * Holds no instance state; updateFolderCount is the only method that needs an instance, every
 * other method is static.
 */
public class DBUtil {

	/**
	 * Most methods log their arguments at warn level on entry through this logger.
	 */
	private static final Logger logger=Logger.getLogger(DBUtil.class);
	

	
	/**
	 * 根据主键在数据库中更新邮件相关的几个表
	 * @param mail
	 * @param context
	 * @throws Exception
	 */
	public static void updateMailById(Context context,Mail mail,SQLiteDatabase db)throws Exception{
		// The old row is read first so its folder, seen flag and mail list id can be compared with
		// and reused for the new values.
		logger.warn("updateMailById---mail:"+mail);
		MailContentDB mcDb=new MailContentDB(db);
		AttachmentDB attDb=new AttachmentDB(db);
		MailListDB mlDb=new MailListDB(db);
		MailDB mailDb=new MailDB(db);
    	// oldMail is dereferenced right away, so the mail id must already exist in the mail table.
    	Mail oldMail=mailDb.findMailById(mail.getId());
    	//更邮件所在文件夹的数量
    	if((oldMail.getFolderId()!=mail.getFolderId())){
    		FolderDB fDb=new FolderDB(db);
        	//更新邮件在以旧的文件夹中的数量
    		fDb.updateFolderMailCount(-1,oldMail.isSeen()?0:-1,oldMail.getFolderId());
    		//更新邮件在新文件夹中的数量
    		fDb.updateFolderMailCount(1,mail.isSeen()?0:1,mail.getFolderId());
    	}
    	// Subject must be non-null here; an empty subject is replaced with the placeholder before
    	// saving.
    	if(mail.getSubject().length()<1)
    		mail.setSubject("无主题");
      	// Only attachments returned by getNotPictureAttach are counted, so a mail with two images
      	// and one document gets a count of 1.
      	if(mail.getAttachList()!=null&&mail.getNotPictureAttach().size()!=0)
    		mail.setAttachmentCount(mail.getNotPictureAttach().size());
      	else
    		mail.setAttachmentCount(0);
    	// 更新数据库
    	mailDb.updateMailById(mail,mail.getId());
      	//插入其余的附表数据
      	MailList ml=new MailList(mail);
		// The mail list row is addressed by the id read from the stored mail, not by the id held
		// in the incoming object.
		mlDb.updateMailListById(ml, oldMail.getMailListId());
		// Attachments and content are written after the mail row, keyed by the mail id and by the
		// content's own id.
		attDb.updateAttachmentList(mail.getAttachList(), mail.getId());
		mcDb.updateMailContentById(mail.getMailContent(), mail.getMailContent().getId());
	}

	/**
	 * 根据mailId获取mail对象 
	 * @param context
	 * @param mailId
	 * @return
	 */
	public static Mail getMailById(Context context,long mailId,MailDB mailDB,SQLiteDatabase db){
		logger.warn("getMailById---mailId:"+mailId);
        // Builds a full Mail by joining the mail row with its content row and its attachment list,
        // all looked up by mail id.
        MailDB mdb=new MailDB(db);
        MailContentDB mcDb=new MailContentDB(db);
		AttachmentDB attDb=new AttachmentDB(db);
		Mail mail=mdb.findMailById(mailId);
		// findMailById must return a row here, since mail.getId() is called on the result.
		MailContent mc=mcDb.findAccountByMailId(mail.getId());
		mail.setMailContent(mc);
		List<Attachment> attList=attDb.findAttachmentListByMailId(mailId);
		mail.setAttachList(attList);
		return mail;
	}
	
	/**
	 * 将Mail对象插入邮件相关的各个表
	 * 
	 * @param context
	 * @param mail
	 * @return 0:未插入，1：插入成功
	 * @throws Exception
	 */
	public static int addMailToDB(Context context, Mail mail,SQLiteDatabase db) throws Exception {
    	MailDB mailDb=new MailDB(db);
     	// Returns 1 when the mail was inserted and 0 when it was skipped as already present.
     	int result = 1;
    	UserAccount ua=GlobleData.getAccountById(mail.getAccountId());
    	// If the account is not found both ids stay 0, so the folder checks below only match
    	// folder id 0.
    	long toBeSentFolderId = 0;
    	long draftsFolderId = 0;
    	if(ua != null){
        	toBeSentFolderId = ua.getFolderByFullName("INBOX.ToBeSent").getId();
        	draftsFolderId = ua.getFolderByFullName("INBOX.Drafts").getId();
    	}
    	//如果邮件已存在，或不在待发送文件夹、草稿箱中且服务器邮件已存在，则直接返回，不去处理
    	if (mailDb.findMailById(mail.getId()) != null
    			|| (mail.getFolderId() != toBeSentFolderId
    			&& mail.getFolderId() != draftsFolderId
    			&& mail.getServerUID() > 0 && mailDb.isServerMailExisted(
    					mail.getServerUID(), mail.getAccountId(), mail
    							.getFolderId()))) {
    		return 0;
    	} else {
        	FolderDB folderDb=new FolderDB(db);
        	MailContentDB mcDb=new MailContentDB(db);
        	AttachmentDB attDb=new AttachmentDB(db);
        	MailListDB mlDb=new MailListDB(db);
        	//插入数据库
        	if(mail.getSubject() == null || mail.getSubject().length()<1)
        		mail.setSubject("无主题");
        	if(mail.getReceiver() == null)
        		mail.setReceiver("");
        	if(mail.getSender() == null)
        		mail.setSender("");
        	if(mail.getAttachList()!=null)
        		mail.setAttachmentCount(mail.getNotPictureAttach().size());
        	else
        		mail.setAttachmentCount(0);
        	// Insertion order matters: the mail list row is written first because its generated id
        	// is stored on the mail, and the mail row's generated id then keys the attachment and
        	// content rows.
        	MailList ml=new MailList(mail);
        	//插入邮件列表表
        	long mlId=mlDb.addMailList(ml);
        	mail.setMailListId(mlId);
        	//插入邮件表
        	long mId=mailDb.addMail(mail);
        	mail.setId(mId);
        	//插入附件表
        	attDb.addAttachmentList(mail.getAttachList(), mId, mail.getAccountId());
        	//插入内容表
        	mail.getMailContent().setId(mcDb.addMailContent(mail.getMailContent(),mId,mail.getAccountId()));
        	//更邮件所在文件夹的数量
        	folderDb.updateFolderMailCount(1,mail.isSeen()?0:1,mail.getFolderId());
    	}
		return result;
	}
	
	
	
	/**
	 * 根据accountId查询该用户下的联系人
	 * @param accountId
	 * @param context
	 * @return
	 */
	public static ContactList getContactListByAccountId(long accountId,Context context,int type,SQLiteDatabase db){
		Cursor cursor=null;
		ContactList contactList=null;
		// Joins contact groups of the given account and type with their contacts; the account id
		// is bound as a parameter while the type is concatenated into the SQL.
		StringBuffer sb=new StringBuffer("select c.name name,c.email email,c.phone phone,c.server_id server_id from ");
		sb.append("contact_group cp,").append("contact c ")
		.append("where cp.account_id = ? " + " and cp.type="+type+" and cp._id = c.group_id");
		try{
			cursor=db.rawQuery(sb.toString(), new String[]{accountId+""});
			// Returns null when no contact matches or when the query throws; otherwise the three
			// arrays are sized from the cursor row count.
			int contactCount=cursor.getCount();
			if(contactCount>0){
				contactList=new ContactList();
				contactList.count=contactCount;
				contactList.names=new String[contactList.count];
				contactList.email=new String[contactList.count];
				contactList.phone=new String[contactList.count];
			    int i=0;
				while(cursor.moveToNext()){
					contactList.names[i]=cursor.getString(cursor.getColumnIndex("name"));
					contactList.email[i]=cursor.getString(cursor.getColumnIndex("email"));
					// For CONTACT_TYPE_3 the phone array is filled with each contact's server_id
					// column instead of its phone number.
					if(type != GlobleData.CONTACT_TYPE_3 )
					{
						contactList.phone[i]=cursor.getString(cursor.getColumnIndex("phone"));
					}
					else
					{
						contactList.phone[i]=cursor.getString(cursor.getColumnIndex("server_id"));
					}
					i++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error("getContactListByAccountId---sb.toString():"+sb.toString()+" accountId:"+accountId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally {
			// The cursor is closed in every path, including after an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return contactList;
	}
	
	/**
	 * 插入或更新一条记录
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static long insertOrUpdateOneSystemProperty(Context context,String key,String value,SQLiteDatabase db){
		logger.warn("insertOrUpdateOneSystemProperty---key:"+key+" value:"+value);
		SystemPropertyDB sysDb=new SystemPropertyDB(db);
		// The insert-or-update choice and its return value come from SystemPropertyDB.
		return sysDb.insertOrUpdateOneSystemProperty(key, value);
	}
	
	/**
	 * 根据PARENT文件夹名称以及PARENT深度获取子文件夹名称
	 * @return 子文件夹名称列表
	 */
	public static List<Folder> getSonFolderNameListByParent(Context context,String parentFolderName,int parentDepth,SQLiteDatabase db){
		logger.warn("getSonFolderNameListByParent---parentFolderName:"+parentFolderName+" parentDepth:"+parentDepth);
		List<Folder> folderNameList=new ArrayList<Folder>();
		FolderDB folderDB=new FolderDB(db);
		// Every folder matching the name and depth is taken as a parent, so children of all
		// matches end up in one flat list.
		List<Folder> folderList=folderDB.findFolderByNameAndDepth(parentFolderName, parentDepth);
		for (int i = 0; i < folderList.size(); i++) {
			long parentId=folderList.get(i).getId();
			List<Folder> sonFolderList=folderDB.findFoldersByParentId(parentId);
			for (int j = 0; j < sonFolderList.size(); j++) {
				folderNameList.add(sonFolderList.get(j));
			}
		}
		return folderNameList;
	}
	
	
	/**
	 * 事务性的更新文件夹的数量
	 * 
	 * @param context
	 * @param folderId
	 * @param unreadCount
	 * @param totalCount
	 */
	public static void addOrReduceMailCountTrans(Context context,long folderId,int unreadCount,int totalCount,SQLiteDatabase db){
		logger.warn("addOrReduceMailCountTrans---folderId:"+folderId+" unreadCount:"+unreadCount+" totalCount:"+totalCount);
		FolderDB folderDB=new FolderDB(db);
		// The unread delta and the total delta are passed in swapped order to match
		// updateFolderMailCount(total, unread, folderId).
		folderDB.updateFolderMailCount(totalCount,unreadCount,folderId);
	}
	
	
	
	/**
	 * 根据folderFullName获取folder
	 * @param accountId
	 * @param fullFolderName
	 * @param context
	 * @return
	 */
	public static Folder getFolderByFullFolderName(Context context,long accountId,String fullFolderName,SQLiteDatabase db){
		logger.warn("getFolderByFullFolderName---accountId:"+accountId+" fullFolderName:"+fullFolderName);
		Folder folder=null;
		FolderDB folderDB=new FolderDB(db);
		// Names recognised by FolderUtil.inNoSelDef are looked up directly at depth 0 and the
		// first match is returned; an empty match list would throw here.
		if(FolderUtil.inNoSelDef(fullFolderName)){
			folder=folderDB.findFolderByNameAndDepth(fullFolderName,0,accountId).get(0);
		}else{
			ArrayList<Folder> folderList=folderDB.findFolderByAccountId(accountId);
			// Other names are walked level by level, skipping the first segment: for "INBOX.A.B"
			// it finds A at depth 0 with parent 0, then B at depth 1 whose parent is A's id.
			String[] folderNameArray=fullFolderName.split("\\.");
			
			String tempFolderName=null;
			long curParentId=0;
			for (int i = 1; i < folderNameArray.length; i++) {
				tempFolderName=folderNameArray[i];
				for (int k = 0; k < folderList.size(); k++) {
					Folder tempFolder=folderList.get(k);
					if(tempFolder.getName().equals(tempFolderName)&&tempFolder.getDepth()==i-1&&tempFolder.getParentId()==curParentId){
						curParentId=tempFolder.getId();
						folder=folderList.get(k);
						break;
					}
				}
			}
		}
		
		// Returns null when not even the first walked segment matches.
		return folder;
	}
	
	
	/**
	 * 根据account_id获得星标邮件数统计 
	 * @param accountId
	 * @return
	 */
	public static int[] getStarMailCount(Context context,long accountId,SQLiteDatabase db){
		logger.warn("getStarMailCount---accountId:"+accountId);
		// Index 0 receives the unread starred count and index 1 the total starred count.
		int[] countArray=new int[2];
		MailListDB mailListDB=new MailListDB(db);
		List<MailList> mailListList=mailListDB.findMailListByStar(accountId);
		countArray[1]=mailListList.size();
		for (int i = 0; i < countArray[1]; i++) {
			if(!mailListList.get(i).isSeen()){
				countArray[0]++;
			}
		}
		return countArray;
	}
	
	
	/**
	 * 删除邮件
	 * 
	 * @param context
	 * @param curMailList
	 * @param db
	 * @param isDelChecked
	 * @return
	 */
	public static boolean deleteMail(Context context, MailList curMailList,
			SQLiteDatabase db, long folderId, int folderType,
			boolean isDelChecked) {
		logger.warn("deleteMail---curMailList:" + curMailList);
		MailListDB mailListDB = new MailListDB(db);
		MailDB mailDB = new MailDB(db);
		MailContentDB mailContentDB = new MailContentDB(db);
		FolderDB folderDB = new FolderDB(db);
		DelUIDListDB delUIDListDB = new DelUIDListDB(db);
		AttachmentDB attachmentDB = new AttachmentDB(db);
		// 根据id查询mailList的数据
		MailList mailList = mailListDB.findMailListById2(curMailList.getId());
		// 根据id删除mail表，mailContent表，mailAttact表中的数据
		Mail mailArray = mailDB.findMailsByMailListId2(mailList.getId());

		// Attachments are handed to MailUtil.delAttach only when the mail list row reports at
		// least one counted attachment.
		if (mailList.getAttachmentCount() > 0) {
			List<Attachment> attachList = attachmentDB
					.findAttachmentListByMailId(mailArray.getId());
			MailUtil.delAttach(attachList);
		}
		// Rows are removed child first: attachments, content, mail, then the mail list row.
		attachmentDB.deleteAttachByMailId(mailArray.getId());
		mailContentDB.deleteMailContentByMailId(mailArray.getId());
		mailDB.deleteMailById(mailArray.getId());
		mailListDB.deleteMailListById(mailList.getId());
		// Callers deleting in bulk pass true and skip the per-mail counter change; otherwise the
		// folder loses one total and one unread if the mail was unseen.
		if (!isDelChecked) {
			folderDB.updateFolderMailCount(-1, mailList.isSeen() ? 0 : -1,
					folderId);
		}
		// For folder type 0 the server UID and its last folder are recorded, so
		// shouldMailBeDownloaded will refuse to fetch that UID again for that account and folder.
		if (folderType == 0) {
			DelUIDList delUIDList = new DelUIDList();
			delUIDList.setAccountId(mailList.getAccountId());
			delUIDList.setFolderId(curMailList.getLastFolderId());
			delUIDList.setServerUID(curMailList.getServerUID());
			delUIDListDB.addDelUIDList(delUIDList);
		}
		// Always returns true; failures surface as exceptions from the table helpers.
		return true;
	}
	

	
	/**
	 * 邮件移动
	 * 
	 * @param context
	 * @param curMailList
	 * @param toFolder
	 * @param db
	 * @param isDelChecked
	 * @return
	 */
	public static boolean moveMailTo(Context context, long fromFolderId,
			MailList curMailList, Folder toFolder, SQLiteDatabase db,
			boolean isDelChecked) {
		logger.warn("moveMailTo---curMailList:" + curMailList + " toFolder:"
				+ toFolder);
		MailListDB mailListDB = new MailListDB(db);
		MailDB mailDB = new MailDB(db);
		FolderDB folderDB = new FolderDB(db);
		// 根据id查询mailList的数据
		MailList mailList = mailListDB.findMailListById2(curMailList.getId());
		
		// Both the mail row and the mail list row get the target folder id, with their current
		// folder id passed alongside.
		Mail mailArray = mailDB.findMailsByMailListId2(mailList.getId());
		mailDB.updateMailById2(toFolder.getId(), mailArray.getFolderId(),
				mailArray.getId());
		mailListDB.updateMailListById2(toFolder.getId(), mailList.getFolderId(),
				mailList.getId());
		// Counters move only when isDelChecked is false: an unseen mail gives (-1, -1) on the
		// source folder and (+1, +1) on the target.
		if (!isDelChecked) {
			folderDB.updateFolderMailCount(-1, mailList.isSeen() ? 0 : -1,
					fromFolderId);
			folderDB.updateFolderMailCount(1, mailList.isSeen() ? 0 : 1,
					toFolder.getId());
		}
		return true;
	}
	
	
	/**
	 * 邮件移动
	 * 
	 * @param context
	 * @param mail
	 * @param toFolder
	 * @param db
	 * @return
	 */
	public static boolean moveMailToFolder(Context context, Mail mail,
			Folder toFolder, SQLiteDatabase db) {
		logger.warn("moveMailToFolder---mail:" + mail + " toFolder:"
				+ toFolder);
		MailListDB mailListDB = new MailListDB(db);
		MailDB mailDB = new MailDB(db);
		FolderDB folderDB = new FolderDB(db);
		AttachmentDB attDb = new AttachmentDB(db);
		// The current folder is read before folderId is overwritten, since its id is needed for
		// the decrement below.
		Folder folder = folderDB.findFolderById(mail.getFolderId());
		
		// The previous folder is kept as lastFolderId, which deleteMail later stores in the
		// deleted-UID table.
		mail.setLastFolderId(mail.getFolderId());
		mail.setFolderId(toFolder.getId());
		mail.setServerFolderId(mail.getServerFolderId());
	  	if(mail.getAttachList()!=null)
    		mail.setAttachmentCount(mail.getNotPictureAttach().size());
      	else
    		mail.setAttachmentCount(0);
		// The whole mail and a mail list row rebuilt from it are rewritten, not just the folder
		// columns.
		mailDB.updateMailById(mail, mail.getId());
		MailList mailList = new MailList(mail);
		mailListDB.updateMailListById(mailList, mail.getMailListId());
		// Unlike moveMailTo, these counter changes always run.
		folderDB.updateFolderMailCount(-1, mailList.isSeen() ? 0 : -1,
				folder.getId());
		folderDB.updateFolderMailCount(1, !mailList.isSeen() ? 1 : 0,
				toFolder.getId());
		attDb.updateAttachmentList(mail.getAttachList(), mail.getId());
		return true;
	}
	

	
	
	/**
	 * 将邮件标识为星标或取消为星标
	 * 
	 * @param context
	 * @param mailListId
	 * @param type
	 * @param db
	 * @return
	 */
	public static boolean setStar(Context context, long mailListId,short type,
			SQLiteDatabase db) {
		logger.warn("setStar---mailListId:" + mailListId);
		MailListDB mailListDB = new MailListDB(db);
		MailDB mailDB = new MailDB(db);
		
		// The same type value is written to both the mail row and the mail list row that share the
		// mail list id.
		Map<String, Number> paraMap = new HashMap<String, Number>();
		paraMap.put("type", type);
		mailDB.updateMailByMailListId(mailListId, paraMap);
		
		paraMap.clear();
		paraMap.put("type", type);
		mailListDB.updateMailListByMailListId(mailListId, paraMap);
		return true;
	}
	
	
	
	/**
	 * 将列表中的邮件标识为已读或者未读
	 * 
	 * @param context
	 * @param mailListId
	 * @param isSeen
	 * @param db
	 * @return
	 */
	public static boolean setSeen(Context context, long mailListId,
			boolean isSeen, SQLiteDatabase db) {
		logger.warn("setSeen---mailListId:" + mailListId + " isSeen:" + isSeen);
		boolean isChangeFolder;
		MailListDB mailListDB = new MailListDB(db);
		MailDB mailDB = new MailDB(db);
		// The stored seen state is read before any update so a real change can be detected.
		MailList mailList = mailListDB.findMailListById(mailListId);
		isChangeFolder = false;
		
		Map paraMap=new HashMap();
		paraMap.put("seen",isSeen?1:0);
		// The mail row is always written, even when its seen state does not change.
		mailDB.updateMailByMailListId(mailListId, paraMap);
		
		// The mail list row and the folder counter change only when the state actually flips, so
		// marking a seen mail as seen twice leaves the unread count untouched.
		if (mailList.isSeen() != isSeen) { // 说明进行了已读 、 未读的状态切换
			isChangeFolder = true;
			paraMap.clear();
			paraMap.put("seen",isSeen?1:0);
			mailListDB.updateMailListByMailListId(mailListId, paraMap);
		}
		// 进行文件夹数量统计变化
		if (isChangeFolder) {
			// Marking seen lowers the folder's unread count by one, marking unseen raises it by
			// one; totals stay the same.
			if (isSeen) {
				DBUtil.addOrReduceMailCountTrans(context, mailList
						.getFolderId(), -1, 0, db);
			} else {
				DBUtil.addOrReduceMailCountTrans(context, mailList
						.getFolderId(), 1, 0, db);
			}
		}
		return true;
	}


	/**
	 * 根据mailListId获取Mail
	 * @param context
	 * @param mailListId
	 * @return
	 */
	public static Mail getMailByMailListId(Context context, long mailListId,SQLiteDatabase db) {
		logger.warn("getMailByMailListId---mailListId:" + mailListId);
		// Delegates to the four-argument overload, which creates its own MailDB from db.
		return DBUtil.getMailByMailListId(context, mailListId, null,db);
	}
	
	
	/**
	 * 根据mailListId获取Mail
	 * @param context
	 * @param mailListId
	 * @return
	 */
	public static Mail getMailByMailListId(Context context, long mailListId,
			MailDB mailDb,SQLiteDatabase db) {
		logger.warn("getMailByMailListId---mailListId:" + mailListId
				+ " mailDb:" + mailDb);
		MailDB mDB = new MailDB(db);
		// Resolves the mail list id to a mail, then loads the full mail with content and
		// attachments by its mail id.
		Mail mailArray = mDB.findMailsByMailListId(mailListId);
		return DBUtil.getMailById(context, mailArray.getId(), mDB,db);
	}
	
	
	
	/**
	 * 删除文件夹
	 * @param context
	 * @param folder
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteFolder(Context context, Folder folder,SQLiteDatabase db) throws Exception
	{
		logger.warn("deleteFolder---folder"+folder);
		// Folders of type 0 are refused with false and nothing is deleted.
		if (folder.getType() ==0) {
			return false;
		}
 		ArrayList<Folder> totalFolderList=new ArrayList<Folder>();
		ArrayList<Folder> parentFolderList = new ArrayList<Folder>();
		totalFolderList.add(folder);
		int i; // 遍历totalFolderList
		// 根据配置文件夹名称，获取子文件夹名称
		int k = 2 - folder.getDepth();
		parentFolderList.add(folder);

		// Each pass replaces the parent list with the children just found, so the tree is gathered
		// breadth first into totalFolderList.
		while (k > 0) {
			List<Folder> sonFolderList = new ArrayList<Folder>();
			for (i = 0; i < parentFolderList.size(); i++) {
				// Children of this very folder, by its id (a name and depth may recur in other
				// branches and accounts).
				sonFolderList.addAll(new FolderDB(db).findFoldersByParentId(parentFolderList.get(i).getId()));
			}
			parentFolderList = new ArrayList<Folder>();
			parentFolderList.addAll(sonFolderList);
			totalFolderList.addAll(sonFolderList);
			k--;
		}
		
		// 删除目录及邮件
		MailListDB mailListDB=new MailListDB(db);
		// 从数据库找出所有属于totalFolderList下的mailList
		List<MailList> totalMailList = new ArrayList<MailList>();
		// All mail list rows of the folder and its collected descendants are gathered before any
		// row is deleted.
		for (i = 0; i < totalFolderList.size(); i++) {
			totalMailList.addAll(mailListDB
					.findMailListByFolderId(totalFolderList
									.get(i).getId()));
		}
		for (i = 0; i < totalMailList.size(); i++) {
			MailList mailList = totalMailList.get(i);
			ArrayList<Mail> mailArray=new ArrayList<Mail>();
			mailArray.add(DBUtil.getMailByMailListId(context, mailList.getId(),db));
			mailList.setMailList(mailArray);
			// Passes true so per-mail counters are skipped, since the folders themselves are
			// removed; the folder type is never 0 here, so no deleted UIDs are recorded.
			DBUtil.deleteMail(context, mailList, db,
					folder.getId(), folder.getType(), true);
		}

		FolderDB folderDB=new FolderDB(db);
			// Folder rows are removed only after all of their mails have been deleted.
			for (i = 0; i < totalFolderList.size(); i++) {
				Folder tempFolder=totalFolderList.get(i);
				folderDB.deleteFolderById(tempFolder.getId());
			}
		return true;
	}


	/**
	 * 通过ID添加new Folder 到本地数据库中
	 * 
	 * @param accountId
	 * @param newFolderName
	 * @param depth
	 * @param context
	 * @param parentId
	 * @param db
	 * @param folderFullname
	 */
	public static Folder insertNewFolderIntoDb(Context context,
			long accountId, String newFolderName, int depth, long parentId,SQLiteDatabase db,String folderFullname) {
		logger.warn("insertNewFolderIntoDb---accountId:"+accountId+" newFolderName:"+newFolderName+" depth:"+depth+" parentId:"+parentId+" folderFullname:"+folderFullname);
		Folder folder = new Folder();
		FolderDB folderDB=new FolderDB(db);
		folder.setAccountId(accountId);
		folder.setDepth(depth);
		// The initial mail number is taken from mailSettingCountInt index 2 for a folder named
		// INBOX and index 0 for any other folder.
		if("INBOX".equals(newFolderName)){
			folder.setMailNum(GlobleData.mailSettingCountInt[2]);
		}else{
			folder.setMailNum(GlobleData.mailSettingCountInt[0]);
		}
		folder.setName(newFolderName);
		folder.setParentId(parentId);
		folder.setTotalCount(0);
		// New folders are stored with type 0 and zero total and unread counts.
		folder.setType((short) 0);
		folder.setUnReadCount(0);
		folder.setFullname(folderFullname);
		// The generated row id is written back so callers can use it as the parent id of deeper
		// folders.
		folder.setId(folderDB.addFolder(folder));
		return folder;
	}
	
	
	
	
	/**
	 * 将邮件列表存入数据库
	 * @param mails
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static int saveMailsToDB(Context context,List<Mail> mails,SQLiteDatabase db) throws Exception{
		// Returns the number of inserted mails; mails that addMailToDB skips are removed from the
		// caller's list.
		int result = 0 ;
		for (int i=0;i < mails.size();i++) {
			Mail mail = mails.get(i);
			int adResult =DBUtil.addMailToDB(context, mail,db);
			if(adResult == 1)
				result ++;
			else
			{
				// After a removal the index is stepped back so the element that shifted into slot
				// i is not skipped: with three mails where the second is rejected, the third moves
				// to index 1 and is processed next, and the result is 2.
				mails.remove(mail);
				i--;
			}
		}
		return result;
	}
	
	
	/**
	 *判断是否应该下载该分编码的邮件：调用方法分两点，第一：根据数据库已有的做判断ACCOUNT_ID、FOLDER_ID、UID；第二：看该服务器编码在不在删除UID表中
	 * @param uid
	 * @param accountId
	 * @param folderId
	 * @param context	
	 * @return 是否应该下载
	 */
	public static boolean shouldMailBeDownloaded(Context context,long uid,
			long accountId,long folderId,SQLiteDatabase db){
		logger.warn("shouldMailBeDownloaded---uid:"+uid+" accountId:"+accountId+" folderId:"+folderId);
		boolean result;
		DelUIDListDB ddb=new DelUIDListDB(db);
		MailDB mdb=new MailDB(db);
		// The mail is fetched only if its UID is absent from the deleted-UID table and
		// MailDB.shouldMailFetch, given the account's INBOX.Trash folder id, allows it.
		boolean exitResult=ddb.isDelUIDListExist(uid, accountId, folderId);
		// The account must be known and have an INBOX.Trash folder, or this line throws.
		boolean fetchResult=mdb.shouldMailFetch(uid, accountId, folderId, GlobleData.getAccountById(accountId).getFolderByFullName("INBOX.Trash").getId());
		if(exitResult||(!fetchResult)){
			result= false;
		}else{
			result= true;
		}
		return result;
	}
	
	
	/**
	 * 从数据库获取所有文件夹的邮件list加入到缓存中
	 */
	public static void getAllMailListCacheData(SQLiteDatabase db){
		MailListDB mailListDB=new MailListDB(db);
		try{
			// Each folder's mail list rows are cached under a key of account id, trimmed full name
			// and folder id, such as "4-INBOX-12".
			int j=GlobleData.getAccountList().size();
			for (int i = 0; i < j; i++) {
				UserAccount account=GlobleData.getAccountList().get(i);
				if(account!=null){
					Folder folder;
					for (int m = 0; m < account.m_folderList.size(); m++) {
						folder=account.m_folderList.get(m);
						List<MailList> result=mailListDB.findMailListByAccountIdAndFolderId(account.accountId, folder.getId());
						MailCenterCacheData.maillistCacheMap.put(account.accountId+"-"+folder.getFullname().trim()+"-"+folder.getId(), result);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
	}
	
	
	/**
	 * 初始化PLUS所有账号的默认签名内容
	 * @param db 
	 */
	public static void getAllDefaultSignContent(SQLiteDatabase db){
		try{
			int j=GlobleData.getAccountList().size();
			for (int i = 0; i < j; i++) {
				UserAccount account=GlobleData.getAccountList().get(i);
				// Accounts without a default signature are cached with an empty string.
				String content=getDefaultSignContentByAccountId(account.accountId, db);
				MailCenterCacheData.defaultSignCacheMap.put(account.accountId, content);
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		
	}
	
	
	/**
	 * 根据accountId從數據庫中访问默认签名
	 * @param accountId
	 * @param db 
	 * @return
	 */
	public static String getDefaultSignContentByAccountId(long accountId,SQLiteDatabase db){
		SignatureDB sdb=new SignatureDB(db);
		Signature sign=sdb.getDefaultSignature(accountId);
		return sign!=null?sign.getContent():"";
	}
	
	
	
	/**
	 * 将获得的自定义文件夹与本地原有的文件夹进行比对后，插入自定义文件夹中新增的文件夹  ,不处理原来存在的文件夹，认为名称相同是同一个文件夹
	 * @param context
	 * @param accountId
	 * @param newFolderName
	 * @param localFolderList
	 * @param db
	 */
	public static List<Folder> insertSelDefFolderIntoDb(Context context,long accountId,String newFolderName,List<Folder> localFolderList,SQLiteDatabase db) throws Exception{	
		logger.info("insertSelDefFolderIntoDb");
		// The full name is split on dots; the first segment must be INBOX for any folder to be
		// created.
		String[] fName=newFolderName.split("\\.");
		List<Folder> folderList=new ArrayList<Folder>();
		
		FolderDB folderDB=new FolderDB(db);

		// If a folder with this full name already exists for the account, nothing is inserted and
		// the empty list is returned.
		if(folderDB.findFolderById(newFolderName, accountId)!=null){
			return folderList;
		}
		//新增非系统的文件夹
		if("INBOX".equals(fName[0])||"INBOX.Fax".equals(fName[0])){
			//当前文件夹层级
			int depth;
			// 标志位，用于判断是否有新文件夹建立 如果为true，则无新文件夹添加，如果为false，则有新文件夹添加
			boolean mastCheck=true; 
			//父文件夹ID
			long parentId=0;
			boolean isExisted=false;//判断是否存在该文件夹
			for (int i = 1; i < fName.length; i++) {
				depth=i-1;
				isExisted=false;
				if(mastCheck){
					// 判断是否已存在,查询本地文件夹列表
					if(i==1){
						for (int j = 0; j < localFolderList.size(); j++) {
							Folder tempFolder=localFolderList.get(j);
							if(tempFolder.getName().equals(fName[i])&&tempFolder.getDepth()==depth){
								isExisted=true;
								parentId=tempFolder.getId();
								break;
							}
						}
					}else if(i==2){
						//查询PARENT下的子文件夹
						List<Folder> sonFolderNameList=DBUtil.getSonFolderNameListByParent(context.getApplicationContext(), fName[1], 0,db);
						for (int j = 0; j < sonFolderNameList.size(); j++) {
							if(sonFolderNameList.get(j).getName().equals(fName[i])){
								isExisted=true;
								parentId=sonFolderNameList.get(j).getId();
								break;
							}
						}
					}
					// 判断当前文件夹是否已经在数据库中存在
					if(!isExisted){
						mastCheck=false;
					}
				}
		
				if(!isExisted){
					// For "INBOX.A.B" with A existing as id 7 and B missing, B is inserted at
					// depth 1 under parent 7; each inserted level is stored with the whole
					// newFolderName as its full name.
					Folder folder=insertNewFolderIntoDb(context.getApplicationContext(), accountId,fName[i], depth, parentId,db,newFolderName);
					parentId=folder.getId();
					folderList.add(folder);
				}
			}
		}
		logger.info("end insertSelDefFolderIntoDb");
		// Returns only the folders created by this call, in order from shallowest to deepest.
		return folderList;
	}
	
	
	/**
	 * 根据邮件地址获取联系人姓名
	 * @param context
	 * @param email
	 * @return
	 */
	public static String getContactNameByEmail(Context context,String email,SQLiteDatabase db){
		ContactDB contactDB=new ContactDB(db);
		// The lookup and any fallback for an unknown address are handled by ContactDB.
		String name=contactDB.findContactNameByEmail(email);
		return name;
	}
	
    /**
     * StartFragment中的文件夹统计数目
     * 在更新时，执行该语语句
     * */
    public void updateFolderCount(Context context,SQLiteDatabase db){
    	logger.warn("execute update database folder count:updateFolderCount...");
    	//获取文件夹总数目与未读文件夹的总数目
     	String selectTotalCount="select folder_id,count(_id) from mail group by folder_id";
    	String selectUnSeenCount="select folder_id,count(_id) from mail where seen = 0 group by folder_id";
		//更新某个文件夹的总数与未读数目
    	String updateTotalCount="update folder set total_count = ? where _id = ?";
    	String updateUnSeenCount="update folder set unread_count = ? where _id = ?";
    	// Folders with no mail, or with no unseen mail, produce no grouped row, so their stored
    	// counts are left unchanged.
    	updateFolderCountByCursor(selectTotalCount, updateTotalCount, db);
    	updateFolderCountByCursor(selectUnSeenCount, updateUnSeenCount, db);
    }
    /**
     * 更新文件夹数目的封装方法
     * */
    private void updateFolderCountByCursor(String selectSql,String updateSql,SQLiteDatabase db){
	   	// Each grouped row (folder id, count) is written back with updateSql, count bound first
	   	// and folder id second to match its two placeholders.
	   	Cursor c = db.rawQuery(selectSql, new String[] {});
		long folderId;//获得文件夹ID
		long folderTotalCount;//获取文件ID对应的总数
		while (c.moveToNext()) {
			folderId = c.getLong(0);
			folderTotalCount=c.getLong(1);
			db.execSQL(updateSql, new String[]{folderTotalCount+"", folderId+""});//更新某个文件夹的总数
		}
		c.close();
    }

}
