package org.calneno.server.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import SevenZip.SevenZipHelper;

/**
 * Wire helpers shared by the client and the server: strings, frames, the 7z+DES body conversion and
 * the DES used for passwords and sequence numbers.
 */
public class DataUtils {
	/**
	 * DES/CBC/PKCS5Padding with a fixed key and IV. The 8 random characters put before every
	 * password fill the first block, so with CBC the whole ciphertext changes on every request.
	 */
	private final static String DES_ALGORITHM = "DES/CBC/PKCS5Padding";
	private final static byte[] DES_KEY = { 'N', 'r', 's', 'v', '#', 'C', 'l', '9' };
	private final static byte[] DES_IV = { 'c', 'A', 'l', 'N', 'e', 'N', 'o', '2' };
	// The WP7 variant uses the key as IV, as a .NET DESCryptoServiceProvider given one array for both.
	private final static byte[] WP7_DES_IV = DES_KEY;

	private final static int RANDOM_LENGTH = 8;
	private final static String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final static SecureRandom random = new SecureRandom();

	/**
	 * int length of the UTF-8 bytes, then the bytes. null is written like "".
	 */
	public static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(0);
			return;
		}
		byte[] buf = s.getBytes(GlobalData.UTF8_CHARSET);
		out.writeInt(buf.length);
		out.write(buf);
	}

	/**
	 * Reads what writeString wrote; length 0 gives "".
	 */
	public static String readString(DataInputStream in) throws IOException {
		int len = in.readInt();
		return new String(readByte(in, len), GlobalData.UTF8_CHARSET);
	}

	/**
	 * Reads exactly len bytes.
	 */
	public static byte[] readByte(DataInputStream in, int len) throws IOException {
		byte[] buf = new byte[len];
		in.readFully(buf);
		return buf;
	}

	/**
	 * The request frame: int buf.length, then buf.
	 */
	public static byte[] insertBufferLength(byte[] buf) throws IOException {
		return insertBufferLength(buf, 0);
	}

	/**
	 * Frame header for a body of buf followed by extra bytes that the caller streams afterwards:
	 * int (buf.length + extra), then buf.
	 */
	public static byte[] insertBufferLength(byte[] buf, int extra) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length + 4);
		DataOutputStream out = new DataOutputStream(baos);
		out.writeInt(buf.length + extra);
		out.write(buf);
		out.flush();
		return baos.toByteArray();
	}

	/**
	 * Copies the rest of in to out.
	 */
	public static void writeToOutputStream(FileInputStream in, DataOutputStream out) throws IOException {
		byte[] buf = new byte[GlobalData.BUFFER_LENGTH];
		int cc;
		while ((cc = in.read(buf)) != -1) {
			out.write(buf, 0, cc);
		}
	}

	/**
	 * 8 random letters or digits, put before a value that PasswordConvertor.convert encrypts;
	 * randomDeconvert drops them again.
	 */
	public static String randomString() {
		StringBuilder sb = new StringBuilder(RANDOM_LENGTH);
		for (int i = 0; i < RANDOM_LENGTH; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Only GlobalData.CONVERT_7Z_DES is supported: LZMA (SevenZipHelper) then DesEncrypt.
	 */
	public static byte[] Convert(byte[] buf, int convertType) throws NotSupportConvertException, IOException {
		if (convertType != GlobalData.CONVERT_7Z_DES) throw new NotSupportConvertException();
		return DesEncrypt(SevenZipHelper.Compress(buf));
	}

	/**
	 * Writes the same bytes as Convert(rest of in, convertType) to out.
	 */
	public static void Convert(FileInputStream in, DataOutputStream out, int convertType) throws NotSupportConvertException, IOException {
		if (convertType != GlobalData.CONVERT_7Z_DES) throw new NotSupportConvertException();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SevenZipHelper.Compress(in, baos);
		out.write(DesEncrypt(baos.toByteArray()));
		out.flush();
	}

	/**
	 * Inverse of Convert: DesDecrypt then LZMA decompress.
	 */
	public static byte[] Deconvert(byte[] buf, int convertType) throws NotSupportConvertException, IOException {
		if (convertType != GlobalData.CONVERT_7Z_DES) throw new NotSupportConvertException();
		return SevenZipHelper.Decompress(DesDecrypt(buf));
	}

	public static byte[] DesEncrypt(byte[] buf) throws IOException {
		return des(Cipher.ENCRYPT_MODE, DES_IV, buf);
	}

	public static byte[] DesDecrypt(byte[] buf) throws IOException {
		return des(Cipher.DECRYPT_MODE, DES_IV, buf);
	}

	public static byte[] WP7DesEncrypt(byte[] buf) throws IOException {
		return des(Cipher.ENCRYPT_MODE, WP7_DES_IV, buf);
	}

	public static byte[] WP7DesDecrypt(byte[] buf) throws IOException {
		return des(Cipher.DECRYPT_MODE, WP7_DES_IV, buf);
	}

	/**
	 * Encrypts the rest of in without compressing it. The output equals DesEncrypt of the whole
	 * input, so the other end reads it back with DesDecrypt.
	 */
	public static void DesEncrypt(FileInputStream in, DataOutputStream out) throws IOException {
		Cipher cipher = desCipher(Cipher.ENCRYPT_MODE, DES_IV);
		byte[] buf = new byte[GlobalData.BUFFER_LENGTH];
		int cc;
		try {
			while ((cc = in.read(buf)) != -1) {
				byte[] enc = cipher.update(buf, 0, cc);
				if (enc != null) {
					out.write(enc);
				}
			}
			out.write(cipher.doFinal());
		} catch (GeneralSecurityException e) {
			throw new IOException("DES failed", e);
		}
	}

	private static byte[] des(int mode, byte[] iv, byte[] buf) throws IOException {
		try {
			return desCipher(mode, iv).doFinal(buf);
		} catch (GeneralSecurityException e) {
			throw new IOException("DES failed", e);
		}
	}

	private static Cipher desCipher(int mode, byte[] iv) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
			cipher.init(mode, new SecretKeySpec(DES_KEY, "DES"), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException("DES not available", e);
		}
	}

	/**
	 * Lower-case hex MD5 of buf; null counts as no bytes.
	 */
	public static String getMD5(byte[] buf) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(buf == null ? new byte[0] : buf);
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			sb.append(Character.forDigit((digest[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(digest[i] & 0x0f, 16));
		}
		return sb.toString();
	}

	public static long getFileSize(File file) throws IOException {
		if (!file.exists()) throw new FileNotFoundException(file.getPath());
		return file.length();
	}

	/**
	 * The address out of "Name<addr>"; text without '<' is returned trimmed. null gives "".
	 */
	public static String getEmailAddress(String s) {
		if (s == null) return "";
		s = s.trim();
		int idx1 = s.lastIndexOf('<');
		if (idx1 == -1) return s;
		int idx2 = s.lastIndexOf('>');
		if (idx2 < idx1) idx2 = s.length();
		return s.substring(idx1 + 1, idx2).trim();
	}

	public static boolean isNullString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * One entry per line, for toString().
	 */
	public static String BuildString(String[] s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length; i++) {
			if (i > 0) sb.append('\n');
			sb.append(s[i]);
		}
		return sb.toString();
	}

	public static byte[] ByteArrayGZDecompress(byte[] buf) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(buf)));
	}

	/**
	 * A zip archive holding buf as its only entry.
	 */
	public static byte[] ByteArrayZipCompress(byte[] buf) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		zos.putNextEntry(new ZipEntry("data"));
		zos.write(buf);
		zos.closeEntry();
		zos.close();
		return baos.toByteArray();
	}

	/**
	 * The first entry of a zip archive.
	 */
	public static byte[] ByteArrayZipDecompress(byte[] buf) throws IOException {
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buf));
		if (zis.getNextEntry() == null) throw new IOException("empty zip");
		return readAll(zis);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[GlobalData.BUFFER_LENGTH];
		int cc;
		while ((cc = in.read(buf)) != -1) {
			baos.write(buf, 0, cc);
		}
		in.close();
		return baos.toByteArray();
	}
}
