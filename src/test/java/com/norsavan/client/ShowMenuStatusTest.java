/*
 * Logs in, starts the push service and waits for its connection, then flips ShowMenu's status item
 * to offline and back to online. After each flip it checks the global online flag, the toast, the
 * network notification's ticker text and the push connection, in that order. The flag, toast and
 * notification are asserted straight away, while the connection closing or reopening is polled,
 * because it follows later. The helpers only read state: the rebuilt options menu, the first menu
 * item and the posted notification.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * ShowMenu's status item switches offline and back online: GlobleData.isOnline, the
 * item's title and icon, the network notification, and the push connection (needs prosody,
 * stubs/prosody/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMenuStatusTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startDirectoryStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Is false until the service has set GlobleData.notificationService, so waitFor can poll this
	 * before the service exists.
	 */
	private static boolean pushConnected() {
		NotificationService push = GlobleData.notificationService;
		return push != null && push.getXmppManager().isConnected();
	}

	/** The options menu as the menu key opens it (onCreateOptionsMenu, onPrepareOptionsMenu). */
	private static Menu openOptionsMenu(ShowMenu menu) {
		// Closing first makes each call open the menu again, so the returned menu reflects the
		// mode after the latest switch.
		menu.closeOptionsMenu();
		menu.openOptionsMenu();
		// Lets the posted menu work run before the shadow's options menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(menu).getOptionsMenu();
	}

	private static void assertStatusItem(Menu options, int title, int icon) {
		// The status item must be at position 0; a reordered menu fails on the id check below.
		MenuItem status = options.getItem(0);
		assertEquals(R.id.status, status.getItemId());
		assertEquals(AppRun.app().getString(title), status.getTitle().toString());
		// Compares the resource id the icon drawable was created from, as the shadow records it.
		assertEquals(icon, shadowOf(status.getIcon()).getCreatedFromResId());
	}

	private static String networkNotification() {
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Tag "network" with id 10000; if no such notification is posted, the null result makes
		// this throw.
		return shadowOf(nm).getNotification("network", 10000).tickerText.toString();
	}

	@Test
	public void statusItemSwitchesOfflineAndBackOnline() {
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		// The push service is started by the test, and its connection is then polled through
		// pushConnected.
		AppRun.startNextService(NotificationService.class);
		AppRun.waitFor("the push connection", ShowMenuStatusTest::pushConnected);
		assertEquals("Bossmail手机邮：在线模式", networkNotification());

		Menu options = openOptionsMenu(menu);
		// While online, the item offers going offline, with the offline title and icon.
		assertStatusItem(options, R.string.sm_menu_item_offline_str, R.drawable.offline);
		options.performIdentifierAction(R.id.status, 0);
		assertFalse(GlobleData.isOnline);
		assertEquals("已切换到离线模式", ShadowToast.getTextOfLatestToast());
		assertEquals("Bossmail手机邮：离线模式", networkNotification());
		// Closing the push connection lags the switch, so it is polled.
		AppRun.waitFor("the push connection to close", () -> !pushConnected());

		options = openOptionsMenu(menu);
		// While offline, the item offers going online.
		assertStatusItem(options, R.string.sm_menu_item_online_str, R.drawable.online);
		options.performIdentifierAction(R.id.status, 0);
		assertTrue(GlobleData.isOnline);
		assertEquals("已切换到在线模式", ShadowToast.getTextOfLatestToast());
		assertEquals("Bossmail手机邮：在线模式", networkNotification());
		AppRun.waitFor("the push connection again", ShowMenuStatusTest::pushConnected);
		// A fresh open after reconnecting shows the offline offer again, so the item follows the
		// mode both ways.
		assertStatusItem(openOptionsMenu(menu), R.string.sm_menu_item_offline_str, R.drawable.offline);
	}
}
