/*
 * Moves system settings between the SettingSys widgets, the GlobleData fields and the system
 * property table, using the same numeric encodings as SettingSys.CheckChangedListener.
 */
package com.norsavan.client.setting;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class SettingSysDoHandle {
	private static final Logger logger = Logger
			.getLogger(SettingSysDoHandle.class);	
	
	/**
	 * Reads the boxes into GlobleData first, then writes six rows from GlobleData; the caller owns
	 * db. newmail_ring comes from GlobleData.newVoicePos, which no box here sets, so it stores
	 * whatever value is already held.
	 */
	public static void saveSetting(SettingSys context, SQLiteDatabase db){		
		GlobleData.autoUpdate = context.chkAutoUpdate.isChecked() ? 0 : -1;//自动检查更新 
		GlobleData.autoStart = context.chkAutoStart.isChecked() ? 0 : 1;//开机自动启动
		GlobleData.newVibrate = context.settingVirberChk.isChecked() ? 0 : -1;//震动提醒
		GlobleData.loadMoreMail = context.autoLoadmoreChk.isChecked() ? 1 : 0;//自动加载更多邮件
		GlobleData.fastDrag = context.fastScrollChk.isChecked() ? 0 : 1;//快速滚动条
		
		SystemPropertyDB sysDb = new SystemPropertyDB(db);

		sysDb.updateOneSystemProperty("is_auto_checkupdate", GlobleData.autoUpdate + "");
		sysDb.updateOneSystemProperty("is_auto_start", GlobleData.autoStart + "");
		sysDb.updateOneSystemProperty("newmail_ring", GlobleData.newVoicePos + "");
		sysDb.updateOneSystemProperty("newmail_is_vibrate", GlobleData.newVibrate + "");
		sysDb.updateOneSystemProperty("is_load_more", GlobleData.loadMoreMail + "");
		sysDb.updateOneSystemProperty("is_open_drag", GlobleData.fastDrag + "");
	}
	
	/**
	 * 根据GlobleData信息初始化SettingSys变量
	 * @param context
	 */
	public static void loadSetting(SettingSys context){
		
		// A box is checked only when its value equals the checked code, so any other stored value,
		// such as 2, shows as unchecked.
		context.chkAutoUpdate.setChecked(GlobleData.autoUpdate == 0);
		context.chkAutoStart.setChecked(GlobleData.autoStart == 0);
		context.settingVirberChk.setChecked(GlobleData.newVibrate == 0);//震动
		context.autoLoadmoreChk.setChecked(GlobleData.loadMoreMail == 1);//自动加载更多
		context.fastScrollChk.setChecked(GlobleData.fastDrag == 0);//快速滚动条
		
		// GlobleData.prefix must be a valid index into strPrefix.
		context.prefix.setText(GlobleData.strPrefix[GlobleData.prefix]);//邮件主题显示前缀
		context.settingVideoTipTextView.setText(GlobleData.newVoiceName);
	}
}
