/*
 * Fetches two inbox mails from the stub server, opens the newer one in the reader, and drives the
 * star button, the menu's mark-unread item and the delete button. After each action it checks the
 * mail_list rows and the account's counters. rows() joins mail_list to folder and orders by
 * subject, so each entry reads subject|seen|type|folder, and Mail A always comes first.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageActionsTest {
	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
		DeviceRun.mountSdCard();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * In the reader: the star set and taken off, the mail marked unread again from the menu, and
	 * the delete button moving it to the trash and showing the next mail.
	 */
	@Test
	public void starUnreadAndDeleteInTheReader() {
		// Mail B gets the later received time, so it tops the list.
		put("Mail A", "10:01");
		put("Mail B", "10:02");
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 2 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 2);
		// Position 1 is the newest mail, Mail B.
		list.m_lv.performItemClick(null, 1, 1);
		ShowMessage msg = AppRun.openNext(ShowMessage.class);
		assertEquals("Mail B", msg.m_tv_subject.getText().toString());
		// Opening Mail B sets its seen flag to 1, which leaves one unread mail, Mail A.
		assertEquals(Arrays.asList("Mail A|0|0|INBOX", "Mail B|1|0|INBOX"), rows());
		assertEquals(1, alice.getUnreadMailCount("INBOX"));

		msg.m_ib_star.performClick();
		// The star is written after the click returns: the row's type column goes to 1 first, and
		// the icon is waited for separately.
		AppRun.waitFor("the star", () -> rows().contains("Mail B|1|1|INBOX"));
		AppRun.waitFor("the star's icon, set after the row", () -> shadowOf(msg.m_ib_star.getDrawable()).getCreatedFromResId() == R.drawable.star);
		assertEquals(R.drawable.star, shadowOf(msg.m_ib_star.getDrawable()).getCreatedFromResId());
		msg.m_ib_star.performClick();
		AppRun.waitFor("the star off", () -> rows().contains("Mail B|1|0|INBOX"));

		shadowOf(msg).clickMenuItem(R.id.showm_menu_setunread);
		// Mark-unread takes effect at once: seen is back to 0 and the unread count is back to 2.
		assertEquals(Arrays.asList("Mail A|0|0|INBOX", "Mail B|0|0|INBOX"), rows());
		assertEquals(2, alice.getUnreadMailCount("INBOX"));

		msg.delete.performClick();
		// After the delete the reader shows Mail A, and opening it marks it seen; Mail B's row now
		// points at INBOX.Trash, and each folder counts one mail.
		assertEquals("Mail A", msg.m_tv_subject.getText().toString());
		assertEquals(Arrays.asList("Mail A|1|0|INBOX", "Mail B|0|0|INBOX.Trash"), rows());
		assertEquals(1, alice.getMailCount("INBOX"));
		assertEquals(1, alice.getMailCount("INBOX.Trash"));
	}

	private void put(String subject, String time) {
		StubMail m = new StubMail("bob@team.example", subject, "body").to(ALICE);
		m.sentDate = m.recvDate = "2024-01-01 " + time + ":00";
		stub.putMail(ALICE, "INBOX", m);
	}

	private static List<String> rows() {
		return MailRun.query("select m.subject, m.seen, m.type, f.fullname from mail_list m join folder f on f._id = m.folder_id order by m.subject");
	}
}
