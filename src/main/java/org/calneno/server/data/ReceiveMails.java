/*
 * Holds mails grouped by folder in parallel arrays: folder names, mail counts per folder, and a
 * jagged array of ServerMail rows. The stream carries ReturnCode and FolderCount, then for each
 * folder its name, its mail count and that many ServerMail records. read checks the counts before
 * allocating and grows each row as mails are read.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ReceiveMails {
    public int ReturnCode;
    public int FolderCount;
    public String[] folder;
    public int[] MailCount;
    public ServerMail[][] mails;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	    sb.append("ReturnCode:\t").append(ReturnCode).append('\n');
		
	    for(int i = 0; i < FolderCount; ++i){
	    	sb.append(folder[i]).
	    	   append('(').append(MailCount[i]).append(')').
	    	   append(":\n").append('\n');
	    	 
	    	for(int j = 0; j < MailCount[i]; ++j){
	    		sb.append(mails[i][j].toString()).append('\n').append('\n');
	    	}
	    }
		return sb.toString();
	}

    public static ReceiveMails errorObject(int returnCode) {
    	// With FolderCount 0, write and toString skip the arrays, which stay null here.
    	ReceiveMails ret = new ReceiveMails();
        ret.ReturnCode = returnCode;
        ret.FolderCount = 0;
        return ret;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(ReturnCode);
        out.writeInt(FolderCount);
        for(int i = 0; i < FolderCount; ++i){
            DataUtils.writeString(out, folder[i]);
        	out.writeInt(MailCount[i]);       
            for(int j = 0; j < MailCount[i]; ++j){
            	mails[i][j].write(out);
            }
        }
    }

    public void read(DataInputStream in) throws IOException {
        ReturnCode = in.readInt();
        FolderCount = in.readInt();
        // Rejects a folder count below 0 or above 1024 before the folder arrays are sized from it.
        if(FolderCount < 0 || FolderCount > 1024){
        	throw new IOException();
        }
        folder = new String[FolderCount];
        MailCount = new int[FolderCount];
        mails = new ServerMail[FolderCount][];
        for(int i = 0; i < FolderCount; ++i){
        	folder[i] = DataUtils.readString(in);
        	MailCount[i] = in.readInt();
        	// A negative mail count would give a row a negative size, so the read stops here
        	// instead.
        	if(MailCount[i] < 0){
        		throw new IOException();
        	}
        	// Each row starts with at most 16 slots and is enlarged only when full. For example,
        	// 40 mails give sizes 16 and then 40.
        	mails[i] = new ServerMail[capacity(0, MailCount[i])];
        	for(int j = 0; j < MailCount[i]; ++j){
        		if(j == mails[i].length){
        			mails[i] = Arrays.copyOf(mails[i], capacity(mails[i].length, MailCount[i]));
        		}
        		mails[i][j] = new ServerMail();
        		mails[i][j].read(in);
        	}
        }
    }

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		write(oos);
		oos.flush();
        
		return baos.toByteArray();
	}
	
	private static int capacity(int length, int count) {
		// Doubles the size and adds 16 in long arithmetic so it cannot overflow. The result is
		// capped at count, so a finished row is exactly MailCount long.
		return (int) Math.min(count, 2L * length + 16);
	}

	public static ReceiveMails fromBytes(byte[] buf) throws IOException {
		ReceiveMails ret = new ReceiveMails();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
