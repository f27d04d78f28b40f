/*
 * Activity screen where the user turns a local password on or off and types it twice before
 * saving. Its view fields are public because SettingSysLocalpassDoHandler is handed this activity
 * and works on them: it loads the stored setting, checks the two entries and refreshes the edit
 * state and the save button. The checkbox listener and one shared text watcher call those
 * refreshes on each change. A save click opens a writable database just for that click. A save
 * that completes, and cancel, both leave through doJump, which either hands back to the caller or
 * reopens the settings screen.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.setting.SettingSysLocalpassDoHandler;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class SettingSysLocalpass extends Activity {
	private final static Logger logger = Logger
			.getLogger(SettingSysLocalpass.class);
	public CheckBox chkLocalpass;
	public EditText txtPass1;
	public EditText txtPass2;
	public EditText txtPass1_false;
	public EditText txtPass2_false;
	public Button btnSave;
	public Button btnCancel;
	public boolean saveClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sys_localpass);
		((TextView) this.findViewById(R.id.titlebar_textView_text))
				.setText(R.string.setting_local_password_title_str);

		// 和控件关联
		chkLocalpass = (CheckBox) findViewById(R.id.setting_sys_localpass_chkLocalpass);
		txtPass1 = (EditText) findViewById(R.id.setting_sys_localpass_pass1);
		txtPass2 = (EditText) findViewById(R.id.setting_sys_localpass_pass2);
		txtPass1_false = (EditText) findViewById(R.id.setting_sys_localpass_pass1_false);
		txtPass2_false = (EditText) findViewById(R.id.setting_sys_localpass_pass2_false);
		btnSave = (Button) findViewById(R.id.setting_sys_localpass_btnSave);
		btnCancel = (Button) findViewById(R.id.setting_sys_localpass_btnCancel);

		// 添加监听器
		chkLocalpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both refreshes run on every toggle so the password fields and the save button
				// follow the checkbox.
				SettingSysLocalpassDoHandler.setPasswordEditStatus(SettingSysLocalpass.this);
				SettingSysLocalpassDoHandler.setSaveButtonStatus(SettingSysLocalpass.this);
			}
		});

		// The save button is evaluated here, before any listener is attached, and again after
		// loadSetting below, so the last refresh runs once loadSetting has filled the views.
		SettingSysLocalpassDoHandler.setSaveButtonStatus(this);
		// One watcher instance serves both password fields; it never checks which field changed,
		// because it only re-evaluates the save button.
		PwdTextWatcher watcher = new PwdTextWatcher();
		txtPass1.addTextChangedListener(watcher);
		txtPass2.addTextChangedListener(watcher);

		// Both buttons share one listener class that dispatches on the clicked view id.
		btnSave.setOnClickListener(new SettingSysLocalPwdClickListener());
		btnCancel.setOnClickListener(new SettingSysLocalPwdClickListener());

		SettingSysLocalpassDoHandler.loadSetting(this);
		SettingSysLocalpassDoHandler.setPasswordEditStatus(this);
		SettingSysLocalpassDoHandler.setSaveButtonStatus(this);

		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	private class SettingSysLocalPwdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logger.info("SettingSysLocalPwdClickListener:" + v.getId());
			switch (v.getId()) {
			case R.id.setting_sys_localpass_btnSave:
				// Both start as null so the finally block can close whatever was opened, even when
				// getDatabaseHelper or getWritableDatabase throws.
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = DatabaseHelper
							.getDatabaseHelper(getApplicationContext());
					db = dbHelper.getWritableDatabase();
					doSave(db);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					// Any failure while opening the database or saving is logged and reported
					// through the database error handler, and the screen stays open because doJump
					// is skipped.
					ErrorDefine.handleDbError(SettingSysLocalpass.this);
				} finally {
					ZzyUtil.closeDatabase(dbHelper, db);
				}
				break;
			case R.id.setting_sys_localpass_btnCancel:
				doCancel();
				break;
			}
		}
	}

	/**
	 * Cancel stores nothing and only leaves the screen.
	 */
	private void doCancel() {
		doJump();
	}

	/**
	 * With the checkbox on, the two entries must pass checkPass; on a mismatch the error is shown
	 * and the method returns before doJump, so the user stays here to fix them. With it off, both
	 * fields are cleared first so saveSetting runs with empty password text.
	 */
	private void doSave(SQLiteDatabase db) {
		if (chkLocalpass.isChecked()) {
			if (SettingSysLocalpassDoHandler.checkPass(this)) {
				SettingSysLocalpassDoHandler.saveSetting(this,db);
			} else {
				ErrorDefine.handlePasswordInconsistent(this);
				return;
			}
		} else {
			txtPass1.setText("");
			txtPass2.setText("");
			SettingSysLocalpassDoHandler.saveSetting(this,db);
		}
		doJump();
	}

	//will goback to setting screen or finish.
	private void doJump() {
		// The firstsetting extra is false when absent. When it is true, Activity's default back
		// handling finishes this screen; otherwise Setting is started with CLEAR_TOP and tosys
		// set, and this method doesn't finish this screen itself.
		boolean fromFlash = getIntent().getBooleanExtra("firstsetting", false);
		if (fromFlash) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent(this, Setting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tosys", true);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back takes the same exit as cancel, and for the firstsetting case it also calls the
		// inherited back handling here.
		doJump();
		//if form flash will finish Activity setting self
		boolean fromFlash = getIntent().getBooleanExtra("firstsetting", false);
		if (fromFlash) {
			super.onBackPressed();
		}
	}

	// 密码输入框内容变化时的监听类
	private class PwdTextWatcher implements TextWatcher {
		/**
		 * All three callbacks refresh the save button; the beforeTextChanged call runs before the
		 * edit is applied, so the afterTextChanged call is the one that sees the new text.
		 */
		@Override
		public void afterTextChanged(Editable s) {

			SettingSysLocalpassDoHandler.setSaveButtonStatus(SettingSysLocalpass.this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			SettingSysLocalpassDoHandler.setSaveButtonStatus(SettingSysLocalpass.this);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			SettingSysLocalpassDoHandler.setSaveButtonStatus(SettingSysLocalpass.this);
		}
	}
}
