/*
 * Combines a ServerMail with its attachments: the mail is written first, then as many
 * MailAttachment records as the mail's AttachCount. read takes the attachment count from the mail
 * it has just read, so the mail record must come before the attachments in the stream.
 */
package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SendMail {
    public ServerMail mail;
    public MailAttachment[] attachs;

    public void write(DataOutputStream out) throws IOException {
    	mail.write(out);
        // attachs must hold at least mail.AttachCount entries, or write fails partway through.
        for(int i = 0; i < mail.AttachCount; ++i){
        	attachs[i].write(out);
        }
    }

    public void read(DataInputStream in) throws IOException {
    	mail = new ServerMail();
    	mail.read(in);
    	attachs = new MailAttachment[capacity(0, mail.AttachCount)];
        for(int i = 0; i < mail.AttachCount; ++i){
        	if(i == attachs.length){
        		attachs = Arrays.copyOf(attachs, capacity(attachs.length, mail.AttachCount));
        	}
        	attachs[i] = new MailAttachment();        	
        	attachs[i].read(in);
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
		// Gives the next array size: double plus 16, computed as a long and never above count. For
		// 3 attachments the array is sized to 3 at once.
		return (int) Math.min(count, 2L * length + 16);
	}

	public SendMail fromBytes(byte[] buf) throws IOException {
		SendMail ret = new SendMail();
		ret.read(
				new DataInputStream(
						new ByteArrayInputStream(buf)));
		
		return ret;
	}
}
