package com.norsavan.client;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.setting.RingManager;
import com.norsavan.data.GlobleData;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the settings, account and signature tests: a new process of the app, adding an
 * account, dialogs, and reads of the app's database.
 */
final class SettingsRun {

	private SettingsRun() {
	}

	/**
	 * What a new process of the app starts from: the statics that hold the process state (logged
	 * in, accounts, caches) or an earlier test's Application (the shared database and ring helpers)
	 * are reset. For the start of a test, and for "the next start" within one.
	 */
	static void newProcess() {
		GlobleData.IS_LOGIN = false;
		GlobleData.IS_LOGIN_SHOWMENU = false;
		GlobleData.clearAllAccount();
		MailCenterCacheData.removeCacheMap();
		clearStatic(DatabaseHelper.class, "dbHelper");
		clearStatic(RingManager.class, "rm");
	}

	private static void clearStatic(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds an account as the mail center's "add account" does (CreateAccount with fromsetting and
	 * index -1); the app then opens MailCenter, which is left unopened.
	 */
	static void addAccount(String user, String password) {
		Intent intent = new Intent(AppRun.app(), CreateAccount.class);
		intent.putExtra("fromsetting", true);
		intent.putExtra("index", -1);
		CreateAccount create = AppRun.open(intent);
		create.account_user.setText(user);
		create.account_password.setText(password);
		create.findViewById(R.id.button_create_account_submit).performClick();
		Intent next = AppRun.nextActivity();
		if (!MailCenter.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("adding " + user + " opened " + next.getComponent());
		}
	}

	/** The next start of the app, in a new process: the launcher, up to the first screen. */
	static Intent restart() {
		newProcess();
		AppRun.launch();
		return AppRun.nextActivity();
	}

	static SQLiteDatabase db() {
		return DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase();
	}

	/** The first column of the first row, or null when there is none. */
	static String query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		try (Cursor c = db().rawQuery(sql, a)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static String systemProperty(String key) {
		return query("select value from system_property where key = ?", key);
	}

	static String accountProperty(String user, String key) {
		return query("select p.value from account_property p join account a on p.account_id = a._id"
				+ " where a.name = ? and p.key = ?", user, key);
	}

	static int mailNum(String user, String folder) {
		return Integer.parseInt(query("select f.mailnum from folder f join account a on f.account_id = a._id"
				+ " where a.name = ? and f.fullname = ?", user, folder));
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", d);
		return d;
	}

	/** Taps entry which of the latest dialog's list. */
	static void choose(int which) {
		shadowOf(dialog()).clickOnItem(which);
		AppRun.waitFor("the main looper", () -> true);
	}

	/** Taps the latest dialog's positive button (its listener runs through the main looper). */
	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the main looper", () -> true);
	}
}
