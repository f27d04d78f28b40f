package com.norsavan.client.broadcast;

import android.content.Context;
import android.content.Intent;

import com.norsavan.client.dbpojo.MailList;

/**
 * Sends the three update_activity_action broadcasts that UpdateActivityReceiver tells apart by the
 * "flag" extra.
 */
public class ReceiveMailBroadcastSender{
	private Context context;
	
	public ReceiveMailBroadcastSender(Context context) {
		this.context = context;
	}
	
	/**
	 * do before receive mail
	 */
	public void sendDoBeforeReceiveMail() {
		Intent intent = new Intent();
		intent.putExtra(UpdateActivityReceiver.EXTRA_FLAG, UpdateActivityReceiver.DO_BEFORE_RECEIVE);
		intent.setAction("update_activity_action");
		// setPackage limits delivery to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * do receiving mail， when receive a mail , do this action
	 * @param ml, the mail has received
	 */
	public void sendDoReceivingMail(MailList ml) {
		Intent intent = new Intent();
		intent.putExtra(UpdateActivityReceiver.EXTRA_FLAG, UpdateActivityReceiver.DO_RECEIVING);
		intent.setAction("update_activity_action");
		intent.setPackage(context.getPackageName());
		// UpdateActivityReceiver reads this entry back with getSerializable under EXTRA_MAILLIST.
		intent.putExtra(UpdateActivityReceiver.EXTRA_MAILLIST, ml);
		context.sendBroadcast(intent);
	}
	
	/**
	 * do after receive mail
	 * @param msgCount, the flag passed to the receiver
	 */
	public void sendDoAfterReceiveMail(int msgCount) {
		Intent intent = new Intent();
		intent.putExtra(UpdateActivityReceiver.EXTRA_FLAG, UpdateActivityReceiver.DO_AFTER_RECEIVE);
		intent.setAction("update_activity_action");
		intent.setPackage(context.getPackageName());
		// The receiver reads this under EXTRA_MSG_FLAG and uses 0 when it is absent.
		intent.putExtra(UpdateActivityReceiver.EXTRA_MSG_FLAG, msgCount);
		context.sendBroadcast(intent);
	}

}
