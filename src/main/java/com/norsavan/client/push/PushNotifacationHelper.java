/*
 * Posts and clears the single tagged new-mail notification. The latest mail's details sit in the
 * static message field. notifyOneNewMail stores them and posts at once, while
 * addNotifyNewMailMessage only stores them for a later notifyUserNewMail call. Posting counts
 * unread mail in the database, shows that count and the latest sender's name, and may ring and
 * vibrate according to user settings. Every post and cancel uses tag pushmail with id 0, so a new
 * post replaces the last one and a cancel removes it.
 */
package com.norsavan.client.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.RemoteViews;

import com.norsavan.client.MailCenter;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;
import com.norsavan.client.WSClientActivity;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.MailDB;
import com.norsavan.client.setting.RingManager;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.util.Date;

import org.apache.log4j.Logger;

public class PushNotifacationHelper {
	private static  final Logger logger = Logger.getLogger(PushNotifacationHelper.class);
	/**
	 * Latest mail reported, shared by all calls; the notification names its sender and
	 * clearUserNotification compares against its recipient.
	 */
	private static NotifyNewMailMessage message;
	public static NotificationHelper helper = new NotificationHelper();

	public static void notifyOneNewMail(Context context, String from, String to, String folder, Date recvTime,
			String name) {
		NotifyNewMailMessage message = new NotifyNewMailMessage(from, to, folder, recvTime, name);
		logger.info("notifyNewMail:" + message);
		PushNotifacationHelper.message = message;
		notifyUserNewMail(context);
	}

	public static void addNotifyNewMailMessage(Context context, String from, String to, String folder, Date recvTime,
			String name) {
		NotifyNewMailMessage message = new NotifyNewMailMessage(from, to, folder, recvTime, name);
		logger.info("addNotifyNewMailMessage:" + message);
		PushNotifacationHelper.message = message;
	}

	// 清除所有新邮件通知
	public static void clearNewMailNotification(Context context) {

		logger.info("clearNewMailNotification: there is no account left...");
		cancelPushMessage(context);

	}

	// 清除某个用户的新邮件通知
	public static void clearUserNotification(Context context, String user) {
		if (user != null) {
			if (message != null) {

				// Only the account of the latest mail is matched; if another account got mail
				// after it, clearing this user does nothing.
				if (user.equals(message.to)) {
					cancelPushMessage(context);

				}

			}

		}

	}

	/**
	 * The count covers all unread mail in the database. A database error leaves it at 0, so
	 * nothing is posted. The shared database stays open, as ZzyUtil.closeDatabase leaves it.
	 */
	public static void notifyUserNewMail(Context context) {

		SQLiteDatabase mDb = null;
		int unreadCount = 0;
		try {
			DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
			mDb = helper.getReadableDatabase();
			MailDB mdb = new MailDB(mDb);
			unreadCount = mdb.getUnreadMailCount();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(context);
		} finally {
			if (mDb != null) {
				ZzyUtil.closeDatabase(DatabaseHelper.getDatabaseHelper(context), mDb);
			}
		}

		// Nothing is posted when no mail is unread or when no mail was ever recorded.
		if (unreadCount > 0&&message!=null) {

			notifyPushMessage(context, unreadCount, message.from,message.name);
			
			// 提醒
			if (GlobleData.newVoicePos != -1) {
				RingManager manager = RingManager.getRingManager(context);
				manager.playRing();
			}
			if (GlobleData.newVibrate == 0) {
				helper.vibrate(context);
			}

		}

	}

	private static void notifyPushMessage(Context context, int count, String username,String sendername) {
		Log.i("notify", "发布通知消息");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification n = new Notification(R.drawable.new_mail, "Bossmail手机邮:收到新邮件", when);

		// name starts empty, so this branch always runs: the sender's name is used if present,
		// otherwise the part of the address before the first @, so ann@host gives ann.
		String name = "";
		if ("".equals(name)) {
			if (sendername != null && !"".equals(sendername)) {
				name = sendername;
			} else {
				if (username.indexOf("@") != -1) {
					name = username.substring(0, username.indexOf("@"));
				} else {
					name = username;
				}
			}
		}
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.new_mail_notifaction);
		// Names longer than 15 characters are cut to 15 plus "...", so a 20-character name shows
		// only its first 15.
		if (name.length() > 15) {
			name = name.substring(0, 15);
			name = name + "...";
		}

		contentView.setTextViewText(R.id.text, "您有");
		contentView.setTextViewText(R.id.text1, count + "");
		contentView.setTextViewText(R.id.text2, "封未读邮件");
		contentView.setTextViewText(R.id.text3, "最新来自");
		contentView.setTextViewText(R.id.text4, name);

		n.contentView = contentView;

		Intent intent = new Intent();
		// The tap target depends on login state: with the menu shown it opens MailCenter, without
		// it NotificationHelper's intent, and when logged out WSClientActivity with
		// isReceivePushMailMes set.
		if (GlobleData.IS_LOGIN && GlobleData.IS_LOGIN_SHOWMENU) {
			intent.setClass(context, MailCenter.class);
		} else if (GlobleData.IS_LOGIN && !GlobleData.IS_LOGIN_SHOWMENU) {
			intent = NotificationHelper.getNotifyIntent(context);
		}else{
			GlobleData.isReceivePushMailMes = true;
			System.out.println("get into this"+GlobleData.isReceivePushMailMes);
			intent = new Intent(context,WSClientActivity.class);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// Auto-cancel removes the notification once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = pendingIntent;
		nm.notify("pushmail", 0, n);
	}
	
	/**
	 * 取消通知消息
	 * 
	 * @param context
	 */
	private static void cancelPushMessage(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel("pushmail", 0);
	}

}
