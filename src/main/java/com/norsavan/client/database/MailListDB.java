/*
 * Stores and reads mail header rows in the mail_list table of an Android SQLite database, and runs
 * a bulk delete that cleans up several related tables in one go. Writes turn a MailList into
 * ContentValues, and reads turn cursor rows back into MailList objects, looked up by id, folder,
 * account, type flag or folder name. Every method uses the db handle given to the constructor; the
 * find methods check first that it is open, and the write methods do not. deleteBeforeTimeMailList
 * runs in one transaction in a fixed order: record server uids in deluidlist, delete mail_content,
 * mail and mail_list rows, then lower the folder counters, reporting progress after each step.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.space.ProgressBackgroudAction;
import com.norsavan.client.util.DateUtil;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MailListDB extends AbstractDB{
	private static final Logger logger = Logger.getLogger(MailListDB.class);	
	private static final String TAG = "MailListDB";
	private static final String TABLE_NAME = "mail_list";
	/**
	 * Each column name is shared by getCreateTableSQL, convertMailListToCV and
	 * convertCursorToMailList, so a rename has to be made in all three or inserts and reads will
	 * no longer match the table.
	 */
	private static final String ID = "_id";
	private static final String ACCOUNT_ID = "account_id";
	private static final String PERSON = "person";
	private static final String SUBJECT = "subject";
	private static final String DETAIL = "detail";
	private static final String TIME = "time";
	public static final String SEEN = "seen";
	public static final String TYPE = "type";
    private static final String SERVER_FOLDER_ID = "server_folder_id";
    private static final String SERVER_UID = "server_uid";
    private static final String FOLDER_ID = "folder_id";
    private static final String LAST_FOLDER_ID = "last_folder_id";
    private static final String ATTACHMENT_COUNT = "attachment_count";
    private static final String ANSWERED = "answered";
    private static final String CC = "cc";
    private static final String SENDER = "sender";
    private static final String RECEIVER = "receiver";
    private static final String FWD = "fwd";
    
	/**
	 * The handle is not checked here; find methods later call isDbAvailable, while insert, update
	 * and delete call it directly.
	 */
	public MailListDB(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Returns -1 for a null mailList, otherwise the row id reported by insert. The CV carries no
	 * _id, so SQLite assigns it from the integer primary key.
	 */
	public long addMailList(MailList mailList){
		long result;
		if(mailList == null){
			result = -1;
		}else{
			ContentValues cv = convertMailListToCV(mailList);
			// Pre-setting 0 means a thrown exception returns 0, which callers can tell apart from
			// the -1 returned for null input.
			result = 0;
			try{
				result = db.insert(TABLE_NAME, null, cv);
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("addMailList---mailList:" + mailList);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}
	
	/**
	 * Rewrites every column produced by convertMailListToCV for the row, but not _id. Returns the
	 * count from update, at most 1 because _id is the primary key; -1 for null input or id <= 0; 0
	 * if an exception is caught.
	 */
	public int updateMailListById(MailList mailList,long id){
		int result;
		if(mailList == null || id <= 0){
			result = -1;
		}else{
			ContentValues cv = convertMailListToCV(mailList);
			result = 0;
			try{
				result = db.update(TABLE_NAME, cv,ID + "=?", new String[]{id + ""});
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("updateMailListById---mailList:" + mailList + " id:" + id);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}
	
	/**
	 * Moves one row between folders by setting folder_id and last_folder_id. execSQL reports no
	 * row count, so the result is -1 only for id <= 0 and 0 in every other case.
	 */
	public int updateMailListById2(long folderId,long lastFolderId, long id){
		int result;
		if(id <= 0){
			result = -1;
		}else{
			result = 0;
			try{
				db.execSQL("update mail_list set folder_id="+folderId+",last_folder_id="+lastFolderId+" where _id="+id);
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("updateMailListById---mailList:" + "update mail_list set folder_id="+folderId+",last_folder_id="+lastFolderId+" where _id="+id );
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}
	
	/**
	 * Returns the number of rows deleted (0 or 1), -1 for a non-positive id, and 0 after a caught
	 * exception.
	 */
	public int deleteMailListById(long mailListId){
		int result;
		if(mailListId <= 0){
			result = -1;
		}else{
			result = 0;
			try{
				result = db.delete(TABLE_NAME, ID + "=?",new String[]{mailListId+""});
			}catch (Exception e) {
				e.printStackTrace();
				logger.error("deleteMailListById---mailListId:" + mailListId);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return result;
	}
	
	/**
	 * Returns null both when the database is closed and when no row has this _id; otherwise it
	 * returns the first row, fully converted. The cursor is closed on both paths.
	 */
	public MailList findMailListById(long mailListId){
		MailList mailList;
		if(!isDbAvailable()){
			mailList =null;
		}else{
			String sql = "select * from mail_list where _id = ?";
			logger.warn("findMailListById:" + "select * from mail_list where _id = " + mailListId);
			Cursor cursor = db.rawQuery(sql, new String[]{mailListId+""});
			if(cursor.getCount()<1){
				mailList = null;
				cursor.close();
			}else{
				cursor.moveToFirst();
				mailList = convertCursorToMailList(cursor);
				cursor.close();
			}
		}
		return mailList;
	}
	
	/**
	 * Selects only five columns, so the fields are filled by hand: convertCursorToMailList reads
	 * columns this cursor does not have. All other MailList fields keep whatever defaults the
	 * object starts with.
	 */
	public MailList findMailListById2(long mailListId){
		MailList mailList = null;
		if(!isDbAvailable()){
			mailList =null;
		}else{
			String sql = "select _id,folder_id,seen,account_id,attachment_count from mail_list where _id = ?";
			logger.warn("findMailListById2:" + "select _id,folder_id,seen,account_id,attachment_count from mail_list where _id = " + mailListId);
			Cursor cursor = db.rawQuery(sql, new String[]{mailListId+""});
			if(cursor.getCount()<1){
				mailList = null;
				cursor.close();
			}else{
				if(cursor.moveToNext()){
					mailList = new MailList();
					mailList.setId(cursor.getLong(cursor.getColumnIndex(ID)));
					mailList.setFolderId(cursor.getLong(cursor.getColumnIndex(FOLDER_ID)));
					// seen is stored as an integer, and only the value 1 reads back as true.
					mailList.setSeen(cursor.getShort(cursor.getColumnIndex(SEEN)) == 1?true:false);
					mailList.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
					mailList.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT)));
				}
				cursor.close();
			}
		}
		return mailList;
	}
	
	/**
	 * The list is empty when nothing matches and null only when the database is unavailable, so
	 * callers must handle both cases.
	 */
	public List<MailList> findMailListByFolderId(long folderId){
		List<MailList> mailListList;
		if(!isDbAvailable()){
			mailListList = null;
		}else{
			String sql = "select * from mail_list where folder_id = ?";
			logger.warn("findMailListByFolderId:" + "select * from mail_list where folder_id = "+folderId);
			Cursor cursor = db.rawQuery(sql, new String[]{folderId+""});
			mailListList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailListList;
	}
	
	public List<MailList> findMailListByFolderId2(long folderId){
		List<MailList> mailListList;
		if(!isDbAvailable()){
			mailListList = null;
		}else{
			// server_uid > 0 leaves out rows whose uid is 0, negative or NULL.
			String sql = "select * from mail_list where folder_id = ? and server_uid > 0";
			logger.warn("findMailListByFolderId2:" + "select * from mail_list where folder_id = "+folderId + " and server_uid > 0");
			Cursor cursor = db.rawQuery(sql, new String[]{folderId+""});
			mailListList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailListList;
	}
	
	/**
	 * Writes the new uid straight into server_uid with no return value; a failure is only logged.
	 */
	public void updateServerUIDByMailListId(long mailListId,long newMailListId){
		try{
			db.execSQL("update mail_list set server_uid="+newMailListId+" where _id="+mailListId);
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("updateServerUIDByMailListId:" + "update mail_list set server_uid="+newMailListId+" where _id="+mailListId );
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	}
	
	/**
	 * Builds "update mail_list set k=v,... where _id=id" from the map's entries in keySet order.
	 * For example {seen=1, type=0} with id 5 gives "update mail_list set seen=1,type=0 where
	 * _id=5". Values go in through toString without quoting, so any text value must arrive already
	 * quoted. An empty map runs nothing.
	 */
	public void updateMailListByMailListId(long mailListId,Map paraMap){
		String sql = "";
		try{
			if(paraMap.size()>0){
				sql = "update mail_list set ";
				for(Object key:paraMap.keySet()){
					sql += key+"="+paraMap.get(key)+",";
				}
				// Drops the trailing comma left after the last key=value pair.
				sql = sql.substring(0,sql.length()-1);
				sql += " where _id="+mailListId;
				db.execSQL(sql);
			}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("updateServerUIDByMailListId:" + sql );
			logger.error(ZzyUtil.dumpThrowable(e));
		}
	}
	
	/**
	 * An aggregate with no GROUP BY always yields one row, even when the folder has no rows; the
	 * min value in that row is then NULL.
	 */
	public long findMinMailIDByFolderId(long folderId){
		long minId;
		if(!isDbAvailable()){
			minId = 0;
		}else{
			String sql = "select min(server_uid) from mail_list where folder_id = ?";
			logger.warn("findMinMailIDByFolderId:" + "select min(server_uid) from mail_list where folder_id = "+folderId);
			Cursor cursor = db.rawQuery(sql, new String[]{folderId+""});
			if(cursor.getCount()<1){
				minId = 0;
				cursor.close();
			}else{
				cursor.moveToFirst();
				minId = cursor.getLong(0);
				cursor.close();
			}
		}
		return minId;
	}
	
	/**
	 * Matches rows whose type column is 1 within a single account; the overload below drops the
	 * account filter and matches all accounts.
	 */
	public List<MailList> findMailListByStar(long accountId){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			String sql = "select * from mail_list where type = ? and account_id = ?";
			logger.warn("findMailListByStar:" + "select * from mail_list where type = 1 and account_id = "+accountId);
			Cursor cursor = db.rawQuery(sql, new String[]{"1",accountId+""});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	
	public List<MailList> findMailListByStar(){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			String sql = "select * from mail_list where type = ? ";
			logger.warn("findMailListByStar:" + "select * from mail_list where type = 1 ");
			Cursor cursor = db.rawQuery(sql, new String[]{"1"});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	
	public List<MailList> findMailListByAllInBox(){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			// Because the WHERE clause tests b.name, mail rows with no matching folder (b.name
			// NULL) are dropped, so this behaves like an inner join. Folders named INBOX match for
			// every account.
			String sql = "select a.* from mail_list a left join folder b on a.folder_id = b._id where b.name = ?";
			logger.warn("findMailListByAllInBox:" + "select a.* from mail_list a left join folder b on a.folder_id = b._id where b.name = INBOX");
			Cursor cursor = db.rawQuery(sql, new String[]{"INBOX"});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	
	public List<MailList> findMailListByAllDraft(){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			// The same join as the INBOX query, matching folders named INBOX.Drafts across all
			// accounts.
			String sql = "select a.* from mail_list a left join folder b on a.folder_id = b._id where b.name = ?";
			logger.warn("findMailListByAllDraft:" + "select a.* from mail_list a left join folder b on a.folder_id = b._id where b.name = INBOX.Drafts");
			Cursor cursor = db.rawQuery(sql, new String[]{"INBOX.Drafts"});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	
	public List<MailList> findMailListByAccountId(long accountId){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			String sql = "select * from mail_list where account_id = ?";
			logger.warn("findMailListByAccountId:" + "select * from mail_list where account_id = "+accountId);
			Cursor cursor = db.rawQuery(sql, new String[]{accountId+""});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	
	public List<MailList> findMailListByAccountIdAndFolderId(long accountId,long folderId){
		List<MailList> mailList;
		if(!isDbAvailable()){
			mailList = null;
		}else{
			String sql = "select * from mail_list where account_id = ? and folder_id = ?";
			logger.warn("findMailListByAccountId:" + "select * from mail_list where account_id = "+accountId+" and folder_id="+folderId);
			Cursor cursor = db.rawQuery(sql, new String[]{accountId+"",folderId+""});
			mailList = convertCursorToMailListList(cursor);
			cursor.close();
		}
		return mailList;
	}
	 
	/**
	 * Every matching row is converted, but only the first is returned; null if there is none or
	 * the database is closed.
	 */
	public MailList findMailListByFIdAndUid(long folderId,long uid){
		MailList mailList = null;
		if(isDbAvailable()){
			String sql = "select * from mail_list where folder_id = ? and server_uid = ?";
			logger.warn("findMailListByFIdAndUid:" + "select * from mail_list where folder_id = "+folderId+" and server_uid = "+uid);
			Cursor cursor = db.rawQuery(sql, new String[]{folderId+"",uid+""});
			List<MailList> mailListList = convertCursorToMailListList(cursor);
			if(mailListList.size() == 0){
				cursor.close();
			}else{
				cursor.close();
				mailList = mailListList.get(0);
			}
		}
		return mailList;
	}
	
	/**
	 * Returns a single string: the table definition followed by seven CREATE INDEX statements, all
	 * separated by semicolons. Only the table uses "if not exists"; the index statements do not.
	 * time is stored as varchar, so its text format comes from DateUtil.
	 */
	public static final String getCreateTableSQL(){
		String createTableSQL = "create table if not exists " + TABLE_NAME + "("
		+ ID + " integer primary key,"+ ACCOUNT_ID + " integer," + PERSON + " varchar,"+ SUBJECT + " varchar,"+ DETAIL + " varchar,"
		+ TIME + " varchar,"+ SEEN + " integer,"+ TYPE + " integer,"+ SERVER_FOLDER_ID + " integer,"+ SERVER_UID + " integer,"
		+ FOLDER_ID + " integer,"+ LAST_FOLDER_ID + " integer," + ATTACHMENT_COUNT + " integer,"+ ANSWERED + " integer,"
		+ CC + " varchar,"+ SENDER + " varchar,"+ RECEIVER + " varchar,"+ FWD + " integer"
		+");"
		+"CREATE INDEX " + TABLE_NAME + "_index1 ON " + TABLE_NAME + " (" + ID + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index2 ON " + TABLE_NAME + " (" + ACCOUNT_ID + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index3 ON " + TABLE_NAME + " (" + SUBJECT + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index4 ON " + TABLE_NAME + " (" + SENDER + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index5 ON " + TABLE_NAME + " (" + RECEIVER + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index6 ON " + TABLE_NAME + " (" + CC + ");"
		+"CREATE INDEX " + TABLE_NAME + "_index7 ON " + TABLE_NAME + " (" + TIME + ");";
		
		return createTableSQL;
	}
	
	public static final String getDropTableSQL(){
		String dropTableSQL = "drop table if exists " + TABLE_NAME +";";
		
		return dropTableSQL;
	}
	
	
	/**
	 * Fills every column except _id. time is written with DateUtil.formatDate2 and read back with
	 * DateUtil.getDateByLongFormat, so the two formats must stay in step. answered and fwd are
	 * written as 1 or 0 to match the "== 1" checks on read.
	 */
	private ContentValues convertMailListToCV(MailList mailList){
		ContentValues cv = new ContentValues();
		cv.put(ACCOUNT_ID, mailList.getAccountId());
		cv.put(PERSON, mailList.getPerson());
		cv.put(SUBJECT, mailList.getSubject());
		cv.put(DETAIL, mailList.getDetail());
		cv.put(TIME, DateUtil.formatDate2(mailList.getTime()));
		cv.put(SEEN, mailList.isSeen());
		cv.put(TYPE, mailList.getType());
		cv.put(SERVER_FOLDER_ID, mailList.getServerFolderId());
		cv.put(SERVER_UID, mailList.getServerUID());
		cv.put(FOLDER_ID, mailList.getFolderId());
		cv.put(LAST_FOLDER_ID, mailList.getLastFolderId());
		cv.put(ATTACHMENT_COUNT, mailList.getAttachmentCount());
		cv.put(ANSWERED, mailList.isAnswered()?1:0);
		cv.put(CC, mailList.getCc());
		cv.put(SENDER, mailList.getSender());
		cv.put(RECEIVER, mailList.getReceiver());
		cv.put(FWD, mailList.isFwd()?1:0);
		return cv;
	}
	
	/**
	 * Reads the row the cursor is currently on; the caller must position it first. Columns are
	 * looked up by name, so the same code works for "select *" and for the joined "select a.*"
	 * queries.
	 */
	private MailList convertCursorToMailList(Cursor cursor){
		MailList mailList = new MailList();
		mailList.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		mailList.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		mailList.setServerFolderId(cursor.getLong(cursor.getColumnIndex(SERVER_FOLDER_ID)));
		mailList.setServerUID(cursor.getLong(cursor.getColumnIndex(SERVER_UID)));
		mailList.setFolderId(cursor.getLong(cursor.getColumnIndex(FOLDER_ID)));
		mailList.setLastFolderId(cursor.getLong(cursor.getColumnIndex(LAST_FOLDER_ID)));
		mailList.setTime(DateUtil.getDateByLongFormat(cursor.getString(cursor.getColumnIndex(TIME))));
		mailList.setPerson(cursor.getString(cursor.getColumnIndex(PERSON)));
		mailList.setSubject(cursor.getString(cursor.getColumnIndex(SUBJECT)));
		mailList.setDetail(cursor.getString(cursor.getColumnIndex(DETAIL)));
		mailList.setType(cursor.getShort(cursor.getColumnIndex(TYPE)));
		mailList.setSeen(cursor.getShort(cursor.getColumnIndex(SEEN)) == 1?true:false);
		mailList.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT)));
		mailList.setAnswered(cursor.getShort(cursor.getColumnIndex(ANSWERED)) == 1?true:false);
		mailList.setCc(cursor.getString(cursor.getColumnIndex(CC)));
		mailList.setSender(cursor.getString(cursor.getColumnIndex(SENDER)));
		mailList.setReceiver(cursor.getString(cursor.getColumnIndex(RECEIVER)));
		mailList.setFwd(cursor.getShort(cursor.getColumnIndex(FWD)) == 1?true:false);
		return mailList;
	}
	
	/**
	 * A fresh cursor starts before its first row, so the loop visits every row; an empty cursor
	 * gives an empty list. The result is wrapped with Collections.synchronizedList.
	 */
	private List<MailList> convertCursorToMailListList(Cursor cursor){
		List<MailList> mailListList = Collections.synchronizedList(new ArrayList<MailList>());
		while(cursor.moveToNext()){
			mailListList.add(convertCursorToMailList(cursor));
		}
		return mailListList;
	}
	
	/**
	 * Both checks are needed: a null handle or a closed database makes every find method return
	 * its empty value (null or 0) without querying.
	 */
	private boolean isDbAvailable(){
		return db != null && db.isOpen();
	}
	
	/**
	 * Appends up to three optional filters to sql and returns their bind values in the same order
	 * as the placeholders; a null or empty argument skips its filter. accountId is concatenated
	 * into the SQL rather than bound, and appears only with the folder filters. For example, time
	 * t, an empty foldName, folderId "7" and accountId 3 append " and recv_date<datetime(?) " and
	 * " and folder_id=? and account_id=3", with args [t, "7"].
	 */
	private String[] appendMailConditions(StringBuffer sql, String timeColumn, String time, String foldName, String folderId, long accountId) {
		List<String> args = new ArrayList<String>();
		if (time != null && !time.equals("")) {
			sql.append(" and " + timeColumn + "<datetime(?) ");
			args.add(time);
		}
		if (foldName != null && !foldName.equals("")) {
			sql.append(" and folder_id  in(select _id from folder where fullname=? and account_id=" + accountId + ") ");
			args.add(foldName);
		}
		if (folderId != null && !folderId.equals("")) {
			sql.append(" and folder_id=? and account_id="+ accountId);
			args.add(folderId);
		}
		return args.toArray(new String[args.size()]);
	}
	
	/**
	 * Returns 1 once the transaction is marked successful and 0 after any exception. In the
	 * failure case endTransaction rolls back every step, so the tables stay unchanged.
	 */
	public int deleteBeforeTimeMailList(String time,String foldName,String folderId,long accountId,int accountNum,int currentAccountIndex,ProgressBackgroudAction action, int folderType) {
		int rtn = 1;
		Cursor cursor = null;
		Cursor cursor1 = null;
		StringBuffer strSQL = new StringBuffer();
		db.beginTransaction();
		try {
			// This query reads the mail table, whose time column is recv_date; the mail_list steps
			// further down filter on time instead.
			strSQL.append("select server_uid,folder_id,account_id,last_folder_id from mail where 1=1 ");
			String[] selectArgs = appendMailConditions(strSQL, "recv_date", time, foldName, folderId, accountId);
			Log.d(TAG, "记录deluidlist表 查询SQL：" + strSQL.toString());
			// Uids are written to deluidlist only when folderType is 0; for any other value the
			// deletes still run.
			if(folderType == 0){
				cursor = db.rawQuery(strSQL.toString(), selectArgs);
				while (cursor.moveToNext()) {
					String sserverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
					String sfolderId = cursor.getString(cursor.getColumnIndex("folder_id"));
					String lastFolderId = cursor.getString(cursor.getColumnIndex("last_folder_id"));
					String saccountId = cursor.getString(cursor.getColumnIndex("account_id"));
					String updateFolderId=null;
					// When the Trash folder is cleared, each uid is recorded under last_folder_id,
					// the folder the message was in before Trash, rather than under Trash itself.
					if("INBOX.Trash".equals(foldName)){
						updateFolderId=lastFolderId;
					}else{
						updateFolderId=sfolderId;
					}
					// The buffer can be reused here because the query it held has already been
					// sent to rawQuery.
					strSQL.setLength(0);
					strSQL.append("insert into deluidlist(account_id,server_uid,folder_id) values(?,?,?)");
					Log.d(TAG, "记录deluidlist表 写入SQL：" + strSQL.toString());
					db.execSQL(strSQL.toString(), new Object[]{saccountId, sserverUid, updateFolderId});
				}
			}
			
			// Integer division spreads 100 points across the accounts. With accountNum 3 and
			// currentAccountIndex 1, index is 33 and the later reports are 38, 48, 58, 63 and 66.
			// An accountNum of 0 throws, which sends control to the catch block and rolls back.
			int index = 100/accountNum*currentAccountIndex;
			action.updateProgress(index + 15/accountNum);
			strSQL.setLength(0);
			// Content must be deleted before the mail rows, because the subquery selects mail ids
			// and would match nothing once those rows are gone.
			strSQL.append("delete from mail_content where mail_id in (select _id from mail where 1=1 ");
			String[] contentArgs = appendMailConditions(strSQL, "recv_date", time, foldName, folderId, accountId);
			strSQL.append(")");
			Log.d(TAG, "删除邮件内容SQL：" + strSQL.toString());
			db.execSQL(strSQL.toString(), contentArgs);
			action.updateProgress(index + 45/accountNum);
			strSQL.setLength(0);
			strSQL.append("delete from mail where 1=1 ");
			String[] mailArgs = appendMailConditions(strSQL, "recv_date", time, foldName, folderId, accountId);
			Log.d(TAG, "删除邮件SQL：" + strSQL.toString());
			db.execSQL(strSQL.toString(), mailArgs);
			action.updateProgress(index + 75/accountNum);
			// Counts are taken before the mail_list rows are deleted, since the folder counters
			// can only be lowered by knowing how many rows of each kind existed.
			int unreadNumbers=0;
			int readNumbers=0;
			strSQL.setLength(0);
			// Grouping by seen gives at most one row per distinct value: 0 counts as unread and
			// any other value as read.
			strSQL.append("select count(seen) numbers,seen from mail_list where 1=1 ");
			String[] countArgs = appendMailConditions(strSQL, "time", time, foldName, folderId, accountId);
			strSQL.append(" group by seen");
			Log.d(TAG, "查询邮件列表的未读，已读数SQL：" + strSQL.toString());
			cursor1 = db.rawQuery(strSQL.toString(), countArgs);
			while (cursor1.moveToNext()) {
				int nums = cursor1.getInt(cursor1.getColumnIndex("numbers"));
				int type = cursor1.getInt(cursor1.getColumnIndex("seen"));
				if (type == 0) {
					unreadNumbers = nums;
				} else {
					readNumbers = nums;
				}
			}
			strSQL.setLength(0);
			strSQL.append("delete from mail_list where 1=1 ");
			String[] listArgs = appendMailConditions(strSQL, "time", time, foldName, folderId, accountId);
			Log.d(TAG, "删除邮件列表SQL：" + strSQL.toString());
			db.execSQL(strSQL.toString(), listArgs);
			action.updateProgress(index + 90/accountNum);
			strSQL.setLength(0);
			// unread_count drops by the unread count and total_count by the sum of unread and
			// read. For example 4 unread and 6 read lower the totals by 4 and 10.
			strSQL.append("update folder set unread_count=unread_count-"+unreadNumbers+",total_count=total_count-"+(unreadNumbers+readNumbers)+" ");
			List<String> folderArgs = new ArrayList<String>();
			strSQL.append(" where account_id=" + accountId);
			// The fullname filter is added when foldName is given or when no folderId is given,
			// and the _id filter whenever folderId is given, so both can apply at once.
			if ((foldName != null && !foldName.equals("")) || folderId == null || folderId.equals("")) {
				strSQL.append(" and fullname=?");
				folderArgs.add(String.valueOf(foldName));
			}
			if (folderId != null && !folderId.equals("")) {
				strSQL.append(" and _id=?");
				folderArgs.add(folderId);
			}
			Log.d(TAG, "更新对应的文件未读和总数SQL："+ strSQL.toString());
			db.execSQL(strSQL.toString(), folderArgs.toArray());
			action.updateProgress(index + 100/accountNum);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			rtn = 0;
			logger.error("deleteBeforeTimeMailList:" + strSQL.toString());
			logger.error(ZzyUtil.dumpThrowable(ex));
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (cursor1 != null)
				cursor1.close();
		}
		return rtn;
	}
}
