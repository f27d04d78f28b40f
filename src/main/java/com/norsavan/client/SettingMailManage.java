package com.norsavan.client;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.FolderList.ShowFolderListDoHandle;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.setting.FolderAdapter;
import com.norsavan.client.setting.SettingMailManageDoHandler;
import com.norsavan.client.setting.SettingMailManageFaxClickListener;
import com.norsavan.client.setting.SettingMailManageFetchClickListener;
import com.norsavan.client.setting.SettingMailManageFetchParentClickListener;
import com.norsavan.client.setting.SettingMailManageFreClickListener;
import com.norsavan.client.setting.SettingMailManageInboxClickListener;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Mail settings of one account (extra "index") as a screen of its own: receive frequency, INBOX
 * and fax fetch counts, and the self-defined folders' fetch counts. The changes are made on a copy
 * of the account (ua) and saved by SettingMailManageDoHandler when Back is pressed.
 */
public class SettingMailManage extends Activity {
	private static final Logger logger = Logger.getLogger(SettingMailManage.class);

	public UserAccount ua;
	public TextView txtFre;
	public TextView txtInbox;
	public TextView txtFax;
	public ImageView imgFetch;// 自定义文件夹展开箭头
	public View loadingself;// 自定义文件夹加载中
	public ListView listView;// 自定义文件夹列表
	/**
	 * True while the self-defined folder list is open.
	 */
	public boolean fetch = false;
	public List<Folder> m_folderList;
	public ProgressActionWrapper wrapper;
	/**
	 * what the folder loading sends when it succeeds.
	 */
	public int datacode = 0;

	int index;
	/**
	 * Rows for FolderAdapter, filled by setData on the worker thread.
	 */
	List<Map<String, Object>> folderData = new ArrayList<Map<String, Object>>();
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_mail_manage);
		((TextView) findViewById(R.id.titlebar_textView_text))
				.setText(R.string.setting_mail_setting_str);

		index = getIntent().getIntExtra("index", 0);
		ua = new UserAccount(GlobleData.getAccountByIndex(this, index));

		txtFre = (TextView) findViewById(R.id.setting_mail_manage_txtFre);
		txtInbox = (TextView) findViewById(R.id.setting_mail_manage_txtInbox);
		txtFax = (TextView) findViewById(R.id.setting_mail_manage_txtFax);
		imgFetch = (ImageView) findViewById(R.id.setting_mail_manage_imgFetch);
		loadingself = findViewById(R.id.setting_mail_manage_loadingself);
		listView = (ListView) findViewById(R.id.setting_mail_manage_listView);

		handler = new SettingMailManageHandler(Looper.getMainLooper());

		findViewById(R.id.setting_mail_manage_fre_layout).setOnClickListener(
				new SettingMailManageFreClickListener(this));
		findViewById(R.id.setting_mail_manage_inbox_layout).setOnClickListener(
				new SettingMailManageInboxClickListener(this));
		findViewById(R.id.setting_mail_manage_fax_layout).setOnClickListener(
				new SettingMailManageFaxClickListener(this));
		findViewById(R.id.setting_mail_manage_fetch_layout).setOnClickListener(
				new SettingMailManageFetchParentClickListener(this, handler));
		imgFetch.setOnClickListener(new SettingMailManageFetchClickListener(this, handler));

		SettingMailManageDoHandler.loadSetting(index, this);
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	/**
	 * Syncs the self-defined folders of ua with the server (FolderListEx) and reads them back from
	 * db, one row per folder for FolderAdapter. Runs on FolderNetProgress's worker thread inside its
	 * transaction.
	 */
	public void setData(SQLiteDatabase db) throws Exception {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		ShowFolderListDoHandle.setFolderList(this, db, index, data, ua);
		folderData = data;
	}

	@Override
	public void onBackPressed() {
		logger.info("onBackPressed");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			SettingMailManageDoHandler.saveSetting(this, ua, index, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(this);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		super.onBackPressed();
	}

	private class SettingMailManageHandler extends Handler {

		public SettingMailManageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			logger.info("handle message:" + msg);
			if (wrapper != null)
				wrapper.doneProgress();
			loadingself.setVisibility(View.GONE);
			if (msg.what == datacode) {
				if (folderData.size() == 0) {
					closeFolders();
					ZzyUtil.showToast(SettingMailManage.this,
							R.string.setting_errorcode_no_selfdefine, true);
					return;
				}
				// isFirstSet true: changes stay in ua until saveSetting writes every folder.
				listView.setAdapter(new FolderAdapter(SettingMailManage.this, folderData,
						index, ua, true));
				if (fetch) {
					listView.setVisibility(View.VISIBLE);
					ZzyUtil.setListViewHeightBasedOnChildren(listView);
				}
			} else {
				closeFolders();
				if (msg.what == ErrorDefine.HANDLE_DB_ERROR) {
					ErrorDefine.handleDbError(SettingMailManage.this);
				} else {
					ErrorDefine.handleError(SettingMailManage.this, msg.what, null);
				}
			}
		}

		private void closeFolders() {
			fetch = false;
			imgFetch.setImageResource(R.drawable.right_arrow);
			listView.setVisibility(View.GONE);
		}
	}
}
