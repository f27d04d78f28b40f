/*
 * A lock screen that asks for the local password before the app continues. login() encodes the
 * input and compares it with GlobleData.localPass. On a match it opens ShowMenu, or opens
 * Send_Mail when the starting intent carried a "SystemEmail" address or an "attachList". The
 * forgotten-password link opens ResetPassword with the same extra. Both paths set isFinish so that
 * onStop closes this screen. Cancel, back and the exit menu item call
 * ZzyDoHandle.exitAndStopServiceWithoutTip and finish.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LocalLogin extends Activity {
	private final static Logger logger = Logger.getLogger(LocalLogin.class);
	
	EditText password;
	Button login;
	Button cancel;
	TextView forget;
	/**
	 * When set, onStop finishes this activity once the next screen covers it, so the lock screen
	 * does not stay in the back stack.
	 */
	boolean isFinish = false;
	/**
	 * Stays null unless the starting intent carried "SystemEmail"; together with attList it
	 * decides where a successful login goes.
	 */
	String SystemEmail = null;
	ArrayList<Attachment> attList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_login);
		
		/** 接受 传递进来的 对方邮箱值 **/
		Intent fromIntent = getIntent();
		SystemEmail = fromIntent.getStringExtra("SystemEmail");
		// getExtras() returns null when the intent has no extras, so this check prevents a crash;
		// attList then stays null.
		if (fromIntent.getExtras() != null)
			attList = (ArrayList<Attachment>) fromIntent.getExtras().get(
					"attachList");

		/** password **/
		password = (EditText) super
				.findViewById(R.id.editText_local_login_password);

		/** button login **/
		login = (Button) super.findViewById(R.id.local_login_button);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				// The keyboard is hidden before checking, so it does not cover the result toast or
				// the next screen.
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				login();
			}
		});

		/** button cancel **/
		cancel = (Button) super.findViewById(R.id.local_login_cancel_button);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZzyDoHandle.exitAndStopServiceWithoutTip(LocalLogin.this);
				finish();
			}
		});

		/** forgotten password **/
		forget = (TextView) findViewById(R.id.button_local_login_forget);
		forget.getPaint().setAntiAlias(true);
		forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
				// When both extras are present, SystemEmail takes priority and attList is not
				// forwarded.
				if (SystemEmail == null && attList == null) {
					startActivity(new Intent(LocalLogin.this,
							ResetPassword.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					isFinish = true;
				} else {
					if (SystemEmail != null) {
						Intent intent = new Intent();
						intent.putExtra("SystemEmail", SystemEmail);
						intent.setClass(LocalLogin.this, ResetPassword.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (attList != null) {
						Intent intent = new Intent();
						intent.putExtra("attachList", attList);
						intent.setClass(LocalLogin.this, ResetPassword.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					isFinish = true;
				}
			}
		});
		
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		NotificationHelper.setNotification(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The deferred finish happens only after another screen has been started from here.
		if (isFinish)
			finish();
	}
	
	/** 编码后的本地密码 与 用户输入密码进行比较 **/
	void login() {
		logger.info("login -- local login...");
		// The typed text is encoded with ZzyUtil.encodeFun and then compared with the stored
		// encoded local password, so the clear password is never compared directly.
		if (ZzyUtil.encodeFun(password.getText().toString().getBytes()).equals(
				GlobleData.localPass)) {
			if (SystemEmail == null && attList == null) {
				startActivity(new Intent(this, ShowMenu.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				isFinish = true;				
			} else {
				if (SystemEmail != null) {
					Intent intent = new Intent();
					// Send_Mail receives the address under the key "to", whereas ResetPassword
					// receives it as "SystemEmail".
					intent.putExtra("to", SystemEmail);
					intent.setClass(LocalLogin.this, Send_Mail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (attList != null) {
					Intent intent = new Intent();
					intent.putExtra("attachList", attList);
					// Only for attachments does Send_Mail also get "focus" set to "receiver".
					intent.putExtra("focus", "receiver");
					intent.setClass(LocalLogin.this, Send_Mail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				isFinish = true;				
			}
		} else if (password.getText().toString().equals("")) {
			ZzyUtil.showToast(LocalLogin.this,
					R.string.ll_errorcode_passwordempty_str, true);
		} else {
			ZzyUtil.showToast(LocalLogin.this,
					R.string.ll_errorcode_loginfail_str, true);
			password.setText("");
		}
		
		logger.info("end login");
	}

	//菜单
	/*******************************************************************/
	/** 菜单字符串 **/
	private static final int MENU_LOGIN = Menu.FIRST;
	private static final int MENU_EXIT = Menu.FIRST + 1;
	/*******************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_LOGIN, 0, R.string.ll_button_login_str).setIcon(
				R.drawable.login);
		menu.add(0, MENU_EXIT, 0, R.string.ll_button_exit_str).setIcon(
				R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LOGIN:
			login();
			break;
		case MENU_EXIT:
			ZzyDoHandle.exitAndStopServiceWithoutTip(this);
			finish();
			break;
		default:
			break;
		}
		// The superclass result is returned even for handled items, so the choice is reported to
		// the framework the same way in every case.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen; it leaves the app through the same path as
		// cancel.
		ZzyDoHandle.exitAndStopServiceWithoutTip(this);
		finish();
	}
}
