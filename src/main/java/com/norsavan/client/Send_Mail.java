/*
 * Activity for writing a mail: the composer screen with recipient, cc, bcc, subject, body and
 * attachment list, plus a spinner to choose the sending account. onCreate binds the views, fills
 * the account spinner from GlobleData and hands the launching intent to SendMailDoHandle, which
 * fills the fields and the shared mail, mo and focusStr state. The send, store and add-contact
 * buttons are handled by listener classes that get this activity and its SendMailHandler. Choosing
 * an account swaps that account's signature in the body and copies the account into mo. The back
 * key and the cancel button share one exit path.
 */
package com.norsavan.client;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.SendMail.SendMailAdapter;
import com.norsavan.client.SendMail.SendMailAddContactListener;
import com.norsavan.client.SendMail.SendMailBtnSendListener;
import com.norsavan.client.SendMail.SendMailBtnStoreListener;
import com.norsavan.client.SendMail.SendMailDoHandle;
import com.norsavan.client.SendMail.SendMailHandler;
import com.norsavan.client.SendMail.StatusContent;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Send_Mail extends ListActivity {// 写信模块（类名虽然是Send_mail 其实是写信页面）
	private static final Logger logger = Logger.getLogger(Send_Mail.class);

	static int id = 1;
	public static long uid = 0;
	public static String SIGN_MARK = "\n---------------\n";// 签名分割符
	public RelativeLayout RL_Send_cc;
	public RelativeLayout RL_Send_bcc;
	public EditText send_to, send_cc, send_bcc, send_subject, send_content;// 收信人，抄送，密送，主题，内容
	public ListView listView_attach_add;
	public Spinner accountSpinner;
	private Button send, cancel;
	EditText editText_send_attach;
	public String fromFolder;
	private SendMailHandler handler;
	public SendMailAdapter la;
	public Mail mail;
	public MailListDownloadMailData mo;// 获取当前账户信息
	public long original_uid;
	public String mmcontent = "";// 正文内容
	/**
	 * Signature exactly as it is in the body, with the SIGN_MARK prefix, or empty; the spinner
	 * listener looks for this text to replace it on the next account change.
	 */
	public String signcontent = "";
	/**
	 * Starts at -1 so the first onItemSelected call never matches a real position and always runs
	 * the signature and account setup.
	 */
	public int signUserIdx = -1;
	public int signIdx = -1;
	public StatusContent saveContent;
	public Mail oldMail;
	public Button store;
	MenuItem menu0, menu2, menu1, menu3;// 简易菜单
	int sectionId = 0;
	public boolean isForword = false;
	boolean modified = false;
	public String focusStr = "";
	public AlertDialog comfirmAd;

	public boolean isShowSign = true;
	int screenWidth = 320;
	ImageButton add = null;
	/**
	 * Body cursor position saved before the body is rewritten, so the cursor can be put back
	 * afterwards.
	 */
	int send_content_select = 0;
	public ProgressDialog pd;
	public String isFromSuggest = null;

	/**
	 * Only the To field's width and line mode and the subject's cursor are changed here; other
	 * views are ignored.
	 */
	public class SendMailOnFocusChangeListener implements
			View.OnFocusChangeListener {// 收信人输入框获得焦点时展开为多行，主题输入框获得焦点时光标置于开头

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == R.id.EditText_send_to) {

				EditText eText = (EditText) v;

				if (hasFocus) {
					eText.setSingleLine(false);
				} else {
					eText.setSingleLine(true);
				}

				// Width is the screen width less the add-contact button and a 20dp margin turned
				// into pixels, so the widened field still leaves room for the button beside it.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						screenWidth - add.getWidth()
								- ZzyUtil.dip2px(Send_Mail.this, 20),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				eText.setLayoutParams(lp);
			} else if (v.getId() == R.id.editText_send_subject) { // 当主体获取焦点时，光标定在初始位置
				EditText eText = (EditText) v;

				eText.setSelection(0);
			}

		}

	}

	@Override
	// 菜单内容
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on every prepare, so each item's visibility comes from the current
		// layout and not from earlier state.
		menu.clear();

		menu0 = menu.add(0, 0, 0, R.string.add_cc_or_bcc_str);
		menu0.setIcon(R.drawable.cc_bcc);
		// Once the cc row has been shown, the cc/bcc item is hidden for good, because nothing here
		// ever hides the row again.
		menu0.setVisible(RL_Send_cc.getVisibility() != View.VISIBLE);

		// Item ids 0 and 1 are the cases that onOptionsItemSelected switches on.
		menu1 = menu.add(0, 1, 2, R.string.add_attachment);
		menu1.setIcon(R.drawable.ic_email_attachment_small);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 选择要操作的类型 cc,bcc的加载
															// 或者附件的添加
		logger.info("onOptionsItemSelected");
		logger.info(item.getItemId());
		switch (item.getItemId()) {// 抄送，密送选项
		case 0:
			RL_Send_cc.setVisibility(View.VISIBLE);
			RL_Send_bcc.setVisibility(View.VISIBLE);
			menu0.setVisible(false);
			menu1.setVisible(true);

			return true;
		case 1: {
			Intent intent = new Intent();// 附件的添加
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 marks the attachment chooser; its RESULT_OK reply is passed to
			// SendMailDoHandle in onActivityResult.
			startActivityForResult(Intent.createChooser(intent, "请选择"), 1);// 调用文件资源管理器，获取文件添加至附件列表
			return true;
		}
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_mail);

		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		// Read before the focus listener runs, because that listener sizes the To field from this
		// width.
		screenWidth = display.getWidth();

		ScrollView scrollView_message_view = (ScrollView) findViewById(R.id.scrollView_send_mail);

		scrollView_message_view.setSmoothScrollingEnabled(true);
		scrollView_message_view.smoothScrollTo(0, 0);

		handler = new SendMailHandler(this);
		saveContent = new StatusContent(this);
		mail = new Mail();

		RL_Send_cc = (RelativeLayout) findViewById(R.id.RL_Send_cc);
		RL_Send_cc.setVisibility(View.GONE);
		RL_Send_bcc = (RelativeLayout) findViewById(R.id.RL_Send_bcc);
		RL_Send_bcc.setVisibility(View.GONE);
		send_to = (EditText) findViewById(R.id.EditText_send_to);
		send_cc = (EditText) findViewById(R.id.editText_send_cc);
		send_bcc = (EditText) findViewById(R.id.editText_send_bcc);
		send_subject = (EditText) findViewById(R.id.editText_send_subject);
		send_content = (EditText) findViewById(R.id.editText_send_content);
		listView_attach_add = (ListView) findViewById(android.R.id.list);
		listView_attach_add.setFastScrollEnabled(true);

		// add account choose spinner start

		accountSpinner = (Spinner) findViewById(R.id.account_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < GlobleData.getAccountSize(); i++) {
			String name = GlobleData.getAccountByIndex(this, i).username;
			// Long account names are cut so the spinner stays narrow, e.g. a 35-character name
			// becomes its first 28 characters plus "...".
			if (name.length() > 30)
				name = name.substring(0, 28) + "...";
			adapter.add(name);
		}
		accountSpinner.setAdapter(adapter);
		// mo and its intent data must exist before handleFromIntent, which fills them from the
		// launching intent.
		mo = new MailListDownloadMailData();
		mo.m_mlgid = new MailListGetIntentData();
		SendMailDoHandle.handleFromIntent(this);

		// The adapter is made here only if intent handling has not already set la; it wraps the
		// attachment list of the mail that is current at this point.
		if (la == null) {
			la = new SendMailAdapter(this, mail.getAttachList());
			setListAdapter(la);
		}
		System.out.println("mailID:" + mail.getId() + " seen:" + mail.isSeen());

		add = (ImageButton) findViewById(R.id.add_contactors); // 添加联系人按钮
		add.setOnClickListener(new SendMailAddContactListener(this, 1));
		ImageButton add_cc = (ImageButton) findViewById(R.id.add_contactors_cc);
		add_cc.setOnClickListener(new SendMailAddContactListener(this, 2));
		ImageButton add_bcc = (ImageButton) findViewById(R.id.add_contactors_bcc);
		add_bcc.setOnClickListener(new SendMailAddContactListener(this, 3));
		store = (Button) findViewById(R.id.button_store_drafts);
		store.setOnClickListener(new SendMailBtnStoreListener(this, handler));
		send = (Button) findViewById(R.id.button_send);
		// When offline, the send button is disabled and greyed, but its listener is still attached
		// so it works once the button is enabled.
		if (!GlobleData.isOnline) {
			send.setEnabled(false);

			send.setBackgroundResource(R.drawable.button_2_b_h);
			Toast.makeText(this, R.string.send_mail_toast_online,
					Toast.LENGTH_SHORT).show();
		} else {
			send.setEnabled(true);
		}
		send.setOnClickListener(new SendMailBtnSendListener(this, handler));
		cancel = (Button) findViewById(R.id.button_send_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: a running progress dialog is handled first, then unsaved changes,
				// and the screen closes at once only when neither applies.
				if (pd != null && pd.isShowing()) {
					SendMailDoHandle.handleBackKeyPdShowing(Send_Mail.this);
				} else if (saveContent.isModifiedForStatusContent()) {
					SendMailDoHandle.handleBackKeyContentChanged(
							Send_Mail.this, handler);
				} else {
					finish();
				}
			}
		});

		send_to.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the field ending in ';'. A lone ';' is cleared. Any other text without a
				// trailing ';' gets one, and the cursor goes just before it, e.g. typing "a" gives
				// "a;" with the cursor at 1. The setText call runs this watcher again, but the
				// text then ends with ';', so nothing more changes.
				String ss = send_to.getText().toString();
				if (ss != null && ss.equals(";")) {
					send_to.setText("");
				}
				if (ss != null && !ss.equals("") && !ss.endsWith(";")) {

					send_to.setText(ss + ";");
					send_to.setSelection(ss.length());
				}

			}

		});

		send_cc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same trailing-';' rule as the To field, applied to cc.
				String ss = send_cc.getText().toString();
				if (ss != null && ss.equals(";")) {
					send_cc.setText("");
				}
				if (ss != null && !ss.equals("") && !ss.endsWith(";")) {

					send_cc.setText(ss + ";");
					send_cc.setSelection(ss.length());
				}

			}

		});

		send_bcc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same trailing-';' rule as the To field, applied to bcc.
				String ss = send_bcc.getText().toString();
				if (ss != null && ss.equals(";")) {
					send_bcc.setText("");
				}
				if (ss != null && !ss.equals("") && !ss.endsWith(";")) {

					send_bcc.setText(ss + ";");
					send_bcc.setSelection(ss.length());
				}

			}

		});
		accountSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {// 添加当前账户的签名
							@Override
							public void onItemSelected(AdapterView< ? > parent,
									View view, int position, long id) {
								// Reselecting the current account does nothing, so the body is not
								// rewritten for no change.
								if (signUserIdx != position) {
									logger.info("accountSpinner.onItemSelected");
									TextView tv = (TextView) view;
									tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
									tv.setPadding(0, 0, 50, 0);

									send_content_select = send_content
											.getSelectionStart();

									signUserIdx = position;
									// The chosen account is copied into mo before its default
									// signature is looked up.
									initUserAccount();
									if (isShowSign) {
										String oldSign = signcontent;
										signcontent = SendMailDoHandle
												.getDefaultSignContent(Send_Mail.this);
										Editable et = send_content.getText();
										String str = et.toString();
										// The signature is only changed in the text before the
										// quoted source mail. With no marker, or a marker at index
										// 0, the whole body is used.
										int index = str
												.indexOf(GlobleData.SOURCE_MAIL_MARK);
										signcontent = signcontent != null
												&& signcontent.length() > 0 ? SIGN_MARK
												+ signcontent
												: "";
										int sub = index > 0 ? index : str
												.length();
										// If a signature was inserted before, its first match
										// before the quote is replaced, e.g. switching accounts
										// swaps SIGN_MARK+"A" for SIGN_MARK+"B". Otherwise the new
										// signature is inserted at the end of the reply part.
										if (oldSign != null
												&& oldSign.length() > 0) {
											str = str.substring(0, sub)
													.replace(oldSign,
															signcontent)
													+ str.substring(sub,
															str.length());
											mmcontent = str;
											send_content.setText(mmcontent);
										} else {
											et.insert(sub, signcontent);
											mmcontent = et.toString();
											send_content.setText(mmcontent);
										}
										send_content.setText(mmcontent);
									}
									if (send_content != null) {
										// The saved cursor is clamped to the new body length,
										// since a shorter signature may have shortened the text.
										send_content
												.setSelection(Math.min(send_content_select,
														send_content.getText().length()));
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView< ? > arg0) {

							}
						});

		// Called once intent handling has filled the fields, so later checks by
		// isModifiedForStatusContent start from the pre-filled mail.
		saveContent.setStatusContent();
		setTitlebar();
		// For a feedback mail with a pre-filled body, focus goes to the end of the body so the
		// user can type straight on.
		if (send_subject.getText().toString()
				.equals(getString(R.string.sm_mailfeeback_subject_str))
				&& send_content.getText().toString().length() > 0) {
			send_content.requestFocus();
			send_content.setSelection(send_content.getText().toString()
					.length());
		}
		SendMailDoHandle.setFocusView(this, focusStr);
		comfirmAd = SendMailDoHandle.initComfirmPd(this);
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			SendMailDoHandle.handlerOnActivityResultOK(this, data);

		}
		// Checked on its own, after the RESULT_OK branch; the requestCode is passed along so the
		// handler can tell which contact button made the request.
		if (resultCode == GlobleData.AddContactResultCode)
			SendMailDoHandle.handleOnActivityResultAddContact(this, data,
					requestCode);

	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {// 返回键排除 退出出错
		boolean bReturn = false;
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the cancel button's click handler, so it gets the same checks for
			// a running dialog and unsaved changes.
			cancel.performClick();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(KeyCode, event);
		}
		return bReturn;
	}

	public void initUserAccount() {
		// Reads the spinner's current position instead of a passed index. A null account leaves
		// the earlier values in mo. The folder is found from the current mail's folder id.
		UserAccount ua = GlobleData.getAccountByIndex(this,
				accountSpinner.getSelectedItemPosition());// 获取当前的账户
		if (ua != null) {
			mo.m_mlgid.alias = ua.alias;
			mo.m_mlgid.username = ua.username;
			mo.m_mlgid.nickname = ua.nickname;
			mo.m_mlgid.accountId = ua.accountId;
			mo.m_mlgid.password = ua.password;
			mo.m_mlgid.m_folder = ua.getFolderById(mail.getFolderId());
		}
	}

	/**
	 * Splits on whitespace with StringTokenizer's default delimiters and counts tokens equal to
	 * sChar ignoring case, e.g. ("a A b", "a") gives 2. Parts of tokens are not counted, so "ab"
	 * does not match "a".
	 */
	public static int countOneWord(String str, String sChar) {
		int count = 0;
		StringTokenizer st = new StringTokenizer(str);
		String temp = null;
		while (st.hasMoreElements()) {
			temp = (String) st.nextElement();
			if (sChar.equalsIgnoreCase(temp)) {
				count++;
			}
		}
		return count;
	}

	private void setTitlebar() {
		if (send_subject.getText().toString()
				.equals(getString(R.string.sm_mailfeeback_subject_str))) {
			((TextView) findViewById(R.id.titlebar_textView_text))
					.setText(R.string.write_mail_title_str_recorder);
		} else {
			((TextView) findViewById(R.id.titlebar_textView_text))
					.setText(R.string.write_mail_title_str);
		}

	}

}
