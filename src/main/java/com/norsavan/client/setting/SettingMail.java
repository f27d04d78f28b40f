/*
 * Shows and edits the mail settings of the account at index. The constructor inflates the page,
 * wires each row to a single-choice dialog or to the signature screen, and fills the texts through
 * loadSetting, which getView runs again each time the page is returned. A frequency or fetch-count
 * choice changes the account object in GlobleData, writes the database, then redraws the texts.
 * Opening the self-defined folders runs FolderNetProgress, which is given this page, through a
 * ProgressActionWrapper; the wrapper's one message reaches SettingMailHandler on the main thread,
 * which dismisses the spinner and then shows the list or collapses.
 */
package com.norsavan.client.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.FolderList.ShowFolderListDoHandle;
import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.client.SignUser;
import com.norsavan.client.database.AccountPropertyDB;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Mail settings page of one account, put into Setting's content: receive frequency, fetch counts
 * of INBOX, INBOX.Fax and the self-defined folders, and the entry to the account's signatures.
 * Each change is saved at once to the account (GlobleData) and to account_property / folder.
 */
public class SettingMail {
	private static final Logger logger = Logger.getLogger(SettingMail.class);

	/**
	 * what sent by the folder loading when it succeeds.
	 */
	private static final int LOAD_FOLDER_SUCC = 0;

	public Setting context;
	int index;// 帐户在GlobleData中的下标
	LayoutInflater mInflater;
	View view;

	TextView txtFre;// 收取频率
	TextView txtInbox;// 收件箱收取邮件数
	TextView txtFax;// 传真收取邮件数
	View faxLayout;
	ImageView imgCustom;// 自定义文件夹展开箭头
	ListView listFolder;// 自定义文件夹列表

	boolean isExpanded = false;
	/**
	 * The wrapper of the latest folder load, kept so the handler can dismiss its spinner; each
	 * opening replaces it.
	 */
	ProgressActionWrapper wrapper;
	/**
	 * Rows for FolderAdapter, filled by setData on the worker thread.
	 */
	List<Map<String, Object>> folderData = new ArrayList<Map<String, Object>>();
	/**
	 * Receives the wrapper's message, sent from its worker thread.
	 */
	private Handler handler;

	public SettingMail(Setting context, int index) {
		this.context = context;
		this.index = index;
		mInflater = LayoutInflater.from(context);
		// Inflated once; Setting keeps this page per account index.
		view = mInflater.inflate(R.layout.setting_mail, null);

		txtFre = (TextView) view.findViewById(R.id.setting_mail_txtFre);
		txtInbox = (TextView) view.findViewById(R.id.setting_mail_txtInbox);
		txtFax = (TextView) view.findViewById(R.id.setting_mail_txtFax);
		faxLayout = view.findViewById(R.id.setting_mail_fax_layout);
		imgCustom = (ImageView) view.findViewById(R.id.setting_mail_imgCustom);
		listFolder = (ListView) view.findViewById(R.id.setting_mail_listFolder);

		// Bound to the main looper so handleMessage runs on the UI thread, where the views may be
		// changed.
		handler = new SettingMailHandler(Looper.getMainLooper());

		view.findViewById(R.id.setting_mail_fre_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						chooseFrequency();
					}
				});
		view.findViewById(R.id.setting_mail_inbox_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// INBOX and INBOX.Fax share chooseFetchCount and differ only in the folder
						// name they look up.
						chooseFetchCount(GlobleData.INBOX_NAME);
					}
				});
		faxLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseFetchCount(GlobleData.INBOX_FAX_NAME);
			}
		});
		view.findViewById(R.id.setting_mail_custom_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						expandCustomFolders();
					}
				});
		view.findViewById(R.id.setting_mail_sign_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SettingMail.this.context, SignUser.class);
						intent.putExtra(SignUser.SIGN_EDIT_INDEX, SettingMail.this.index);
						SettingMail.this.context.startActivity(intent);
					}
				});

		// Fills the row texts before the page is first shown.
		loadSetting();
	}

	/**
	 * 返回int数组中指定值的下标，找不到时返回0
	 */
	public static int locArray(int[] array, int val) {
		return ZzyUtil.locArray(array, val);
	}

	/**
	 * Refreshes the texts from the account, then returns the page.
	 */
	public View getView() {
		// Rereading the account makes changes made since the last call show up.
		loadSetting();
		return view;
	}

	/**
	 * Syncs the self-defined folders with the server (FolderListEx) and reads them back from db,
	 * one row per folder for FolderAdapter. Runs on FolderNetProgress's worker thread inside its
	 * transaction.
	 */
	public void setData(SQLiteDatabase db) throws Exception {
		// Rows go into a local list and replace folderData only at the end, so the handler never
		// reads a half-filled list, and folderData keeps its old rows when setFolderList throws.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		ShowFolderListDoHandle.setFolderList(context, db, index, data,
				getAccount());
		folderData = data;
	}

	private UserAccount getAccount() {
		return GlobleData.getAccountByIndex(context, index);
	}

	private void loadSetting() {
		UserAccount ua = getAccount();
		// With no account at index the texts stay as they are.
		if (ua == null)
			return;
		// locArray turns the stored value into its position in mailSettingFeqInt, and that
		// position picks the label in mailSettingFeqStr, so both arrays must keep the same length
		// and order.
		txtFre.setText(GlobleData.mailSettingFeqStr[locArray(
				GlobleData.mailSettingFeqInt, ua.recvTime)]);
		txtInbox.setText(GlobleData.mailSettingCountStr[locArray(
				GlobleData.mailSettingCountInt,
				ua.getFolderByFullName(GlobleData.INBOX_NAME).getMailNum())]);
		Folder fax = ua.getFolderByFullName(GlobleData.INBOX_FAX_NAME);
		// An account without a fax folder gets no fax row.
		if (fax.getId() > 0) {
			faxLayout.setVisibility(View.VISIBLE);
			txtFax.setText(GlobleData.mailSettingCountStr[locArray(
					GlobleData.mailSettingCountInt, fax.getMailNum())]);
		} else {
			faxLayout.setVisibility(View.GONE);
		}
	}

	private void chooseFrequency() {
		final UserAccount ua = getAccount();
		if (ua == null)
			return;
		ZzyUtil.createADBuilder(context, R.string.settingmailmanage_fetch_sequence_str)
		.setSingleChoiceItems(GlobleData.mailSettingFeqStr,
				locArray(GlobleData.mailSettingFeqInt, ua.recvTime),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ua.recvTime = GlobleData.mailSettingFeqInt[which];
						DatabaseHelper dbHelper = null;
						SQLiteDatabase db = null;
						try {
							dbHelper = DatabaseHelper.getDatabaseHelper(context
									.getApplicationContext());
							db = dbHelper.getWritableDatabase();
							// The frequency is stored as the text of the int under this key of the
							// account's properties.
							new AccountPropertyDB(db).updateAccountProperty(
									"mail_rec_freq", ua.recvTime + "", ua.accountId);
						} catch (Exception e) {
							e.printStackTrace();
							logger.error(ZzyUtil.dumpThrowable(e));
							ErrorDefine.handleDbError(context);
						} finally {
							// Runs after both a save and a failed one, so the helper and database
							// are always closed.
							ZzyUtil.closeDatabase(dbHelper, db);
						}
						// Redraws the rows so the frequency text matches the choice just made.
						loadSetting();
						dialog.dismiss();
					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void chooseFetchCount(String fullName) {
		UserAccount ua = getAccount();
		if (ua == null)
			return;
		final Folder folder = ua.getFolderByFullName(fullName);
		// The same id test that hides the fax row: a folder without a positive id gets no dialog.
		if (folder.getId() <= 0)
			return;
		ZzyUtil.createADBuilder(context, R.string.settingmailmanage_receive_mail_str)
		.setSingleChoiceItems(GlobleData.mailSettingCountStr,
				locArray(GlobleData.mailSettingCountInt, folder.getMailNum()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						folder.setMailNum(GlobleData.mailSettingCountInt[which]);
						DatabaseHelper dbHelper = null;
						SQLiteDatabase db = null;
						try {
							dbHelper = DatabaseHelper.getDatabaseHelper(context
									.getApplicationContext());
							db = dbHelper.getWritableDatabase();
							// Writes the whole folder row, which now carries the new mail count.
							new FolderDB(db).updateFolderById(folder, folder.getId());
						} catch (Exception e) {
							e.printStackTrace();
							logger.error(ZzyUtil.dumpThrowable(e));
							ErrorDefine.handleDbError(context);
						} finally {
							ZzyUtil.closeDatabase(dbHelper, db);
						}
						loadSetting();
						dialog.dismiss();
					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Each tap opens or closes the self-defined folder list. Opening loads the folders first.
	 */
	private void expandCustomFolders() {
		// The flag flips first; the list is only shown later if the handler finds it still set.
		isExpanded = !isExpanded;
		if (isExpanded) {
			imgCustom.setImageResource(R.drawable.arrow_down);
			// LOAD_FOLDER_SUCC (0) is the what for success; a failure arrives as an ErrorDefine
			// code instead, such as FAIL (-1).
			wrapper = new ProgressActionWrapper(context, handler,
					new FolderNetProgress(null, this, null), LOAD_FOLDER_SUCC);
			wrapper.GUIAction();
		} else {
			imgCustom.setImageResource(R.drawable.right_arrow);
			// Closing does not stop a load already running; the handler checks isExpanded before
			// showing its result.
			listFolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the flag, arrow and list together, so the next tap opens and reloads.
	 */
	private void collapse() {
		isExpanded = false;
		imgCustom.setImageResource(R.drawable.right_arrow);
		listFolder.setVisibility(View.GONE);
	}

	private class SettingMailHandler extends Handler {

		public SettingMailHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			logger.info("handle message:" + msg);
			// Every message here comes from the wrapper, so the spinner is dismissed whatever the
			// outcome.
			if (wrapper != null)
				wrapper.doneProgress();
			if (msg.what == LOAD_FOLDER_SUCC) {
				// Checked before isExpanded, so the toast shows even when the list was closed
				// during the load.
				if (folderData.size() == 0) {
					collapse();
					ZzyUtil.showToast(context, R.string.setting_errorcode_no_selfdefine, true);
					return;
				}
				// The list was closed while loading; the rows are kept but not shown.
				if (!isExpanded)
					return;
				// isFirstSet false: FolderAdapter saves each change to the folder table itself.
				listFolder.setAdapter(new FolderAdapter(context, folderData, index,
						getAccount(), false));
				listFolder.setVisibility(View.VISIBLE);
				// The list sits in a ScrollView, so it gets the height of all its rows.
				ZzyUtil.setListViewHeightBasedOnChildren(listFolder);
			} else {
				// Any other what is an error code from the wrapper; collapsing lets the next tap
				// retry.
				collapse();
				// Database failures get their own dialog; every other code goes to handleError.
				if (msg.what == ErrorDefine.HANDLE_DB_ERROR) {
					ErrorDefine.handleDbError(context);
				} else {
					ErrorDefine.handleError(context, msg.what, null);
				}
			}
		}
	}
}
