/*
 * Activity for editing the mail server address and port of one account. On open the fields show
 * either the global host and port or, for a newly created account, the ServerSetting values for
 * that account. Save checks that the address is not blank and the port is from 1 to 65535, closes
 * without writing if nothing changed, and otherwise stores both in ServerSetting. Restore, once
 * confirmed, only fills the fields with the account's defaults; nothing is stored until Save is
 * pressed.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;

import org.calneno.server.data.GlobalData;

public class ServerSettingActivity extends Activity {

	private Button saveBtn;
	private Button cancelBtn;
	private Button recoverBtn;
	private TextView titleTv;
	private String oldAddContent;
	private String oldPortContent;
	private ServerSetting serverSetting;
	private EditText serverAddEt;
	private EditText serverPortEt;
	private String accountName;
	private static final int MIN_PORT = 1;
	private static final int MAX_PORT = 65535;
	public static final String INTENT_ACCOUNT_NAME = "account_name";
	public static final String INTENT_ACCOUNT_IS_FIRST = "is_first_create";
	
	boolean isFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.server_setting);
		serverSetting = ServerSetting.getInstance();
		initViews();
		initListeners();
		initViewContent();
	}
	
	private void initViews(){
		saveBtn = (Button)findViewById(R.id.serverSettingSaveBtn);
		cancelBtn = (Button)findViewById(R.id.serverSettingCancelBtn);
		recoverBtn = (Button)findViewById(R.id.recoverServerSettingBtn);
		titleTv = (TextView)findViewById(R.id.titlebar_textView_text);
		serverAddEt = (EditText)findViewById(R.id.editServerAddEt);
		serverPortEt = (EditText)findViewById(R.id.editServerPortEt);
	}
	
	private void initListeners(){
		EditServerClickListener l = new EditServerClickListener();
		saveBtn.setOnClickListener(l);
		cancelBtn.setOnClickListener(l);
		recoverBtn.setOnClickListener(l);
		// Only digits can be typed, with the phone keypad as input type, so the port text holds no
		// sign or letters; its range is still checked on save.
		serverPortEt.setKeyListener(new NumberKeyListener(){

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
			
		});
	}
	
	private void initViewContent(){
		// With no account name in the intent, the first stored account is used.
		accountName = getIntent().getStringExtra(INTENT_ACCOUNT_NAME);
		if (accountName == null)
			accountName = GlobleData.getAccountByIndex(this, 0).username;
		isFirst = getIntent().getBooleanExtra(INTENT_ACCOUNT_IS_FIRST, false);
		// Existing accounts show the current global host and port; a first-time setup shows the
		// per-account values from ServerSetting.
		if(!isFirst){
			oldAddContent = GlobleData.IHOST;
			oldPortContent = ""+GlobalData.SOCKET_SERVER_PORT_IHOST;
		}else{
			oldAddContent = serverSetting.getServerAdd(accountName);
			oldPortContent = ""+serverSetting.getServerPort(accountName);
		}
		serverAddEt.setText(oldAddContent);
		serverPortEt.setText(oldPortContent);
		titleTv.setText("服务器设置");
	}
	
	
	public class EditServerClickListener implements View.OnClickListener{
		

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case  R.id.serverSettingCancelBtn:
				ServerSettingActivity.this.finish();
				break;
			case R.id.serverSettingSaveBtn:
				String portStr = serverPortEt.getText().toString().trim();
				String addStr = serverAddEt.getText().toString().trim();
				if(addStr.length() < 1){
					ZzyUtil.showToast(ServerSettingActivity.this, "请填写服务器地址！", true);
					return;
				}else if(portStr.length() <1){
					ZzyUtil.showToast(ServerSettingActivity.this, "请输入1-65535的端口号！", true);
					return;
				}else if(portStr.equals(oldPortContent) && addStr.equals(oldAddContent)){
					ServerSettingActivity.this.finish();
					return;
				}else{
					int port;
					try {
						// Digits that overflow an int, e.g. "99999999999", throw and become -1, so
						// the range check below rejects them the same way as "0" or "70000".
						port = Integer.parseInt(portStr);
					} catch (NumberFormatException e) {
						port = -1;
					}
					if(port > MAX_PORT || port < MIN_PORT){
						ZzyUtil.showToast(ServerSettingActivity.this, "请输入1-65535的端口号！", true);
						return;
					}
					serverSetting.setServerPort(port);
					serverSetting.setServerAdd(addStr);
					ServerSettingActivity.this.finish();
				}
				break;
			case R.id.recoverServerSettingBtn:
				android.app.AlertDialog.Builder b = new 
				android.app.AlertDialog.Builder(ServerSettingActivity.this)
				.setTitle("恢复初始服务器设置")
				.setMessage("您确定恢复服务器地址、端口设置为初始值？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the text fields change here; the user must still press Save to
						// store the restored values.
						String add = serverSetting.getServerAddByName(accountName);
						String port = ""+serverSetting.getServerPortByName(accountName);
						serverAddEt.setText(add);
						serverPortEt.setText(port);
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.show();
				break;
			}
		}
	}
	
}
