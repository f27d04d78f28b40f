/*
 * Encodes a folder-name reply as a return code, a count and that many DataUtils strings, and read
 * decodes that layout in the same order; convertToBytes and fromBytes run write and read over
 * in-memory byte arrays.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reply of FolderListEx: the account's folder full names (INBOX, INBOX.Sent, INBOX.x.y, ...).
 */
public class FolderList {
	public int ReturnCode;
	public int count;
	public String[] folders;

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(ReturnCode);
		out.writeInt(count);
		// Writes count entries, not folders.length, so folders must hold at least count names.
		for (int i = 0; i < count; i++) {
			DataUtils.writeString(out, folders[i]);
		}
	}

	public void read(DataInputStream in) throws IOException {
		ReturnCode = in.readInt();
		count = in.readInt();
		if (count < 0) throw new IOException("Negative folder count: " + count);
		folders = new String[0];
		for (int i = 0; i < count; i++) {
			if (i == folders.length) {
				// The array grows only as strings are read, not to the declared count at once: for
				// count 40 it goes 0, 16, then 40 slots; the long product keeps the doubling from
				// overflowing int.
				folders = Arrays.copyOf(folders, (int) Math.min(count, 2L * folders.length + 16));
			}
			folders[i] = DataUtils.readString(in);
		}
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
		return baos.toByteArray();
	}

	public FolderList fromBytes(byte[] buf) throws IOException {
		FolderList ret = new FolderList();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
