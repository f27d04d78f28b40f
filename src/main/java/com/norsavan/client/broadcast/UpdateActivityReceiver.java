package com.norsavan.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsavan.client.dbpojo.MailList;

import org.apache.log4j.Logger;

/**
 * 刷新界面
 */
public class UpdateActivityReceiver extends BroadcastReceiver {
	
	
	/**
	 * do something before receive mail
	 */
	public final static int DO_BEFORE_RECEIVE = 0;
	
	/**
	 * update ui when a new mail received
	 */
	public final static int DO_RECEIVING = 1;
	
	/**
	 * do something after the receive mail action finished
	 */
	public final static int DO_AFTER_RECEIVE = 2;
	
	/**
	 * the extra key of the action flag
	 */
	public static String EXTRA_FLAG = "flag";
	
	/**
	 * the extra key of the mailList
	 */
	public static String EXTRA_MAILLIST = "maillist";
	
	/**
	 * the extra key of the message flag
	 */
	public static String EXTRA_MSG_FLAG = "msgFlag";

	private static final Logger logger = Logger.getLogger(UpdateActivityReceiver.class);	
	/**
	 * May be null; then every broadcast is only logged.
	 */
	private IDoUpdateUI iUpdate;
	
	/**
	 * @param iUpdate the instance of IDoUpdateUI
	 */
	public UpdateActivityReceiver(IDoUpdateUI iUpdate) {
		this.iUpdate = iUpdate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UpdateActivityReceiver", "excute Reiceive");
		logger.info("UpdateActivityReceiver execute...");
		// A missing flag defaults to DO_BEFORE_RECEIVE, so a bare update_activity_action intent
		// runs doBeforeReceiveMail. Unknown flags do nothing.
		int flag = intent.getIntExtra(EXTRA_FLAG, DO_BEFORE_RECEIVE);
		
		if (this.iUpdate != null) {
			if (flag == DO_BEFORE_RECEIVE) {
				iUpdate.doBeforeReceiveMail();
			} else if (flag == DO_RECEIVING) {
				// Without extras the per-mail update is skipped. With extras but no mail entry,
				// doReceivingMail gets null.
				if (intent.getExtras() != null) {
					MailList ml = (MailList)intent.getExtras().getSerializable(EXTRA_MAILLIST);
					iUpdate.doReceivingMail(ml);
				}
			} else if (flag == DO_AFTER_RECEIVE) {
				int msgFlag = intent.getIntExtra(EXTRA_MSG_FLAG, 0);
				iUpdate.doAfterReceiveMail(msgFlag);
			}
		}
		else {
			Log.e("UpdateActivityReceiver", "updater is null");
		}
	}
}
