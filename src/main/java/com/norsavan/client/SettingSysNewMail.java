/*
 * Activity for new-mail alert settings: a sound checkbox, a vibrate checkbox and a text view whose
 * clicks go to SettingSysNewMailVoiceClickListener. onCreate loads the saved settings into the
 * public views and then plays a preview ring and/or vibration according to GlobleData. onPause
 * stops any ringtone still playing. Pressing back saves in one transaction and then returns to the
 * settings screen.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.setting.SettingSysNewMailDoHandle;
import com.norsavan.client.setting.SettingSysNewMailVoiceClickListener;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class SettingSysNewMail extends Activity {
	private final static Logger logger = Logger
			.getLogger(SettingSysNewMail.class);
	public CheckBox chkVoice;
	public CheckBox chkVibrate;
	public TextView txtVoice;
	/**
	 * Kept as a field so onPause can reach the player that the preview ring starts; it stays null
	 * until onCreate runs.
	 */
	NotificationHelper n;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sys_newmail);
		((TextView) this.findViewById(R.id.textView_title_text))
				.setText(R.string.setting_new_mail_remind_title_str);
		
		chkVoice = (CheckBox)this.findViewById(R.id.setting_sys_newmail_chkVoice);
		chkVibrate = (CheckBox)this.findViewById(R.id.setting_sys_newmail_chkVibrate);
		txtVoice = (TextView)this.findViewById(R.id.setting_sys_newmail_txtVoice);
		txtVoice.setOnClickListener(new SettingSysNewMailVoiceClickListener(this));
	
		
		//加载配置
		SettingSysNewMailDoHandle.loadSetting(this);
		n = new NotificationHelper();
		// A value of 0 in newVoice or newVibrate triggers the matching preview; newVoiceName is
		// parsed to an int, with 0 passed as the fallback.
		if(GlobleData.newVoice == 0){
			n.ring(this, ZzyUtil.myParseInt(GlobleData.newVoiceName, 0));
		}
		
		if(GlobleData.newVibrate == 0){
			n.vibrate(this);
		}
		
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//ringtone
		if((n!=null)&&(n.mMediaPlayer!=null)){
			n.mMediaPlayer.stop();
		}
	}

	@Override
	public void onBackPressed() {
		logger.info("onBackPressed...\u4fdd\u5b58\u8bbe\u7f6e...");
		
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
			db = dbHelper.getWritableDatabase();
			// endTransaction commits only when setTransactionSuccessful has been reached; if
			// saveSetting throws, that call is skipped and the changes roll back.
			db.beginTransaction();
			SettingSysNewMailDoHandle.saveSetting(this,db);
			db.setTransactionSuccessful();//设置事务标记
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(SettingSysNewMail.this);
		} finally {
			// db is still null when opening fails, so endTransaction is only called on a database
			// that was opened.
			if (db != null) {
				db.endTransaction();//提交事务
			}
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		
		// Navigation happens whether or not the save succeeded, and super.onBackPressed is not
		// called, so leaving this screen depends on this intent.
		Intent intent = new Intent(this,Setting.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tosys", true);
		startActivity(intent);
		
		logger.info("end onBackPressed");
	}
	
}
