/*
 * Builds file-system paths for temp files, the traffic-count file and attachment files from base
 * directories that GlobleData supplies. When its base directory is unavailable, a method returns
 * null, except getTempFile, which throws OutOfStorageException. Attachment paths join an id, an
 * underscore and only the last name segment of the attachment's name. Only getTempFile touches the
 * disk, checking for existing files and creating the temp directory.
 */
package com.norsavan.data;

import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.dbpojo.Attachment;

import java.io.File;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class GloblePathFunction {
	private static final Logger logger = Logger.getLogger(GloblePathFunction.class);

	public String getUserPath(String username) {
		return username.replace("@", "_");
	}

	/**
	 * Throws when no storage path is available. The file is named by the current milliseconds; a
	 * name whose file exists already (made earlier in the same millisecond) is passed over. Only the
	 * parent directory is created, not the file.
	 */
	public static String getTempFile() throws OutOfStorageException {
		String getPath = GlobleData.getPath_Space();
		if (getPath == null) {
			throw new OutOfStorageException("存储空间不足!");
		}
		long time = Calendar.getInstance().getTimeInMillis();
		String path = getPath + "/temp/" + time + ".temp";
		File file = new File(path);
		while (file.exists()) {
			path = getPath + "/temp/" + (++time) + ".temp";
			file = new File(path);
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		logger.info("getTempFile---path:" + path);
		return path;
	}
	
	/**
	 * Returns null when GlobleData has no internal storage path.
	 */
	public static String getTrafficCount_path() {
		String path = null;
		String internalPath = GlobleData.getInternalPath_Space();
		
		if (internalPath != null) {
			path = internalPath + "/TrafficCount";
		}
		
		return path;
	}

	/**
	 * For attachId 7 and name docs/a.pdf under base B, the result is B/7_a.pdf.
	 */
	public static String getAttach_path(MessageAttData ma) {
		String path = null;
		String getAttachPath = GlobleData.getAttachPath_NoSpace();
		if (getAttachPath != null) {
			path = getAttachPath + "/" + ma.attachId + "_" + fileNameOf(ma.mao.m_att_name);
		}
		logger.info("getAttach_path---path:" + path);
		return path;
	}

	/**
	 * A non-empty unique name is used unchanged as the whole path; otherwise the path is built
	 * from the id and bare file name like the MessageAttData overload.
	 */
	public static String getAttach_path(Attachment attachment) {
		String path = null;
		if (attachment.getUniqueName() != null && !attachment.getUniqueName().equals("")) {
			path = attachment.getUniqueName();
		} else {
			String getAttachPath = GlobleData.getAttachPath_NoSpace();
			if (getAttachPath != null) {
				path = getAttachPath + "/" + attachment.getId() + "_" + fileNameOf(attachment.getName());
			}
		}
		logger.info("getAttach_path---path:" + path);
		return path;
	}

	/**
	 * Keeps only the last path segment, so x/y/report.pdf yields report.pdf; null stays null.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}
}
