/*
 * Sets up log4j file logging on Android in the app's internal files directory. This happens only
 * when internal storage reaches GlobleData.MIN_SPACE_SIZE; otherwise configure returns without
 * changing logging.
 */
package com.norsavan.client.logger;

import android.content.Context;

import com.norsavan.client.util.FileUtil;
import com.norsavan.data.GlobleData;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class ConfigureLog4J {
	
	public static String LOGGER_FILE_NAME = "/Bossmail.log";
	public static String LOGGER_FILE_NAME_1 = "/Bossmail.log.1";
	public static final int MAX_BACKUP_SIZE = 2;
	
	public static void configure(Context context) {
		LogConfigurator logConfigurator = new LogConfigurator();
		String pathStr = getInternalPath_Space(context);
		if(pathStr != null){
			logConfigurator.setFileName(pathStr + LOGGER_FILE_NAME);
			// Everything logs from DEBUG up except org.apache loggers, which log only errors, and
			// at most two backup files are kept.
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
			logConfigurator.configure();
		}
	}
	
	private static String getInternalPath_Space(Context context){
		//判断手机空间大小
		String pathString = null;
		if(context.getFilesDir() != null 
				&& FileUtil.getInternalStorageSizeByPath(context.getFilesDir().getParent()) >= GlobleData.MIN_SPACE_SIZE){
			pathString = context.getFilesDir().getPath();
		}
		return pathString;
	}
}
