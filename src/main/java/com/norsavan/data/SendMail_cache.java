/*
 * Pairs a ServerMail with its attachment array and a sign string, and writes them to data streams.
 * Every loop runs to mail.AttachCount, so attachs must hold at least that many entries before any
 * write. The local format is the mail, then sign, then each attachment in its local form; the
 * plain format omits sign and uses each attachment's write. Both read methods size the array from
 * the AttachCount they decode. writeWithoutAttachFile and writeAttachFile split sending into one
 * compressed mail block and then the attachment bodies.
 */
package com.norsavan.data;

import com.norsavan.client.util.ICompress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.SendMail;
import org.calneno.server.data.ServerMail;


public class SendMail_cache {
	
	private static final Logger logger = Logger.getLogger(SendMail_cache.class);

	public String sign;

	public ServerMail mail;
	public MailAttachment_cache[] attachs;

	public void local_write(DataOutputStream out) throws IOException {
		this.mail.write(out);
		DataUtils.writeString(out, this.sign);

		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i].local_write(out);
		}
		logger.info("local_write---sign:" + sign + " attachs:" + attachs);
	}

	public void write(DataOutputStream out) throws IOException {
		this.mail.write(out);

		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i].write(out);
			System.out.println("attach:::" + this.attachs[i]);
		}
		logger.info("write---attachs:" + attachs);
	}
	
	/**
	 * compress must be non-null here; the mail is serialized into memory, compressed as a whole,
	 * passed through DataUtils.insertBufferLength and then written, and no attachments are
	 * written.
	 */
	public void writeWithoutAttachFile(DataOutputStream out, ICompress compress) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	    
		DataOutputStream bout = new DataOutputStream(baos);
		this.mail.write(bout);
		byte[] buf = baos.toByteArray();
		buf = compress.compress(buf);
		System.out.println("mail content:" + buf.length);
		buf = DataUtils.insertBufferLength(buf);
		out.write(buf);

		logger.info("write---attachs:" + attachs);
	}
	
	/**
	 * Each attachment goes out through writeWithFile with the same compressor, which may be null
	 * to send raw chunks.
	 */
	public void writeAttachFile(DataOutputStream out, ICompress compress) throws IOException {
		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i].writeWithFile(out, compress);
			System.out.println("attach:::" + this.attachs[i]);
		}
		logger.info("write---attachFiles:" + attachs);
	}
	
	public void write_mail(DataOutputStream out) throws IOException {
		this.mail.write(out);
		logger.info("write_mail---mail:" + mail);
	}

	/**
	 * Together with write_mail, called first, this gives the same bytes as write.
	 */
	public void write_attachs(DataOutputStream out) throws IOException {
		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i].write(out);
		}
		logger.info("write_attachs---attachs:" + attachs);
	}

	public void local_read(DataInputStream in) throws IOException {
		this.mail = new ServerMail();
		this.mail.read(in);
		this.sign = DataUtils.readString(in);
		this.attachs = new MailAttachment_cache[this.mail.AttachCount];
		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i] = new MailAttachment_cache();
			this.attachs[i].local_read(in);
		}
		logger.info("local_read---mail:" + mail + " sign:" + sign + " attachs:" + attachs);
	}

	/**
	 * sign is not in this format, so it keeps whatever value it held before.
	 */
	public void read(DataInputStream in) throws IOException {
		this.mail = new ServerMail();
		this.mail.read(in);
		this.attachs = new MailAttachment_cache[this.mail.AttachCount];
		for (int i = 0; i < this.mail.AttachCount; i++) {
			this.attachs[i] = new MailAttachment_cache();
			this.attachs[i].read(in);
		}
		logger.info("read---mail:" + mail + " sign:" + sign + " attachs:" + attachs);
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();
		return baos.toByteArray();
	}

	/**
	 * Decodes buf as a SendMail rather than a SendMail_cache and ignores this instance's fields.
	 */
	public SendMail fromBytes(byte[] buf) throws IOException {
		SendMail ret = new SendMail();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
