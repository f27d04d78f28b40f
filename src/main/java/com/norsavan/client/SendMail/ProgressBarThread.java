/*
 * Shows a notification while mail is sent and animates it until the static tag is cleared. The
 * constructor stores the subject (theme) and status text and sets tag to true. run then posts a
 * notification built from the send_mail_notification layout and loops, sleeping 100 ms per pass.
 * Every 15 passes it reposts the notification with the next of three icons and the status text
 * followed by no dots, one dot or two dots. Because tag is static, setting ProgressBarThread.tag
 * to false stops every running instance, and creating a new instance sets it back to true.
 */
package com.norsavan.client.SendMail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;

public class ProgressBarThread extends Thread {

	private String action;

	private String theme;

	private Context context;

	/**
	 * One flag shared by every instance; run loops while it is true and the loop has no other
	 * break.
	 */
	public static boolean tag;

	private int min;

	private int max;

	public ProgressBarThread(Context context, String _action, String _theme) {
		theme = _theme;
		this.context = context;
		action = _action;
		// Setting the flag here lets a new instance loop again even if an earlier send had cleared
		// it.
		tag = true;
	}

	@Override
	public void run() {
		int nowpro;
		int count = 0;
		nowpro = min;
		// The three flags rotate the frames: starting all true, the first branch clears tag1, the
		// next clears tag2, then tag3 clears itself and sets tag1 again, giving icon1/no dots,
		// icon2/".", icon3/".." repeatedly.
		boolean tag1 = true;
		boolean tag2 = true;
		boolean tag3 = true;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Context mContext = context.getApplicationContext();

		Intent appIntent = NotificationHelper.getNotifyIntent(context);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.send_mail_notification);

		Notification mNotify1 = new Notification(R.drawable.notice1, "邮件发送中!",
				System.currentTimeMillis());

		contentView.setTextViewText(R.id.send_mail_notifi_them, theme);

		contentView.setTextViewText(R.id.send_mail_notifi__text, action);
		// 指定内容意图
		mNotify1.contentView = contentView;

		mNotify1.contentIntent = PendingIntent.getActivity(mContext, 0,
				appIntent, 0);
		// Posting under tag "sendmail" and id 0 makes each later notify call replace this
		// notification instead of adding one.
		mNotificationManager.notify("sendmail", 0, mNotify1);

		while (tag) {
			// With 100 ms sleeps, count reaches 15 after about 1.5 seconds, so each frame lasts
			// roughly that long; the branch that runs resets count to 0.
			if (count == 15) {
				if (nowpro < max - 1) {
					if (tag1) {
						nowpro++;
						nowpro++;
						mNotify1 = new Notification(R.drawable.notice1,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action);
						count = 0;
						tag1 = false;
						tag2 = true;
					} else if (tag2) {
						nowpro++;
						nowpro++;
						mNotify1 = new Notification(R.drawable.notice2,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action + ".");
						count = 0;
						tag2 = false;
						tag3 = true;
					} else if (tag3) {
						nowpro++;
						nowpro++;
						mNotify1 = new Notification(R.drawable.notice3,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action + "..");
						count = 0;
						tag3 = false;
						tag1 = true;
					}
				} else {
					if (tag1) {
						mNotify1 = new Notification(R.drawable.notice1,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action);
						count = 0;
						tag1 = false;
						tag2 = true;
					} else if (tag2) {
						mNotify1 = new Notification(R.drawable.notice2,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action + ".");
						count = 0;
						tag2 = false;
						tag3 = true;
					} else if (tag3) {
						mNotify1 = new Notification(R.drawable.notice3,
								"邮件发送中!", System.currentTimeMillis());
						contentView.setTextViewText(R.id.send_mail_notifi_them,
								theme);
						contentView.setTextViewText(
								R.id.send_mail_notifi__text, action + "..");
						count = 0;
						tag3 = false;
						tag1 = true;
					}
				}
				// The same RemoteViews is reused, so it is reattached to each newly built
				// Notification along with a fresh content intent.
				mNotify1.contentView = contentView;
				mNotify1.contentIntent = PendingIntent.getActivity(mContext, 0,
						appIntent, 0);
				mNotificationManager.notify("sendmail", 0, mNotify1);
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt does not end the thread; it is printed and counted as a pass,
					// and only clearing tag stops the loop.
					e.printStackTrace();
				}
				count++;
			}
		}
	}
}
