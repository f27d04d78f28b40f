package com.norsavan.client;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
public class MailCenterReceiveTest {
	private static final String ALICE = "alice@team.example";
	private static final String BOB = "bob@team.example";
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

	/**
	 * Receiving one account by hand (its row's context menu) takes what reached the server since
	 * the mail center's own first fetch: the new mail with its body and its attachment's length.
	 * With the server out of reach, the receive ends with the connection message.
	 */
	@Test
	public void receiveOneAccountByHand() {
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Old", "old body").to(ALICE));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);

		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "New one", "new body").to(ALICE)
				.attach("notes.txt", "text/plain", "12345".getBytes()));
		MailRun.contextItem(mc.getListView(), 0, R.id.mc_contextmenu_item_receive);
		AppRun.waitFor("the new mail", () -> alice.getMailCount("INBOX") == 2 && !alice.isReceivingMail);
		assertEquals(Arrays.asList("New one", "Old"), MailRun.subjects("INBOX"));
		assertEquals(Arrays.asList("new body|notes.txt|5"), MailRun.query("select c.content, a.name, a.size from mail m"
				+ " join mail_content c on c.mail_id = m._id join attachment a on a.mail_id = m._id where m.subject = ?", "New one"));

		stub.stop(); // the server out of reach
		MailRun.contextItem(mc.getListView(), 0, R.id.mc_contextmenu_item_receive);
		AppRun.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null && !alice.isReceivingMail);
		assertEquals("连接服务器失败，请检查网络连接是否正常！", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor("the receive's end to hide the progress bar", () -> mc.m_progressBar_title_bar.getVisibility() == View.GONE);
	}
}
