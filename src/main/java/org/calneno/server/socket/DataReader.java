/*
 * Reads primitive values and length-prefixed UTF-8 strings from a stream shared between threads,
 * blocking until enough bytes are reported available. Each method locks the stream and calls wait
 * on it, so the thread that feeds the stream must call notify on that same object.
 */
package org.calneno.server.socket;

import java.io.DataInputStream;
import java.io.IOException;

public class DataReader
{
	static final int BUFFER_LENGHT = 1024;
	public static final int INT_SIZE = 4;
	public static final int LONG_SIZE = 8;
	public static final int BYTE_SIZE = 1;
	static final int TIMEOUT = 5000;
	static final int MAX_BUFFER_LENGHT = 1024 * 1024;

	public static String readString(DataInputStream in) throws IOException, InterruptedException
	{
		synchronized (in)
		{
			// The 4-byte length comes first. Lengths over 1 MiB are refused here and negative ones
			// are rejected by CacheBytes, and the null file name keeps the bytes in memory.
			int cnt = readInt(in);
			if (cnt > MAX_BUFFER_LENGHT)
			{
				throw new IOException("String length exceeds maximum buffer length: " + cnt);
			}
			CacheBytes cbyte = new CacheBytes(in,cnt,null);
			cbyte.open();
			byte[] buf = cbyte.getData();
			cbyte.close();
			return new String(buf,"UTF-8");
		}
	}
	
	public static long readLong(DataInputStream in) throws IOException, InterruptedException
	{
		synchronized (in)
		{
			while(in.available() < LONG_SIZE)
			{
				in.wait();
			}
			return in.readLong();
		}
	}
	
	public static int readInt(DataInputStream in) throws IOException, InterruptedException
	{
		synchronized (in)
		{
			while(in.available() < INT_SIZE)
			{
				in.wait();
			}
			return in.readInt();
		}
	}
	
	public static byte readByte(DataInputStream in) throws IOException, InterruptedException
	{
		synchronized (in)
		{
			while(in.available() < BYTE_SIZE)
			{
				in.wait();
			}
			return in.readByte();
		}
	}

}
