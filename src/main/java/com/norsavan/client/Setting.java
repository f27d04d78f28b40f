package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavan.client.setting.SettingAccount;
import com.norsavan.client.setting.SettingBtnMailClickListener;
import com.norsavan.client.setting.SettingBtnSysClickListener;
import com.norsavan.client.setting.SettingDoHandler;
import com.norsavan.client.setting.SettingMail;
import com.norsavan.client.setting.SettingSys;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * Settings hub with two tabs: mail settings (the account list, or one account's page) and system
 * settings. The pages are built by SettingDoHandler into content and kept for reuse.
 * Extras: "tosys" opens the system tab; "tosetting" with "index" opens that account's page, and
 * with "isFromMc" Back then leaves the screen instead of going to the account list; "toaccount"
 * (or nothing) opens the mail tab.
 */
public class Setting extends Activity {
	private static final Logger logger = Logger.getLogger(Setting.class);

	public View meunLayout;// 标签栏，背景随选中的标签切换
	public View accountLayout;// 只在单个帐户的设置页显示
	public Button btnMail;
	public Button btnSys;
	public LinearLayout content;// 当前页面的容器

	/**
	 * True while the mail tab is shown (account list or one account's page).
	 */
	public boolean inMail = false;
	/**
	 * True while one account's page is shown rather than the account list.
	 */
	public boolean inSetting = false;

	public SettingAccount settingAccount;
	public SettingSys settingSys;
	/**
	 * One page per account index, built on first use.
	 */
	public SettingMail[] settingMail;
	public int settingMailIndex = 0;

	/**
	 * Opened for one account from its folder or mail list; Back returns there.
	 */
	private boolean isFromMc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		meunLayout = findViewById(R.id.setting_meunLayout);
		accountLayout = findViewById(R.id.setting_accountLayout);
		btnMail = (Button) findViewById(R.id.setting_btnMail);
		btnSys = (Button) findViewById(R.id.setting_btnSys);
		content = (LinearLayout) findViewById(R.id.setting_content);

		btnMail.setOnClickListener(new SettingBtnMailClickListener(this));
		btnSys.setOnClickListener(new SettingBtnSysClickListener(this));

		settingMail = new SettingMail[Math.max(GlobleData.ACCOUNT_MAX_NUM,
				GlobleData.getAccountSize())];

		Intent intent = getIntent();
		isFromMc = intent.getBooleanExtra("isFromMc", false);
		TextView title = (TextView) findViewById(R.id.textView_title_text);

		if (intent.getBooleanExtra("tosys", false)) {
			title.setText(R.string.setting_system_setting_str);
			SettingDoHandler.goToSys(this);
		} else if (intent.getBooleanExtra("tosetting", false)) {
			SettingDoHandler.goToSetting(intent.getIntExtra("index", 0), this);
		} else {
			// "toaccount", or no extra: the mail tab
			isFromMc = false;
			title.setText(R.string.setting_mail_setting_str);
			if (GlobleData.getAccountSize() == 1) {
				SettingDoHandler.goToSetting(0, this);
			} else {
				SettingDoHandler.goToAccount(this);
			}
		}
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	@Override
	public void onBackPressed() {
		// Back on one account's page goes to the account list when there is one to go to and the
		// page was not opened straight from that account's folders or mails.
		if (inMail && inSetting && !isFromMc && GlobleData.getAccountSize() > 1) {
			((TextView) findViewById(R.id.textView_title_text))
					.setText(R.string.setting_mail_setting_str);
			SettingDoHandler.goToAccount(this);
			return;
		}
		super.onBackPressed();
	}
}
