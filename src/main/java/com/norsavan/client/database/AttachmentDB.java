/*
 * Maps Attachment objects to rows of an SQLite attachment table, keyed by _id and grouped by
 * mail_id, and back again. Every write goes through convertAttachmentToCV, which fills each column
 * except _id, and every read goes through convertCursorToAttachment. Both converters must change
 * together with getCreateTableSQL whenever a column is added. The SQLiteDatabase comes in through
 * the constructor and must be open before any other method runs. updateAttachmentList combines
 * findAttachmentListByMailId, deleteAttachmentById, addAttachment and updateAttachmentById to make
 * the stored set for one mail match a given list. Methods that run SQL directly catch and log
 * their exceptions and then return a sentinel value or nothing, rather than throwing.
 */
package com.norsavan.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AttachmentDB  extends AbstractDB{
	protected static final String TABLE_NAME = "attachment";
	
	private static final Logger logger = Logger.getLogger(AttachmentDB.class);
	
	private static final String ID = "_id";
	private static final String MAIL_ID = "mail_id";
	private static final String UNIQUE_NAME = "unique_name";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String SIZE = "size";
	private static final String ATTACH_SECTIONS = "attach_sections";
	private static final String IS_LOCAL = "is_local";
	private static final String FWD_FOLDER_NAME = "fwd_folder_name"; // 附件所在文件夹名称
	private static final String FWD_ATTACH_UID = "fwd_attach_uid"; // 附件值
	private static final String ATTACH_CID = "attach_cid";
	private static final String FWD_MAIL_UID = "fwd_mail_uid"; // 邮件值
	private static final String ACCOUNT_ID = "account_id";
	
	
	/**
	 * The handle is stored in the db field inherited from AbstractDB, and no method here opens or
	 * closes it.
	 */
	public AttachmentDB(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * Each attachment is given mailId and accountId before conversion, so those two columns come
	 * from the arguments and not from the objects. A null or empty list returns -1. Otherwise the
	 * count starts at the list size and drops by one for each insert that reports -1, so three
	 * attachments with one rejected insert return 2. Each object receives its new row id, or -1 if
	 * its insert failed.
	 */
	public long addAttachmentList(List<Attachment> attList, long mailId,long accountId) {
		if (attList == null || attList.size() < 1) {
			return -1;
		}
		int sumIsVaildAtt = attList.size();
		for (int i = 0,size = attList.size(); i < size; i++) {
			try {
				Attachment att = attList.get(i);
				att.setMailId(mailId);
				att.setAccountId(accountId);
				ContentValues contentValues = convertAttachmentToCV(att);
				long flag = db.insert(TABLE_NAME, null, contentValues);//返回-1表明插入失败
				if (flag < 0) {
					sumIsVaildAtt = sumIsVaildAtt - 1;
				}
				att.setId(flag);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("addAttachmentList---attList"+ attList + " mailId:"+ mailId);
				logger.error(ZzyUtil.dumpThrowable(e));
				// The first exception is logged together with the whole list and ends the loop, so
				// later attachments are neither stamped nor inserted.
				break;
			}
		}
		return sumIsVaildAtt;
	}
	
	/**
	 * Makes the stored attachments of one mail match attList by id. Stored rows whose id is absent
	 * from the list are deleted first. Then list entries with an id below 1 are inserted and the
	 * rest are overwritten in place. For stored ids {5, 6} and a list with ids {6, 0}: row 5 is
	 * deleted, row 6 is updated, and the entry with id 0 becomes a new row.
	 */
	public int updateAttachmentList(List<Attachment> attList,long mailId) {
		List<Attachment> attListOld = findAttachmentListByMailId(mailId);
		for(Attachment oldAtt:attListOld){
			int i = 0;
			for(i = 0;i<attList.size();i++){
				Attachment aa = attList.get(i);
				if(oldAtt.getId() == aa.getId()){
					//找到了,break
					break;
				}
			}
			// When no list entry shares oldAtt's id, the inner loop runs out with i equal to the
			// list size, and this check treats that as "not found".
			if(i>=attList.size()){
				//没有找到，删除
				deleteAttachmentById(oldAtt.getId());
			}
		}
		
		// An empty list has already had every stored row of the mail removed by the loop above and
		// then returns 0. A non-empty list returns 1 however many of its writes succeed.
		if (attList == null || attList.size() < 1) {
			return 0;
		} else {
			for (int i = 0,size = attList.size(); i < size; i++) {
				Attachment att = attList.get(i);
				// mailId is set on every entry so that new and updated rows stay attached to this
				// mail; accountId is left as the object holds it.
				att.setMailId(mailId);
				if(att.getId()<1){
					//没有Id,表明是个新附件，先存下来
					addAttachment(att);
				}else{
					//更新已有的Id
					updateAttachmentById(att, att.getId());
				}
			}
			return 1;
		}
	}
	
	/**
	 * Returns -1 for null. Otherwise it returns the id from db.insert, which is -1 when SQLite
	 * rejects the row, and writes that id back into the object. If insert throws, the object is
	 * left unchanged and 0 is returned.
	 */
	public long addAttachment(Attachment attachment) {
		long id = 0;
		if (attachment == null) {
			return -1;
		} else {
			ContentValues contentValues = convertAttachmentToCV(attachment);
			try {
				id = db.insert(TABLE_NAME, null, contentValues);
				attachment.setId(id);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("addAttachment---attachment:" + attachment);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return id;
	}
	
	/**
	 * Overwrites every column except _id in the row named by attachmentId; the id stored inside
	 * the object is not consulted. Returns -1 for a null object or an id of 0 or less. Otherwise
	 * it returns the number of rows changed, at most 1 because _id is the primary key, and 0 after
	 * a caught exception.
	 */
	public int updateAttachmentById(Attachment attachment, long attachmentId) {
		int count = 0;
		if (attachment == null || attachmentId <= 0) {
			return -1;
		}
		ContentValues contentValues = convertAttachmentToCV(attachment);
		try {
			count = db.update(TABLE_NAME, contentValues, ID+"=?",new String[] { attachmentId + "" });
		}    
	   	catch (Exception e) {
	   		e.printStackTrace();
	   		logger.error("updateAttachmentById---attachment:" + attachment
	   				+ " id:"+attachmentId);
	   		logger.error(ZzyUtil.dumpThrowable(e));
	   	}
		return count;
	}

	/**
	 * Ids of 0 or less return -1 without touching the table. Otherwise it returns the number of
	 * rows deleted, which is 0 when nothing matched or an exception was caught.
	 */
	public int deleteAttachmentById(long attachmentId) {
		int count = 0;
		if (attachmentId <= 0) {
			return -1;
		}
		try {
			count = db.delete(TABLE_NAME, ID + "=?",new String[] { attachmentId + "" });
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteAttachmentById---attachmentId:"
					+ attachmentId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return count;
	}

	/**
	 * Accepts 0 as well as positive ids. A negative id, no matching row or a caught exception all
	 * give null. The cursor is moved to its first row before mapping, because
	 * convertCursorToAttachment reads whatever row is current.
	 */
	public Attachment findAttachmentById(long attachmentId) {
		Attachment Attachment = null;
		if (attachmentId >= 0) {
			try {
				Cursor count = db.rawQuery("select * from " + TABLE_NAME
						+ " where " + ID + " = ?",
						new String[] { attachmentId + "" });
				int sum = count.getCount();
				if(sum < 1){
					count.close();
					return null;
				} else {
					count.moveToFirst();
					Attachment = convertCursorToAttachment(count);
					count.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("findAttachmentById:select * from "
						+ TABLE_NAME + " where " + ID + " = " + attachmentId);
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return Attachment;
	}
	
	/**
	 * Returns a fresh list, empty when the mail has no attachments or the query fails. The finally
	 * block closes the cursor on both paths.
	 */
	public List<Attachment> findAttachmentListByMailId(long mailId) {
		List<Attachment> attList = new ArrayList<Attachment>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + TABLE_NAME
                                 + " where "  +  MAIL_ID + " = ?",
							new String[] { mailId + "" });
			while ((cursor != null) && cursor.moveToNext()) {
				Attachment att = convertCursorToAttachment(cursor);
				attList.add(att);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("findAttachmentListByMailId:select * from "
					+ TABLE_NAME + " where " + MAIL_ID + " = " + mailId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return attList;
	}
	
	
	/**
	 * Removes every attachment row of the mail in one statement. mailId is a long, so
	 * concatenating it into the SQL always yields a plain number.
	 */
	public void deleteAttachByMailId(long mailId) {
		try {
			db.execSQL("delete from " + TABLE_NAME + " where "
					+ MAIL_ID + "=" + mailId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("updateServerUIDByMailListId:delete from " + TABLE_NAME
					+ " where " + MAIL_ID + "=" + mailId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
    }
	
	/**
	 * Changes only unique_name in one row. The name is passed as a bound argument, so quotes
	 * inside it need no escaping; the numeric id is concatenated into the SQL.
	 */
	public void updateAttachById(long attachmentId,String unique_name) {
		try {
			db.execSQL("update " + TABLE_NAME
					+ " set " + UNIQUE_NAME + "=? where " +ID+"="+attachmentId,
					new Object[] { unique_name });
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("updateServerUIDByMailListId:update " + TABLE_NAME
					+ "set " + UNIQUE_NAME + "=" + unique_name + " where " +ID+"="+attachmentId);
			logger.error(ZzyUtil.dumpThrowable(e));
		}
    }
	
	
	/**
	 * Returns one string holding the create table statement followed by three create index
	 * statements, on _id, mail_id and account_id, separated by semicolons. The column order here
	 * does not need to match the converters, which address columns by name.
	 */
	public static final String getCreateTableSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID+" integer primary key");
		sb.append("," + MAIL_ID + " integer");
		sb.append("," + UNIQUE_NAME + " varchar");
		sb.append("," + NAME + " varchar");
		sb.append("," + TYPE +" integer");
		sb.append("," + SIZE +" varchar");
		sb.append("," + ATTACH_SECTIONS + " varchar");
		sb.append("," + IS_LOCAL + " integer");
		sb.append("," + FWD_FOLDER_NAME + " varchar");
		sb.append("," + FWD_ATTACH_UID + " integer");
		sb.append(","+ATTACH_CID+" varchar default('')");
		sb.append("," + FWD_MAIL_UID + " integer");
		sb.append("," + ACCOUNT_ID +" integer");
		sb.append(");");
		sb.append("CREATE INDEX " + TABLE_NAME
				+ "_index1 ON " + TABLE_NAME + " (" + ID + ");");
		sb.append("CREATE INDEX " + TABLE_NAME
				+ "_index2 ON " + TABLE_NAME + " (" + MAIL_ID + ");");
		sb.append("CREATE INDEX " + TABLE_NAME
				+ "_index3 ON " + TABLE_NAME + " (" + ACCOUNT_ID + ");");
		return sb.toString();
	}
	
	/**
	 * @return the database's drop table sql
	 */
	
	public static final String getDropTableSQL() {
		// Drops only the table. Because of "if exists", the statement also succeeds when the table
		// is absent.
		StringBuffer sb = new StringBuffer();
		sb.append("drop table if exists ");
		sb.append(TABLE_NAME);
		sb.append(";");
		return sb.toString();
	}

	
	/**
	 * 转化成contentValues
	 * 
	 * @param attachment
	 * @return
	 */
	private ContentValues convertAttachmentToCV(Attachment attachment) {
		// _id is left out, so inserts receive a fresh key from SQLite and updates never change the
		// key. is_local is stored as 1 or 0 because SQLite has no boolean type.
		ContentValues contentValues = new ContentValues();
		contentValues.put(MAIL_ID, attachment.getMailId());
		contentValues.put(UNIQUE_NAME, attachment.getUniqueName());
		contentValues.put(NAME, attachment.getName());
		contentValues.put(TYPE, attachment.getType());
		contentValues.put(SIZE, attachment.getSize());
		contentValues.put(ATTACH_SECTIONS, attachment.getAttachSections());
		contentValues.put(IS_LOCAL, attachment.isLocal() ? 1 : 0);
		contentValues.put(FWD_ATTACH_UID, attachment.getFwdAttachUID());
		contentValues.put(FWD_FOLDER_NAME, attachment.getFwdFolderName());
		contentValues.put(FWD_MAIL_UID, attachment.getFwdMailUID());
		contentValues.put(ATTACH_CID, attachment.getAttachCid());
		contentValues.put(ACCOUNT_ID, attachment.getAccountId());
		return contentValues;
	}
	
	/**
	 * 转化Attachment
	 * 
	 * @param cursor
	 * @return
	 */
	protected static Attachment convertCursorToAttachment(Cursor cursor) {
		// The cursor must already sit on a row that carries every column, as select * provides;
		// this method neither moves nor closes the cursor. Being static and protected, it can also
		// map rows for other classes in the package. is_local reads back as true only for the
		// value 1.
		Attachment attachment = new Attachment();
		attachment.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		attachment.setMailId(cursor.getLong(cursor.getColumnIndex(MAIL_ID)));
		attachment.setUniqueName(cursor.getString(cursor.getColumnIndex(UNIQUE_NAME)));
		attachment.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		attachment.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
		attachment.setSize(cursor.getInt(cursor.getColumnIndex(SIZE)));
		attachment.setAttachSections(cursor.getString(cursor.getColumnIndex(ATTACH_SECTIONS)));
		attachment.setLocal(cursor.getShort(cursor.getColumnIndex(IS_LOCAL)) == 1);
		attachment.setFwdFolderName(cursor.getString(cursor.getColumnIndex(FWD_FOLDER_NAME)));
		attachment.setFwdAttachUID(cursor.getLong(cursor.getColumnIndex(FWD_ATTACH_UID)));
		attachment.setFwdMailUID(cursor.getLong(cursor.getColumnIndex(FWD_MAIL_UID)));
		attachment.setAttachCid(cursor.getString(cursor.getColumnIndex(ATTACH_CID)));
		attachment.setAccountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)));
		return attachment;
	}  
	
}
