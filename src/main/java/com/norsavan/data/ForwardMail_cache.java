/*
 * Wraps an outgoing SendMail_cache together with a folder name and a uid, and serializes them in a
 * fixed order: mail first, then the folder string, then the uid as a long. The local_ and plain
 * variants differ only in which SendMail_cache encoding they use for the mail, so a stream must be
 * read back with the matching read method. Called in that order, write_mail, write_attachs and
 * write_rest emit the same bytes as write, which lets a caller send the parts separately.
 * convertToBytes and fromBytes round-trip through the plain format.
 */
package com.norsavan.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;

public class ForwardMail_cache {

	private static final Logger logger = Logger.getLogger(ForwardMail_cache.class);


	public SendMail_cache smail;
	public String folder;
	public long uid;

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Mail\t").append(this.smail).append('\n');
		sb.append("Folder\t").append(this.folder).append('\n');
		sb.append("Uid\t").append(this.uid).append('\n');

		return sb.toString();
	}

	/**
	 * smail must be set before any write; every write method except write_rest dereferences it
	 * first.
	 */
	public void local_write(DataOutputStream out) throws IOException {
		this.smail.local_write(out);
		DataUtils.writeString(out, this.folder);
		out.writeLong(this.uid);
		logger.info("local_write---smail:" + smail + " folder:" + folder + " uid:" + uid);
	}

	public void write(DataOutputStream out) throws IOException {
		this.smail.write(out);
		DataUtils.writeString(out, this.folder);
		out.writeLong(this.uid);
		logger.info("write---smail:" + smail + " folder:" + folder + " uid:" + uid);
	}

	public void write_mail(DataOutputStream out) throws IOException {
		this.smail.write_mail(out);
		logger.info("write_mail---smail:" + smail);
	}

	public void write_attachs(DataOutputStream out) throws IOException {
		this.smail.write_attachs(out);
		logger.info("write_attachs---smail:" + smail);
	}

	public void write_rest(DataOutputStream out) throws IOException {
		DataUtils.writeString(out, this.folder);
		out.writeLong(this.uid);
		logger.info("write_rest---folder:" + folder + " uid:" + uid);
	}

	/**
	 * Replaces smail with a fresh SendMail_cache and reads fields in the order local_write wrote
	 * them.
	 */
	public void local_read(DataInputStream in) throws IOException {
		this.smail = new SendMail_cache();
		this.smail.local_read(in);
		this.folder = DataUtils.readString(in);
		this.uid = in.readLong();
		logger.info("local_read---smail:" + smail + " folder:" + folder + " uid:" + uid);
	}

	public void read(DataInputStream in) throws IOException {
		this.smail = new SendMail_cache();
		this.smail.read(in);
		this.folder = DataUtils.readString(in);
		this.uid = in.readLong();
		logger.info("read---smail:" + smail + " folder:" + folder + " uid:" + uid);
	}

	public byte[] convertToBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		this.write(oos);
		oos.flush();
		return baos.toByteArray();
	}

	/**
	 * Instance method that ignores this object's fields and returns a new ForwardMail_cache
	 * decoded from buf in the plain format.
	 */
	public ForwardMail_cache fromBytes(byte[] buf) throws IOException {
		ForwardMail_cache ret = new ForwardMail_cache();
		ret.read(new DataInputStream(new ByteArrayInputStream(buf)));
		return ret;
	}
}
