/*
 * Deletes the accounts at the given list positions as a progress action. Each account's
 * attachments and database row are removed inside one transaction, and the in-memory account list
 * in GlobleData is updated alongside. Positions are processed from the last array element to the
 * first, so with ascending positions an earlier removal never shifts one still to be processed. If
 * position 0 was removed and accounts remain, a remaining account is moved to position 0 and
 * passed to updateAccountById with 1. When none remain, the local password and server settings are
 * reset.
 */
package com.norsavan.client.setting;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.NotificationHelper;
import com.norsavan.client.SendMail.ProgressBarThread;
import com.norsavan.client.SocketService;
import com.norsavan.client.database.AccountDB;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;

/**
 * 该对象是用以删除账号的线程行为，传入一个长度为任意长的int索引数组，而后根据该索引数组进行遍历，并删除账号信息，当删除完毕后，如果删除了默认账户且账户列表大小>0
 * 则将其0位置的账户授予其默认账户状态
 * 
 */
public class DelAccountAction extends ProgressAction {
	private static final Logger logger = Logger
			.getLogger(DelAccountAction.class);
	int[] index;// 选中的账号的下标

	Activity context;

	/**
	 * 删除账户数组类
	 * 
	 * @param index
	 *            选中的账号的下标
	 * @param context
	 *            上下文
	 */
	public DelAccountAction(int[] index, Activity context) {
		this.index = index;
		this.context = context;
	}

	@Override
	public String getText() {
		return "正在删除帐号中...";
	}

	@Override
	public void doAction() throws Exception {
		DatabaseHelper databaseHelper = null;
		SQLiteDatabase db = null;
		try {
			databaseHelper = DatabaseHelper.getDatabaseHelper((context
					.getApplicationContext()));
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			AccountDB accountDB = new AccountDB(db);
			SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
			boolean isDelDefault = false;

			// Deleting as many accounts as are loaded sets GlobleData.isOnline to true and raises
			// the network notification, but only if it was false.
			if (GlobleData.getAccountSize() == index.length) {
				if (!GlobleData.isOnline) {
					GlobleData.isOnline = true;
					NotificationHelper.notificationNetwork(context);
				}
			}
			for (int i = index.length - 1; i >= 0; i--) {
				UserAccount ua = GlobleData.getAccountByIndex(context, index[i]);
				String u = ua.username;
				logger.info("action->deleteAccount: username:" + ua.username);
				// The push-register call for each account runs before the local delete; a failure
				// there is only logged and the deletion goes on.
				try {
					new SocketService(GlobleData.IHOST,
							GlobalData.SOCKET_SERVER_PORT_IHOST).PushRegister(
							context, String.valueOf(GlobleData.sequence),
							ua.username, ua.password, 1, 12);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
				long accountId = ua.accountId;
				MailUtil.delAllAttach(context, accountId, db);
				accountDB.deleteAccountById(accountId);
				GlobleData.delUserAccount(context, index[i]);
				// Removing position 0 is treated as removing the default account.
				if (index[i] == 0) {
					isDelDefault = true;
				}

				MailService.removeFirstReceive(u);
				// 清除下推通知
				PushNotifacationHelper.clearUserNotification(context, u);
			}

			// 将必要的进行关闭，删除账户后停止发送邮件
			ProgressBarThread.tag = false;

			// 删除账户后关闭所有发送邮件的通知栏
			if (GlobleData.getAccountSize() == 0) {
				NotificationHelper.cancelSendMailNotification(context);
			}

			// 如果删除了默认账户，则挑选一个余下账户成为其默认账户
			if (isDelDefault && GlobleData.getAccountSize() > 0) {
				// With two or more accounts left, the account at the last position is placed at
				// position 0 and the last slot is then deleted. Whichever account ends up at
				// position 0 is then passed to updateAccountById with 1.
				if (GlobleData.getAccountSize() > 1) {
					GlobleData.addUserAccountByPosition(
							GlobleData.getAccountByIndex(context,
									GlobleData.getAccountSize() - 1), 0);
					GlobleData
							.delUserAccount(context,
									GlobleData.getAccountSize() - 1);
				}
				accountDB.updateAccountById(
						1,
						GlobleData.getAccountByIndex(context, 0).accountId);
			}
			// An empty account list clears the system password both in GlobleData and in the
			// database, and restores the server settings.
			if (GlobleData.getAccountSize() == 0) {
				GlobleData.localPass = "";
				systemPropertyDB.updateOneSystemProperty("system_password", "");
				ServerSetting.getInstance().recoverServerSetting();
			}
			// Reached only when every deletion step succeeded; any exception skips it and the
			// finally block rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			// The exception is not rethrown, so doAction returns normally after the error is
			// shown.
			ErrorDefine.handleDbError(context);
		} finally {
			if (db != null)
				db.endTransaction();
			ZzyUtil.closeDatabase(databaseHelper, db);
		}
	}

}
