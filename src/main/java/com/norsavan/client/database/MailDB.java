/*
 * Maps mail header records to and from the mail table: server and local folder ids, conversation
 * id, flags, dates, addresses, subject and counts. Inserts and full updates go through
 * convertMailToCV, which stores booleans as 1/0 and dates as formatted strings. Reads go through
 * convertCursorToMail, which reverses those encodings. Lookups on server uid, account and folder
 * let callers decide whether a server message is already stored. Several methods rewrite groups of
 * rows sharing a mailListId, and write errors are logged instead of thrown.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.util.DateUtil;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 表结构
 *
 */
public class MailDB extends AbstractDB {
	private static final Logger logger = Logger.getLogger(MailDB.class);
	protected static final String TABLE_NAME = "mail";
	private static final String ID = "_id";
	private static final String SERVER_UID = "server_uid";
	private static final String FOLDER_ID = "folder_id";
	private static final String LAST_FOLDER_ID = "last_folder_id";
	private static final String SERVER_FOLDER_ID = "server_folder_id";
	private static final String ACCOUNT_ID = "account_id";
	public static final String SEEN = "seen";
	public static final String TYPE = "type";
	private static final String ANSWERED = "answered";
	private static final String SEND_DATE = "send_date";
	private static final String RECV_DATE = "recv_date";
	private static final String SENDER = "sender";
	private static final String NAME = "name";
	private static final String TO_COUNT = "to_count";
	private static final String RECEIVER = "receiver";
	private static final String CC_COUNT = "cc_count";
	private static final String CC = "cc";
	private static final String BCC_COUNT = "bcc_count";
	private static final String BCC = "bcc";
	private static final String BCC_NAME = "bcc_name";
	private static final String SUBJECT = "subject";
	private static final String FWD = "fwd";
	private static final String REPLY_SIGN = "reply_sign";
	private static final String MAIL_LIST_ID = "mailListId";
	private static final String ATTACHMENT_COUNT = "attachment_count";
	private static final String ISBIG = "isbig";
	/**
	 * Lists only the seven id columns, so a projection built from it lacks the flag, date, address
	 * and subject columns that convertCursorToMail reads.
	 */
	protected static final String[] ALL_COLUMNS = new String[] { ID, SERVER_UID, FOLDER_ID, LAST_FOLDER_ID,
			SERVER_FOLDER_ID, MAIL_LIST_ID, ACCOUNT_ID };

	/**
	 * db is not declared in this class, so this assigns the field inherited from AbstractDB.
	 */
	public MailDB(SQLiteDatabase db) {
		this.db = db;
	}

	// add
	/**
	 * 插入Mail
	 * @param m
	 * @return newId的值
	 */
	public long addMail(Mail m) {
		// Returns -1 for a null mail, the new row id from insert, or 0 if insert throws. _id is
		// not among the values, so SQLite chooses it.
		long newId = 0;
		if (m == null) {
			newId = -1;
		} else {
			ContentValues values = convertMailToCV(m);
			try {
				newId = db.insert(TABLE_NAME, null, values);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("addMail---mail:"+m);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return newId;
	}

	// update
	/**
	 * 更新Mail
	 * @param mail
	 * @param id
	 * @return 
	 */
	public int updateMailById(Mail mail, long id) {
		// Rewrites every column except _id, so a partly filled Mail overwrites stored fields with
		// its defaults. Returns -1 for bad input, otherwise the number of rows changed, which is 0
		// when no row matches or an exception occurs.
		int result = 0;
		if (mail == null || id <= 0) {
			result = -1;
		} else {
			ContentValues values = convertMailToCV(mail);
			try {
				result = db.update(TABLE_NAME, values, ID + "=?", new String[] { String.valueOf(id) });
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("updateMailById---mail:"+mail+" id:"+id);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;
	}
	
	/**
	 * Changes only folder_id and last_folder_id of one row. execSQL gives no row count, so 0 is
	 * returned both on success and after a logged failure.
	 */
	public int updateMailById2(long folderId,long lastfolderId,long id) {
		int result = 0;
		if (id <= 0) {
			result = -1;
		} else {
			String sql = "update " + TABLE_NAME + " set folder_id="+folderId+",last_folder_id="+lastfolderId+"  where _id="+id;
			try {
				db.execSQL(sql);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("updateMailById---mail:"+sql);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;
	}

	// delete
	/**
	 * Deletes the mail with the given id from the mail table.
	 * @param id
	 * @return the number of rows deleted, or -1 if the id is not positive
	 */
	public int deleteMailById(long id) {
		int result = 0;
		if (id <= 0) {
			result = -1;
		} else {
			try {
				result = db.delete(TABLE_NAME, ID + "=?", new String[] { String.valueOf(id) });
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("deleteMailById---mailId:"+id);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
		return result;

	}

	/**
	 * 获取一个邮件的基本信息
	 * @param id
	 * @return 
	 */
	public Mail findMailById(long id) {
		// Unlike the update and delete methods, id 0 is queried here; a negative id skips the
		// query and returns null. The return inside try still runs finally, so the cursor is
		// closed on the empty path too.
		Mail mailList = null;
		if (id >= 0) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = ?",
					new String[] { String.valueOf(id) });
			try {
				if (cursor.getCount() < 1) {
					return mailList;
				} else {
					cursor.moveToFirst();
				}
				mailList = convertCursorToMail(cursor);
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("findMailById:select * from " + TABLE_NAME + " where " + ID + " = " + id);
				logger.error(ZzyUtil.dumpThrowable(ex));
			}finally{
				cursor.close();
			}
		}

		return mailList;
	}

	public int getUnreadMailCount() {
		int unreadMailCount = 0;
		// Counts rows with seen = 0 across every account and folder.
		String sql = "select count(" + SEEN + ") from " + TABLE_NAME + " where " + SEEN + " = 0" ;
		logger.warn("getUnreadMailCount:"+sql);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// An aggregate query always returns one row, so this branch holds whenever the query
			// runs. An exception leaves the count at 0, and the return in catch still passes
			// through finally.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				unreadMailCount = cursor.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("getUnreadMailCount:"+sql);
			logger.error(ZzyUtil.dumpThrowable(ex));
			return unreadMailCount;
		}finally{
			cursor.close();
		}
		return unreadMailCount;
	}

	public boolean isServerMailExisted(long serverId, long accountId, long folderId) {
		// Starts as true and turns false only when no row has the same server uid, account and
		// folder.
		boolean result = true;
		logger.warn("isServerMailExisted:select " + SERVER_UID + " from " + TABLE_NAME + " where "
				+ SERVER_UID + " = " + serverId + " and " + ACCOUNT_ID + " = " + accountId + " and " + FOLDER_ID + " = " + folderId);
		Cursor cursor = db.rawQuery("select " + SERVER_UID + " from " + TABLE_NAME + " where " + SERVER_UID
				+ " = ? and " + ACCOUNT_ID + " = ? and " + FOLDER_ID + " = ? ",
				new String[] { serverId + "", accountId + "", folderId + "" });
		if (cursor.getCount() < 1) {
			result = false;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns false when the message is already stored in folderId, or when it sits in
	 * crashFolderId with last_folder_id equal to folderId. Example: serverId 42, account 1, folder
	 * 5, crashFolder 9. A row (42, 1, folder 9, last 5) makes the result false; a row (42, 1,
	 * folder 9, last 3) does not.
	 */
	public boolean shouldMailFetch(long serverId, long accountId, long folderId,long crashFolderId) {
		boolean result = true;
		logger.warn("shouldMailFetch:select " + SERVER_UID + " from " + TABLE_NAME + " where "
				+ "(" + SERVER_UID + " = " + serverId + " and " + ACCOUNT_ID + " = " + accountId + " and " + FOLDER_ID + " = " + folderId + ")"
				+ " or " + "(" + SERVER_UID + " = " + serverId + " and " + ACCOUNT_ID + " = " + accountId + " and " + FOLDER_ID + " = " + crashFolderId);
		// The seven bound arguments must stay in placeholder order; the last one is folderId,
		// matched against last_folder_id.
		Cursor cursor = db.rawQuery("select " + SERVER_UID + " from " + TABLE_NAME + " where "
				+ "(" + SERVER_UID + " = ? and " + ACCOUNT_ID + " = ? and " + FOLDER_ID + " = ?" + ")"
				+ " or " + "(" + SERVER_UID + " = ? and " + ACCOUNT_ID + " = ? and " + FOLDER_ID + " = ? and " + LAST_FOLDER_ID + " = ?" + ")",
				new String[] { serverId + "", accountId + "", folderId + "", serverId + "", accountId + "" ,crashFolderId + "", folderId + ""});
		if (cursor.getCount() > 0) {
			result = false;
		}
		cursor.close();
		return result;
	}

	/**
	 * 通过mailListId来查找邮件列表
	 * @param mailListId
	 * @return
	 */
	public Mail findMailsByMailListId(long mailListId) {
		// Returns a single Mail: the first matching row, or a new blank Mail when nothing matches.
		// null is returned only for a negative id.
		logger.warn("findMailsByMailListId:select * from " + TABLE_NAME + " where " + MAIL_LIST_ID + " = " + mailListId);
		if (mailListId < 0) {
			return null;
		}else{
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + MAIL_LIST_ID + " = ?",
					new String[] { String.valueOf(mailListId) });
			Mail list = convertCursorToMailList(cursor);
			cursor.close();
			return list;
		}
	}
	/**
	 * 通过mailListId来查找邮件,相比与findMailsByMailListId,只取_id和folder_id两个字段
	 * @param mailListId
	 * @return
	 */
	public Mail findMailsByMailListId2(long mailListId) {
		// Only _id and folder_id of the first matching row are filled in; every other field keeps
		// the Mail defaults. null is returned when nothing matches or the id is negative.
		logger.warn("findMailsByMailListId2:select " + ID + "," + FOLDER_ID +" from " + TABLE_NAME + " where " + MAIL_LIST_ID + " = " + mailListId);
		Mail m = null;
		if (mailListId < 0) {
			return null;
		}else{
			Cursor cursor = db.rawQuery("select " + ID + "," + FOLDER_ID +" from " + TABLE_NAME + " where " + MAIL_LIST_ID + " = ?",
					new String[] { String.valueOf(mailListId) });
			if(cursor.moveToNext()){
				m = new Mail();
				m.setId(cursor.getLong(cursor.getColumnIndex(ID)));
				m.setFolderId(cursor.getLong(cursor.getColumnIndex(FOLDER_ID)));
			}
			cursor.close();
		}
		return m;
	}

	/**
	 * Sets server_uid to newMailListId on every row whose mailListId equals oldMailListId; the
	 * mailListId column itself is unchanged.
	 */
	public void updateServerUIDByMailListId(long oldMailListId,long newMailListId) {
		String sql = "update " + TABLE_NAME + " set " + SERVER_UID + "=" + newMailListId + " where " + MAIL_LIST_ID +"=" + oldMailListId;
		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("updateServerUIDByMailListId:"+sql);
			logger.error(ZzyUtil.dumpThrowable(ex));
		}
	}
	
	/**
	 * Builds one UPDATE from the map: each key becomes a column name and each value is inserted as
	 * its toString text, so string values must already be quoted. Example: {seen=1, folder_id=3}
	 * with 7 gives "update mail set seen=1,folder_id=3 where mailListId=7", with pairs in map
	 * iteration order. An empty map runs nothing.
	 */
	public void updateMailByMailListId(long oldMailListId,Map paraMap) {
		String sql = "";
		try {
			if(paraMap.size()>0){
			    sql = "update " + TABLE_NAME + " set ";
				Iterator iterator = paraMap.keySet().iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					sql = sql + obj + "=" + paraMap.get(obj) + ",";
				}
				// Removes the comma left after the last pair.
				sql = sql.substring(0, sql.length()-1);
				sql = sql + " where " + MAIL_LIST_ID +"=" + oldMailListId;
				db.execSQL(sql);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("updateServerUIDByMailListId:"+sql);
			logger.error(ZzyUtil.dumpThrowable(ex));
		}
	}

	/**
	 * Returns null for a negative account id; otherwise it returns a list, which is empty when no
	 * rows match.
	 */
	public List<Mail> findMailsByAccountId(long accountId) {
		List<Mail> list = new ArrayList<Mail>();
		logger.warn("findMailsByAccountId:select * from " + TABLE_NAME + " where " + ACCOUNT_ID + " = " + accountId);
		if (accountId < 0) {
			return null;
		}else{
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ACCOUNT_ID + " = ?",
					new String[] { String.valueOf(accountId) });
			list = convertCursorToMailList2(cursor);
			cursor.close();
			return list;
		}
	}
	
	/**
	 * Runs any query and hands back the open cursor; the caller must close it.
	 */
	public Cursor exeQuery(String sqlStr,String[] pArr) {
		Cursor cursor = db.rawQuery(sqlStr,pArr);
		return cursor;
	}
	
	// create table
	/**
	 * 创建存取邮件的表TABLE_NAME
	 * @return sql
	 */
	public static final String getCreateTableSQL() {
		// The table is followed by four indexes on _id, server_uid, folder_id and mailListId,
		// joined into one string separated by semicolons.
		String sqlStr = "create table if not exists " + TABLE_NAME + "(" 
				+ ID + " integer primary key," 
				+ SERVER_FOLDER_ID + " integer," //服务器返回所属文件夹
				+ SERVER_UID + " integer," //服务器返回uid
				+ FOLDER_ID + " integer," //文件夹
				+ LAST_FOLDER_ID + " integer," //最初文件夹
				+ MAIL_LIST_ID + " integer," //服务器会话列表id
				+ ACCOUNT_ID + " integer," //账户id
				+ SEEN + " integer," //是否已读1已读
				+ ANSWERED + " integer," //是否已回复1回复
				+ REPLY_SIGN + " varchar," //是否已回复1回复
				+ SEND_DATE + " varchar," //发送时间
				+ RECV_DATE + " varchar," //接受时间
				+ SENDER + " varchar," //发送人邮件地址
				+ NAME + " varchar," //发送人姓名
				+ TO_COUNT + " integer," //收件人数量
				+ RECEIVER + " varchar," //收件人邮件地址（;;;;连接起来）
				+ CC_COUNT + " integer," //抄送数量
				+ CC + " varchar," //抄送邮件地址（;;;;连接起来）
				+ BCC_COUNT + " integer," //密送数量
				+ BCC + " varchar," //密送邮件地址（;;;;连接起来）
				+ BCC_NAME + " varchar," //密送姓名
				+ SUBJECT + " varchar," //标题
				+ TYPE + " integer," // 0,旧的消息;1（默认）,新的消息
				+ FWD + " integer," // 是否为转发的
				+ ATTACHMENT_COUNT + " integer," // 附件数
				+ ISBIG + " integer" // 是否是大邮件
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index1 ON "
				+ TABLE_NAME.toString() + " (" + ID
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index2 ON "
				+ TABLE_NAME.toString() + " (" + SERVER_UID
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index3 ON "
				+ TABLE_NAME.toString() + " (" + FOLDER_ID
				+ ");"
				+ "CREATE INDEX "+TABLE_NAME.toString()+"_index4 ON "
				+ TABLE_NAME.toString() + " (" + MAIL_LIST_ID
				+ ");"
				;
		return sqlStr;
	}

	/**
	 * 删除存取Mail的表MAIL
	 */
	public static final String getDropTableSQL() {
		return "drop table if exists " + TABLE_NAME + ";";
	}

	/**
	 * Booleans are stored as 1/0. Missing send or receive dates are stored as an empty string
	 * instead of NULL, and present ones are formatted by DateUtil.formatDate2.
	 */
	private ContentValues convertMailToCV(Mail mail) {
		ContentValues values = new ContentValues();
		values.put(SERVER_UID, mail.getServerUID());
		values.put(FOLDER_ID, mail.getFolderId());
		values.put(LAST_FOLDER_ID, mail.getLastFolderId());
		values.put(SERVER_FOLDER_ID, mail.getServerFolderId());
		values.put(MAIL_LIST_ID, mail.getMailListId());
		values.put(ACCOUNT_ID, mail.getAccountId());
		values.put(SEEN, (mail.isSeen() ? 1 : 0));
		values.put(ANSWERED, (mail.isAnswered() ? 1 : 0));
		values.put(REPLY_SIGN, (mail.isReplySign() ? 1 : 0));
		if(mail.getSendDate()!=null){
			values.put(SEND_DATE, DateUtil.formatDate2(mail.getSendDate()));
		}else{
			values.put(SEND_DATE, "");
		}
		if(mail.getRecvDate()!=null){
			values.put(RECV_DATE, DateUtil.formatDate2(mail.getRecvDate()));
		}else{
			values.put(RECV_DATE, "");
		}
		values.put(SENDER, mail.getSender());
		values.put(NAME, mail.getName());
		values.put(TO_COUNT, mail.getToCount());
		values.put(RECEIVER, mail.getReceiver());
		values.put(CC_COUNT, mail.getCcCount());
		values.put(CC, mail.getCc());
		values.put(BCC, mail.getBcc());
		values.put(BCC_COUNT, mail.getBccCount());
		values.put(BCC_NAME, mail.getBccName());
		values.put(SUBJECT, mail.getSubject());
		values.put(TYPE, mail.getType());
		values.put(FWD, (mail.isFwd() ? 1 : 0));
		values.put(ATTACHMENT_COUNT, mail.getAttachmentCount());
		values.put(ISBIG, (mail.isIsbig() ? 1 : 0));
		return values;
	}

	/**
	 * convertCursorToMailList
	 * @param cursor
	 * @return
	 */
	private Mail convertCursorToMailList(Cursor cursor) {
		// Reads only the first row. An empty cursor yields a blank Mail rather than null, so
		// callers cannot test for null to detect absence.
		Mail list = new Mail();
		if (cursor.moveToNext()) {// 没有的话返回空的Mail
			list = convertCursorToMail(cursor);
		}
		return list;
	}

	/**
	 * convertCursorToMailList
	 * 
	 * @param cursor
	 * @return
	 */
	private List<Mail> convertCursorToMailList2(Cursor cursor) {
		// An empty cursor gives an empty list; otherwise every row from the current position is
		// converted.
		List<Mail> mailList = new ArrayList<Mail>();
		if (cursor.getCount() < 1) {
			return mailList;
		} else {
			mailList = new ArrayList<Mail>();
			while (cursor.moveToNext()) {
				Mail mail = convertCursorToMail(cursor);
				mailList.add(mail);
			}
		}

		return mailList;
	}
	
	/**
	 * 转换
	 * @return
	 */
	protected static Mail convertCursorToMail(Cursor cursor) {
		// Reverses convertMailToCV: each flag is true only when its stored value equals 1, and
		// date strings are parsed by DateUtil.getDateByLongFormat. Every column is looked up by
		// name, so the cursor must come from a select * query.
		Mail mail = new Mail();
		mail.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		mail.setServerFolderId(cursor.getLong(cursor.getColumnIndex(SERVER_FOLDER_ID)));
		mail.setLastFolderId(cursor.getLong(cursor.getColumnIndex(LAST_FOLDER_ID)));
		mail.setServerUID(cursor.getLong(cursor.getColumnIndex(SERVER_UID)));
		mail.setFolderId(cursor.getLong(cursor.getColumnIndex(FOLDER_ID)));
		mail.setMailListId(cursor.getLong(cursor.getColumnIndex(MAIL_LIST_ID)));
		mail.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		mail.setSeen(cursor.getShort(cursor.getColumnIndex(SEEN)) == 1);
		mail.setAnswered(cursor.getShort(cursor.getColumnIndex(ANSWERED)) == 1);
		mail.setReplySign(cursor.getShort(cursor.getColumnIndex(REPLY_SIGN)) == 1);
		mail.setSendDate(DateUtil.getDateByLongFormat(cursor.getString(cursor.getColumnIndex(SEND_DATE))));
		mail.setRecvDate(DateUtil.getDateByLongFormat(cursor.getString(cursor.getColumnIndex(RECV_DATE))));
		mail.setSender(cursor.getString(cursor.getColumnIndex(SENDER)));
		mail.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		mail.setToCount(cursor.getInt(cursor.getColumnIndex(TO_COUNT)));
		mail.setReceiver(cursor.getString(cursor.getColumnIndex(RECEIVER)));
		mail.setCcCount(cursor.getInt(cursor.getColumnIndex(CC_COUNT)));
		mail.setCc(cursor.getString(cursor.getColumnIndex(CC)));
		mail.setBccCount(cursor.getInt(cursor.getColumnIndex(BCC_COUNT)));
		mail.setBcc(cursor.getString(cursor.getColumnIndex(BCC)));
		mail.setBccName(cursor.getString(cursor.getColumnIndex(BCC_NAME)));
		mail.setSubject(cursor.getString(cursor.getColumnIndex(SUBJECT)));
		mail.setType(cursor.getShort(cursor.getColumnIndex(TYPE)));
		mail.setFwd(cursor.getShort(cursor.getColumnIndex(FWD)) == 1);
		mail.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT)));
		mail.setIsbig(cursor.getShort(cursor.getColumnIndex(ISBIG)) == 1);
		return mail;
	}

	/**
	 * True only when the handle is non-null and open.
	 */
	private boolean isDbAvailable() {
		return !(db == null || !db.isOpen()); 
	}

}
