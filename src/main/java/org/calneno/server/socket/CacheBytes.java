/*
 * Takes a fixed number of bytes from a shared input stream into memory or into a named file, then
 * replays them with a length prefix in chunks of at most 1024 bytes. The constructor only records
 * the source, length and file name; open does the blocking read and must run before getData or
 * write. The cache flag, set when a file name is given, fixes which source is used. getData keeps
 * a RandomAccessFile open between calls until asked to close it.
 */
package org.calneno.server.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheBytes
{
	DataInputStream in = null;
	DataOutputStream out = null;
	RandomAccessFile cacheStream = null;
	String filename = null;
	byte[] data = null;
	boolean cache = false;
	int len;

	public CacheBytes(DataInputStream in, int len, String filename) throws IOException, InterruptedException
	{
		// Negative lengths are rejected here, before the stream is touched.
		if (len < 0) throw new IOException("Byte lenght < 0");
		this.in = in;
		this.filename = filename;
		this.len = len;
		if (filename != null)
		{
			cache = true;
		}
	}

	// buffer lenght 1024
	public void open() throws IOException, InterruptedException
	{
		// Waits under the stream's monitor until len bytes are available, so the thread that feeds
		// the stream must call notify on the same object. Holding the lock keeps other locked
		// readers from interleaving.
		synchronized (in)
		{
			while (in.available() < len)
			{
				in.wait();
			}

			if (filename != null)
			{
				out = new DataOutputStream(new FileOutputStream(filename));
				try
				{
				// In the file path, data is never set, so getData() without arguments returns
				// null.
				if (len > 1024)
				{
					byte[] buf = new byte[1024];
					int cnt = len;
					while (cnt != 0)
					{
						int cc;
						if (cnt > 1024)
							cc = in.read(buf);
						else
							cc = in.read(buf, 0, cnt);
						cnt -= cc;
						out.write(buf, 0, cc);
					}
				}
				else
				{
					byte[] buf = new byte[len];
					int cc = in.read(buf);
					out.write(buf, 0, cc);
				}
				}
				finally
				{
					out.close();
				}
			}
			else
			{
				byte[] buf = new byte[len];
				in.read(buf);
				data = buf;
			}
		}
	}

	public void close()
	{
		try
		{
			if (cacheStream != null)
			{
				cacheStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		data = null;
	}

	public int size()
	{
		return len;
	}

	// buffer lenght 1024
	public void write(DataOutputStream out) throws IOException
	{
		out.writeInt(len);
		// Only an in-memory block of up to 1024 bytes is written in one call. Everything else goes
		// through getData in 1024-byte slices, which for a file leaves the RandomAccessFile open
		// until close is called.
		if (len <= 1024 && !cache)
		{
			out.write(data);
		}
		else
		{
			int cnt = len;
			int s = 0;
			while (cnt > 0)
			{
				out.write(getData(s, Math.min(cnt, 1024), false));
				s += 1024;
				cnt -= 1024;
			}
		}
	}

	public byte[] getData()
	{
		return data;
	}

	// buffer lenght 1024
	public byte[] getData(int start, int count, boolean close) throws IOException
	{
		byte[] b = null;

		if (start < 0) throw new IOException("Start boundary < 0: " + start);
		if ((start + count) > len) throw new IOException("End boundary > len: " + (start + count) + " > " + len);
		if (count > 1024) throw new IOException("getData() get too many data: " + count + " bytes");

		// The cache flag, not len, picks the source, so a cached block of any size is read from
		// the file.
		if (!cache)
		{
			if (start == 0 && count == len)
				b = data;
			else
			{
				b = new byte[count];
				System.arraycopy(data, start, b, 0, count);
			}
		}
		else
		{
			// A zero-length request reads nothing and only closes the handle if asked.
			if (count == 0)
			{
				if (close)
				{
					cacheStream.close();
					cacheStream = null;
				}
			}
			else
			{
				try
				{
					if (cacheStream == null)
					{
						cacheStream = new RandomAccessFile(filename, "r");
					}
					cacheStream.seek(start);
					b = new byte[count];
					cacheStream.read(b);
				}
				finally
				{
					if (close)
					{
						cacheStream.close();
						cacheStream = null;
					}
				}
			}
		}

		return b;
	}

}
