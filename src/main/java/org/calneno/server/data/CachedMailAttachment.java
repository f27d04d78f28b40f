/*
 * Carries a status code, a type string, a length, an MD5 string and a CacheByteArray payload, and
 * serializes them in a fixed order: code, type, length, md5, then the payload only when the length
 * is positive. read must consume fields in that same order. errorObject builds an instance whose
 * length is zero, so writing it emits only the header fields.
 */
package org.calneno.server.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.calneno.server.socket.CacheByteArray;

public class CachedMailAttachment {
	public int ReturnCode;
	public String type;
	public int AttachLen;
	public CacheByteArray attach;
	public String md5;

	public CachedMailAttachment(String filename) {
		attach = new CacheByteArray(filename);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("Type:\t").append(type).append('\n');
		sb.append("AttachLen:\t").append(AttachLen).append('\n');
		sb.append("MD5:\t").append(md5).append('\n');
		return sb.toString();
	}

	public static CachedMailAttachment errorObject(int code) {
		CachedMailAttachment ret = new CachedMailAttachment(null);
		ret.ReturnCode = code;
		ret.AttachLen = 0;
		return ret;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(ReturnCode);
		DataUtils.writeString(out, type);
		out.writeInt(AttachLen);
		DataUtils.writeString(out, md5);
		// AttachLen alone decides whether payload bytes follow. A zero or negative value means
		// none, which matches the check in read.
		if (AttachLen > 0) {
			attach.write(out);
		}
	}

	public void read(DataInputStream in) throws IOException,
			InterruptedException {
		ReturnCode = in.readInt();
		type = DataUtils.readString(in);
		AttachLen = in.readInt();
		md5 = DataUtils.readString(in);
		if (AttachLen > 0) {
			attach.read(in, AttachLen);
		}
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();
		return baos.toByteArray();
	}
}
