package com.norsavan.client.xmpppush;

import com.norsavan.client.push.IHandlePushMessage;
import com.norsavan.client.push.PushMsg;

import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * The XMPP connection of the push service. It logs in as the device (user name = sequence) on the
 * mail host, registering the account in-band when the server does not know it yet, and turns
 * every push message into a PushMsg for the handler.
 * <p>
 * A push is a message stanza (type headline, sent to the bare JID sequence@host) that carries
 * <pre>
 * &lt;push xmlns="norsavan:push" username="account address" folder="folder full name" uid="mail uid"/&gt;
 * </pre>
 * connect() and disconnect() block; NotificationService runs them on its executor.
 */
public class XmppManager {

	private static final Logger logger = Logger.getLogger(XmppManager.class);

	/** 推送消息的扩展元素 */
	public static final String PUSH_ELEMENT = "push";
	public static final String PUSH_NAMESPACE = "norsavan:push";
	public static final String PUSH_USERNAME = "username";
	public static final String PUSH_FOLDER = "folder";
	public static final String PUSH_UID = "uid";

	/** XMPP resource of this client */
	private static final String XMPP_RESOURCE_NAME = "Bossmail";

	private String xmppHost;
	private int xmppPort;
	private String username;
	private String password;
	private IHandlePushMessage handler;

	/** Created by the first connect and reused afterwards; null before. */
	private volatile XMPPTCPConnection connection;

	/**
	 * @param host     the XMPP server, also the XMPP domain
	 * @param port     the client port (5222)
	 * @param username the device sequence
	 * @param password see ServiceManager
	 * @param handler  gets every push received
	 */
	public XmppManager(String host, int port, String username, String password, IHandlePushMessage handler) {
		this.xmppHost = host;
		this.xmppPort = port;
		this.username = username;
		this.password = password;
		this.handler = handler;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public String getXmppUsername() {
		return username;
	}

	/**
	 * Connected and logged in.
	 */
	public boolean isConnected() {
		XMPPTCPConnection c = connection;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/**
	 * Connects and logs in unless that is done already. A login the server refuses is followed by
	 * an in-band registration of the user and a second login. Failures are logged; the connection
	 * is then closed, so the next call starts over.
	 */
	public synchronized void connect() {
		if (isConnected()) {
			logger.info("connect: already connected as " + username);
			return;
		}
		if (xmppHost == null || xmppHost.length() == 0) {
			logger.warn("connect: no XMPP host yet");
			return;
		}
		logger.info("connect: " + username + "@" + xmppHost + ":" + xmppPort);
		try {
			if (connection == null) {
				connection = newConnection();
			}
			if (!connection.isConnected()) {
				connection.connect();
			}
			try {
				connection.login();
			} catch (SASLErrorException e) {
				// 服务器上还没有这个用户：注册后再登录
				logger.info("login refused (" + e.getMessage() + "), registering " + username);
				AccountManager accountManager = AccountManager.getInstance(connection);
				// The push server offers no TLS (see the security mode in newConnection).
				accountManager.sensitiveOperationOverInsecureConnection(true);
				accountManager.createAccount(Localpart.from(username), password);
				connection.login();
			}
			logger.info("connect: logged in as " + connection.getUser());
		} catch (Exception e) {
			logger.error("connect failed: " + username + "@" + xmppHost + ":" + xmppPort, e);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Closes the connection; connect() opens it again.
	 */
	public synchronized void disconnect() {
		logger.info("disconnect: " + username);
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	private XMPPTCPConnection newConnection() throws Exception {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(xmppHost)
				.setHostAddress(InetAddress.getByName(xmppHost))
				.setPort(xmppPort)
				.setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(username, password)
				.setResource(XMPP_RESOURCE_NAME)
				.build();
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		// Pushes are handed on one at a time, in the order they arrive.
		c.addSyncStanzaListener(new PushPacketListener(),
				new AndFilter(StanzaTypeFilter.MESSAGE, new StanzaExtensionFilter(PUSH_ELEMENT, PUSH_NAMESPACE)));
		return c;
	}

	/**
	 * The PushMsg a push message carries: the account, folder and uid attributes of its push
	 * element.
	 */
	static PushMsg toPushMsg(Message message) {
		StandardExtensionElement push = (StandardExtensionElement) message.getExtensionElement(PUSH_ELEMENT,
				PUSH_NAMESPACE);
		return new PushMsg(push.getAttributeValue(PUSH_USERNAME), push.getAttributeValue(PUSH_FOLDER),
				Long.parseLong(push.getAttributeValue(PUSH_UID)));
	}

	/**
	 * Hands every push message to the handler.
	 */
	private class PushPacketListener implements StanzaListener {
		@Override
		public void processStanza(Stanza packet) {
			logger.info("push received: " + packet.toXML());
			PushMsg msg = toPushMsg((Message) packet);
			try {
				handler.handlerPushMsg(msg);
			} catch (Exception e) {
				logger.error("handlerPushMsg failed: " + msg, e);
			}
		}
	}
}
