package com.norsavan.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * Registered by MailService for media mounted, unmounted and eject. The storage paths are worked
 * out again on each use, so only the attachment folder shown to the user is refreshed here.
 */
public class SDCardReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger.getLogger(SDCardReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.info("sdcard state: " + intent.getAction());
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			GlobleData.FOLDER_ADDRESS = GlobleData.getAttachPath_NoSpace();
		}
	}
}
