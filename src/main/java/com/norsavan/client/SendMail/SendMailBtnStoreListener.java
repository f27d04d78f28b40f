/*
 * Saves the mail being composed into its account's Drafts folder when the store button is pressed.
 * onClick first passes the mail to SendMailDoHandle.setLocalMail with false. It refuses new mails
 * when every mailbox is full, and otherwise runs saveMailToDraft inside one database transaction
 * before closing the screen. saveMailToDraft updates or inserts the database row, then keeps the
 * MailCenterCacheData lists in step, moving the entry between folders when the account or source
 * folder differs.
 */
package com.norsavan.client.SendMail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import com.norsavan.client.Send_Mail;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

//  保存到草稿箱按钮监听器
public class SendMailBtnStoreListener implements View.OnClickListener {

	private static final Logger logger = Logger
			.getLogger(SendMailBtnStoreListener.class);

	private Send_Mail context;
	private Handler handler;

	public SendMailBtnStoreListener(Send_Mail _context, Handler _handler) {
		this.context = _context;
		this.handler = _handler;
	}

	public void onClick(View v) {
		SendMailDoHandle.setLocalMail(context, context.mail, false);

		// Only a new mail (id below 1) is blocked when all mailboxes are full; edits to an
		// existing mail are still saved.
		if (GlobleData.isAllUserMailFull() && context.mail.getId() < 1) {
			SendMailDoHandle.showUserMailOverAd(context);
		} else {
			logger.info("start save mail to draft folder...");
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = DatabaseHelper.getDatabaseHelper(context
						.getApplicationContext());
				db = dbHelper.getWritableDatabase();
				// The transaction commits only if saveMailToDraft returns without throwing; on an
				// exception the error is logged, handleDbError runs and endTransaction in finally
				// ends it uncommitted.
				db.beginTransaction();
				saveMailToDraft(context, context.mail, context.oldMail, db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
				e.printStackTrace();
				ErrorDefine.handleDbError(context);
			} finally {
				// db stays null if opening the database throws; endTransaction has to run before
				// closeDatabase.
				if (db != null) {
					db.endTransaction();
				}
				ZzyUtil.closeDatabase(dbHelper, db);
			}
			// The activity closes whether or not the save succeeded, since exceptions are caught
			// above.
			context.finish();
		}
	}

	private int saveMailToDraft(Context context, Mail mail, Mail oldMail,
			SQLiteDatabase db) throws Exception {
		// 0 after editing an existing mail, 1 for a new one; onClick ignores the value.
		int result = 1;

		// Read before setTargetFolder so the ToBeSent comparison below uses the value held when
		// the save started.
		long mailFolderId = mail.getFolderId();
		Folder newDraftFolder = GlobleData.getAccountById(mail.getAccountId())
				.getFolderByFullName("INBOX.Drafts");
		Folder toBeSentFolder = GlobleData
				.getAccountById(mail.getAccountId()).getFolderByFullName(
						"INBOX.ToBeSent");
		mail.setTargetFolder(newDraftFolder.getId(),
				mail.getServerFolderId());

		if (mail.getId() > 0) {
			// 在已存在的邮件上编辑
			DBUtil.updateMailById(context, mail, db);
			MailList ml = new MailList(mail);
			ml.setId(mail.getMailListId());

			// If the mail now belongs to a different account, its cache entry leaves the old
			// account's folder and joins the new account's Drafts.
			if (oldMail != null && oldMail.getAccountId() != ml.getAccountId()) {
				// 把这封邮件从原邮箱的草稿箱里面删除，添加到新邮箱的草稿箱

				// 从原来的folder删除
				Folder sourceFolder = GlobleData.getAccountById(oldMail.getAccountId())
						.getFolderById(oldMail.getFolderId());
				MailCenterCacheData.deleteMailList(context, oldMail
								.getAccountId(), sourceFolder.getFullname(),
						sourceFolder.getId(), oldMail.getMailListId());
				MailCenterCacheData.addOneMailList(context, ml.getAccountId(),
						"INBOX.Drafts", newDraftFolder.getId(), ml);
			} else {
				Folder sourceFolder = GlobleData.getAccountById(
						mail.getAccountId()).getFolderById(mail.getFolderId());
				// A mail coming from ToBeSent is moved in the cache to Drafts; any other existing
				// mail is updated in place in its current folder.
				if (mailFolderId == toBeSentFolder.getId()) {
					// 从原来的ToBeSent folder删除
					MailCenterCacheData.deleteMailList(context, ml
							.getAccountId(), toBeSentFolder.getFullname(),
							toBeSentFolder.getId(), oldMail.getMailListId());
					MailCenterCacheData.addOneMailList(context, ml
							.getAccountId(), "INBOX.Drafts", newDraftFolder
							.getId(), ml);
				} else {
					MailCenterCacheData.updateMailList(context, mail
							.getAccountId(), sourceFolder.getFullname(), mail
							.getFolderId(), ml);
				}
			}
			result = 0;
		} else {
			// 没有在草稿箱邮件上修改，走正常的保存草稿箱流程
			mail.setSeen(true);
			setMailToDraftForlder(mail);
			mail.setFolderId(newDraftFolder.getId());
			// The cache entry is added only when addMailToDB returns 1.
			int resultData = DBUtil.addMailToDB(context, mail, db);
			if (resultData == 1) {
				MailList ml = new MailList(mail);
				ml.setId(mail.getMailListId());
				MailCenterCacheData.addOneMailList(context, mail.getAccountId(),
						"INBOX.Drafts", mail.getFolderId(), ml);
			}
		}
		return result;
	}

	private void setMailToDraftForlder(Mail mail) {
		long sendForlderId = GlobleData.getAccountById(mail.getAccountId())
				.getFolderByFullName("INBOX.Drafts").getId();
		mail.setFolderId(sendForlderId);
		// serverFolderId is set to its own value, while folderId and lastFolderId both become the
		// Drafts id.
		mail.setServerFolderId(mail.getServerFolderId());
		mail.setLastFolderId(sendForlderId);
	}
}
