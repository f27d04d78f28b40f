package com.norsavan.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.norsavan.data.GlobleData;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the device does around the app in the tool and background-job tests: storage, time passing
 * for the app's sleeping threads, the status bar. One app process per test class: the first
 * test logs in, later ones come back through the launcher.
 */
public class DeviceRun {

	/** A mounted SD card and free space on every file system (Robolectric reports none). */
	public static void mountSdCard() {
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** ShowMenu of the app's process: the first login in it, else the launcher's way back to it. */
	public static ShowMenu showMenu(String user, String password) {
		if (GlobleData.getAccountSize() == 0) {
			return AppRun.loginFirstAccount(user, password);
		}
		AppRun.launch();
		return AppRun.openNext(ShowMenu.class);
	}

	/** The sleep of the app's threads running code of the class ends now, as if its time had passed. */
	public static void wake(Class<?> runner) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(runner.getName())) {
					t.interrupt();
					break;
				}
			}
		}
	}

	public static NotificationManager notifications() {
		return (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of the status-bar notification of the tag and id, or null when none shows. */
	public static String notificationText(String tag, int id) {
		android.app.Notification n = shadowOf(notifications()).getNotification(tag, id);
		return n == null ? null : String.valueOf(n.tickerText);
	}
}
