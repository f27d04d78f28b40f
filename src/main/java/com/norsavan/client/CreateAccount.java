/*
 * A form for adding or editing an account (alias, user name, password, nickname), which also
 * serves as the first-login screen. With the "fromsetting" extra it shows the title bar and the
 * editing controls. An "index" extra other than -1 also loads the stored account at that position
 * and locks the user name. Without "fromsetting" the title bar stays hidden and the first-login
 * layout remains. Submit is handled by AccountBtnAddClickListener. The login button first picks
 * the server for the typed user name and then clicks submit. Progress is reported through
 * progressHandler, whose callback holds this activity.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.setting.AccountBtnAddClickListener;
import com.norsavan.client.setting.CreateAccountProcessHandlerCallback;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;
import com.norsavan.data.UserAccount;
import com.norsavan.data.ValidateAccount_Object;

import org.apache.log4j.Logger;

public class CreateAccount extends Activity {
	public static final int IGNORE_NAME_PASS_FAIL = -1010101010;
	public EditText account_alias;
	public EditText account_user;
	public EditText account_password;
	public EditText account_name;
	public CheckBox set_default_account;
	TextView title_text;
	Button submit;
	Button cancel;
	RelativeLayout titleLayout = null;
	RelativeLayout createAccountLayout;
	public ValidateAccount_Object vao = new ValidateAccount_Object();
	public UserAccount ua = new UserAccount();

	private final Logger logger = Logger.getLogger(CreateAccount.class);

	private LinearLayout addAccountLayout;
	private RelativeLayout firstLoginLayout; // 首次登录布局
	private LinearLayout optLayout; // 操作按钮布局
	private TextView serverSettingBtn; // 服务器设置按钮
	private Button loginBtn; // 登录按钮
	private TextView accountTv; // 首次登录帐户字
	private TextView pwdTv; // 首次登录密码字
	
	/** progress dialog **/
	public ProgressDialog pd;

	/** listener of Account Control Click **/
	private OnClickListener cListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.serverSettingBtn: {
				// The user name is lower-cased and trimmed here, just as in the login button, so
				// both server lookups use the same key.
				String accountName = account_user.getText().toString()
						.toLowerCase().trim();

				Intent intent = new Intent(CreateAccount.this,
						ServerSettingActivity.class);
				intent.putExtra("account_name", accountName);
				intent.putExtra("is_first_create", true);

				startActivity(intent);

			}
				break;
			default:
				break;
			}

		}
	};
	/** progress handler **/
	public Handler progressHandler = new Handler(
			new CreateAccountProcessHandlerCallback(this));
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		// The no-title feature must be requested before setContentView runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);

		createAccountLayout = (RelativeLayout) this
				.findViewById(R.id.relativeAccount);
		titleLayout = (RelativeLayout) this
				.findViewById(R.id.title_bar_layout);
		// The title bar is hidden by default and made visible again only when the screen is opened
		// from settings.
		titleLayout.setVisibility(View.GONE);

		title_text = (TextView) super.findViewById(R.id.textView_title_text);

		account_alias = (EditText) super
				.findViewById(R.id.editText_create_account_alias);
		account_user = (EditText) super
				.findViewById(R.id.EditText_create_account_user);
		account_password = (EditText) super
				.findViewById(R.id.EditText_create_account_password);
		account_name = (EditText) super
				.findViewById(R.id.EditText_create_account_name);
		set_default_account = (CheckBox) super
				.findViewById(R.id.checkBox_create_account_set_default_account);
		submit = (Button) super.findViewById(R.id.button_create_account_submit);
		cancel = (Button) super.findViewById(R.id.button_create_account_cancel);
		
		this.addAccountLayout = (LinearLayout) super.findViewById(R.id.addAccountLayout);

		firstLoginLayout = (RelativeLayout) this
				.findViewById(R.id.firstLoginLayout);
		optLayout = (LinearLayout) this.findViewById(R.id.LinearLayout3);
		serverSettingBtn = (TextView) this
				.findViewById(R.id.serverSettingBtn);
		loginBtn = (Button) this.findViewById(R.id.loginBtn);

		this.accountTv = (TextView) super.findViewById(R.id.TextView01);
		this.pwdTv = (TextView) super.findViewById(R.id.TextView02);
		
		
		// -1 means "no existing account"; index changes only when "fromsetting" carries an "index"
		// extra.
		int index = -1;
		if (getIntent().getBooleanExtra("fromsetting", false)) {
			logger.info("从设置界面过来");
			index = getIntent().getIntExtra("index", -1);
			if (index != -1) {
				// This local ua shadows the ua field, so loading an existing account leaves the
				// field untouched.
				UserAccount ua = GlobleData.getAccountByIndex(this, index);
				account_alias.setText(ua.alias);
				account_user.setText(ua.username);
				account_password.setText(ua.password);
				account_name.setText(ua.nickname);
				
				/* 当修改帐户时，不允许修改帐户，因此改为不可以聚焦（同时也不能长点） */
				account_user.setFocusable(false);
				account_user.setLongClickable(false);
				
			}
		}
		// Title and checkbox are first chosen from whether any account exists; the "fromsetting"
		// block below may override them. For example, with two accounts and index 1 the title
		// reads "modify" and the checkbox is visible.
		if (GlobleData.getAccountSize() > 0) {
			this.title_text.setText(R.string.ca_title_modify_str);
			if (index == 0) {
				set_default_account.setVisibility(View.GONE);
			} else {
				set_default_account.setVisibility(View.VISIBLE);
			}
		} else {
			this.title_text.setText(R.string.ca_title_add_str);
			set_default_account.setVisibility(View.GONE);
		}

		// This block reruns after the one above and wins when it applies. For example,
		// "fromsetting" with no index and three accounts: the title was set to "modify" above, and
		// here it becomes "add" with the checkbox hidden.
		if (getIntent().getBooleanExtra("fromsetting", false)) {
			index = getIntent().getIntExtra("index", -1);
			titleLayout.setVisibility(View.VISIBLE);
			 this.firstLoginLayout.setVisibility(View.GONE);
			 this.optLayout.setVisibility(View.VISIBLE);

			if (index == -1) {
				this.title_text.setText(R.string.ca_title_add_str);
				set_default_account.setVisibility(View.GONE);
				
				logger.info("新增账户");
				
				addAccountLayout.setVisibility(View.GONE);
			
			} else {
				logger.info("修改账户");
				accountTv.setVisibility(View.INVISIBLE);
				pwdTv.setVisibility(View.INVISIBLE);
				
				this.title_text.setText(R.string.ca_title_modify_str);
				// Disabling the field also greys it out, on top of the focus and long-click locks
				// set when the account was loaded.
				account_user.setEnabled(false);
				
				addAccountLayout.setVisibility(View.VISIBLE);
				 
				if(index==0){
					set_default_account.setVisibility( View.GONE);
				}else{
					set_default_account.setVisibility( View.VISIBLE);
				}
				 
			}
		}

		serverSettingBtn.setOnClickListener(this.cListener);

		/** button add **/
		AccountBtnAddClickListener abac = new AccountBtnAddClickListener(this);
		submit.setOnClickListener(abac);

		this.loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String accountName = account_user.getText().toString()
				.toLowerCase().trim();
				
				ServerSetting ss=ServerSetting.getInstance();
				// The server address and port are looked up by account name and stored on the
				// shared ServerSetting instance before submit.performClick() runs.
				ss.setServerAdd(ss.getServerAdd( accountName));
				ss.setServerPort( ss.getServerPort( accountName));

				// performClick invokes the AccountBtnAddClickListener attached above, so login and
				// submit follow one path.
				submit.performClick();
			}
		});

		/** button cancel **/
		cancel = (Button) super.findViewById(R.id.button_create_account_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from settings, cancel returns to SettingAccountManage with CLEAR_TOP;
				// otherwise it calls ZzyDoHandle.exitAndStopServiceWithoutTip, as back does with
				// no accounts.
				if (getIntent().getBooleanExtra("fromsetting", false)) {
					Intent t = new Intent();
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					t.setClass(CreateAccount.this, SettingAccountManage.class);
					startActivity(t);
					finish();
				} else {
					ZzyDoHandle.exitAndStopServiceWithoutTip(CreateAccount.this);
					finish();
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
	public void onBackPressed() {
		// With no stored accounts there is nothing to go back to, so back takes the same exit path
		// as cancel.
		if (GlobleData.getAccountSize() == 0) {
			ZzyDoHandle.exitAndStopServiceWithoutTip(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
