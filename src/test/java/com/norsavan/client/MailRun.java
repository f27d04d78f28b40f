package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the mail jobs' tests, as a user takes them. */
public class MailRun {

	/** StartTest's login, then the "mail" item of the main menu: the mail center. */
	public static MailCenter openMailCenter(String user, String password) {
		ShowMenu menu = AppRun.loginFirstAccount(user, password);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		return AppRun.openNext(MailCenter.class);
	}

	/** Opens the next activity the app starts (checking its class), keeping its lifecycle in hand. */
	public static <T extends Activity> ActivityController<T> openNextController(Class<T> expected) {
		Intent intent = AppRun.nextActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** The back key on the activity, and Android taking it down as it finishes. */
	public static void back(ActivityController<? extends Activity> c) {
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause().stop().destroy();
	}

	/**
	 * Waits, without running the main looper, until the database actions of the mail list
	 * (MailListObjectWrapper's threads) have ended, then lets the screens handle what they posted.
	 * An action changes the list's rows on its own thread and tells the list afterwards, so a
	 * layout pass must not run in between.
	 */
	public static void awaitListAction(ShowMailList list) {
		long end = System.currentTimeMillis() + 20000;
		while (actionRunning()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the list's action");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean actionRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith(
					"com.norsavan.client.MailList.dbaction.MailListObjectWrapper$")) {
				return true;
			}
		}
		return false;
	}

	/** Long-presses the list row at the adapter position and picks the context menu item. */
	public static void contextItem(ListView lv, int position, int itemId) {
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		assertNotNull("no row at " + position, row);
		ShadowDialog.reset();
		if (!lv.showContextMenuForChild(row)) {
			fail("no context menu");
		}
		pick(itemId);
	}

	/** Picks the item of the context menu the latest dialog shows. */
	public static void pick(int itemId) {
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("the menu has no item " + itemId);
	}

	/** A finger dragging the list down from its top and letting go: the pull-down refresh. */
	public static void pullDown(ListView lv) {
		long t = android.os.SystemClock.uptimeMillis();
		int[] ys = { 100, 140, 300, 600, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 900, 0);
		lv.dispatchTouchEvent(up);
		up.recycle();
	}

	/** Rows of a query on the app's database, each row's columns joined by "|". */
	public static List<String> query(String sql, String... args) {
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase();
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				rows.add(row.toString());
			}
		} finally {
			c.close();
		}
		return rows;
	}

	/** Subjects of the mails the app holds in the folder, over all accounts (the mail center's cache). */
	public static List<String> subjects(String folder) {
		List<String> s = new ArrayList<String>();
		for (MailList ml : MailCenterCacheData.getAllMailListByFolderName(folder, AppRun.app())) {
			s.add(ml.getSubject());
		}
		Collections.sort(s);
		return s;
	}

	/**
	 * Presses the button of the latest dialog (DialogInterface.BUTTON_POSITIVE...): the main looper
	 * runs until the dialog has handled the press and closed, and no further.
	 */
	public static void press(int button) {
		AlertDialog d = dialog();
		d.getButton(button).performClick();
		for (int i = 0; i < 100 && d.isShowing(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
	}

	/** The latest dialog, which must be showing. */
	public static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return (AlertDialog) d;
	}
}
