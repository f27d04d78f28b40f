/*
 * Handles the result message of an account-creation attempt for the CreateAccount activity. A
 * result of 0 saves the account inside one database transaction and then opens the next screen;
 * other codes go to ErrorDefine for display. The save takes one of two paths, chosen from the
 * launching intent. One inserts a new account row with its properties and default folders; the
 * other updates an existing account's password, default flag, alias and nickname. The transaction
 * commits only when the save finishes and AccountDoHandler.addAccount returns 0. Otherwise
 * endTransaction in the finally block rolls the writes back.
 */
package com.norsavan.client.setting;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.MailCenter;
import com.norsavan.client.SettingAccountManage;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.database.AccountDB;
import com.norsavan.client.database.AccountPropertyDB;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Account;
import com.norsavan.client.dbpojo.AccountProperty;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.Date;

import org.apache.log4j.Logger;

public class CreateAccountProcessHandlerCallback implements Handler.Callback {
	private static final Logger logger = Logger
			.getLogger(CreateAccountProcessHandlerCallback.class);
	private CreateAccount context = null;

	public CreateAccountProcessHandlerCallback(CreateAccount context) {
		this.context = context;
	}

	public boolean handleMessage(Message msg) {
		logger.info("handle message:" + msg);
		// The -1010101010 code goes to ErrorDefine.handleNamePass, and on this branch context.pd
		// is not cancelled.
		if (msg.what == -1010101010) {
			ErrorDefine.handleNamePass(context);
		} else {
			// Every other code cancels context.pd before its result is handled.
			context.pd.cancel();
			if (msg.what == 0) {
				DatabaseHelper databaseHelper = null;
				SQLiteDatabase db = null;
				try {
					databaseHelper = DatabaseHelper
							.getDatabaseHelper(context.getApplicationContext());
					db = databaseHelper.getWritableDatabase();
					// The rows written by saveAccountToDb commit only if the addAccount call below
					// returns 0.
					db.beginTransaction();
					saveAccountToDb(db);
					int t = AccountDoHandler.addAccount(context);
					// A nonzero result returns before setTransactionSuccessful, so the finally
					// block discards the rows just written and no navigation happens.
					if (t != 0) {
						return false;
					}
					db.setTransactionSuccessful();
				} catch (IllegalArgumentException e) {
					logger.error(ZzyUtil.dumpThrowable(e));
					e.printStackTrace();
					return false;
				} catch (IllegalStateException e) {
					logger.error(ZzyUtil.dumpThrowable(e));
					e.printStackTrace();
					return false;
				} finally {
					// endTransaction must run before the database is closed; when
					// setTransactionSuccessful was not reached, it discards the writes.
					if (db != null)
						db.endTransaction();
					ZzyUtil.closeDatabase(databaseHelper, db);
				}
				// The screen opened after a committed save depends on the launch. From settings
				// with index -1 (a new account), MailCenter opens and this activity is not
				// finished. From settings with any other index, SettingAccountManage opens and
				// this activity finishes. Any other launch opens ShowMenu and finishes.
				if (context.getIntent().getBooleanExtra("fromsetting", false)) {
					// 进入到快捷设置
					if (context.getIntent().getIntExtra("index", -1) == -1) {
						Intent intent = new Intent(context, MailCenter.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								SettingAccountManage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						context.finish();
					}
				} else {
					// 进入到简单操作
					Intent intent = new Intent(context, ShowMenu.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					context.finish();
				}
			} else if (msg.what == -32234) {
				ErrorDefine.handleError(context, -32234, null);
			} else if (msg.what == -23523) {
				ErrorDefine.handleError(context, -23523, null);
			} else if (msg.what == -1234) {
				ErrorDefine.handleError(context, -1234, null);
			} else {
				ErrorDefine.handleError(context, msg.what, null);
			}
		}
		// Returning false lets the Handler's own handleMessage also run for every message.
		return false;
	}

	/**
	 * Copies the alias and nickname inputs into context.ua, then picks a save path. Only a
	 * settings launch with an index other than -1 takes the update path; every other launch
	 * creates a new account with a random color code.
	 */
	private void saveAccountToDb(SQLiteDatabase db) {
		context.ua.alias = context.account_alias.getText().toString();
		context.ua.nickname = context.account_name.getText().toString();

		// 进入到快捷设置
		if (context.getIntent().getBooleanExtra("fromsetting", false)) {
			int index=context.getIntent().getIntExtra("index", -1);
			if (index == -1) {
				context.ua.colorCode = ZzyDoHandle.getRandomColorCode(context);
				saveAccountToDb(true, db);// 新注册的账户
			} else {
				saveAccountToDb(false, db);// 旧的账户，但密码已修改
			}
		} else {
			context.ua.colorCode = ZzyDoHandle.getRandomColorCode(context);
			saveAccountToDb(true, db);
		}
	}

	/**
	 * With isNew, inserts an Account row, its property set and one folder per name in
	 * GlobleData.notSelDefFolder, then reloads the folders into context.ua. Otherwise it looks the
	 * account up by username and rewrites its password, default flag, alias and nickname.
	 */
	private void saveAccountToDb(boolean isNew, SQLiteDatabase db) {
		AccountDB accountDB = new AccountDB(db);
		AccountPropertyDB accountPropertyDB = new AccountPropertyDB(db);
		FolderDB folderDB = new FolderDB(db);
		UserAccount ua = context.ua;
		if (isNew) {
			Account account = new Account();
			account.setName(ua.username);
			// Both paths store the password as ZzyUtil.encodeFun of its bytes in the platform
			// default charset.
			account.setPassword(ZzyUtil.encodeFun(ua.password.getBytes()));
			// The new account is default only when GlobleData holds no accounts; for example, with
			// 2 accounts already loaded it is stored as not default.
			if (GlobleData.getAccountSize() == 0) {
				account.setDefault(true);
			} else {
				account.setDefault(false);
			}
			account.setAddTime(new Date(System.currentTimeMillis()));
			long accountId = accountDB.addAccount(account);
			if (-1L != accountId) {
				// The new id and add time are written back to context.ua so later steps see the
				// stored account.
				context.ua.accountId = accountId;
				context.ua.addTime = account.getAddTime();
				AccountProperty ap = new AccountProperty();
				ap.setAccountId(accountId);
				ap.addProperty("account_alias", ua.alias);
				ap.addProperty("account_nickname", ua.nickname);
				// Numeric and boolean settings are stored as strings by concatenating them with an
				// empty string.
				ap.addProperty("mail_rec_freq", "" + ua.recvTime);
				ap.addProperty("is_display_mail_pic", "" + ua.showPic);
				ap.addProperty("is_open_fax", "" + ua.faxServer);
				ap.addProperty("is_open_pushmail", "" + ua.pushServer);
				ap.addProperty("is_get_unread", "" + ua.recvUnread);
				ap.addProperty("account_color_type", "" + ua.colorCode);
				ap.addProperty("push_folder",
						ZzyUtil.pushFolderConvertToString(ua.pushFolder));
				accountPropertyDB.addAccountProperty(ap);
				// Each folder row is written through the same db, so it joins this transaction,
				// and reading the folders back afterwards gives m_folderList the stored rows with
				// their ids.
				for (int i = 0; i < GlobleData.notSelDefFolder.length; i++) {
					DBUtil.insertNewFolderIntoDb(context, accountId,
							GlobleData.notSelDefFolder[i], 0, 0L, db,
							GlobleData.notSelDefFolder[i]);
				}
				context.ua.m_folderList = folderDB
						.findFolderByAccountId(ua.accountId);
				
			} else {
				// The insert reported -1, so the error is shown and the exception unwinds to
				// handleMessage, which catches it and lets the transaction roll back.
				ErrorDefine.handleError(context, -354276, null);
				throw new IllegalStateException("account insert failed");
			}
		} else {
			// The update path requires that a row for ua.username already exists.
			Account account = accountDB.findAccountByName(ua.username);
			account.setPassword(ZzyUtil.encodeFun(ua.password.getBytes()));
			if(context.set_default_account.isChecked()){
				account.setDefault(true);
				// When the checkbox is set, updateAccountById is called with 0 for the account at
				// GlobleData index 0, before this account is saved with its default flag set.
				accountDB.updateAccountById(0, GlobleData.getAccountByIndex(context, 0).accountId);
			}
			accountDB.updateAccountById(account, account.getId());
			// Of the stored properties, only alias and nickname change; the rest keep their
			// values.
			AccountProperty ap = accountPropertyDB.findAccountProperty(account
					.getId());
			ap.addProperty("account_alias", ua.alias);
			ap.addProperty("account_nickname", ua.nickname);
			accountPropertyDB.updateAccountProperty(ap);
		}
	}
}
