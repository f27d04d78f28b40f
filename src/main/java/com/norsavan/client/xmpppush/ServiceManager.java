package com.norsavan.client.xmpppush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.log4j.Logger;

/**
 * Starts and stops the push service (NotificationService). The XMPP server host and the device
 * sequence given here are saved in the shared preferences, where NotificationService reads them
 * when it is created. The sequence is the XMPP user name; the password is derived from it.
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeAndroidpnLogTag(ServiceManager.class);
	private static final Logger logger = Logger.getLogger(ServiceManager.class);

	/** 推送连接参数的存放位置 */
	static final String SHARED_PREFERENCE_NAME = "xmpp_push";
	static final String XMPP_HOST = "XMPP_HOST";
	static final String XMPP_USERNAME = "XMPP_USERNAME";
	static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	private Context context;
	private String xmppHost;
	private String xmppUsername;

	/**
	 * @param context  the context that starts and stops the service
	 * @param host     the XMPP server (the mail host, GlobleData.getHost()); also the XMPP domain
	 * @param sequence the device sequence, used as the XMPP user name
	 */
	public ServiceManager(Context context, String host, String sequence) {
		this.context = context;
		this.xmppHost = host;
		this.xmppUsername = sequence;

		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(XMPP_HOST, xmppHost);
		editor.putString(XMPP_USERNAME, xmppUsername);
		editor.putString(XMPP_PASSWORD, newPassword(xmppUsername));
		editor.commit();
	}

	/**
	 * 启动推送服务。服务已在运行时只会再连接一次。
	 */
	public void startService() {
		Log.i(LOGTAG, "startService: host=" + xmppHost + " username=" + xmppUsername);
		logger.info("startService: host=" + xmppHost + " username=" + xmppUsername);
		context.startService(new Intent(context, NotificationService.class));
	}

	/**
	 * 停止推送服务，服务在 onDestroy 中断开连接。
	 */
	public void stopService() {
		Log.i(LOGTAG, "stopService...");
		logger.info("stopService...");
		context.stopService(new Intent(context, NotificationService.class));
	}

	/**
	 * The XMPP password of a device. Only the sequence is given, so the password is derived from
	 * it: the sequence itself. It is the same every time for the same sequence, so the account
	 * registered on the first connect logs in again even after the preferences were cleared.
	 */
	static String newPassword(String sequence) {
		return sequence;
	}
}
