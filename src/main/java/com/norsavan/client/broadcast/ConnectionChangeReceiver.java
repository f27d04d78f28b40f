/*
 * On any connectivity broadcast, if the app currently marks the network as connected, clears that
 * flag and shows the network notification. It also disconnects the notification service's XMPP
 * connection when one is up. The system availability value is only logged and decides nothing, so
 * even a change to connected clears the flag.
 */
package com.norsavan.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsavan.client.NotificationHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger.getLogger(ConnectionChangeReceiver.class);
	
	public ConnectionChangeReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isNetWorkAvailable = ZzyUtil.isSystemNetAvailable(context);
		
		logger.warn("isSystemNetAvailable=" + isNetWorkAvailable);
		
		//网络状态变化时，标记为未连接并断开推送连接
		if(GlobleData.isNetConnect) {
			GlobleData.isNetConnect = false;
			NotificationHelper.notificationNetwork(context);

			if (GlobleData.notificationService != null
					&& GlobleData.notificationService.getXmppManager() != null
					&& GlobleData.notificationService.getXmppManager().getConnection() != null
					&& GlobleData.notificationService.getXmppManager().getConnection().isConnected()) {
				GlobleData.notificationService.disconnect();
			}
		}
	}

}
