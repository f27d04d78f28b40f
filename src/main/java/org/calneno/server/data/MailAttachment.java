/*
 * Carries one attachment result: return code, type, MD5 string, length and raw bytes. The stream
 * order is ReturnCode, type, AttachLen, md5, and then the bytes only when AttachLen is positive,
 * so the reader must see the same length to stay aligned with whatever follows.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MailAttachment {
    public int ReturnCode;
    public String type;
    public String md5;
    public int AttachLen;
    public byte[] attach;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("Type:\t").append(type).append('\n');
		sb.append("AttachLen:\t").append(AttachLen).append('\n');
		sb.append("MD5:\t").append(md5).append('\n');
		return sb.toString();
	}

    public static MailAttachment errorObject(int returnCode) {
    	// Leaves type, md5 and attach null. With AttachLen 0, write emits no payload bytes.
    	MailAttachment ret = new MailAttachment();
    	ret.ReturnCode = returnCode;
        ret.AttachLen = 0;
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(ReturnCode);
        DataUtils.writeString(out, type);
        out.writeInt(AttachLen);
        DataUtils.writeString(out, md5);
        // write sends the whole attach array, so the array must hold exactly AttachLen bytes for a
        // reader to split the stream correctly.
        if(AttachLen > 0){ 
        	out.write(attach);
        }
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        type = DataUtils.readString(in);
        AttachLen = in.readInt();
        md5 = DataUtils.readString(in);
        if(AttachLen > 0){
        	attach = DataUtils.readByte(in, AttachLen);
        }
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
        
		return baos.toByteArray();
	}
	
	public MailAttachment fromBytes(byte[] buf) throws IOException {
		MailAttachment ret = new MailAttachment();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}

	public boolean checkConsistency() {
		// Returns false when md5 is null. Otherwise it compares md5 with what DataUtils.getMD5
		// gives for the attachment bytes.
		return md5 == null ? false: md5.equals(DataUtils.getMD5(attach));
	}
}
