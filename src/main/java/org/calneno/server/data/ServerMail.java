/*
 * Holds one mail message as public fields and converts it to and from a fixed sequence of binary
 * values on Data streams. write and read must walk the fields in the same order, because the
 * stream names no fields: a long uid, three ints and four strings come first. Counted recipient
 * lists, the subject and both bodies follow, then counted attachment tuples. The display-name
 * arrays toname, ccname and bccname are never written or read, so they exist only in memory.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerMail 
{
	public long uid;
	/**
	 * These defaults apply only to a freshly built object; read overwrites all three flags from
	 * the stream.
	 */
	public int seen = 1;
	public int answer = 0;
	public int replySign = 0;
	private String sentDate;
	private String recvDate;
	public String from;
	public String name;
	public int TOCount;
	public String[] to;
	public String[] toname;
	public int CCCount;
	public String[] cc;
	public String[] ccname;
	public int BCCCount;
	public String[] bcc;
	public String[] bccname;
	public String subject;
	public String content;
	public String htmlContent;
	public int AttachCount;
	public String[] AttachNames;
	public int[] AttachLens;
	public String[] AttachSections;
	public String[] Cid;
	public boolean isStar;
	
	public String getRecvDate()
	{
		return recvDate;
	}
	
	public String getSentDate()
	{
		return sentDate;
	}
	
	public void setRecvDate(String dat)
	{
		recvDate = dat;
	}
	
	public void setSentDate(String dat)
	{
		sentDate = dat;
	}
	
	@Override
	public String toString() {
		return "ServerMail [uid=" + uid + ", seen=" + seen + ", answer=" + answer
				+ ", replySign=" + replySign + ", sentDate=" + sentDate + ", recvDate="
				+ recvDate + ", from=" + from + ", name=" + name + ", TOCount="
				+ TOCount + ", to=" + Arrays.toString(to) + ", toname="
				+ Arrays.toString(toname) + ", CCCount=" + CCCount + ", cc="
				+ Arrays.toString(cc) + ", ccname=" + Arrays.toString(ccname)
				+ ", BCCCount=" + BCCCount + ", bcc=" + Arrays.toString(bcc)
				+ ", bccname=" + Arrays.toString(bccname) + ", subject=" + subject
				+ ", content=" + content + ", htmlContent=" + htmlContent
				+ ", AttachCount=" + AttachCount + ", AttachNames="
				+ Arrays.toString(AttachNames) + ", AttachLens="
				+ Arrays.toString(AttachLens) + ", AttachSections="
				+ Arrays.toString(AttachSections) + ", Cid=" + Arrays.toString(Cid)
				+ ", isStar=" + isStar + "]";
	}

	/**
	 * Each count is written before its entries and drives the loop, so the matching array must
	 * hold at least that many elements. For example, TOCount 2 with a one-element to array fails
	 * on to[1] after part of the record is already on the stream.
	 */
	public void write(DataOutputStream out) throws IOException
	{
		out.writeLong(uid);
		out.writeInt(seen);
		out.writeInt(answer);
		out.writeInt(replySign);
		DataUtils.writeString(out, sentDate);
		DataUtils.writeString(out, recvDate);
		DataUtils.writeString(out, from);
		DataUtils.writeString(out, name);
		out.writeInt(TOCount);
		for(int i = 0; i < TOCount; i++)
		{
			DataUtils.writeString(out, to[i]);
		}
		out.writeInt(CCCount);
		for(int i = 0; i < CCCount; i++)
		{
			DataUtils.writeString(out, cc[i]);
		}
		out.writeInt(BCCCount);
		for(int i = 0; i < BCCCount; i++)
		{
			DataUtils.writeString(out, bcc[i]);
		}
		DataUtils.writeString(out, subject);
		DataUtils.writeString(out, content);
		// When DataUtils.isNullString reports the HTML body, an empty string is written in its
		// place, so read always finds a string in this slot.
		if(DataUtils.isNullString(htmlContent))
		{
			DataUtils.writeString(out, "");
		}
		else
		{
			DataUtils.writeString(out, htmlContent);
		}
		// Each attachment is written as name, length int, section, then content id, all taken from
		// the four arrays at the same index.
		out.writeInt(AttachCount);
		for(int i = 0; i < AttachCount; i++)
		{
			DataUtils.writeString(out, AttachNames[i]);
			out.writeInt(AttachLens[i]);
			DataUtils.writeString(out, AttachSections[i]);
			DataUtils.writeString(out, Cid[i]);
		}
	}
	
	/**
	 * Fields are read in exactly the order write emits them, so a new field must go into both
	 * methods at the same position. A stream that ends early stops the method partway, with
	 * earlier fields already overwritten.
	 */
	public void read(DataInputStream in) throws IOException
	{
		uid = in.readLong();
		seen = in.readInt();
		answer = in.readInt();
		replySign = in.readInt();
		sentDate = DataUtils.readString(in);
		recvDate = DataUtils.readString(in);
		from = DataUtils.readString(in);
		name = DataUtils.readString(in);
		TOCount = in.readInt();
		to = readStrings(in, TOCount);
		CCCount = in.readInt();
		cc = readStrings(in, CCCount);
		BCCCount = in.readInt();
		bcc = readStrings(in, BCCCount);
		subject = DataUtils.readString(in);
		content = DataUtils.readString(in);
		htmlContent = DataUtils.readString(in);
		AttachCount = in.readInt();
		checkCount(AttachCount);
		// The lists grow with each tuple actually read rather than being sized from AttachCount,
		// so a large declared count costs memory only as data arrives.
		List<String> names = new ArrayList<String>();
		List<Integer> lens = new ArrayList<Integer>();
		List<String> sections = new ArrayList<String>();
		List<String> cids = new ArrayList<String>();
		for(int i = 0; i < AttachCount; i++)
		{
			names.add(DataUtils.readString(in));
			lens.add(in.readInt());
			sections.add(DataUtils.readString(in));
			cids.add(DataUtils.readString(in));
		}
		AttachNames = names.toArray(new String[names.size()]);
		AttachLens = new int[lens.size()];
		for(int i = 0; i < AttachLens.length; i++)
		{
			AttachLens[i] = lens.get(i);
		}
		AttachSections = sections.toArray(new String[sections.size()]);
		Cid = cids.toArray(new String[cids.size()]);
	}
	
	/**
	 * Rejects negative counts with an IOException; zero passes and yields empty arrays.
	 */
	private static void checkCount(int count) throws IOException
	{
		if(count < 0) throw new IOException("Negative count: " + count);
	}
	
	/**
	 * Reads count strings in a row; a count of 0 gives an empty array, not null.
	 */
	private static String[] readStrings(DataInputStream in, int count) throws IOException
	{
		checkCount(count);
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < count; i++)
		{
			list.add(DataUtils.readString(in));
		}
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Builds and fills a new object from buf and leaves this one untouched.
	 */
	public ServerMail fromBytes(byte[] buf) throws IOException
	{
		ServerMail ret = new ServerMail();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
