/*
 * Holds pairs of signature names and contents with a return code, and serializes them as two ints
 * followed by count name/content string pairs. read rejects a negative count and rebuilds both
 * arrays with exactly count entries. The byte helpers run write and read over in-memory streams.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignList 
{
	public int ReturnCode;
	public int count;
	public String[] name;
	public String[] content;
	
	public SignList()
	{
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("count:\t").append(count).append('\n');
		sb.append("name:\t").append('\n');
		sb.append(DataUtils.BuildString(name)).append('\n');
		sb.append("content:\t").append('\n');
		sb.append(DataUtils.BuildString(content)).append('\n');
		return sb.toString();
	}
	
	/**
	 * Only the code is set and name and content stay null, which write allows because count 0
	 * skips the pair loop.
	 */
	public static SignList errorObject(int errorType)
	{
		SignList ret = new SignList();
		ret.ReturnCode = errorType;
		ret.count = 0;
		return ret;
	}
	
	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(ReturnCode);
		out.writeInt(count);
		// The pairs are interleaved, name then content, so read must take them in the same
		// alternation, and both arrays need at least count entries.
		for(int i = 0; i < count; i++)
		{
			DataUtils.writeString(out, name[i]);
			DataUtils.writeString(out, content[i]);
		}
	}
	
	public void read(DataInputStream in) throws IOException
	{
		ReturnCode = in.readInt();
		count = in.readInt();
		if(count < 0) throw new IOException("Negative count: " + count);
		List<String> names = new ArrayList<String>();
		List<String> contents = new ArrayList<String>();
		for(int i = 0; i < count; i++)
		{
			names.add(DataUtils.readString(in));
			contents.add(DataUtils.readString(in));
		}
		name = names.toArray(new String[names.size()]);
		content = contents.toArray(new String[contents.size()]);

	}
	
	public byte[] convertToBytes() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();

		return baos.toByteArray();
	}
	
	/**
	 * Returns a fresh object filled from buf without changing this one.
	 */
	public SignList fromBytes(byte[] buf) throws IOException
	{
		SignList ret = new SignList();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
	
}
