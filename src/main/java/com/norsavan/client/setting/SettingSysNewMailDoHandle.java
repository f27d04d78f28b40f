/*
 * Moves the new-mail voice and vibrate checkboxes between the settings screen and GlobleData, and
 * persists both flags as system properties when saving.
 */
package com.norsavan.client.setting;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.SettingSysNewMail;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * 设置类：新邮件设置处理
 *
 */
public class SettingSysNewMailDoHandle {
	private static final Logger logger = Logger.getLogger(SettingSysNewMailDoHandle.class);
	
	public static void saveSetting(SettingSysNewMail context, SQLiteDatabase db){
		// A checked box is stored as 0 and an unchecked one as -1. The database gets the strings
		// "0" or "-1", and loadSetting turns the numbers back into checkbox states through
		// ZzyUtil.myParseBool. newVoiceName is logged but not written here.
		GlobleData.newVoice = context.chkVoice.isChecked() ? 0 : -1;
		GlobleData.newVibrate = context.chkVibrate.isChecked() ? 0 : -1;
		logger.info("saveSetting->newVoice:"+GlobleData.newVoice+" newVibrate:"+GlobleData.newVibrate+" newVoiceName:"+GlobleData.newVoiceName);
		SystemPropertyDB sysDb =  new SystemPropertyDB(db);
		sysDb.updateOneSystemProperty("newmail_is_vibrate", GlobleData.newVibrate + "");
		sysDb.updateOneSystemProperty("newmail_is_voice", GlobleData.newVoice + "");
	
	}

	public static void loadSetting(SettingSysNewMail context) {
		context.chkVoice.setChecked(ZzyUtil.myParseBool(GlobleData.newVoice));
		context.chkVibrate.setChecked(ZzyUtil.myParseBool(GlobleData.newVibrate));
		context.txtVoice.setText(GlobleData.newVoiceName);
	}
}
