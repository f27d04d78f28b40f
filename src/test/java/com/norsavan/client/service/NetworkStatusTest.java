package com.norsavan.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.MailRun;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network status notification ("network" 10000) and the reconnect: ConnectionChangeReceiver
 * on a connectivity change, MailService's ConnectionThread probing the directory server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

	private static final String ALICE = "alice@team.example";
	private static final String NO_NETWORK = "Bossmail手机邮：网络不可用";
	private static final String ONLINE = "Bossmail手机邮：在线模式";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
		AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.waitFor("the broadcast", () -> true);
	}

	/**
	 * Online at the start; losing the network says so at once; when it is back, the next probe of
	 * the server says online again, starts MailService and fetches the mail that came meanwhile;
	 * a server that stops answering is "no network" again.
	 */
	@Test
	public void lossAndRegainOfTheNetwork() {
		AppRun.loginFirstAccount(ALICE, "alice-pass");
		assertEquals(ONLINE, DeviceRun.notificationText("network", 10000));

		network(false);
		assertFalse(GlobleData.isNetConnect);
		assertEquals(NO_NETWORK, DeviceRun.notificationText("network", 10000));

		stub.putMail(ALICE, "INBOX", new StubMail("bob@team.example", "While away", "w").to(ALICE));
		shadowOf(AppRun.app()).clearStartedServices();
		network(true);
		DeviceRun.wake(ConnectionThread.class);
		AppRun.waitFor("the reconnect", () -> ONLINE.equals(DeviceRun.notificationText("network", 10000)));
		AppRun.waitFor("MailService to be started, after the notification (the push service may come too)", () -> {
			Intent started = shadowOf(AppRun.app()).getNextStartedService();
			return started != null && MailService.class.getName().equals(started.getComponent().getClassName());
		});
		AppRun.waitFor("the fetch", () -> MailRun.query("select subject from mail").size() == 1);
		assertEquals(Arrays.asList("While away"), MailRun.query("select subject from mail"));

		stub.stop();
		DeviceRun.wake(ConnectionThread.class);
		AppRun.waitFor("the failed probe", () -> NO_NETWORK.equals(DeviceRun.notificationText("network", 10000)));
	}
}
