package com.norsavan.client.xmpppush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norsavan.client.AppRun;
import com.norsavan.client.LocalLogin;
import com.norsavan.client.MailCenter;
import com.norsavan.client.SettingSysLocalpass;
import com.norsavan.client.WSClientActivity;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push mail from the app's start: one JVM, one login, so the jobs run one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMailTest {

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
	 * MailService's push start registers alice for push and starts NotificationService, which logs
	 * in as the device. A mail put into alice's INBOX is pushed, fetched into the DB and notified;
	 * the tap opens MailCenter. Once a local password is set and the login is gone (the phone's
	 * shutdown broadcast), the next pushed mail's tap goes through the launcher to LocalLogin.
	 */
	@Test
	public void aMailToAliceIsPushedFetchedAndNotified() {
		AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		NotificationService push = PushRun.connectedPushService();

		assertSame(push, GlobleData.notificationService);
		assertEquals(String.valueOf(GlobleData.sequence), push.getXmppManager().getXmppUsername());
		String registrations = stub.store().pushRegistrations().toString();
		assertTrue(registrations, registrations.contains("alice@team.example/" + GlobleData.sequence + "/0"));

		stub.putMail("alice@team.example", "INBOX", new StubMail("bob@team.example", "Pushed", "hi").to("alice@team.example"));
		AppRun.waitFor("the pushed mail in the DB", () -> PushRun.inInbox("Pushed") == 1);
		assertEquals(MailCenter.class.getName(), PushRun.newMailTap().getComponent().getClassName());
		nm().cancel("pushmail", 0); // the tap cancels it (FLAG_AUTO_CANCEL)

		SettingSysLocalpass lock = AppRun.open(new Intent(AppRun.app(), SettingSysLocalpass.class));
		lock.chkLocalpass.setChecked(true);
		lock.txtPass1.setText("1234");
		lock.txtPass2.setText("1234");
		lock.btnSave.performClick();
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		AppRun.waitFor("the login to be cleared", () -> !GlobleData.IS_LOGIN);

		stub.putMail("alice@team.example", "INBOX", new StubMail("bob@team.example", "Pushed again", "hi").to("alice@team.example"));
		Intent tap = PushRun.newMailTap();
		assertEquals(WSClientActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(GlobleData.isReceivePushMailMes);
		AppRun.open(tap);
		AppRun.openNext(LocalLogin.class);
	}

	private static NotificationManager nm() {
		return (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
