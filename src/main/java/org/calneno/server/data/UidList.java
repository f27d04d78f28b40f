/*
 * Lists message uids with per-message seen and answer flags plus an unread total, and converts
 * them to and from bytes. The stream is a 12-byte header of three ints followed by one 16-byte
 * entry per uid (a long and two ints), so a count of 3 gives 60 bytes. read takes the whole header
 * before checking the count, then fills the three parallel arrays to exactly count entries.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UidList 
{
	public int ReturnCode;
	public int count;
	public int unreadCount;
	public long[] uids;
	public int[] seen;
	public int[] answer;
	
	public UidList()
	{
	}
	
	/**
	 * Only the header values and the uids are printed; the seen and answer flags are left out.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("UnreadCount:\t").append(unreadCount).append('\n');
		sb.append("UidCount:\t").append(count).append('\n');
		for(int i = 0; i < count; i++)
		{
			sb.append(uids[i]).append(' ');
		}
		sb.append('\n');
		
		return sb.toString();
	}
	
	/**
	 * The uid and flag arrays stay null, and write never touches them because count 0 skips the
	 * entry loop.
	 */
	public static UidList errorObject(int errorType)
	{
		UidList ret = new UidList();
		ret.ReturnCode = errorType;
		ret.count = 0;
		return ret;
	}
	
	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(ReturnCode);
		out.writeInt(count);
		out.writeInt(unreadCount);
		// Each entry interleaves uid, seen and answer from the same index, so all three arrays
		// need at least count elements.
		for(int i = 0; i < count; i++)
		{
			out.writeLong(uids[i]);
			out.writeInt(seen[i]);
			out.writeInt(answer[i]);
		}
	}
	
	public void read(DataInputStream in) throws IOException
	{
		ReturnCode = in.readInt();
		count = in.readInt();
		unreadCount = in.readInt();
		if(count < 0) throw new IOException("Negative count: " + count);
		List<Long> uidList = new ArrayList<Long>();
		List<Integer> seenList = new ArrayList<Integer>();
		List<Integer> answerList = new ArrayList<Integer>();
		for(int i = 0; i < count; i++)
		{
			uidList.add(in.readLong());
			seenList.add(in.readInt());
			answerList.add(in.readInt());
		}
		uids = new long[uidList.size()];
		seen = new int[seenList.size()];
		answer = new int[answerList.size()];
		for(int i = 0; i < uids.length; i++)
		{
			uids[i] = uidList.get(i);
			seen[i] = seenList.get(i);
			answer[i] = answerList.get(i);
		}
	}
	
	public byte[] convertToBytes() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();

		return baos.toByteArray();
	}
	
	public UidList fromBytes(byte[] buf) throws IOException
	{
		UidList ret = new UidList();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
