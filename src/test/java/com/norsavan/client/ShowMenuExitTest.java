package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.norsavan.client.service.MailService;
import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ShowMenu's exit asks, then starts ShowMenu with the exit extras, which cancels the
 * notifications, stops the push service and MailService and ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMenuExitTest {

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
	 * Refuses System.exit while installed (JDK 17 still lets a test install a SecurityManager),
	 * so the test JVM survives ShowMenu's System.exit(0); every other permission is granted.
	 * The refusal is a SecurityException thrown out of System.exit.
	 */
	static final class RefuseExit extends SecurityManager {
		Integer status;

		static RefuseExit install() {
			RefuseExit guard = new RefuseExit();
			try {
				System.setSecurityManager(guard);
			} catch (UnsupportedOperationException e) {
				Assume.assumeNoException("this JDK does not let the test refuse System.exit", e);
			}
			return guard;
		}

		void uninstall() {
			System.setSecurityManager(null);
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("System.exit(" + status + ") refused by the test");
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	@Test
	public void exitCancelsTheNotificationsStopsTheServicesAndEndsTheProcess() {
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		AppRun.waitFor("push to be started", () -> GlobleData.xmppService != null);
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification("network", 10000));

		shadowOf(menu).clickMenuItem(R.id.mailexit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent exit = AppRun.nextActivity();
		assertEquals(ShowMenu.class.getName(), exit.getComponent().getClassName());
		assertEquals("true", exit.getStringExtra("exit"));
		assertTrue(exit.getBooleanExtra("stopService", false));
		assertFalse(GlobleData.IS_LOGIN);

		// ShowMenu ends in System.exit(0), which would end the test JVM; it finishes in onCreate,
		// so Android would go on to onDestroy, not to onStart.
		RefuseExit guard = RefuseExit.install();
		ShowMenu exiting;
		try {
			exiting = Robolectric.buildActivity(ShowMenu.class, exit).create().get();
		} finally {
			guard.uninstall();
		}
		assertEquals(Integer.valueOf(0), guard.status);
		assertTrue(exiting.isFinishing());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		Set<String> stopped = new HashSet<>();
		for (Intent i; (i = shadowOf(AppRun.app()).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.contains(MailService.class.getName()));
		assertTrue(stopped.toString(), stopped.contains(NotificationService.class.getName()));
	}
}
