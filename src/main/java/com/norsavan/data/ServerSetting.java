package com.norsavan.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;

/**
 * Address and port of the directory server (GlobleData.IHOST and
 * GlobalData.SOCKET_SERVER_PORT_IHOST). Values set here are kept in the SharedPreferences file
 * PREFS_NAME of the context last given to readServerSetting, so they survive a restart.
 */
public class ServerSetting {

	private static final Logger logger = Logger.getLogger(ServerSetting.class);

	/**
	 * The central host. Accounts of its own mail domain (the host name without its first label)
	 * are the system mailbox accounts.
	 */
	public static final String ZZY_HOST = "central.mail.example";
	private static final String ZZY_DOMAIN = ZZY_HOST.substring(ZZY_HOST.indexOf('.') + 1);

	/**
	 * The built-in address and port, captured when this class is loaded. Only this class changes
	 * the two statics, and only through an instance, so they still hold their initial values then.
	 */
	private static final String DEFAULT_HOST = GlobleData.IHOST;
	private static final int DEFAULT_PORT = GlobalData.SOCKET_SERVER_PORT_IHOST;

	public static final String PREFS_NAME = "server_setting";
	private static final String KEY_SERVER_ADD = "server_add";
	private static final String KEY_SERVER_PORT = "server_port";

	private static ServerSetting serverSetting;

	/**
	 * Application context from the last readServerSetting; null until then, and while it is null
	 * the setters change the statics only.
	 */
	private Context context;

	private ServerSetting() {
	}

	public static synchronized ServerSetting getInstance() {
		if (serverSetting == null) {
			serverSetting = new ServerSetting();
		}
		return serverSetting;
	}

	/**
	 * Loads the stored address and port into GlobleData.IHOST and
	 * GlobalData.SOCKET_SERVER_PORT_IHOST and keeps the context for the setters. A value that was
	 * never stored leaves its static as it is.
	 */
	public void readServerSetting(Context context) {
		if (context == null)
			return;
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		SharedPreferences sp = getPreferences();
		if (sp.contains(KEY_SERVER_ADD)) {
			GlobleData.IHOST = sp.getString(KEY_SERVER_ADD, DEFAULT_HOST);
		}
		if (sp.contains(KEY_SERVER_PORT)) {
			GlobalData.SOCKET_SERVER_PORT_IHOST = sp.getInt(KEY_SERVER_PORT, DEFAULT_PORT);
		}
		logger.info("readServerSetting: " + GlobleData.IHOST + ":" + GlobalData.SOCKET_SERVER_PORT_IHOST);
	}

	public void setServerAdd(String serverAdd) {
		GlobleData.IHOST = serverAdd;
		SharedPreferences sp = getPreferences();
		if (sp != null) {
			sp.edit().putString(KEY_SERVER_ADD, serverAdd).commit();
		}
		logger.info("setServerAdd: " + serverAdd);
	}

	public void setServerPort(int serverPort) {
		GlobalData.SOCKET_SERVER_PORT_IHOST = serverPort;
		SharedPreferences sp = getPreferences();
		if (sp != null) {
			sp.edit().putInt(KEY_SERVER_PORT, serverPort).commit();
		}
		logger.info("setServerPort: " + serverPort);
	}

	/**
	 * Sets the built-in address and port again and forgets the stored ones.
	 */
	public void recoverServerSetting() {
		GlobleData.IHOST = DEFAULT_HOST;
		GlobalData.SOCKET_SERVER_PORT_IHOST = DEFAULT_PORT;
		SharedPreferences sp = getPreferences();
		if (sp != null) {
			sp.edit().remove(KEY_SERVER_ADD).remove(KEY_SERVER_PORT).commit();
		}
		logger.info("recoverServerSetting: " + DEFAULT_HOST + ":" + DEFAULT_PORT);
	}

	/**
	 * The address to use for accountName: the current one when the user set an own server,
	 * otherwise the built-in one for that name (getServerAddByName).
	 */
	public String getServerAdd(String accountName) {
		if (isOwnServer()) {
			return GlobleData.IHOST;
		}
		return getServerAddByName(accountName);
	}

	/**
	 * The port to use for accountName, chosen like getServerAdd.
	 */
	public int getServerPort(String accountName) {
		if (isOwnServer()) {
			return GlobalData.SOCKET_SERVER_PORT_IHOST;
		}
		return getServerPortByName(accountName);
	}

	/**
	 * The built-in address for accountName: the central host for a system mailbox account,
	 * otherwise the initial GlobleData.IHOST.
	 */
	public String getServerAddByName(String accountName) {
		return isZzyAccount(accountName) ? ZZY_HOST : DEFAULT_HOST;
	}

	/**
	 * The built-in port, the same for every account.
	 */
	public int getServerPortByName(String accountName) {
		return DEFAULT_PORT;
	}

	/**
	 * True when the address's domain (after the last '@', case ignored) is the central host's own
	 * mail domain. A name without '@' is not a system mailbox account.
	 */
	public boolean isZzyAccount(String username) {
		if (username == null)
			return false;
		int idx = username.lastIndexOf('@');
		if (idx == -1)
			return false;
		String domain = username.substring(idx + 1).trim();
		return ZZY_DOMAIN.equalsIgnoreCase(domain);
	}

	/**
	 * True when the current address and port are neither of the built-in pairs, that is, the user
	 * entered an own server.
	 */
	private boolean isOwnServer() {
		int port = GlobalData.SOCKET_SERVER_PORT_IHOST;
		String host = GlobleData.IHOST;
		if (port != DEFAULT_PORT)
			return true;
		return !(DEFAULT_HOST.equals(host) || ZZY_HOST.equals(host));
	}

	private SharedPreferences getPreferences() {
		if (context == null)
			return null;
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
