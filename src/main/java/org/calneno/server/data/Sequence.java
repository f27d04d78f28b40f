/*
 * Pairs a return code with a long sequence value and serializes them as a 4-byte int followed by
 * an 8-byte long, 12 bytes in all. fromBytes reads into a new object and leaves the receiver
 * unchanged.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sequence {
    public int ReturnCode;
    public long sequence;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		sb.append("sequence:\t").append(sequence);
		return sb.toString();
	}
    
    public static Sequence errorObject(int returnCode) {
    	Sequence ret = new Sequence();
    	ret.ReturnCode = returnCode;
        // Failure results carry sequence -1 instead of the default 0.
        ret.sequence = -1;
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(ReturnCode);
        out.writeLong(sequence);
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        sequence = in.readLong();
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
        
		return baos.toByteArray();
	}
	
	public Sequence fromBytes(byte[] buf) throws IOException {
		// Although this is an instance method, it ignores this and returns a new Sequence.
		Sequence ret = new Sequence();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
