/*
 * Holds a byte array and two int lengths, and serializes them as two big-endian ints followed by
 * the raw bytes. read parses the same layout back, and convertToBytes runs write into an in-memory
 * buffer.
 */
package org.calneno.server.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayConverter {
	public int OriginLen;
	public int NowLen;
	public byte[] data;

	public ByteArrayConverter(int olen,byte[] data) {
		OriginLen = olen;
		// A null array is stored with length zero, so write puts no payload bytes after the two
		// ints.
		if (data == null) {
			NowLen = 0;
			this.data = null;
		} else {
			NowLen = data.length;
			this.data = data;
		}
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(OriginLen);
		out.writeInt(NowLen);
		if (data != null) {
			out.write(data);
		}
	}

	public void read(DataInputStream in) throws IOException {
		OriginLen = in.readInt();
		NowLen = in.readInt();
		data = DataUtils.readByte(in, NowLen);
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();
		return baos.toByteArray();
	}
}
