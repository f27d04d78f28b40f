// Stand-in for the app's mail/directory server, written from the client's code: sockets, framing and the request handlers.
package com.norsavan.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.calneno.server.data.ContactList;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.FolderList;
import org.calneno.server.data.ForwardMail;
import org.calneno.server.data.GroupContact;
import org.calneno.server.data.GroupList;
import org.calneno.server.data.MailAttachment;
import org.calneno.server.data.NotSupportConvertException;
import org.calneno.server.data.PasswordConvertor;
import org.calneno.server.data.ReceiveMails;
import org.calneno.server.data.Sequence;
import org.calneno.server.data.ServerList;
import org.calneno.server.data.ServerMail;
import org.calneno.server.data.ServerSettings;
import org.calneno.server.data.UidList;

/**
 * Small replacement for the directory (6665) and mail (6666) servers, for tests and manual runs.
 * Both ports serve every method (the client sends ValidateAccount, PushRegister, ... to the
 * directory port and the rest to the mail port). Connections carry any number of requests until
 * the client closes; a bare connect-then-close (the reachability probe) is fine; an unknown
 * method closes the connection. Replies follow the client's own reading of them
 * (client/SocketService.java).
 */
public class StubMailServer {

	/** Told about every mail stored in a folder: delivered, put in INBOX.Sent, or put by a test. */
	public interface MailListener {
		void mailArrived(String account, String folder, long uid);
	}

	public static final int DIRECTORY_PORT = 6665;
	public static final int MAIL_PORT = 6666;
	private static final int CONVERT = 12;
	private static final Set<String> STREAMED = new HashSet<String>(Arrays.asList("SendMail4Ex", "ForwardMailEx"));

	private final StubMailStore store;
	private final String bindAddress;
	private final int[] ports;
	private final ServerSocket[] listeners = new ServerSocket[2];
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final String advertisedHost;
	private volatile boolean verbose;
	private final List<String> blocks = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public StubMailServer(StubMailStore store, String bindAddress, int directoryPort, int mailPort) {
		this.store = store;
		this.bindAddress = bindAddress;
		this.ports = new int[] { directoryPort, mailPort };
		boolean wildcard = bindAddress.equals("0.0.0.0") || bindAddress.equals("::");
		this.advertisedHost = wildcard ? "127.0.0.1" : bindAddress;
	}

	/** 127.0.0.1, ports 6665 and 6666. */
	public StubMailServer(Path accountsFile) throws IOException {
		this(StubMailStore.load(accountsFile), "127.0.0.1", DIRECTORY_PORT, MAIL_PORT);
	}

	public StubMailServer(Path accountsFile, String bindAddress, int directoryPort, int mailPort) throws IOException {
		this(StubMailStore.load(accountsFile), bindAddress, directoryPort, mailPort);
	}

	// ---- API for tests ----

	public StubMailStore store() {
		return store;
	}

	/** Port 0 binds a free port; these give the bound ports after start(). */
	public int directoryPort() {
		return ports[0];
	}

	public int mailPort() {
		return ports[1];
	}

	/** One line per request on System.out. */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** Every ReceiveOneAttachment2BlockEx asked for, in order: "uid/section start+count". */
	public List<String> attachmentBlocks() {
		return new ArrayList<String>(blocks);
	}

	public long putMail(String account, String folder, StubMail mail) {
		return store.putMail(account, folder, mail);
	}

	public List<StubMail> mails(String account, String folder) {
		return store.mails(account, folder);
	}

	public void addMailListener(MailListener l) {
		store.addListener(l);
	}

	public synchronized void start() throws IOException {
		if (listeners[0] != null) return;
		try {
			for (int i = 0; i < 2; i++) {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), ports[i]), 50);
				listeners[i] = ss;
				ports[i] = ss.getLocalPort();
				Thread t = new Thread(() -> acceptLoop(ss), "stub-accept-" + ports[i]);
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public synchronized void stop() {
		for (int i = 0; i < 2; i++) {
			if (listeners[i] != null) {
				try {
					listeners[i].close();
				} catch (IOException ignored) {
				}
				listeners[i] = null;
			}
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		open.clear();
	}

	/**
	 * [--push] accountsFile [bindAddress [directoryPort [mailPort]]]; runs until killed. --push sends
	 * new-mail pushes through the XMPP server on the advertised host, port 5222 (StubPushSender).
	 */
	public static void main(String[] args) throws Exception {
		boolean push = args.length > 0 && args[0].equals("--push");
		if (push) args = Arrays.copyOfRange(args, 1, args.length);
		if (args.length < 1) {
			System.err.println("usage: StubMailServer [--push] accountsFile [bindAddress [directoryPort [mailPort]]]");
			System.exit(2);
		}
		String bind = args.length > 1 ? args[1] : "127.0.0.1";
		int dir = args.length > 2 ? Integer.parseInt(args[2]) : DIRECTORY_PORT;
		int mail = args.length > 3 ? Integer.parseInt(args[3]) : MAIL_PORT;
		StubMailServer server = new StubMailServer(Paths.get(args[0]), bind, dir, mail);
		server.setVerbose(true);
		if (push) {
			StubPushSender sender = new StubPushSender(server.store, server.advertisedHost);
			sender.setVerbose(true);
			server.addMailListener(sender);
		}
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("StubMailServer: directory " + bind + ":" + server.directoryPort() + ", mail " + bind + ":"
				+ server.mailPort() + ", server list answers " + server.advertisedHost + ", accounts "
				+ server.store.accounts());
		Thread.currentThread().join();
	}

	// ---- connections ----

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!ss.isClosed()) e.printStackTrace();
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				int n;
				try {
					n = in.readInt();
				} catch (EOFException e) {
					return; // closed by the client, possibly without a request (probe)
				}
				String method = DataUtils.readString(in);
				int rest = n - 4 - method.getBytes(StandardCharsets.UTF_8).length;
				if (rest < 0) return;
				boolean ok;
				if (STREAMED.contains(method)) {
					// Parsed field by field: the frame length covers the header plus the streamed payload.
					ok = handleSend(method, in, out);
				} else {
					ok = handle(method, new DataInputStream(new ByteArrayInputStream(DataUtils.readByte(in, rest))), out);
				}
				out.flush();
				if (!ok) {
					log("unknown method " + method + ", closing");
					return;
				}
			}
		} catch (IOException e) {
			if (verbose && !s.isClosed()) log("connection ended: " + e);
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void log(String msg) {
		if (verbose) System.out.println("[stub] " + msg);
	}

	// ---- replies ----

	/** R-OBJ: int N, Convert12(object bytes). */
	private static void obj(DataOutputStream out, byte[] objectBytes) throws IOException {
		try {
			out.write(DataUtils.insertBufferLength(DataUtils.Convert(objectBytes, CONVERT)));
		} catch (NotSupportConvertException e) {
			throw new IOException(e);
		}
	}

	/** R-INT / R-INT-WAIT (never sends -9). */
	private static void rint(DataOutputStream out, int code) throws IOException {
		out.writeInt(4);
		out.writeInt(code);
	}

	/** R-LONG. */
	private static void rlong(DataOutputStream out, long value) throws IOException {
		out.writeInt(8);
		out.writeLong(value);
	}

	private static byte[] sendReturn(int code, String unknown) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(code);
		DataUtils.writeString(d, unknown);
		d.flush();
		return b.toByteArray();
	}

	private static String plain(String converted) {
		return PasswordConvertor.randomDeconvert(converted, CONVERT);
	}

	/** The password check (any seq is accepted): 0, -2 or -14. */
	private int auth(String user, String cpass) {
		return store.login(user, plain(cpass));
	}

	// ---- request handlers ----

	private boolean handle(String method, DataInputStream in, DataOutputStream out) throws IOException {
		String seq, user, pass, folder, section;
		long uid;
		int code;
		switch (method) {
		case "Register2Ex": {
			String info = DataUtils.readString(in), imei = DataUtils.readString(in);
			Sequence s = new Sequence();
			s.sequence = store.register(imei);
			log(method + " info=" + info + " imei=" + imei + " -> " + s.sequence);
			obj(out, s.convertToBytes());
			return true;
		}
		case "GetServerList":
		case "GetServerList2": {
			seq = DataUtils.readString(in);
			user = method.equals("GetServerList2") ? DataUtils.readString(in) : "";
			ServerList l = ServerList.errorObject(0);
			l.count = 1;
			l.server = new String[] { advertisedHost };
			log(method + " " + user + " -> " + l.ReturnCode + " " + Arrays.toString(l.server));
			obj(out, l.convertToBytes());
			return true;
		}
		case "ValidateZzyEx":
		case "ValidateZzyDomainEx": {
			seq = DataUtils.readString(in);
			String name = DataUtils.readString(in);
			code = (method.equals("ValidateZzyEx") ? store.hasAccount(name) : store.servesDomain(name)) ? 1 : 0;
			log(method + " " + name + " -> " + code);
			rint(out, code);
			return true;
		}
		case "ValidateAccount":
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			code = auth(user, DataUtils.readString(in));
			log(method + " " + user + " -> " + code);
			rint(out, code);
			return true;
		case "PushRegister": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			int action = in.readInt();
			code = auth(user, pass);
			if (code == 0) {
				long sequence;
				try {
					sequence = Long.parseLong(plain(seq).trim());
				} catch (NumberFormatException e) {
					sequence = -1;
				}
				store.pushRegister(user, sequence, action);
			}
			log(method + " " + user + " action=" + action + " -> " + code);
			rint(out, code);
			return true;
		}
		case "GetSettingsEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			code = auth(user, DataUtils.readString(in));
			ServerSettings s = ServerSettings.errorObject(code);
			if (code == 0) {
				s.fax = store.fax(user);
				s.folder = store.pushFolders(user).toArray(new String[0]);
				s.pushCount = s.folder.length;
			}
			log(method + " " + user + " -> " + code);
			obj(out, s.convertToBytes());
			return true;
		}
		case "FolderListEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			code = auth(user, DataUtils.readString(in));
			FolderList f = new FolderList();
			f.ReturnCode = code;
			f.folders = code == 0 ? store.folders(user).toArray(new String[0]) : new String[0];
			f.count = f.folders.length;
			log(method + " " + user + " -> " + code + " " + Arrays.toString(f.folders));
			obj(out, f.convertToBytes());
			return true;
		}
		case "UidListEx2":
		case "UidUnreadListEx2":
		case "UidNewListEx":
		case "UidUnreadNewListEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			folder = DataUtils.readString(in);
			uid = in.readLong();
			int[] tail = new int[in.available() / 4]; // [start,] [count,] convert
			for (int i = 0; i < tail.length; i++) tail[i] = in.readInt();
			boolean newer = method.contains("New");
			int count = newer || tail.length < 2 ? 0 : tail[tail.length - 2];
			UidList l = uidList(auth(user, pass), user, folder, uid, count, method.contains("Unread"), newer);
			log(method + " " + user + " " + folder + " uid=" + uid + " count=" + count + " -> " + l.ReturnCode + " "
					+ Arrays.toString(l.uids));
			obj(out, l.convertToBytes());
			return true;
		}
		case "ReceiveOneMail3Ex": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			folder = DataUtils.readString(in);
			uid = in.readLong();
			code = auth(user, pass);
			ReceiveMails r = ReceiveMails.errorObject(code);
			StubMail m = code == 0 ? store.find(user, folder, uid, false) : null;
			if (m != null) {
				synchronized (store) {
					r.FolderCount = 1;
					r.folder = new String[] { store.resolveFolder(user, folder) };
					r.MailCount = new int[] { 1 };
					r.mails = new ServerMail[][] { { m.toServerMail() } };
				}
			}
			log(method + " " + user + " " + folder + " uid=" + uid + " -> " + code + (m == null ? " (none)" : ""));
			obj(out, r.convertToBytes());
			return true;
		}
		case "AttachmentLengthEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			folder = DataUtils.readString(in);
			uid = in.readLong();
			section = DataUtils.readString(in);
			StubMail.Attachment a = auth(user, pass) == 0 ? attachment(user, folder, uid, section) : null;
			long len = a == null ? 0 : a.data.length;
			log(method + " " + user + " " + folder + " uid=" + uid + " section=" + section + " -> " + len);
			rlong(out, len);
			return true;
		}
		case "ReceiveOneAttachment2BlockEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			folder = DataUtils.readString(in);
			uid = in.readLong();
			section = DataUtils.readString(in);
			long start = in.readLong(), count = in.readLong();
			blocks.add(uid + "/" + section + " " + start + "+" + count);
			code = auth(user, pass);
			StubMail.Attachment a = code == 0 ? attachment(user, folder, uid, section) : null;
			if (code == 0 && (a == null || start < 0 || count <= 0 || start >= a.data.length)) code = -4;
			MailAttachment ma = MailAttachment.errorObject(code);
			ma.type = a == null ? "" : a.type;
			ma.md5 = "";
			if (code == 0) {
				int len = (int) Math.min(count, a.data.length - start);
				ma.attach = Arrays.copyOfRange(a.data, (int) start, (int) start + len);
				ma.AttachLen = len;
				ma.md5 = DataUtils.getMD5(ma.attach);
			}
			log(method + " " + user + " uid=" + uid + " section=" + section + " " + start + "+" + count + " -> " + code);
			obj(out, ma.convertToBytes());
			return true;
		}
		case "MailServerExist":
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			folder = DataUtils.readString(in);
			uid = in.readLong();
			code = auth(user, pass);
			if (code == 0 && store.find(user, folder, uid, true) == null) code = -4;
			log(method + " " + user + " " + folder + " uid=" + uid + " -> " + code);
			rint(out, code);
			return true;
		case "GroupContactListEx": {
			seq = DataUtils.readString(in);
			user = DataUtils.readString(in);
			pass = DataUtils.readString(in);
			boolean shared = in.readBoolean();
			code = auth(user, pass);
			GroupContact gc = groupContact(code, code == 0 ? store.contacts(user, shared) : new ArrayList<StubMailStore.Contact>());
			log(method + " " + user + " shared=" + shared + " -> " + code + " " + gc.contactList.count + " contacts");
			obj(out, gc.convertToBytes());
			return true;
		}
		default:
			return false;
		}
	}

	private UidList uidList(int code, String user, String folder, long uid, int count, boolean unread, boolean newer) {
		UidList l = UidList.errorObject(code);
		List<StubMail> all = code == 0 ? store.list(user, folder) : null;
		if (code == 0 && all == null) l.ReturnCode = -6; // SERVER_NO_MAIL_FOLDER; the client still parses the rest
		List<StubMail> hit = new ArrayList<StubMail>();
		for (StubMail m : all == null ? new ArrayList<StubMail>() : all) { // newest first
			if (!m.seen) l.unreadCount++;
			if (unread && m.seen) continue;
			if (newer ? m.uid <= uid : uid > 0 && m.uid >= uid) continue; // backward paging: uid <= 0 = from the newest
			if (count > 0 && hit.size() >= count) continue;
			hit.add(m);
		}
		l.count = hit.size();
		l.uids = new long[l.count];
		l.seen = new int[l.count];
		l.answer = new int[l.count];
		for (int i = 0; i < l.count; i++) {
			l.uids[i] = hit.get(i).uid;
			l.seen[i] = hit.get(i).seen ? 1 : 0;
			l.answer[i] = hit.get(i).answered ? 1 : 0;
		}
		return l;
	}

	private StubMail.Attachment attachment(String user, String folder, long uid, String section) {
		synchronized (store) {
			StubMail m = store.find(user, folder, uid, false);
			StubMail.Attachment a = m == null ? null : m.attachment(section);
			if (a == null) { // the folder as viewed may not be the mail's server folder
				m = store.find(user, "", uid, true);
				a = m == null ? null : m.attachment(section);
			}
			return a == null ? null : a.copy();
		}
	}

	private static GroupContact groupContact(int code, List<StubMailStore.Contact> contacts) {
		Map<String, Integer> groups = new LinkedHashMap<String, Integer>();
		for (StubMailStore.Contact c : contacts) {
			if (!c.group.isEmpty() && !groups.containsKey(c.group)) groups.put(c.group, groups.size() + 1);
		}
		GroupList gl = new GroupList();
		gl.count = groups.size();
		gl.ids = new int[gl.count];
		gl.pids = new int[gl.count];
		gl.names = groups.keySet().toArray(new String[0]);
		for (int i = 0; i < gl.count; i++) gl.ids[i] = i + 1;
		ContactList cl = new ContactList();
		int n = cl.count = contacts.size();
		cl.ids = new int[n];
		cl.groupsCount = new int[n];
		cl.groups = new int[n][];
		cl.times = new long[n];
		cl.names = new String[n];
		cl.email = new String[n];
		cl.phone = new String[n];
		for (int i = 0; i < n; i++) {
			StubMailStore.Contact c = contacts.get(i);
			cl.ids[i] = c.id;
			cl.groups[i] = c.group.isEmpty() ? new int[0] : new int[] { groups.get(c.group) };
			cl.groupsCount[i] = cl.groups[i].length;
			cl.times[i] = c.time;
			cl.names[i] = c.name;
			cl.email[i] = c.email;
			cl.phone[i] = c.phone;
		}
		return new GroupContact(gl, cl, code);
	}

	/**
	 * SendMail4Ex: str seq, str user, str pass, int convert, int M, Convert12(ServerMail)[M], int A,
	 * DES(attachment records)[A]. ForwardMailEx: str seq, str user, str pass, int convert, int P,
	 * Convert12(ServerMail, attachment records, str folder, long uid)[P]. Reply SendMail2Return:
	 * 0, -2/-14 (login), -7 (registration), -5 (payload not readable), -4 (forwarded original or
	 * its attachment gone), -16 + addresses (recipient in a served domain without account).
	 */
	private boolean handleSend(String method, DataInputStream in, DataOutputStream out) throws IOException {
		String seq = DataUtils.readString(in), user = DataUtils.readString(in), pass = DataUtils.readString(in);
		in.readInt(); // convert
		byte[] first = readBlock(in);
		byte[] second = method.equals("SendMail4Ex") ? readBlock(in) : null; // whole payload read before answering
		int code = auth(user, pass);
		StubMailStore.SendResult result = new StubMailStore.SendResult(code, "");
		if (code == 0) {
			StubMail mail;
			try {
				if (second != null) {
					ServerMail sm = new ServerMail().fromBytes(DataUtils.Deconvert(first, CONVERT));
					DataInputStream atts = new DataInputStream(new ByteArrayInputStream(
							second.length == 0 ? second : DataUtils.DesDecrypt(second)));
					mail = StubMail.fromServerMail(sm);
					for (StubMail.Attachment a : mail.attachments) {
						MailAttachment ma = new MailAttachment();
						ma.read(atts);
						a.type = ma.type;
						a.data = ma.attach == null ? new byte[0] : ma.attach;
					}
					result = store.send(user, mail);
				} else {
					ForwardMail fm = new ForwardMail().fromBytes(DataUtils.Deconvert(first, CONVERT));
					mail = StubMail.fromServerMail(fm.smail.mail);
					for (int i = 0; i < mail.attachments.size(); i++) {
						StubMail.Attachment a = mail.attachments.get(i);
						MailAttachment ma = fm.smail.attachs[i];
						a.type = ma.type;
						a.data = ma.attach == null ? new byte[0] : ma.attach;
						if (ma.AttachLen <= 0 && !a.section.isEmpty()) { // kept on the server: copy from the original
							StubMail.Attachment orig = attachment(user, fm.folder, fm.uid, a.section);
							if (orig == null) {
								code = -4;
								break;
							}
							a.data = orig.data;
							if (DataUtils.isNullString(a.type) || a.type.equals("application/unknown")) a.type = orig.type;
						}
					}
					result = code == 0 ? store.send(user, mail) : new StubMailStore.SendResult(code, "");
				}
			} catch (Exception e) {
				if (verbose) e.printStackTrace(System.out);
				result = new StubMailStore.SendResult(-5, "");
			}
		}
		log(method + " " + user + " -> " + result.code + " " + result.unknown);
		obj(out, sendReturn(result.code, result.unknown));
		return true;
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		return DataUtils.readByte(in, in.readInt());
	}
}
