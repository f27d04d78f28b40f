// Stand-in for the app's mail/directory server, written from the client's code: the server state (accounts, folders, mails, contacts, registrations).
package com.norsavan.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.calneno.server.data.DataUtils;

/**
 * In-memory state of the stub server, loaded from an accounts file and changed by requests and by
 * tests. All methods are thread-safe. Addresses are compared lower-cased.
 *
 * <pre>
 * # account line:  ADDRESS PASSWORD [fax=0|1] [push=F1,F2] [folders=INBOX.A,INBOX.A.B] [locked=1]
 * alice@team.example alice-pass fax=1 folders=INBOX.Work
 * # contact line:  contact OWNER EMAIL PHONE|- GROUP|- NAME...
 * #   OWNER = an account address (its own list, GroupContactListEx flag false)
 * #        or @domain            (the domain's shared list, flag true)
 * contact alice@team.example carol@other.example 555-0100 Friends Carol Jones
 * </pre>
 */
public class StubMailStore {

	/** The folders every account has, as the client creates them locally. */
	public static final List<String> STANDARD_FOLDERS = Collections.unmodifiableList(Arrays.asList(
			"INBOX", "INBOX.ToBeSent", "INBOX.Drafts", "INBOX.Sent", "INBOX.Trash", "INBOX.Fax"));

	public static class Contact {
		public final int id;
		public final String name, email, phone, group;
		public final long time;

		Contact(int id, String name, String email, String phone, String group) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.phone = phone;
			this.group = group;
			this.time = System.currentTimeMillis();
		}
	}

	/** One PushRegister call that passed the password check. action 0 = register, 1 = unregister. */
	public static class PushRegistration {
		public final String account;
		public final long sequence;
		public final int action;

		PushRegistration(String account, long sequence, int action) {
			this.account = account;
			this.sequence = sequence;
			this.action = action;
		}

		@Override
		public String toString() {
			return account + "/" + sequence + "/" + action;
		}
	}

	static class Folder {
		long nextUid = 1;
		final TreeMap<Long, StubMail> mails = new TreeMap<Long, StubMail>();
	}

	static class Account {
		final String address;
		String password;
		int fax;
		List<String> pushFolders = new ArrayList<String>(Collections.singletonList("INBOX"));
		boolean locked;
		final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
		final List<Contact> contacts = new ArrayList<Contact>();

		Account(String address, String password) {
			this.address = address;
			this.password = password;
			for (String f : STANDARD_FOLDERS) folders.put(f, new Folder());
		}
	}

	/** Result of a send or forward: the SendMail2Return fields. */
	static class SendResult {
		final int code;
		final String unknown;

		SendResult(int code, String unknown) {
			this.code = code;
			this.unknown = unknown;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<Contact>> shared = new LinkedHashMap<String, List<Contact>>();
	private final Map<Long, String> devices = new LinkedHashMap<Long, String>();
	private final List<PushRegistration> pushes = new ArrayList<PushRegistration>();
	private final List<StubMailServer.MailListener> listeners = new CopyOnWriteArrayList<StubMailServer.MailListener>();
	private long nextSequence = 1000;
	private int nextContactId = 1;

	public StubMailStore() {
	}

	public static StubMailStore load(Path accountsFile) throws IOException {
		StubMailStore s = new StubMailStore();
		s.read(Files.newBufferedReader(accountsFile, StandardCharsets.UTF_8));
		return s;
	}

	private void read(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		String line;
		int no = 0;
		while ((line = br.readLine()) != null) {
			no++;
			int hash = line.indexOf('#');
			if (hash >= 0) line = line.substring(0, hash);
			String[] t = line.trim().split("\\s+");
			if (t.length == 0 || t[0].isEmpty()) continue;
			if (t[0].equals("contact")) {
				if (t.length < 6) throw new IOException("line " + no + ": contact OWNER EMAIL PHONE GROUP NAME...");
				String name = String.join(" ", Arrays.copyOfRange(t, 5, t.length));
				addContact(t[1], name, t[2], dash(t[3]), dash(t[4]));
				continue;
			}
			if (t.length < 2 || t[0].indexOf('@') <= 0) throw new IOException("line " + no + ": ADDRESS PASSWORD [key=value...]");
			addAccount(t[0], t[1]);
			for (int i = 2; i < t.length; i++) {
				int eq = t[i].indexOf('=');
				String key = eq < 0 ? t[i] : t[i].substring(0, eq), value = eq < 0 ? "1" : t[i].substring(eq + 1);
				if (key.equals("fax")) setFax(t[0], Integer.parseInt(value));
				else if (key.equals("push")) setPushFolders(t[0], value.isEmpty() ? new String[0] : value.split(","));
				else if (key.equals("locked")) setLocked(t[0], !value.equals("0"));
				else if (key.equals("folders")) {
					for (String f : value.split(",")) if (!f.isEmpty()) createFolder(t[0], f);
				} else throw new IOException("line " + no + ": unknown key " + key);
			}
		}
		br.close();
	}

	private static String dash(String s) {
		return s.equals("-") ? "" : s;
	}

	static String key(String address) {
		return address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
	}

	static String domainOf(String address) {
		int at = address.indexOf('@');
		return at < 0 ? "" : key(address.substring(at + 1));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	// ---- accounts and settings ----

	public synchronized void addAccount(String address, String password) {
		accounts.put(key(address), new Account(key(address), password));
	}

	public synchronized Set<String> accounts() {
		return new LinkedHashSet<String>(accounts.keySet());
	}

	public synchronized boolean hasAccount(String address) {
		return accounts.containsKey(key(address));
	}

	public synchronized boolean servesDomain(String domain) {
		for (String a : accounts.keySet()) if (domainOf(a).equals(key(domain))) return true;
		return false;
	}

	public synchronized void setPassword(String address, String password) {
		account(address).password = password;
	}

	public synchronized void setFax(String address, int fax) {
		account(address).fax = fax;
	}

	public synchronized void setPushFolders(String address, String... folders) {
		account(address).pushFolders = new ArrayList<String>(Arrays.asList(folders));
	}

	/** A locked account is refused with -14 (ACCOUNT_LOGIN_IS_FORBIDDEN). */
	public synchronized void setLocked(String address, boolean locked) {
		account(address).locked = locked;
	}

	public synchronized int fax(String address) {
		return account(address).fax;
	}

	public synchronized List<String> pushFolders(String address) {
		return new ArrayList<String>(account(address).pushFolders);
	}

	/** 0 = ok, -2 = unknown account or wrong password, -14 = login forbidden. */
	public synchronized int login(String address, String password) {
		Account a = accounts.get(key(address));
		if (a == null || password == null || !password.equals(a.password)) return -2;
		return a.locked ? -14 : 0;
	}

	private Account account(String address) {
		Account a = accounts.get(key(address));
		if (a == null) throw new IllegalArgumentException("no account " + address);
		return a;
	}

	// ---- folders and mail ----

	public synchronized void createFolder(String address, String folder) {
		Map<String, Folder> fs = account(address).folders;
		if (!fs.containsKey(folder)) fs.put(folder, new Folder());
	}

	/** Removes a folder with its mails, as another client deleting it on the server would. */
	public synchronized void deleteFolder(String address, String folder) {
		account(address).folders.remove(folder);
	}

	public synchronized List<String> folders(String address) {
		return new ArrayList<String>(account(address).folders.keySet());
	}

	/** The stored folder name for a requested one: exact, case-insensitive, or ALLINBOX/ALLDRAFTS; null if none. */
	synchronized String resolveFolder(String address, String folder) {
		Account a = accounts.get(key(address));
		if (a == null || folder == null) return null;
		if (folder.equals("ALLINBOX")) folder = "INBOX";
		if (folder.equals("ALLDRAFTS")) folder = "INBOX.Drafts";
		if (a.folders.containsKey(folder)) return folder;
		for (String f : a.folders.keySet()) if (f.equalsIgnoreCase(folder)) return f;
		return null;
	}

	/**
	 * Stores a copy of mail in the folder (created if missing) with the next uid, sections "1".."n"
	 * and recvDate now, tells the listeners, and returns the uid.
	 */
	public long putMail(String address, String folder, StubMail mail) {
		long uid;
		synchronized (this) {
			uid = store(account(address), folder, mail.copy());
		}
		fire(key(address), folder, uid);
		return uid;
	}

	private long store(Account a, String folder, StubMail m) {
		Folder f = a.folders.get(folder);
		if (f == null) {
			f = new Folder();
			a.folders.put(folder, f);
		}
		m.uid = f.nextUid++;
		if (m.recvDate.isEmpty()) m.recvDate = now();
		if (m.sentDate.isEmpty()) m.sentDate = m.recvDate;
		for (int i = 0; i < m.attachments.size(); i++) m.attachments.get(i).section = String.valueOf(i + 1);
		f.mails.put(m.uid, m);
		return m.uid;
	}

	/** Copies of the folder's mails, oldest first; empty if the folder does not exist. */
	public synchronized List<StubMail> mails(String address, String folder) {
		List<StubMail> ret = new ArrayList<StubMail>();
		Folder f = account(address).folders.get(folder);
		if (f != null) for (StubMail m : f.mails.values()) ret.add(m.copy());
		return ret;
	}

	/** Removes one mail, as another client deleting it on the server would; false if it was not there. */
	public synchronized boolean removeMail(String address, String folder, long uid) {
		Folder f = account(address).folders.get(folder);
		return f != null && f.mails.remove(uid) != null;
	}

	/**
	 * The stored mail (not a copy). With lenient, a folder that is unknown or lacks the uid is not
	 * final: the uid is then looked for in every folder (INBOX first), because the client sends the
	 * folder as viewed, which may be an aggregate or a local-only folder.
	 */
	synchronized StubMail find(String address, String folder, long uid, boolean lenient) {
		Account a = accounts.get(key(address));
		if (a == null) return null;
		String f = resolveFolder(address, folder);
		StubMail m = f == null ? null : a.folders.get(f).mails.get(uid);
		if (m != null || !lenient) return m;
		for (Folder fo : a.folders.values()) {
			if (fo.mails.containsKey(uid)) return fo.mails.get(uid);
		}
		return null;
	}

	/** uids of the folder, newest first, or null if the folder does not exist. */
	synchronized List<StubMail> list(String address, String folder) {
		String f = resolveFolder(address, folder);
		if (f == null) return null;
		return new ArrayList<StubMail>(account(address).folders.get(f).mails.descendingMap().values());
	}

	/**
	 * Delivers a sent mail: a copy in the sender's INBOX.Sent (seen) and one in the INBOX of every
	 * To/Cc/Bcc recipient that is an account here (unseen, without Bcc). Recipients in a served
	 * domain without an account make the whole send fail with -16 and the unknown addresses;
	 * recipients of other domains are accepted and dropped.
	 */
	SendResult send(String sender, StubMail mail) {
		List<Object[]> arrivals = new ArrayList<Object[]>();
		synchronized (this) {
			Set<String> local = new LinkedHashSet<String>();
			List<String> unknown = new ArrayList<String>();
			List<String> all = new ArrayList<String>(mail.to);
			all.addAll(mail.cc);
			all.addAll(mail.bcc);
			for (String entry : all) {
				for (String part : entry.split("[;,]")) {
					String addr = key(DataUtils.getEmailAddress(part));
					if (addr.isEmpty()) continue;
					if (accounts.containsKey(addr)) local.add(addr);
					else if (servesDomain(domainOf(addr)) && !unknown.contains(addr)) unknown.add(addr);
				}
			}
			if (!unknown.isEmpty()) return new SendResult(-16, String.join(";", unknown));
			if (mail.from.isEmpty()) mail.from = sender;
			if (mail.name.isEmpty()) mail.name = mail.from;
			mail.recvDate = now();
			StubMail sent = mail.copy();
			sent.seen = true;
			arrivals.add(new Object[] { key(sender), "INBOX.Sent", store(account(sender), "INBOX.Sent", sent) });
			for (String r : local) {
				StubMail in = mail.copy();
				in.seen = false;
				in.bcc.clear();
				arrivals.add(new Object[] { r, "INBOX", store(account(r), "INBOX", in) });
			}
		}
		for (Object[] a : arrivals) fire((String) a[0], (String) a[1], (Long) a[2]);
		return new SendResult(0, "");
	}

	// ---- contacts ----

	/** owner: an account address (own list) or "@domain" (the domain's shared list). */
	public synchronized void addContact(String owner, String name, String email, String phone, String group) {
		Contact c = new Contact(nextContactId++, name, email, phone, group == null ? "" : group);
		if (owner.startsWith("@")) {
			String d = key(owner.substring(1));
			if (!shared.containsKey(d)) shared.put(d, new ArrayList<Contact>());
			shared.get(d).add(c);
		} else {
			account(owner).contacts.add(c);
		}
	}

	/** shared true: the account's domain list; false: the account's own list. */
	public synchronized List<Contact> contacts(String address, boolean sharedList) {
		if (!sharedList) return new ArrayList<Contact>(account(address).contacts);
		List<Contact> l = shared.get(domainOf(address));
		return l == null ? new ArrayList<Contact>() : new ArrayList<Contact>(l);
	}

	// ---- device and push registrations ----

	/** Register2Ex: the same positive sequence again for a known non-empty device id, else a new one. */
	public synchronized long register(String deviceId) {
		if (deviceId != null && !deviceId.isEmpty()) {
			for (Map.Entry<Long, String> e : devices.entrySet()) if (deviceId.equals(e.getValue())) return e.getKey();
		}
		long s = nextSequence++;
		devices.put(s, deviceId == null ? "" : deviceId);
		return s;
	}

	/** sequence → device id given to Register2Ex. */
	public synchronized Map<Long, String> devices() {
		return new LinkedHashMap<Long, String>(devices);
	}

	synchronized void pushRegister(String address, long sequence, int action) {
		pushes.add(new PushRegistration(key(address), sequence, action));
	}

	/** Every accepted PushRegister call, in order. */
	public synchronized List<PushRegistration> pushRegistrations() {
		return new ArrayList<PushRegistration>(pushes);
	}

	/** Whether the account's latest PushRegister was a register (action 0). */
	public synchronized boolean isPushRegistered(String address) {
		for (int i = pushes.size() - 1; i >= 0; i--) {
			if (pushes.get(i).account.equals(key(address))) return pushes.get(i).action == 0;
		}
		return false;
	}

	// ---- listeners ----

	void addListener(StubMailServer.MailListener l) {
		listeners.add(l);
	}

	private void fire(String address, String folder, long uid) {
		for (StubMailServer.MailListener l : listeners) {
			try {
				l.mailArrived(address, folder, uid);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
