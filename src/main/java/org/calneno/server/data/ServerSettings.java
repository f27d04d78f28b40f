/*
 * Carries a return code, a fax value and a list of folder names, and converts them to and from
 * binary form as three ints followed by pushCount strings. convertToBytes and fromBytes wrap write
 * and read around in-memory streams, so both directions rely on the same field order.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServerSettings 
{
	public int ReturnCode;
	public int fax;
	public int pushCount;
	public String[] folder;
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("fax:\t").append(fax).append('\n');
		sb.append("push count:\t").append(pushCount).append('\n');
		sb.append(DataUtils.BuildString(folder)).append('\n');
		
		return sb.toString();
	}
	
	/**
	 * Only the code is set and folder stays null, which write tolerates because pushCount 0 skips
	 * the folder loop.
	 */
	public static ServerSettings errorObject(int errorType)
	{
		ServerSettings ret = new ServerSettings();
		ret.ReturnCode = errorType;
		ret.fax = 0;
		ret.pushCount = 0;
		return ret;
	}
	
	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(ReturnCode);
		out.writeInt(fax);
		out.writeInt(pushCount);
		// pushCount also serves as the folder count, so folder needs at least that many entries.
		for(int i = 0; i < pushCount; i++)
		{
			DataUtils.writeString(out, folder[i]);
		}
	}
	
	public void read(DataInputStream in) throws IOException
	{
		ReturnCode = in.readInt();
		fax = in.readInt();
		pushCount = in.readInt();
		if(pushCount < 0) throw new IOException("Negative count: " + pushCount);
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < pushCount; i++)
		{
			list.add(DataUtils.readString(in));
		}
		folder = list.toArray(new String[list.size()]);
	}
	
	public byte[] convertToBytes() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		// Flushing before taking the array makes sure every written byte has reached baos.
		oos.flush();

		return baos.toByteArray();
	}
	
	/**
	 * Returns a new object; this instance is not modified.
	 */
	public ServerSettings fromBytes(byte[] buf) throws IOException
	{
		ServerSettings ret = new ServerSettings();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
