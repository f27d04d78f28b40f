/*
 * Checks that the push connection follows the device's network state. Before each test, PushRun
 * starts prosody's check and the stub mail server with a push sender, and AppRun points the app at
 * the stub. The test logs in, waits for the connected NotificationService, then uses Robolectric's
 * ConnectivityManager shadow to remove and restore the active network, sending the connectivity
 * broadcast after each change. The connectionThread helper finds the app's ConnectionThread so the
 * test can cut its wait short, and teardown destroys the push service.
 */
package com.norsavan.client.xmpppush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsavan.client.AppRun;
import com.norsavan.client.service.ConnectionThread;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network and the push connection (going offline and exit: ShowMenuStatusTest,
 * ShowMenuExitTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNetworkTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = PushRun.startStubWithPush();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		PushRun.stop(stub);
	}

	/**
	 * A network loss (the connectivity broadcast, ConnectionChangeReceiver) disconnects push;
	 * ConnectionThread's next probe once the network is back connects it again.
	 */
	@Test
	public void networkLossDisconnectsPushAndTheRegainReconnectsIt() {
		AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		XmppManager xmpp = PushRun.connectedPushService().getXmppManager();

		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current NetworkInfo so the same object can be restored once the loss has been
		// observed.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is the offline state that the broadcast below makes the app read.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.waitFor("the network loss to disconnect push", () -> !xmpp.getConnection().isConnected());
		assertFalse(GlobleData.isNetConnect);

		shadowOf(cm).setActiveNetworkInfo(network);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.waitFor("the broadcast to be handled before the probe", () -> true);
		connectionThread().interrupt(); // ends its 30 s wait: the next probe now
		// The reconnect comes from ConnectionThread's probe, not from the broadcast, so without
		// the interrupt above this would wait the full interval.
		AppRun.waitFor("ConnectionThread to reconnect push", xmpp::isConnected);
		assertTrue(GlobleData.isNetConnect);
	}

	/**
	 * Scans every live thread in the JVM and returns the first ConnectionThread found; if several
	 * exist, which one is returned depends on the map's iteration order.
	 */
	private static ConnectionThread connectionThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ConnectionThread) {
				return (ConnectionThread) t;
			}
		}
		// Thrown as an AssertionError so a missing thread fails the test with this message instead
		// of a null pointer.
		throw new AssertionError("no ConnectionThread running");
	}
}
