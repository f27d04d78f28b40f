// Stand-in for the app's push server, written from the client's code: sends new-mail pushes over XMPP (Prosody, stubs/prosody).
package com.norsavan.stub;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import com.norsavan.client.xmpppush.XmppManager;

/**
 * A mail listener (StubMailServer.addMailListener) that pushes every mail stored in one of an
 * account's push folders (StubMailStore.pushFolders, what GetSettingsEx reports) to each device
 * whose latest PushRegister for that account was a register. The device's XMPP user is its
 * sequence on the XMPP domain the client uses, which is the mail host (the server list's answer).
 * The sender logs into the XMPP server with its own account, registered in-band on first use.
 * <p>
 * A push is a headline message to the bare JID sequence@domain (delivered to the connected client,
 * never stored for an offline one; the client polls anyway) carrying the element
 * XmppManager parses:
 * <pre>
 * &lt;push xmlns="norsavan:push" username="account" folder="INBOX" uid="7"/&gt;
 * </pre>
 * Sending runs on a thread of its own, in arrival order; failures are printed and the push is
 * dropped.
 */
public class StubPushSender implements StubMailServer.MailListener {

	public static final String SENDER = "stub-push-sender";
	public static final String SENDER_PASSWORD = "stub-push-sender";
	public static final int XMPP_PORT = 5222;

	private final StubMailStore store;
	private final String host;
	private final int port;
	private final String domain;
	private final ExecutorService sending = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "stub-push-sender");
		t.setDaemon(true);
		return t;
	});
	private XMPPTCPConnection connection;
	private volatile boolean verbose;

	/** XMPP server host:port; domain is the XMPP domain (the mail host the client was given). */
	public StubPushSender(StubMailStore store, String host, int port, String domain) {
		this.store = store;
		this.host = host;
		this.port = port;
		this.domain = domain;
	}

	/** XMPP server on host:5222, XMPP domain host. */
	public StubPushSender(StubMailStore store, String host) {
		this(store, host, XMPP_PORT, host);
	}

	/** One line per push on System.out. */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public void mailArrived(String account, String folder, long uid) {
		if (!isPushFolder(account, folder)) return;
		List<Long> devices = pushedDevices(account);
		if (devices.isEmpty()) return;
		sending.submit(() -> {
			for (long sequence : devices) send(sequence, account, folder, uid);
		});
	}

	/** Waits until the pushes queued so far are sent (or failed). */
	public void flush(long timeoutMillis) throws Exception {
		sending.submit(() -> {
		}).get(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void close() {
		sending.shutdownNow();
		synchronized (this) {
			if (connection != null) connection.disconnect();
			connection = null;
		}
	}

	private boolean isPushFolder(String account, String folder) {
		for (String f : store.pushFolders(account)) {
			if (f.equalsIgnoreCase(folder)) return true;
		}
		return false;
	}

	/** The sequences whose latest PushRegister for the account was a register (action 0). */
	private List<Long> pushedDevices(String account) {
		Map<Long, Integer> latest = new LinkedHashMap<Long, Integer>();
		for (StubMailStore.PushRegistration r : store.pushRegistrations()) {
			if (r.account.equals(account) && r.sequence >= 0) latest.put(r.sequence, r.action);
		}
		List<Long> ret = new ArrayList<Long>();
		for (Map.Entry<Long, Integer> e : latest.entrySet()) {
			if (e.getValue() == 0) ret.add(e.getKey());
		}
		return ret;
	}

	private synchronized void send(long sequence, String account, String folder, long uid) {
		try {
			XMPPTCPConnection c = connected();
			Message push = c.getStanzaFactory().buildMessageStanza()
					.to(JidCreate.entityBareFrom(sequence + "@" + domain))
					.ofType(Message.Type.headline)
					.addExtension(StandardExtensionElement.builder(XmppManager.PUSH_ELEMENT, XmppManager.PUSH_NAMESPACE)
							.addAttribute(XmppManager.PUSH_USERNAME, account)
							.addAttribute(XmppManager.PUSH_FOLDER, folder)
							.addAttribute(XmppManager.PUSH_UID, String.valueOf(uid))
							.build())
					.build();
			c.sendStanza(push);
			if (verbose) System.out.println("[push] " + push.toXML());
		} catch (Exception e) {
			System.out.println("[push] not sent to " + sequence + " (" + account + " " + folder + " uid=" + uid + "): " + e);
		}
	}

	/** The logged-in connection, connecting (and registering the sender on first use) as needed. */
	private XMPPTCPConnection connected() throws Exception {
		if (connection != null && connection.isAuthenticated()) return connection;
		if (connection == null) {
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(domain)
					.setHostAddress(InetAddress.getByName(host))
					.setPort(port)
					.setSecurityMode(SecurityMode.disabled)
					.setUsernameAndPassword(SENDER, SENDER_PASSWORD)
					.setResource("stub")
					.build());
		}
		try {
			if (!connection.isConnected()) connection.connect();
			try {
				connection.login();
			} catch (SASLErrorException e) {
				AccountManager am = AccountManager.getInstance(connection);
				am.sensitiveOperationOverInsecureConnection(true); // the stub XMPP server has no TLS
				am.createAccount(Localpart.from(SENDER), SENDER_PASSWORD);
				connection.login();
			}
		} catch (Exception e) {
			connection.disconnect();
			throw e;
		}
		return connection;
	}
}
