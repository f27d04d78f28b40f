package com.norsavan.client;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowMailListTest {
	private static final String ALICE = "alice@team.example";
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
	 * An account's row opens its inbox with the 30 newest mails of the first fetch; pulling the
	 * list down brings the mail that came since ("no new mail" when nothing came), and the "load
	 * more" footer brings the older ones.
	 */
	@Test
	public void openRefreshAndLoadOlder() {
		for (int i = 1; i <= 32; i++) {
			stub.putMail(ALICE, "INBOX", mail(String.format("Mail %02d", i), String.format("2024-01-01 10:%02d:00", i)));
		}
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 30 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 30);
		assertEquals("Mail 32", list.m_mailListObject.m_mailListList.get(0).getSubject());
		assertEquals("Mail 03", list.m_mailListObject.m_mailListList.get(29).getSubject());

		stub.putMail(ALICE, "INBOX", mail("Fresh", "2024-01-02 09:00:00"));
		MailRun.pullDown(list.m_lv);
		AppRun.waitFor("the new mail", () -> list.m_mailListObject.m_mailListList.size() == 31 && !alice.isReceivingMail);
		assertEquals("Fresh", list.m_mailListObject.m_mailListList.get(0).getSubject());
		// the list takes the next pull only once the receive's end (after isReceivingMail) has ended the refresh
		AppRun.waitFor("the refresh to end", () -> list.m_progressBar_title_bar.getVisibility() == View.GONE);
		MailRun.pullDown(list.m_lv);
		AppRun.waitFor("no new mail", () -> "没有新邮件！".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(View.VISIBLE, list.m_clickForMoreButton.getVisibility());
		list.m_clickForMoreButton.performClick();
		AppRun.waitFor("the older mail", () -> list.m_mailListObject.m_mailListList.size() == 33 && !alice.isReceivingMail);
		assertEquals("Mail 01", list.m_mailListObject.m_mailListList.get(32).getSubject());
		AppRun.waitFor("the receive's end to hide the footer", () -> list.m_clickForMoreButton.getVisibility() == View.GONE);
		assertEquals(View.GONE, list.m_clickForMoreButton.getVisibility()); // nothing older on the server
	}

	private static StubMail mail(String subject, String date) {
		StubMail m = new StubMail("bob@team.example", subject, "body").to(ALICE);
		m.sentDate = m.recvDate = date;
		return m;
	}
}
