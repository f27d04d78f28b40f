/*
 * Shows the app's main menu as a grid of five icon-and-label entries and routes grid taps, long
 * presses and options-menu choices to helper classes. When launched with an "exit" extra, onCreate
 * skips building the screen, and with "stopService" also set it cancels notifications, stops the
 * push and mail services and ends the process. onStart reloads the system on a background thread
 * when no accounts are loaded. The options menu relabels its first item from the online flag in
 * GlobleData, and the update action runs only after several state checks pass.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.client.showmenu.ShowMenuDoHandle;
import com.norsavan.client.showmenu.ShowMenuItemClickListener;
import com.norsavan.client.showmenu.ShowMenuItemLongClickListener;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ValidateAccount_Object;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ShowMenu extends Activity {
	private static final Logger logger = Logger.getLogger(ShowMenu.class);
	/**
	 * Static, so every instance of this activity passes the same value to checkTrafficSupport.
	 */
	private static boolean firstNotify = true;
	/**
	 * Refers to the same list the grid adapter was built from.
	 */
	ArrayList<HashMap<String, Object>> item;
	ValidateAccount_Object vao = new ValidateAccount_Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		// On the exit path the layout is never set, so the grid lookup in onResume finds nothing.
		if (!isStopService()) {
			GlobleData.IS_LOGIN_SHOWMENU = true;
			new Date().getTime();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.show_menu);
			((TextView) findViewById(R.id.textView_title_text))
					.setText(R.string.sm_title_bossmail_str);
			GridView gridview = (GridView) findViewById(R.id.gridview);
			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

			int[] ItemImage = { R.drawable.email,
					R.drawable.accountmanage, R.drawable.contact,
					R.drawable.set, R.drawable.tool };// 图片
			// Sized from the image array, but the five assignments below are fixed: adding an
			// image without adding its text here leaves a null label.
			String[] ItemText = new String[ItemImage.length];// 文本
            ItemText[0] = this.getText(R.string.sm_item_email_str).toString();
            ItemText[1] = this.getText(R.string.sm_item_accountmanage_str).toString();
            ItemText[2] = this.getText(R.string.sm_item_contact_str).toString();
            ItemText[3] = this.getText(R.string.sm_item_set_str).toString();
            ItemText[4] = this.getText(R.string.sm_item_tool_str).toString();
			// Each map's keys must match the "from" names given to the SimpleAdapter below, or
			// that cell stays empty.
			for (int i = 0; i < ItemImage.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", ItemImage[i]);
				map.put("ItemText", ItemText[i]);
				lstImageItem.add(map);
			}
			item = lstImageItem;
			SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
					R.layout.show_menu_item, new String[] { "ItemImage",
							"ItemText" }, new int[] { R.id.ItemImage,
							R.id.ItemText });
			// 添加并且显示

			gridview.setAdapter(saImageItems);
			// 添加消息处理
			gridview.setOnItemClickListener(new ShowMenuItemClickListener(this));
			gridview.setOnItemLongClickListener(new ShowMenuItemLongClickListener(this));
			ShowMenuDoHandle.checkTrafficSupport(this, firstNotify);
			logger.info("end onCreate");
		} else {
			logger.warn("isStopService():true");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationHelper.setNotification(this);
		GridView grid = (GridView) this.findViewById(R.id.gridview);
		// Null when onCreate took the exit path and never set the layout.
		if (grid == null) {
			return;
		}
		SimpleAdapter adapter = (SimpleAdapter)grid.getAdapter();
		// Redraws the grid each time the screen returns to the foreground.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		logger.info("onStart");
		super.onStart();
		if (GlobleData.getAccountSize() == 0) {
			new Thread() {
				@Override
				public void run() {
					// Checked again inside the thread because the account count can change between
					// starting the thread and running it.
					if (GlobleData.getAccountSize() == 0) {
						SQLiteDatabase db = DatabaseHelper
								.getDatabaseHelper(getApplicationContext())
								.getWritableDatabase();
						ZzyUtil.restartSystem(ShowMenu.this, db);
					}
				}
			}.start();
		}
		logger.info("end onStart");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(GlobleData.isOnline==true){
		 	 // Assumes the status entry is the first item in the inflated menu; while online it
		 	 // offers going offline, and the reverse.
		 	 menu.getItem(0).setTitle(R.string.sm_menu_item_offline_str);
		 	 menu.getItem(0).setIcon(R.drawable.offline);
		}else{		
			 menu.getItem(0).setTitle(R.string.sm_menu_item_online_str);
		 	 menu.getItem(0).setIcon(R.drawable.online);
		}
		return super.onPrepareOptionsMenu(menu);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.show_menu_icon_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;

		logger.info("onOptionsItemSelected:" + item.getItemId());
		switch (item.getItemId()) {
		case R.id.status:

			// 修改状态
			ShowMenuDoHandle.enterStatusChange(this);
			break;
		case R.id.mailupdate:
			// Checks run in order: online, traffic limit, connectivity, then an update already in
			// progress; each failure shows a toast and returns false without starting an update.
			if (!GlobleData.isOnline) {
				Toast.makeText(this, R.string.sd_text_content_update_line, Toast.LENGTH_LONG)
						.show();
				return false;
			} else {
				// 判断流量
				if (ZzyUtil.isTrafficOver(this)) {
					Toast.makeText(this, R.string.sd_text_content_update_over, Toast.LENGTH_LONG)
							.show();
					return false;
				} else if (!ZzyUtil.isConnected(this)) {
					Toast.makeText(this, R.string.sd_text_content_update_error,
							Toast.LENGTH_LONG).show();
					return false;
				} else {
					if (GlobleData.context != null) {
						if(GlobleData.isUpdating){
							ZzyUtil.showToast(this, "正在检查升级中，请勿频繁操作！",true);
						}else{
							if(GlobleData.context != null) {
								GlobleData.context.checkUpdate(true);
							}
						}						
					}
				}
			}
			break;
		case R.id.mailfeeback:
			ShowMenuDoHandle.enterSuggest(this);
			break;
		case R.id.help:
			ShowMenuDoHandle.enterHelp(this);
			break;
		case R.id.about:
			ShowMenuDoHandle.enterAbout(this);
			break;
		case R.id.mailexit:
			ZzyDoHandle.enterExit(this);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		ZzyDoHandle.backToHome(this);
	}

	private boolean isStopService() {
		boolean rs = true;
		// Only the exact string "true" counts as an exit request; any other value, or none, builds
		// the menu normally.
		String isExit = this.getIntent().getStringExtra("exit");
		logger.info("isStopService:isExit--" + isExit + " isStopService:"
				+ getIntent().getBooleanExtra("stopService", false));
		try {
			if (isExit != null && isExit.equals("true")) {
				NotificationHelper notifi = new NotificationHelper();
				// With "exit" but no "stopService", only the notification bar entry is cancelled
				// and the method still returns true, so onCreate shows no menu.
				notifi.notificationBarCancel(ShowMenu.this);
				if (getIntent().getBooleanExtra("stopService", false)) {
					NotificationHelper notificationHelper = new NotificationHelper();
					notificationHelper.clearNotification(ShowMenu.this);
					PushNotifacationHelper.clearNewMailNotification(ShowMenu.this);
					NotificationHelper.cancelSendMailNotification(this);

					// Stops the push service through its running instance when one is stored
					// globally, otherwise by intent.
					if(GlobleData.xmppService!=null){
						GlobleData.xmppService.stopService();
					}else{
						Intent xmppI = new Intent(
								getApplicationContext(),
								NotificationService.class);
						stopService(xmppI);
					}
					Intent i = new Intent(
							getApplicationContext(),
							MailService.class);
					stopService(i);

					finish();
					// Ends the whole process after the activity is finished and both services are
					// stopped.
					System.exit(0);
				}
				rs = true;
			} else {
				rs = false;
			}
		} catch (Exception e) {
			// An exception leaves rs at its initial true, so onCreate treats it as an exit and
			// skips building the screen.
			e.printStackTrace();
		}
		return rs;
	}
}
