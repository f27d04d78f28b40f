/*
 * Puts one mail already seen and one unseen on the stub, logs alice in, writes is_get_unread "0"
 * for her account straight into account_property, and restarts the app. The test then checks that
 * the mail center's first fetch, a receive from the row's context menu, and loading more from
 * alice's inbox list store only the mails the server holds as unseen. The helper seen marks a stub
 * mail as read on the server.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.norsavan.client.database.AccountPropertyDB;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailCenterUnreadOnlyTest {
	private static final String ALICE = "alice@team.example";
	private static final String BOB = "bob@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * With the account's "unread only" property (is_get_unread 0, read at the app's start), the
	 * mail center's first fetch and a receive by hand take only the mails unread on the server;
	 * loading older mail that finds no unread one says so.
	 */
	@Test
	public void unreadOnlyTakesTheMailsUnreadOnTheServer() {
		stub.putMail(ALICE, "INBOX", seen(new StubMail(BOB, "Read before", "r").to(ALICE)));
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Unread one", "u").to(ALICE));
		AppRun.loginFirstAccount(ALICE, "alice-pass");
		// The property is keyed by the accountId of the first stored account, taken from the app's
		// account list.
		new AccountPropertyDB(DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase())
				.saveOrUpdateAccountProperty("is_get_unread", "0", GlobleData.getAccountByIndex(AppRun.app(), 0).accountId);
		// Restarting makes the app read the new property at start, before the mail center fetches.
		AppRun.restart();
		ShowMenu menu = AppRun.openNext(ShowMenu.class);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter mc = AppRun.openNext(MailCenter.class);
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		// recvUnread 0 matches the stored "0".
		assertEquals(0, alice.recvUnread);
		// The wait uses a count above 0 rather than exactly 1, so a fetch that wrongly took both
		// mails still ends the wait and then fails on the subjects.
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") > 0 && !alice.isReceivingMail);
		assertEquals(Arrays.asList("Unread one"), MailRun.subjects("INBOX"));

		stub.putMail(ALICE, "INBOX", seen(new StubMail(BOB, "Read too", "r").to(ALICE)));
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Unread two", "u").to(ALICE));
		MailRun.contextItem(mc.getListView(), 0, R.id.mc_contextmenu_item_receive);
		// The count only has to pass 1, so the subject check decides whether "Read too" was
		// wrongly taken.
		AppRun.waitFor("the receive", () -> alice.getMailCount("INBOX") > 1 && !alice.isReceivingMail);
		assertEquals(Arrays.asList("Unread one", "Unread two"), MailRun.subjects("INBOX"));

		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 2);
		// The only older mail on the server, "Read before", is seen, so loading more finds no
		// unread mail, shows the toast, and leaves the stored subjects unchanged.
		list.m_clickForMoreButton.performClick();
		AppRun.waitFor("the older mail", () -> ShadowToast.getTextOfLatestToast() != null && !alice.isReceivingMail);
		assertEquals("无未读邮件！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Unread one", "Unread two"), MailRun.subjects("INBOX"));
	}

	/**
	 * Sets the stub mail's seen flag and returns the same mail, so it can be passed straight to
	 * putMail.
	 */
	private static StubMail seen(StubMail m) {
		m.seen = true;
		return m;
	}
}
