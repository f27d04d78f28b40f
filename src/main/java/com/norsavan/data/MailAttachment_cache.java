/*
 * Extends the server attachment record with a local file path and an inServer flag, and streams
 * the attachment body from that file during serialization. Every write begins with ReturnCode,
 * type, AttachLen and md5. local_write then adds the inServer flag and the path, and local_read
 * reads that layout back, keeping the body in attach. write and writeWithFile copy AttachLen bytes
 * from file in chunks of up to 1024, writeWithFile optionally compressing each chunk. If reading
 * the main log file fails on bounds, both continue from the secondary log file; writeWithoutFile
 * sends the header alone.
 */
package com.norsavan.data;

import com.norsavan.client.logger.ConfigureLog4J;
import com.norsavan.client.util.ICompress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.MailAttachment;

public class MailAttachment_cache extends MailAttachment {

	private static final Logger logger = Logger.getLogger(MailAttachment_cache.class);

	/**
	 * Local path of the attachment body; null or empty means no local copy.
	 */
	public String file;
	/**
	 * Set true by local_write whenever the path is empty, and restored from the stream by
	 * local_read.
	 */
	public boolean inServer = false;

	public void local_write(DataOutputStream out) throws IOException {
		out.writeInt(this.ReturnCode);
		DataUtils.writeString(out, this.type);
		out.writeInt(this.AttachLen);
		DataUtils.writeString(out, this.md5);

		// With no path the attachment is marked server-held, so no body follows in the local
		// stream even when AttachLen is positive.
		if (file == null || file.equals("")) {
			inServer = true;
		}

		out.writeBoolean(inServer);
		DataUtils.writeString(out, this.file);

		// Copies AttachLen bytes, reading a full buffer while more than 1024 remain and then only
		// the remainder; cnt falls by what each read returns, so 2500 needs reads of 1024, 1024
		// and 452 when each read fills.
		if (this.AttachLen > 0) {
			if (!inServer) {
				byte[] buffer = new byte[1024];
				FileInputStream fos = new FileInputStream(this.file);
				DataInputStream dis = new DataInputStream(fos);
				try {
				int cnt = this.AttachLen;
				while (cnt != 0) {
					int cc;
					if (cnt > 1024) {
						cc = dis.read(buffer);
					} else {
						cc = dis.read(buffer, 0, cnt);
					}
					cnt -= cc;

					out.write(buffer, 0, cc);
				}
				} finally {
					dis.close();
				}

				logger.info("local_write---ReturnCode:" + ReturnCode + " type:" + type + " AttachLen:" + AttachLen
						+ " inServer:" + inServer + " file:" + file);
			}
		}
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.ReturnCode);
		// A null or empty type is replaced with application/unknown and stored back into the field
		// before writing.
		if (this.type == null || this.type.length() < 1) {
			this.type = "application/unknown";
		}
		DataUtils.writeString(out, this.type);
		out.writeInt(this.AttachLen);
		DataUtils.writeString(out, this.md5);

		if (this.AttachLen > 0) {
			byte[] buffer = new byte[1024];
			FileInputStream fos = new FileInputStream(this.file);
			DataInputStream dis = new DataInputStream(fos);
			try {
			int cnt = this.AttachLen;
			while (cnt != 0) {
				int cc;
				try {
					if (cnt > 1024) {
						cc = dis.read(buffer);
					}
					else {
						cc = dis.read(buffer, 0, cnt);
					}
					out.write(buffer, 0, cc);

					cnt -= cc;
				} catch (IndexOutOfBoundsException e) {
					if (!(GlobleData.getInternalPath_Space() + ConfigureLog4J.LOGGER_FILE_NAME).equals(file)) {
						throw e;
					}
					File tmpFile = new File(GlobleData.getInternalPath_Space() + ConfigureLog4J.LOGGER_FILE_NAME_1);
					if (!tmpFile.exists()) {
						throw e;
					}
					FileInputStream fos1 = new FileInputStream(GlobleData.getInternalPath_Space()
							+ ConfigureLog4J.LOGGER_FILE_NAME_1);
					dis = new DataInputStream(fos1);
					while (cnt != 0) {
						if (cnt > 1024) {
							cc = dis.read(buffer);
						} else {
							cc = dis.read(buffer, 0, cnt);
						}
						cnt -= cc;

						out.write(buffer, 0, cc);
					}
					break;
				}
			}
			} finally {
				dis.close();
				fos.close();
			}

			logger.info("write---ReturnCode:" + ReturnCode + " type:" + type + " AttachLen:" + AttachLen + " file:" + file);
		}
	}
	
	/**
	 * Writes only the four header fields of write, applying the same type default, and no body
	 * bytes.
	 */
	public void writeWithoutFile(DataOutputStream out) throws IOException {
		out.writeInt(this.ReturnCode);
		if (this.type == null || this.type.length() < 1) {
			this.type = "application/unknown";
		}
		DataUtils.writeString(out, this.type);
		out.writeInt(this.AttachLen);
		DataUtils.writeString(out, this.md5);
	}
	
	/**
	 * Same layout as write, but when compress is non-null each chunk is compressed on its own, so
	 * the bytes after the header can number more or fewer than AttachLen.
	 */
	public void writeWithFile(DataOutputStream out, ICompress compress) throws IOException {
		out.writeInt(this.ReturnCode);
		if (this.type == null || this.type.length() < 1) {
			this.type = "application/unknown";
		}
		DataUtils.writeString(out, this.type);
		out.writeInt(this.AttachLen);
		DataUtils.writeString(out, this.md5);

		if (this.AttachLen > 0) {
			byte[] buffer = new byte[1024];
			FileInputStream fos = new FileInputStream(this.file);
			DataInputStream dis = new DataInputStream(fos);
			try {
			int cnt = this.AttachLen;
			while (cnt != 0) {
				int cc;
				try {
					if (cnt > 1024) {
						cc = dis.read(buffer);
					}
					else {
						cc = dis.read(buffer, 0, cnt);
					}
					if (compress != null) {
						byte[] buf = compress.compress(Arrays.copyOf(buffer, cc));
						out.write(buf,0,buf.length);
					} else {
						out.write(buffer, 0, cc);
					}

					cnt -= cc;
				} catch (IndexOutOfBoundsException e) {
					if (!(GlobleData.getInternalPath_Space() + ConfigureLog4J.LOGGER_FILE_NAME).equals(file)) {
						throw e;
					}
					File tmpFile = new File(GlobleData.getInternalPath_Space() + ConfigureLog4J.LOGGER_FILE_NAME_1);
					if (!tmpFile.exists()) {
						throw e;
					}
					FileInputStream fos1 = new FileInputStream(GlobleData.getInternalPath_Space()
							+ ConfigureLog4J.LOGGER_FILE_NAME_1);
					dis = new DataInputStream(fos1);
					while (cnt != 0) {
						if (cnt > 1024) {
							cc = dis.read(buffer);
						} else {
							cc = dis.read(buffer, 0, cnt);
						}
						cnt -= cc;

						if (compress != null) {
							byte[] buf = compress.compress(Arrays.copyOf(buffer, cc));
							out.write(buf,0,buf.length);
						} else {
							out.write(buffer, 0, cc);
						}
					}
					break;
				}
			}
			} finally {
				dis.close();
				fos.close();
			}

			logger.info("write---ReturnCode:" + ReturnCode + " type:" + type + " AttachLen:" + AttachLen + " file:" + file);
		}
	}
	

	/**
	 * Mirror of local_write: the body is read into attach only when AttachLen is positive and
	 * inServer is false, the same case in which local_write copied the file.
	 */
	public void local_read(DataInputStream in) throws IOException {
		this.ReturnCode = in.readInt();
		this.type = DataUtils.readString(in);
		this.AttachLen = in.readInt();
		this.md5 = DataUtils.readString(in);

		this.inServer = in.readBoolean();
		this.file = DataUtils.readString(in);

		if (this.AttachLen > 0) {
			if (!inServer) {
				this.attach = DataUtils.readByte(in, this.AttachLen);

				logger.info("local_read---ReturnCode:" + ReturnCode + " type:" + type + " AttachLen:" + AttachLen
						+ " inServer:" + inServer + " file:" + file);
			}
		}
	}

	/**
	 * Starts from a fixed 16 and adds the UTF-8 lengths of type and md5, plus the file size from
	 * DataUtils.getFileSize when AttachLen is positive.
	 */
	public int writeSize() throws IOException {
		int ret = 16;
		if (this.type != null) {
			ret += this.type.getBytes("utf-8").length;
		}
		if (this.md5 != null) {
			ret += this.md5.getBytes("utf-8").length;
		}
		if (this.AttachLen > 0) {
			File file_temp = new File(this.file);
			ret += DataUtils.getFileSize(file_temp);
		}

		logger.info("writeSize---ret:" + ret);

		return ret;
	}

	@Override
	public String toString() {
		return "MailAttachment_cache [file=" + file + ", inServer=" + inServer + ", ReturnCode=" + ReturnCode
				+ ", type=" + type + ", AttachLen=" + AttachLen + ", md5=" + md5 + ", attach="
				+ Arrays.toString(attach) + "]";
	}
}
