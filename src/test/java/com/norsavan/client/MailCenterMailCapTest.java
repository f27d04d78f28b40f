package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailCenterMailCapTest {
	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;
	private int cap;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
		cap = GlobleData.MAX_MAIL_COUNT;
	}

	@After
	public void tearDown() {
		GlobleData.MAX_MAIL_COUNT = cap;
		stub.stop();
	}

	/**
	 * The cap on stored mails (8000; 2 here, so that the server need not hold 8000): a fetch that
	 * reaches it stops there with the "mailbox full" dialog, and receiving from the mail center's
	 * menu is then refused with the same dialog.
	 */
	@Test
	public void theMailCapStopsReceiving() {
		GlobleData.MAX_MAIL_COUNT = 2;
		for (int i = 1; i <= 3; i++) {
			stub.putMail(ALICE, "INBOX", new StubMail("bob@team.example", "Mail " + i, "body").to(ALICE));
		}
		ShadowDialog.reset();
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the full mailbox", () -> ShadowDialog.getLatestDialog() != null && !alice.isReceivingMail);
		// the latest dialog may still be the cache's ProgressDialog, from before the fetch began
		AppRun.waitFor("the mailbox-full dialog", () -> "邮箱已满".equals(String.valueOf(shadowOf(MailRun.dialog()).getTitle())));
		assertFull();
		assertEquals(2, alice.getMailCount("INBOX"));

		ShadowDialog.reset();
		assertFalse(shadowOf(mc).clickMenuItem(R.id.mc_mailfetch));
		AppRun.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertFull();
	}

	private static void assertFull() {
		ShadowAlertDialog d = shadowOf(MailRun.dialog());
		assertEquals("邮箱已满", d.getTitle().toString());
		assertEquals("邮件数量已达上限，请先进行清理。", d.getMessage().toString());
	}
}
