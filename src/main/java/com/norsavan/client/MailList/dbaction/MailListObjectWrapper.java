/*
 * Runs a DBAction on a background thread inside one SQLite transaction and brackets it with start
 * and end messages on the action's handler. GUIAction runs the steps in order: start message,
 * doBeforeDBAction, doDBAction on a writable database, commit, then doAfterDBAction and the end
 * message. A failed database step sends -45320 and calls ErrorDefine.handleDbError.
 */
package com.norsavan.client.MailList.dbaction;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.ShowMailList;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

/**
 * 邮件操作包装类
 *
 */
public class MailListObjectWrapper {
	private static final Logger logger = Logger.getLogger(MailListObjectWrapper.class);
	private DBAction m_action; 
	private Handler m_handler;
	private boolean isShowDialog;
	ShowMailList context;
	/**
	 * 构造方法
	 * @param context
	 * @param action
	 * @param isShowDialog 是否显示操作对话框
	 */
	public MailListObjectWrapper(ShowMailList context,DBAction action,boolean isShowDialog) {
		// The handler comes from the action, so progress messages and the action's own result
		// messages reach the same target.
		m_handler = action.handler;
		m_action = action;
		this.isShowDialog = isShowDialog;
		this.context = context;
	}
	public MailListObjectWrapper(DBAction action, boolean isShowDialog) {
		m_handler = action.handler;
		m_action = action;
		this.isShowDialog = isShowDialog;
		context=null;
	}
	/**
	 * 初始化等待对话框
	 */
	public void initProgress() {
		Message msg = new Message();
		msg.arg1 = 1;
		// Packs the action's title and text under the keys title and text, so the receiver can
		// fill in the wait dialog.
		Bundle bundle = new Bundle();
		bundle.putString("title", m_action.title);
		bundle.putString("text", m_action.text);
		msg.what = -45324; // 开始操作
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}
	/**
	 * 取消等待对话框
	 */
	public void doneProgress() {
		m_handler.sendEmptyMessage(-45325); // 操作结束
	}

	/**
	 * 用户界面操作
	 */
	public void GUIAction() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// The lock is on the class object, so actions run through any wrapper execute one
				// at a time and their transactions never interleave.
				synchronized (MailListObjectWrapper.class) {
					try {
						if (isShowDialog)
							initProgress();
						else
							m_handler.sendEmptyMessage(-45324);
						m_action.doBeforeDBAction();
						DatabaseHelper dbHelper = null;
						SQLiteDatabase db=null;
						try {
							// When an activity is given, the database work also holds the lock on
							// its m_lv, so other code locking that object waits until doDBAction
							// returns.
							if(context != null){
								synchronized (context.m_lv ) {
									dbHelper =  DatabaseHelper.getDatabaseHelper(m_action.context.getApplicationContext());
									db = dbHelper.getWritableDatabase();
									db.beginTransaction();
									m_action.doDBAction(db);
								}
							}else{
								dbHelper =  DatabaseHelper.getDatabaseHelper(m_action.context.getApplicationContext());
								db = dbHelper.getWritableDatabase();
								db.beginTransaction();
								m_action.doDBAction(db);
							}
							// Reached only if doDBAction returns normally. Any exception skips it,
							// so endTransaction in finally rolls the changes back.
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
							m_handler.sendEmptyMessage(-45320); // 数据库操作失败
							ErrorDefine.handleDbError(m_action.context);
						}finally{
							// db stays null if getting the helper or the database fails, which is
							// why endTransaction is guarded.
							if (db != null)
								db.endTransaction();
							ZzyUtil.closeDatabase(dbHelper, db);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(ZzyUtil.dumpThrowable(e));
					}finally{
						// These run in finally, so the receiver gets the end code and can close
						// the dialog even when the work failed.
						m_action.doAfterDBAction();
						doneProgress();
					}
				}
			}
		};
		t.start();
	}
}
