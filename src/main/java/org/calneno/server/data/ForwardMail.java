/*
 * Bundles an outgoing mail with a folder name and a uid, and moves the three through a binary
 * stream in one fixed order: the SendMail record first, then the folder string, then the uid as an
 * 8-byte long. convertToBytes and fromBytes wrap write and read around in-memory byte streams, so
 * the writer and the reader must keep that order.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* Business logic levels objects:
 * Mail ( consists of SendMail + Folder + original Uid )
 */
public class ForwardMail {
	public SendMail smail;
	public String folder;
	public long uid;
	
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mail\t").append(smail).append('\n');
        
        sb.append("Folder\t").append(folder).append('\n');
        
        sb.append("Uid\t").append(uid).append('\n');
        
        return sb.toString();
    }

    public void write(DataOutputStream out) throws IOException {
    	smail.write(out);
        DataUtils.writeString(out, folder);
        out.writeLong(uid);
    }

    public void read(DataInputStream in) throws IOException {
    	// Replaces smail with a fresh object before filling it, so fields left over from an
    	// earlier read are not reused.
    	smail = new SendMail();
    	smail.read(in);
        folder = DataUtils.readString(in);
        uid = in.readLong();
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
		
		return baos.toByteArray();
	}
	
	public ForwardMail fromBytes(byte[] buf) throws IOException {
		ForwardMail ret = new ForwardMail();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
