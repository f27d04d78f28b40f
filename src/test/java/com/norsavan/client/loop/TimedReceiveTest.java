/*
 * Drives timed receiving end to end against a stub mail server. Each test starts the stub, points
 * the app at it and logs in, then fires the repeating alarm by hand through Robolectric's alarm
 * shadow and checks the database, the notification and the vibrator. The stub is stopped after
 * each test, so every test begins with a fresh server. The test keeps a fixed order: login, then
 * the vibration setting, then waking LoopHelper so it sets the alarm, then the alarms.
 */
package com.norsavan.client.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.MailCenter;
import com.norsavan.client.MailRun;
import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Timed receiving: LoopHelper's alarm, AlarmReceiver, ReceiveLoop and the new-mail notification. */
@RunWith(RobolectricTestRunner.class)
public class TimedReceiveTest {

	/**
	 * ALICE owns the account under test. BOB is only the sender of the stub mails, and his local
	 * part "bob" is the name the notification shows.
	 */
	private static final String ALICE = "alice@team.example";
	private static final String BOB = "bob@team.example";
	/**
	 * Created anew in each setUp and stopped in tearDown.
	 */
	private StubMailServer stub;

	/**
	 * The stub is started first, and only then are the app's server settings pointed at it.
	 */
	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * A new account receives every 15 minutes: LoopHelper sets the 5-minute alarm, and the third
	 * alarm fetches INBOX, then shows "2 unread, latest from bob" (a tap opens the mail center) and vibrates (turned on in the
	 * system settings), leaving the app's shared database open for the other threads.
	 */
	@Test
	public void everyThirdAlarmFetchesTheAccountAndNotifies() {
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		// Index 0 is the account just created by the first login.
		UserAccount alice = GlobleData.getAccountByIndex(AppRun.app(), 0);
		// 15 is a fresh account's receive interval. That is three times the 5-minute alarm
		// interval checked below, which is why the third alarm fetches.
		assertEquals(15, alice.recvTime);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		// Grid item 3 opens Setting, and openNext picks up the activity that the click started.
		Setting setting = AppRun.openNext(Setting.class);
		setting.btnSys.performClick();
		// After the click, newVibrate reads 0. The vibration asserted at the end depends on this
		// state.
		setting.settingSys.getView().findViewById(R.id.setting_new_mail_virber_chk).performClick();
		assertEquals(0, GlobleData.newVibrate);
		AlarmManager am = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
		// Waking LoopHelper lets it schedule the alarm, and waitFor polls until the shadow lists
		// one.
		DeviceRun.wake(LoopHelper.class);
		AppRun.waitFor("the receive alarm", () -> !shadowOf(am).getScheduledAlarms().isEmpty());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The repeat interval is 5 * 60 * 1000 = 300000 ms, so with the 15-minute setting 15 / 5 =
		// 3 alarms go to each fetch.
		assertEquals(5 * 60 * 1000, alarm.interval);

		// Both mails are in Alice's INBOX before any alarm fires, so the fetching alarm finds them
		// together.
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Timed one", "one").to(ALICE));
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Timed two", "two").to(ALICE));
		fire(am);
		fire(am);
		// A local INBOX count still at 0 after two alarms shows that those alarms only counted and
		// fetched nothing.
		assertEquals(0, alice.getMailCount("INBOX"));
		// The shared writable database is taken before the fetching alarm, so afterwards the test
		// can see that the notification path left this instance open.
		SQLiteDatabase inUse = DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase();
		fire(am);
		AppRun.waitFor("the new-mail notification", () -> shadowOf(DeviceRun.notifications()).getNotification("pushmail", 0) != null);
		assertTrue("the notification closed the shared database", inUse.isOpen());

		// Ordering by subject makes the expected list independent of the order the mails were
		// stored in.
		assertEquals(Arrays.asList("Timed one", "Timed two"), MailRun.query("select subject from mail_list order by subject"));
		Notification n = shadowOf(DeviceRun.notifications()).getNotification("pushmail", 0);
		// contentView is a RemoteViews. Applying it inflates a real view whose TextViews can be
		// read: text1 holds the unread count and text4 the sender.
		View shown = n.contentView.apply(AppRun.app(), new FrameLayout(AppRun.app()));
		assertEquals("2", ((TextView) shown.findViewById(R.id.text1)).getText().toString());
		assertEquals("bob", ((TextView) shown.findViewById(R.id.text4)).getText().toString());
		assertEquals(MailCenter.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Vibrator vibrator = (Vibrator) AppRun.app().getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration comes after the notification, so the test polls until the shadow records a
		// pattern.
		AppRun.waitFor("the vibration after the notification", () -> shadowOf(vibrator).getPattern() != null);
		assertArrayEquals(new long[] { 1000, 1000, 1000, 1000, 1000 }, shadowOf(vibrator).getPattern());
	}

	/** The alarm goes off (it stays set: it repeats). */
	private static void fire(AlarmManager am) {
		// Firing does not remove the repeating alarm, so peekNextScheduledAlarm returns the same
		// alarm on every call.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		// Waiting on a condition that is already true serves as a single settle step for the
		// broadcast the alarm sent.
		AppRun.waitFor("the alarm's broadcast", () -> true);
	}
}
