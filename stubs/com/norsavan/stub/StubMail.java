// Stand-in for the app's mail/directory server, written from the client's code: one stored mail as the stub keeps it.
package com.norsavan.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calneno.server.data.ServerMail;

/**
 * A mail held by {@link StubMailStore}: the ServerMail fields plus the attachment bytes. Tests build
 * one with the fluent helpers and hand it to {@link StubMailServer#putMail}; reads give copies.
 */
public class StubMail {

	/** One attachment; section is given by the store ("1", "2", ... in mail order). */
	public static class Attachment {
		public String name;
		public String type;
		public byte[] data;
		public String section = "";
		/** Content-id without "cid:" and without brackets; "" for an ordinary attachment. */
		public String cid = "";

		public Attachment(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data == null ? new byte[0] : data;
		}

		Attachment copy() {
			Attachment a = new Attachment(name, type, data.clone());
			a.section = section;
			a.cid = cid;
			return a;
		}
	}

	public long uid;
	public boolean seen;
	public boolean answered;
	public boolean replySign;
	/** "yyyy-MM-dd HH:mm:ss"; the store fills recvDate (and an empty sentDate) when it stores the mail. */
	public String sentDate = "";
	public String recvDate = "";
	public String from = "";
	public String name = "";
	public final List<String> to = new ArrayList<String>();
	public final List<String> cc = new ArrayList<String>();
	public final List<String> bcc = new ArrayList<String>();
	public String subject = "";
	public String content = "";
	public String htmlContent = "";
	public final List<Attachment> attachments = new ArrayList<Attachment>();

	public StubMail() {
	}

	public StubMail(String from, String subject, String content) {
		this.from = from;
		this.subject = subject;
		this.content = content;
	}

	public StubMail to(String... addresses) {
		to.addAll(Arrays.asList(addresses));
		return this;
	}

	public StubMail cc(String... addresses) {
		cc.addAll(Arrays.asList(addresses));
		return this;
	}

	public StubMail attach(String name, String type, byte[] data) {
		attachments.add(new Attachment(name, type, data));
		return this;
	}

	/** The attachment with that section, or null. */
	public Attachment attachment(String section) {
		for (Attachment a : attachments) {
			if (a.section.equals(section)) return a;
		}
		return null;
	}

	public StubMail copy() {
		StubMail m = new StubMail();
		m.uid = uid;
		m.seen = seen;
		m.answered = answered;
		m.replySign = replySign;
		m.sentDate = sentDate;
		m.recvDate = recvDate;
		m.from = from;
		m.name = name;
		m.to.addAll(to);
		m.cc.addAll(cc);
		m.bcc.addAll(bcc);
		m.subject = subject;
		m.content = content;
		m.htmlContent = htmlContent;
		for (Attachment a : attachments) m.attachments.add(a.copy());
		return m;
	}

	/** The wire form (ReceiveOneMail3Ex); AttachLens are the real byte counts. */
	public ServerMail toServerMail() {
		ServerMail s = new ServerMail();
		s.uid = uid;
		s.seen = seen ? 1 : 0;
		s.answer = answered ? 1 : 0;
		s.replySign = replySign ? 1 : 0;
		s.setSentDate(sentDate);
		s.setRecvDate(recvDate);
		s.from = from;
		s.name = name;
		s.to = to.toArray(new String[0]);
		s.TOCount = s.to.length;
		s.cc = cc.toArray(new String[0]);
		s.CCCount = s.cc.length;
		s.bcc = bcc.toArray(new String[0]);
		s.BCCCount = s.bcc.length;
		s.subject = subject;
		s.content = content;
		s.htmlContent = htmlContent;
		int n = attachments.size();
		s.AttachCount = n;
		s.AttachNames = new String[n];
		s.AttachLens = new int[n];
		s.AttachSections = new String[n];
		s.Cid = new String[n];
		for (int i = 0; i < n; i++) {
			Attachment a = attachments.get(i);
			s.AttachNames[i] = a.name;
			s.AttachLens[i] = a.data.length;
			s.AttachSections[i] = a.section;
			s.Cid[i] = a.cid == null ? "" : a.cid;
		}
		return s;
	}

	/** Header fields of a received ServerMail; attachments get name, cid and the sent section, no bytes. */
	static StubMail fromServerMail(ServerMail s) {
		StubMail m = new StubMail();
		m.seen = s.seen == 1;
		m.answered = s.answer == 1;
		m.replySign = s.replySign == 1;
		m.sentDate = nz(s.getSentDate());
		m.recvDate = nz(s.getRecvDate());
		m.from = nz(s.from);
		m.name = nz(s.name);
		addAll(m.to, s.to, s.TOCount);
		addAll(m.cc, s.cc, s.CCCount);
		addAll(m.bcc, s.bcc, s.BCCCount);
		m.subject = nz(s.subject);
		m.content = nz(s.content);
		m.htmlContent = nz(s.htmlContent);
		for (int i = 0; i < s.AttachCount && s.AttachNames != null && i < s.AttachNames.length; i++) {
			Attachment a = new Attachment(s.AttachNames[i], null, null);
			a.section = s.AttachSections != null && i < s.AttachSections.length ? nz(s.AttachSections[i]) : "";
			a.cid = s.Cid != null && i < s.Cid.length ? nz(s.Cid[i]) : "";
			m.attachments.add(a);
		}
		return m;
	}

	private static void addAll(List<String> list, String[] a, int count) {
		for (int i = 0; a != null && i < count && i < a.length; i++) list.add(nz(a[i]));
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	@Override
	public String toString() {
		return "StubMail[uid=" + uid + ", seen=" + seen + ", from=" + from + ", to=" + to + ", subject=" + subject
				+ ", attachments=" + attachments.size() + "]";
	}
}
