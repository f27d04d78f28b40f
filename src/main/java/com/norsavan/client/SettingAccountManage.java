/*
 * Builds the account-management screen in onCreate. AccountDoHandler.fetchData fills the static
 * data list, and the AccountManageAdapter shows it. The add and delete buttons call back into
 * AccountDoHandler with this activity, and setPopMenuStatus runs last. Work that reports progress
 * posts to processHandler, whose messages go to AccountProcessHandlerCallback.
 */
package com.norsavan.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.setting.AccountDoHandler;
import com.norsavan.client.setting.AccountManageAdapter;
import com.norsavan.client.setting.AccountProcessHandlerCallback;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Account list with check boxes. A row tap edits that account, the add button creates one (at
 * most GlobleData.ACCOUNT_MAX_NUM), and the pop menu shown while rows are checked deletes them.
 */
public class SettingAccountManage extends Activity {
	private static final Logger logger = Logger.getLogger(SettingAccountManage.class);

	/**
	 * One map per account ("alias", "name", "check", "pati"), rebuilt by AccountDoHandler.fetchData.
	 */
	public static List<Map<String, Object>> data;

	public AccountManageAdapter amAdapter;
	public ProgressActionWrapper pa;
	public Handler processHandler;
	public View pop_menu;// 选中帐户时显示的删除栏
	public TextView slectedCount;// 已选数目
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_account_manage);
		((TextView) findViewById(R.id.titlebar_textView_text))
				.setText(R.string.sm_item_accountmanage_str);

		listView = (ListView) findViewById(R.id.setting_account_manage_list);
		pop_menu = findViewById(R.id.setting_account_manage_pop_menu);
		slectedCount = (TextView) findViewById(R.id.setting_account_manage_selected_count);

		// The Handler takes the looper of the thread that creates it, which is the main thread
		// here since onCreate runs there, so messages posted from other threads are handled on the
		// main thread.
		processHandler = new Handler(new AccountProcessHandlerCallback(this));

		// This must run before the adapter is built. The adapter is given whatever list data
		// refers to at that moment, so otherwise it would get a null or stale list.
		AccountDoHandler.fetchData(this);
		amAdapter = new AccountManageAdapter(this, data);
		listView.setAdapter(amAdapter);

		findViewById(R.id.setting_account_manage_btnAdd).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The check uses >=, so once the limit is reached only the toast shows.
						// For example, with ACCOUNT_MAX_NUM at 5, four accounts open the add flow
						// while five show the toast.
						if (GlobleData.getAccountSize() >= GlobleData.ACCOUNT_MAX_NUM) {
							ZzyUtil.showToast(SettingAccountManage.this,
									R.string.sam_exceed_maxcount_str, false);
						} else {
							AccountDoHandler.doAdd(SettingAccountManage.this);
						}
					}
				});
		findViewById(R.id.setting_account_manage_btnDel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AccountDoHandler.onDel(SettingAccountManage.this);
					}
				});

		// This is called after the views and the data above are in place, so the pop menu starts
		// out matching the freshly fetched list.
		AccountDoHandler.setPopMenuStatus(this);
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}
}
