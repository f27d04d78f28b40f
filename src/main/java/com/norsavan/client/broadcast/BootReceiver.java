/*
 * When boot completes, reads the "is_auto_start" system property, and only when it is "0" posts an
 * ongoing notification that opens WSClientActivity and starts loadingThread. That thread zeroes
 * today's traffic count, seeds default system properties, loads global and server data, configures
 * logging and starts MailService. It then sets GlobleData.START_PAGE_INDEX to choose the first
 * screen and finally sets IS_START_LOADING_DATA. mContext is stored in onReceive for the inner
 * thread and initMainActivity, so onReceive must run first.
 */
package com.norsavan.client.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsavan.client.R;
import com.norsavan.client.WSClientActivity;
import com.norsavan.client.XMLReader;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.SystemProperty;
import com.norsavan.client.logger.ConfigureLog4J;
import com.norsavan.client.service.MailService;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;

import org.apache.log4j.Logger;

public class BootReceiver extends BroadcastReceiver{

	private static final Logger logger = Logger.getLogger(BootReceiver.class);
	private Context mContext = null;
	private Notification mNotification;
	private NotificationManager mNotificationManager = null;
	private static final String TAG = "BootReceiver";
	private static final String STARTING_MESSAGE = "Bossmail手机邮正在启动.....";
	private static final String STARTED_MESSAGE = "Bossmail手机邮正在运行";
	private static final String TITLE = "Bossmail手机邮";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		mContext =context;
		Log.d(TAG, "监听开机广播"); 
		// Any other action is ignored apart from the debug log.
		if (action.equals("android.intent.action.BOOT_COMPLETED")) { 
			logger.info("action_boot_completed received...");
			Log.d(TAG, "开机启动完成");
			
			DatabaseHelper helper = null;
			SQLiteDatabase db = null;
			try {
				helper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
				db = helper.getWritableDatabase();
				SystemPropertyDB dba = new SystemPropertyDB(db);
				String value = dba.findSystemPropertyByName("is_auto_start");
				// If the property is missing or has any value other than "0" after trimming, the
				// app is not started at boot.
				if (value != null 
						&& value.trim().equals("0")) {
					
					mNotificationManager=(NotificationManager) context.
							getSystemService(Context.NOTIFICATION_SERVICE); 
					mNotification = new Notification(R.drawable.top_logo,  
							STARTING_MESSAGE, System.currentTimeMillis()); 
					mNotification.defaults = Notification.DEFAULT_ALL; 
					mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
					Intent notificationIntent = new Intent(context, WSClientActivity.class);
					 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
							 notificationIntent, 0);
					 mNotification.setLatestEventInfo(context, TITLE,
							 STARTING_MESSAGE, contentIntent);
					 // The tag "network" and id 10000 together identify this notification, so a
					 // later notify or cancel with the same pair replaces or removes it.
					 mNotificationManager.notify("network", 10000, mNotification);
					 
					new loadingThread().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(context);
			} finally {
				// The database opened for this check is closed right away; loadingThread opens its
				// own.
				ZzyUtil.closeDatabase(helper, db);
			}
		}
	}
	
	class loadingThread extends Thread {
		@Override
		public void run() {
			logger.info("start loadingThread...");
			SQLiteDatabase db = null;
			DatabaseHelper helper = null;
			try {
				helper = DatabaseHelper.getDatabaseHelper(mContext.getApplicationContext());
				db = helper.getWritableDatabase();
				// Database writes made through db run in one transaction that is committed only if
				// every step before setTransactionSuccessful finishes without throwing. Otherwise
				// endTransaction in finally rolls them back.
				db.beginTransaction();
				
				TrafficHelper.trafficCountZeroToday();
				
				initSystemSetting(mContext, db);
				XMLReader.readGlobleData(mContext, db);	//读取全局数据
				ServerSetting.getInstance().readServerSetting(mContext);	//读取服务器信息
				ConfigureLog4J.configure(mContext);
				
				initMainActivity();
				
				// Start page choice: 2 when not logged in but a local password is set, otherwise 3
				// when there are no accounts, otherwise 1.
				if (!GlobleData.IS_LOGIN && GlobleData.localPass != null && GlobleData.localPass.length() > 0){
					logger.info("goto local login...");
					GlobleData.START_PAGE_INDEX = 2;
				}
				else {
					if(GlobleData.getAccountSize() == 0) {
						logger.info("go to user accout setting...");
						GlobleData.START_PAGE_INDEX = 3;
					}
					else {
						logger.info("go to showmenu...");
						GlobleData.START_PAGE_INDEX = 1;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
				// The same choice is repeated on failure, so a start page is still set even if
				// loading threw.
				if (!GlobleData.IS_LOGIN && GlobleData.localPass != null && GlobleData.localPass.length() > 0) {
					GlobleData.START_PAGE_INDEX = 2;
				}
				else {
					if(GlobleData.getAccountSize() == 0) {
						GlobleData.START_PAGE_INDEX = 3;
					}
					else {
						GlobleData.START_PAGE_INDEX = 1;
					}
				}
			}  finally {
				if (db != null) {
					db.endTransaction();
				}
				ZzyUtil.closeDatabase(helper, db);
			}
			// Set on both success and failure, after the database has been closed.
			GlobleData.IS_START_LOADING_DATA = true;
			logger.info("loadingThread end...");
		}
	}
	
	/**
	 * 启动邮件服务并记录网络连接状态
	 */
	private void initMainActivity() {
		GlobleData.serviceIntent = new Intent(mContext.getApplicationContext(), MailService.class);
		mContext.startService(GlobleData.serviceIntent);
		
		if (ZzyUtil.isConnected(mContext)) {
			GlobleData.isNetConnect = true;
		} else {
			GlobleData.isNetConnect = false;
		}
	}
	
	/**
	 * Inserts the default SystemProperty only when "email_subject_prefix" is absent, using that
	 * one key to tell whether the defaults were already stored.
	 */
	private void initSystemSetting(Context mContext, SQLiteDatabase db) {
		SystemProperty sp = SystemProperty.getSystemProperty();
		SystemPropertyDB dba = new SystemPropertyDB(db);
		String value = dba.findSystemPropertyByName("email_subject_prefix");
		if (value == null) {
			dba.insertSystemProperty(sp);
		}
	}
}
