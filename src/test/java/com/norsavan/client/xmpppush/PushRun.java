package com.norsavan.client.xmpppush;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.AppRun;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.MailDB;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMailServer;
import com.norsavan.stub.StubPushSender;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Push tests: prosody (stubs/prosody/start.sh) on 127.0.0.1:5222 and the stub mail server sending
 * pushes, as StubMailServer.main --push does.
 */
class PushRun {

	/** Fails at once when prosody does not answer. */
	static void requireProsody() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", StubPushSender.XMPP_PORT), 2000);
		} catch (Exception e) {
			fail("the XMPP server (prosody) does not answer on 127.0.0.1:5222 (" + e
					+ "); start it with stubs/prosody/start.sh");
		}
	}

	/** The push sender of the stub started last. */
	static StubPushSender sender;

	/** The stub mail server with a StubPushSender as mail listener. */
	static StubMailServer startStubWithPush() throws Exception {
		requireProsody();
		StubMailServer stub = AppRun.startStub();
		sender = new StubPushSender(stub.store(), "127.0.0.1");
		stub.addMailListener(sender);
		return stub;
	}

	/** Stops the push service, the sender and the stub. */
	static void stop(StubMailServer stub) {
		stopPushService();
		if (sender != null) {
			sender.close();
		}
		if (stub != null) {
			stub.stop();
		}
	}

	/** The NotificationService the app starts, once it is logged in on the XMPP server. */
	static NotificationService connectedPushService() {
		NotificationService service = AppRun.startNextService(NotificationService.class);
		AppRun.waitFor("the push connection", () -> service.getXmppManager().isConnected());
		return service;
	}

	/** The intent of the new-mail notification's tap, waiting for the notification. */
	static Intent newMailTap() {
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("the new-mail notification", () -> shadowOf(nm).getNotification("pushmail", 0) != null);
		return shadowOf(shadowOf(nm).getNotification("pushmail", 0).contentIntent).getSavedIntent();
	}

	/**
	 * Destroys the running NotificationService as Android does after stopService, and waits for
	 * its disconnect, so the next test class finds no session of this device left.
	 */
	private static void stopPushService() {
		NotificationService service = GlobleData.notificationService;
		if (service != null) {
			service.onDestroy();
			try {
				service.getExecutorService().awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** How many mails with that subject alice's INBOX has in the DB. */
	static int inInbox(String subject) {
		UserAccount alice = GlobleData.getAccount("alice@team.example");
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase();
		long folderId = alice.getFolderByFullName("INBOX").getId();
		int n = 0;
		for (Mail m : new MailDB(db).findMailsByAccountId(alice.accountId)) {
			if (m.getFolderId() == folderId && subject.equals(m.getSubject())) {
				n++;
			}
		}
		return n;
	}
}
