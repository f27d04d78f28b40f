/*
 * Runs the single-mail jobs of the mail list through a row's long-press menu, against a stub mail
 * server. It seeds two mails, opens the inbox and checks that the header row offers no menu. It
 * then marks a mail read and unread again, deletes both to the trash, restores one and deletes the
 * other for good. After each step it checks the database rows, the account's unread and folder
 * counts, and the deluidlist entry. rowMenu turns a mail index into an adapter position and waits
 * for the list's worker threads after each pick.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.norsavan.client.dbpojo.MailList;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailListRowMenuTest {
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
	 * The same jobs for one mail from its row's context menu (the list's header has none): read and
	 * unread again (with the folder's unread count), delete to the trash, restore from there, and
	 * delete for good.
	 */
	@Test
	public void oneMailFromItsContextMenu() {
		put("Mail A", "10:01");
		put("Mail B", "10:02");
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 2 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList inbox = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> inbox.m_mailListObject.m_mailListList.size() == 2);
		shadowOf(inbox.m_lv).populateItems();
		// Child 0 is the pull-down header, so showContextMenuForChild returns false.
		assertFalse(inbox.m_lv.showContextMenuForChild(inbox.m_lv.getChildAt(0)));

		// Index 0 is Mail B, the newest; marking it read leaves one unread mail.
		rowMenu(inbox, 0, R.id.sml_contextmenu_setread);
		assertEquals(Arrays.asList("Mail A|0|INBOX", "Mail B|1|INBOX"), rows());
		assertEquals(1, alice.getUnreadMailCount("INBOX"));
		rowMenu(inbox, 0, R.id.sml_contextmenu_setunread);
		assertEquals(Arrays.asList("Mail A|0|INBOX", "Mail B|0|INBOX"), rows());
		assertEquals(2, alice.getUnreadMailCount("INBOX"));

		// Index 1 is Mail A. Once it is gone, index 0 is Mail B, and both end in the trash still
		// unseen.
		rowMenu(inbox, 1, R.id.sml_contextmenu_del);
		assertEquals(Arrays.asList("Mail B"), subjects(inbox));
		rowMenu(inbox, 0, R.id.sml_contextmenu_del);
		assertEquals(Arrays.asList("Mail A|0|INBOX.Trash", "Mail B|0|INBOX.Trash"), rows());

		shadowOf(inbox).clickMenuItem(R.id.sml_menu_folderlist);
		ShowFolderList folders = AppRun.openNext(ShowFolderList.class);
		int t = trashRow(folders);
		folders.m_lv.performItemClick(null, t, t);
		ShowMailList trash = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the trash", () -> trash.m_mailListObject.m_mailListList.size() == 2);
		// In the trash Mail B is newest, so index 1 below restores Mail A to INBOX.
		assertEquals(Arrays.asList("Mail B", "Mail A"), subjects(trash));
		rowMenu(trash, 1, R.id.sml_contextmenu_revert);
		assertEquals(Arrays.asList("Mail A|0|INBOX", "Mail B|0|INBOX.Trash"), rows());
		assertEquals(Arrays.asList("Mail B"), subjects(trash));

		// Position 1 is the only mail left, Mail B, after the header at 0. The list is awaited
		// only after the confirmation, because the delete waits on it.
		MailRun.contextItem(trash.m_lv, 1, R.id.sml_contextmenu_del);
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		MailRun.awaitListAction(trash);
		assertEquals(Arrays.asList("Mail A|0|INBOX"), rows());
		// Index 1 of the stub's INBOX is Mail B, the second mail put; the server copy stays and
		// its uid is recorded under INBOX.
		long uidB = stub.mails(ALICE, "INBOX").get(1).uid;
		assertEquals(Arrays.asList(uidB + "|INBOX"), MailRun.query(
				"select d.server_uid, f.fullname from deluidlist d join folder f on f._id = d.folder_id"));
		// The account counts agree with the database: Mail A in INBOX and nothing in the trash.
		assertEquals(1, alice.getMailCount("INBOX"));
		assertEquals(0, alice.getMailCount("INBOX.Trash"));
	}

	/** Long-presses the mail's row (after the list's header) and picks the item; the action runs. */
	private static void rowMenu(ShowMailList list, int index, int itemId) {
		// For example, mail index 1 with one header is adapter position 2.
		MailRun.contextItem(list.m_lv, index + list.m_lv.getHeaderViewsCount(), itemId);
		MailRun.awaitListAction(list);
	}

	private void put(String subject, String time) {
		StubMail m = new StubMail("bob@team.example", subject, "body").to(ALICE);
		// The shared date leaves the time to decide the order.
		m.sentDate = m.recvDate = "2024-01-01 " + time + ":00";
		stub.putMail(ALICE, "INBOX", m);
	}

	private static int trashRow(ShowFolderList folders) {
		for (int i = 0; i < folders.m_data.size(); i++) {
			if ("INBOX.Trash".equals(folders.m_data.get(i).getFullname())) {
				return i;
			}
		}
		// Fails the test when no folder is named INBOX.Trash.
		throw new AssertionError("no trash");
	}

	private static List<String> rows() {
		// Each row reads subject|seen|folder, sorted by subject.
		return MailRun.query("select m.subject, m.seen, f.fullname from mail_list m join folder f on f._id = m.folder_id order by m.subject");
	}

	private static List<String> subjects(ShowMailList list) {
		List<String> s = new ArrayList<String>();
		for (MailList ml : list.m_mailListObject.m_mailListList) {
			s.add(ml.getSubject());
		}
		return s;
	}
}
