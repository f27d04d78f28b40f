/*
 * Unit tests of the DataUtils wire helpers and PasswordConvertor. They cover length-prefixed UTF-8
 * strings (read back by both DataUtils and DataReader), framed buffers, the CONVERT_7Z_DES body
 * conversion in byte-array and streamed form, streamed DES, and password conversion with a random
 * prefix. The private helpers build fresh input streams, a serialized ServerMail body and
 * temporary files for the streamed variants.
 */
package org.calneno.server.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.calneno.server.socket.DataReader;
import org.junit.Test;

public class DataUtilsTest {

	/**
	 * Each call wraps a new stream over the same bytes, so every reader starts again from the
	 * first byte.
	 */
	private static DataInputStream input(ByteArrayOutputStream baos) {
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * TOCount is set to match the one-element to array before the mail serializes itself.
	 */
	private static byte[] body() throws IOException {
		ServerMail mail = new ServerMail();
		mail.subject = "主题 subject";
		mail.content = "正文 body text, body text, body text";
		mail.to = new String[] { "a@mail.example" };
		mail.TOCount = 1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mail.write(new DataOutputStream(baos));
		return baos.toByteArray();
	}

	private static File tempFile(byte[] content) throws IOException {
		File file = File.createTempFile("datautils", ".tmp");
		// Scheduled for deletion when the JVM exits, so repeated runs leave no files behind.
		file.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content);
		fos.close();
		return file;
	}

	@Test
	public void stringIsUtf8LengthPrefixedAndReadsBack() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		DataUtils.writeString(out, "收件箱 INBOX");
		// A null string is written without failing and reads back as "" rather than null.
		DataUtils.writeString(out, null);
		DataUtils.writeString(out, "last");

		DataInputStream in = input(baos);
		// The prefix counts UTF-8 bytes, not characters, so the non-ASCII characters make it
		// larger than the string's length.
		assertEquals("收件箱 INBOX".getBytes("UTF-8").length, in.readInt());
		in = input(baos);
		assertEquals("收件箱 INBOX", DataUtils.readString(in));
		assertEquals("", DataUtils.readString(in));
		assertEquals("last", DataUtils.readString(in));
		// the original server reader reads the same bytes
		in = input(baos);
		assertEquals("收件箱 INBOX", DataReader.readString(in));
		assertEquals("", DataReader.readString(in));
	}

	@Test
	public void frameIsLengthThenBody() throws Exception {
		// With an extra of 10, the prefix is the body length plus 10: 3 + 10 = 13, followed by the
		// three body bytes.
		byte[] frame = DataUtils.insertBufferLength(new byte[] { 1, 2, 3 }, 10);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
		assertEquals(13, in.readInt());
		assertArrayEquals(new byte[] { 1, 2, 3 }, DataUtils.readByte(in, 3));
		// The one-argument form adds a 4-byte int prefix: 3 + 4 = 7 bytes in all.
		assertEquals(7, DataUtils.insertBufferLength(new byte[3]).length);
	}

	@Test
	public void bodyRoundTripsThroughConvert12() throws Exception {
		byte[] body = body();
		byte[] converted = DataUtils.Convert(body, GlobalData.CONVERT_7Z_DES);
		// ISO-8859-1 maps each byte to one character, so this shows the recipient address does not
		// survive in plain form.
		assertFalse(new String(converted, "ISO-8859-1").contains("a@mail.example"));
		assertArrayEquals(body, DataUtils.Deconvert(converted, GlobalData.CONVERT_7Z_DES));

		// the streamed form (ForwardMailEx) is read back the same way
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(tempFile(body));
		DataUtils.Convert(in, new DataOutputStream(baos), GlobalData.CONVERT_7Z_DES);
		in.close();
		assertArrayEquals(body, DataUtils.Deconvert(baos.toByteArray(), GlobalData.CONVERT_7Z_DES));
	}

	@Test(expected = NotSupportConvertException.class)
	public void otherConvertTypesAreRefused() throws Exception {
		// Only CONVERT_7Z_DES is exercised as accepted; the zip variant must throw.
		DataUtils.Convert(body(), GlobalData.CONVERT_ZIP_DES);
	}

	@Test
	public void streamedDesDecryptsWithDesDecrypt() throws Exception {
		// Two full buffers plus 5 bytes, so the streamed encryption ends on a partial block.
		byte[] attach = new byte[GlobalData.BUFFER_LENGTH * 2 + 5];
		for (int i = 0; i < attach.length; i++) {
			attach[i] = (byte) i;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(tempFile(attach));
		DataUtils.DesEncrypt(in, new DataOutputStream(baos));
		in.close();
		assertArrayEquals(attach, DataUtils.DesDecrypt(baos.toByteArray()));
	}

	@Test
	public void passwordRoundTripsThroughPasswordConvertor() {
		String password = "pass 密码 123";
		int[] types = { GlobalData.CONVERT_7Z_DES, GlobalData.CONVERT_7Z_WP7DES };
		for (int type : types) {
			String random = DataUtils.randomString();
			// randomString gives an 8-character prefix, which is prepended to the password before
			// conversion.
			assertEquals(8, random.length());
			String converted = PasswordConvertor.convert(random + password, type);
			assertFalse(converted.contains(password));
			assertFalse(converted.contains(random));
			// randomDeconvert removes the random prefix and returns only the password.
			assertEquals(password, PasswordConvertor.randomDeconvert(converted, type));
		}
	}
}
