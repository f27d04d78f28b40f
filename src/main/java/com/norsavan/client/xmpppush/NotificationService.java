package com.norsavan.client.xmpppush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.norsavan.client.push.HandlePushReceiveMail;
import com.norsavan.client.push.IHandlePushMessage;
import com.norsavan.client.push.PushMsg;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;

/**
 * The push service. It holds this device's XMPP connection (XmppManager, built in onCreate from
 * what ServiceManager saved) and hands every push received to HandlePushReceiveMail, which fetches
 * that mail and shows the new-mail notification. From onCreate to onDestroy it is
 * GlobleData.notificationService. connect() and disconnect() only queue the work on the service's
 * single-thread executor, so they return at once and run one after another.
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeAndroidpnLogTag(NotificationService.class);
	private static final Logger logger = Logger.getLogger(NotificationService.class);

	private ExecutorService executorService;
	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		Log.d(LOGTAG, "onCreate()...");
		logger.info("NotificationService onCreate...");
		super.onCreate();
		executorService = Executors.newSingleThreadExecutor();

		SharedPreferences sharedPrefs = getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String host = sharedPrefs.getString(ServiceManager.XMPP_HOST, "");
		String username = sharedPrefs.getString(ServiceManager.XMPP_USERNAME, "");
		String password = sharedPrefs.getString(ServiceManager.XMPP_PASSWORD, "");
		xmppManager = new XmppManager(host, GlobalData.XMPPSERVER_PORT, username, password, new PushMessageHandler());

		GlobleData.notificationService = this;
	}

	/**
	 * Every start request connects (nothing happens when already connected).
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(LOGTAG, "onStart()...");
		logger.info("NotificationService onStart...");
		super.onStart(intent, startId);
		connect();
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "onDestroy()...");
		logger.info("NotificationService onDestroy...");
		if (GlobleData.notificationService == this) {
			GlobleData.notificationService = null;
		}
		// The queued disconnect still runs after shutdown; nothing can be queued after it.
		disconnect();
		executorService.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 连接推送服务器（在线程池中执行）
	 */
	public void connect() {
		submit(new Runnable() {
			@Override
			public void run() {
				xmppManager.connect();
			}
		});
	}

	/**
	 * 断开推送连接（在线程池中执行）
	 */
	public void disconnect() {
		submit(new Runnable() {
			@Override
			public void run() {
				xmppManager.disconnect();
			}
		});
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Once the service is destroyed the executor is shut down and the task is dropped.
	 */
	private void submit(Runnable task) {
		try {
			executorService.submit(task);
		} catch (RejectedExecutionException e) {
			logger.warn("NotificationService is stopped, task dropped");
		}
	}

	/**
	 * Hands a push to HandlePushReceiveMail with the account name as this device spells it (the
	 * server may send it in another case). A push for an account this device does not have is
	 * dropped.
	 */
	private class PushMessageHandler implements IHandlePushMessage {

		private HandlePushReceiveMail handler = new HandlePushReceiveMail(NotificationService.this);

		@Override
		public void handlerPushMsg(PushMsg msg) {
			UserAccount ua = GlobleData.getAccount(msg.username);
			for (int i = 0; ua == null && i < GlobleData.getAccountSize(); i++) {
				UserAccount account = GlobleData.getAccountByIndex(NotificationService.this, i);
				if (account != null && msg.username.equalsIgnoreCase(account.username)) {
					ua = account;
				}
			}
			if (ua == null) {
				logger.warn("push for an account not on this device: " + msg);
				return;
			}
			msg.username = ua.username;
			handler.handlerPushMsg(msg);
		}

		@Override
		public void test(String params) {

		}
	}
}
