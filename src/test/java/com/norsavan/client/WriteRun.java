package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboMenu;

/** Steps of the writing jobs' tests (Send_Mail and the screens that open it), as a user takes them. */
final class WriteRun {

	private WriteRun() {
	}

	/**
	 * Every test starts a new app process against a fresh stub, with the SD card mounted (the
	 * compose screen's temp files and downloaded attachments live on it).
	 */
	static StubMailServer newProcessAndStub() throws Exception {
		SettingsRun.newProcess();
		GlobleData.isOnline = true;
		StubMailServer stub = AppRun.startStub();
		AppRun.pointAtStub();
		DeviceRun.mountSdCard();
		return stub;
	}

	/** A file on the SD card, as the file manager would pick it. */
	static File file(String name, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static File file(String name, String text) throws Exception {
		return file(name, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens the options menu as the user does (create, prepare) and chooses the item. */
	static void menuItem(Activity a, int id) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("no menu item " + id, item);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Send_Mail's menu "add attachment" (item 1), the file chosen in the chooser it opens. */
	static void attach(Send_Mail write, File f) {
		menuItem(write, 1);
		Intent chooser = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** The "sendmail" status-bar notification (progress, then the result), or null. */
	static Notification sendNotification() {
		return shadowOf(DeviceRun.notifications()).getNotification("sendmail", 0);
	}

	/** Waits for the send result notification (success or failure) and returns it. */
	static Notification sendResult() {
		AppRun.waitFor("the send result", () -> {
			Notification n = sendNotification();
			return n != null && (n.icon == R.drawable.noticepos1 || n.icon == R.drawable.noticeneg1);
		});
		return sendNotification();
	}

	/** The text under the title of the notification. */
	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The mail of that subject in the stub folder, waiting for it to arrive. */
	static StubMail arrived(StubMailServer stub, String account, String folder, String subject) {
		final StubMail[] found = new StubMail[1];
		AppRun.waitFor(subject + " in " + account + " " + folder, () -> {
			for (StubMail m : stub.mails(account, folder)) {
				if (m.subject.equals(subject)) {
					found[0] = m;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** "name=content" of each attachment of the stub mail. */
	static List<String> attachments(StubMail m) {
		List<String> l = new ArrayList<String>();
		for (StubMail.Attachment a : m.attachments) {
			l.add(a.name + "=" + new String(a.data, StandardCharsets.UTF_8));
		}
		return l;
	}

	/** The files the sending left in the app's temp directory on the SD card. */
	static List<String> tempFiles() {
		String[] names = new File(GlobleData.getPath_Space() + "/temp").list();
		List<String> l = new ArrayList<String>();
		if (names != null) {
			for (String n : names) {
				l.add(n);
			}
		}
		return l;
	}
}
