package com.norsavan.client.util;

import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers for the external storage root, free space, file deletion, size texts and MIME
 * types of attachments.
 */
public class FileUtil {
	private static final Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Types the attachment viewers test for by name, whatever the platform's table says:
	 * "text/plain" opens in Show_txt and the rar type is retried as zip. Other extensions go to
	 * MimeTypeMap.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The external storage root, or null when it is not mounted or has no free space.
	 */
	public static File getExternalStorageDirectory() {
		if (getExternalStorageSize() > 0)
			return Environment.getExternalStorageDirectory();
		return null;
	}

	/**
	 * The external storage root whether or not it is mounted; never null.
	 */
	public static File getExternalStorageDirectory_NoSpace() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Free bytes on external storage; 0 when it is not mounted.
	 */
	public static long getExternalStorageSize() {
		if (!isSDCardMounted())
			return 0;
		return getInternalStorageSizeByPath(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Free bytes of the file system that holds path; 0 when path is null or cannot be read.
	 */
	public static long getInternalStorageSizeByPath(String path) {
		if (path == null)
			return 0;
		try {
			StatFs stat = new StatFs(path);
			// getAvailableBytes needs API 18; the manifest still allows older devices.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
			logger.warn("cannot stat " + path);
			return 0;
		}
	}

	/**
	 * Size text in the style of the attachment lists: under 1024 bytes as bytes ("512B"), then two
	 * decimals of K, M or G, such as 2048 -> "2.00K" and 3145728 -> "3.00M".
	 */
	public static String convertUnit(long size) {
		if (size < 1024)
			return size + "B";
		DecimalFormat df = new DecimalFormat("0.00");
		double value = size / 1024.0;
		if (value < 1024)
			return df.format(value) + "K";
		value = value / 1024;
		if (value < 1024)
			return df.format(value) + "M";
		return df.format(value / 1024) + "G";
	}

	/**
	 * Deletes the file at path; a missing file or a failed delete is ignored.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile() && !file.delete())
			logger.warn("cannot delete " + path);
	}

	/**
	 * Deletes path and, when it is a directory, everything below it. True when nothing is left at
	 * path afterwards.
	 */
	public static boolean deleteFileAndDirectory(String path) {
		return deleteRecursively(new File(path));
	}

	private static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete() || !file.exists();
	}

	public static String getMIMEType(File file) {
		return getMIMEType(file.getName());
	}

	/**
	 * The MIME type for the extension of fileName, case-insensitive; the wildcard type when the
	 * name has no extension or the extension is unknown.
	 */
	public static String getMIMEType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot == fileName.length() - 1)
			return "*/*";
		String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
		String type = MIME_TYPES.get(ext);
		if (type == null)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
