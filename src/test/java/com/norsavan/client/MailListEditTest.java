/*
 * Drives the mail list screen through batch jobs against a stub mail server and checks each result
 * twice: in the list's own rows and by SQL on the app's database. setUp starts the stub before
 * pointing the app at it, and tearDown stops it. The test seeds three mails, waits for the first
 * fetch and opens the inbox list. It then checks rows by their checkboxes and runs mark, star,
 * delete, restore and final delete, calling MailRun.awaitListAction after each job so the worker
 * threads have finished before anything is asserted.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailListEditTest {
	/**
	 * The login user, the recipient of every seeded mail, and the mailbox read back from the stub.
	 */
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
	 * In the inbox list: several mails checked and marked read, one unread again; a star set and
	 * taken off; two mails deleted to the trash. In the trash: one restored to the inbox, the
	 * other deleted for good, whose server uid goes to deluidlist, so that the next start's fetch
	 * does not bring it back.
	 */
	@Test
	public void selectMarkStarDeleteAndRestore() {
		// Only the minutes differ, so the newest-first list shows C, B, A.
		put("Mail A", "10:01");
		put("Mail B", "10:02");
		put("Mail C", "10:03");
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		// Waiting on the receiving flag as well as the count makes sure the fetch has ended, not
		// merely stored three rows.
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 3 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList inbox = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> inbox.m_mailListObject.m_mailListList.size() == 3);
		assertEquals(Arrays.asList("Mail C", "Mail B", "Mail A"), subjects(inbox));

		// Indexes count mails, not list positions: row() adds the header, so 0 and 1 are Mail C
		// and Mail B.
		check(inbox, 0);
		check(inbox, 1);
		assertEquals(View.VISIBLE, inbox.m_layout_batchSelect.getVisibility());
		mark(inbox, R.id.sml_contextmenu_read);
		// Rows are sorted by subject: A stays unseen and B and C become seen, which leaves one
		// unread mail.
		assertEquals(Arrays.asList("Mail A|0", "Mail B|1", "Mail C|1"), rows("m.subject, m.seen"));
		assertEquals(1, alice.getUnreadMailCount("INBOX"));
		// The expected rows show that only Mail B changes here, so the earlier marking left
		// nothing checked.
		check(inbox, 1);
		mark(inbox, R.id.sml_contextmenu_unread);
		assertEquals(Arrays.asList("Mail A|0", "Mail B|0", "Mail C|1"), rows("m.subject, m.seen"));
		assertEquals(2, alice.getUnreadMailCount("INBOX"));

		// Mail index 2 is Mail A, the oldest; the first click sets its type to 1 and the second
		// click sets it back to 0.
		row(inbox, 2).findViewById(R.id.sml_imageview_star).performClick();
		MailRun.awaitListAction(inbox);
		assertEquals(Arrays.asList("Mail A|1", "Mail B|0", "Mail C|0"), rows("m.subject, m.type"));
		row(inbox, 2).findViewById(R.id.sml_imageview_star).performClick();
		MailRun.awaitListAction(inbox);
		assertEquals(Arrays.asList("Mail A|0", "Mail B|0", "Mail C|0"), rows("m.subject, m.type"));

		check(inbox, 0);
		check(inbox, 1);
		// In the inbox this button moves the checked mails to INBOX.Trash, and only Mail A remains
		// in the list.
		inbox.m_btn_Del2Draft.performClick();
		MailRun.awaitListAction(inbox);
		assertEquals(Arrays.asList("Mail A"), subjects(inbox));
		assertEquals(Arrays.asList("Mail A|INBOX", "Mail B|INBOX.Trash", "Mail C|INBOX.Trash"), rows("m.subject, f.fullname"));

		shadowOf(inbox).clickMenuItem(R.id.sml_menu_folderlist);
		ShowFolderList folders = AppRun.openNext(ShowFolderList.class);
		// The trash is found by its full name, not by a fixed position in the folder list.
		int t = trashRow(folders);
		folders.m_lv.performItemClick(null, t, t);
		ShowMailList trash = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the trash", () -> trash.m_mailListObject.m_mailListList.size() == 2);
		// The trash is also newest first, so index 0 is Mail C, and revert sends it back to INBOX.
		assertEquals(Arrays.asList("Mail C", "Mail B"), subjects(trash));
		check(trash, 0);
		trash.m_btn_revert.performClick();
		MailRun.awaitListAction(trash);
		assertEquals(Arrays.asList("Mail B"), subjects(trash));
		check(trash, 0);
		// Clearing the dialogs lets MailRun.press find the confirmation that this delete raises,
		// not an older dialog.
		ShadowDialog.reset();
		trash.m_btn_Del2Draft.performClick();
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		MailRun.awaitListAction(trash);
		assertEquals(Arrays.asList(), subjects(trash));
		assertEquals(Arrays.asList("Mail A|INBOX", "Mail C|INBOX"), rows("m.subject, f.fullname"));
		// Index 1 of the stub's INBOX is taken to be Mail B, the second mail put; the server still
		// holds it after the delete.
		long uidB = stub.mails(ALICE, "INBOX").get(1).uid;
		assertEquals(Arrays.asList(uidB + "|INBOX"), MailRun.query(
				"select d.server_uid, f.fullname from deluidlist d join folder f on f._id = d.folder_id"));

		// A new mail gives the next fetch something to bring in, so the count of 3 (A, C, D) shows
		// that B was skipped.
		put("Mail D", "10:04");
		AppRun.restart();
		ShowMenu menu = AppRun.openNext(ShowMenu.class);
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter again = AppRun.openNext(MailCenter.class);
		UserAccount alice2 = GlobleData.getAccountByIndex(again, 0);
		AppRun.waitFor("the next start's fetch", () -> alice2.getMailCount("INBOX") == 3 && !alice2.isReceivingMail);
		assertEquals(Arrays.asList("Mail A|INBOX", "Mail C|INBOX", "Mail D|INBOX"), rows("m.subject, f.fullname"));
	}

	/**
	 * Every mail has the same sender and the same day, with equal sent and received times, so only
	 * the time orders them.
	 */
	private void put(String subject, String time) {
		StubMail m = new StubMail("bob@team.example", subject, "body").to(ALICE);
		m.sentDate = m.recvDate = "2024-01-01 " + time + ":00";
		stub.putMail(ALICE, "INBOX", m);
	}

	/** The mail row at the index of the list (after the pull-down header). */
	private static View row(ShowMailList list, int index) {
		// Lays out the children, so getChildAt can return the row.
		shadowOf(list.m_lv).populateItems();
		// Children are counted from the first visible position. For example, mail 0 with one
		// header and nothing scrolled is child 1.
		return list.m_lv.getChildAt(index + list.m_lv.getHeaderViewsCount() - list.m_lv.getFirstVisiblePosition());
	}

	private static void check(ShowMailList list, int index) {
		row(list, index).findViewById(R.id.sml_checkbox).performClick();
	}

	/** The "mark as" button of the batch bar and its menu item. */
	private static void mark(ShowMailList list, int itemId) {
		// Clearing the dialogs makes pick read the menu that this button opens.
		ShadowDialog.reset();
		list.m_btn_mark.performClick();
		MailRun.pick(itemId);
		MailRun.awaitListAction(list);
	}

	private static int trashRow(ShowFolderList folders) {
		for (int i = 0; i < folders.m_data.size(); i++) {
			if ("INBOX.Trash".equals(folders.m_data.get(i).getFullname())) {
				return i;
			}
		}
		// Fails the test when the folder list has no INBOX.Trash.
		throw new AssertionError("no trash");
	}

	private static List<String> rows(String columns) {
		// Sorting by subject keeps the expected lists independent of the screen's order; the
		// columns text is put straight into the SQL.
		return MailRun.query("select " + columns + " from mail_list m join folder f on f._id = m.folder_id order by m.subject");
	}

	private static List<String> subjects(ShowMailList list) {
		List<String> s = new ArrayList<String>();
		// The adapter's list is in display order, unlike rows().
		for (MailList ml : list.m_mailListObject.m_mailListList) {
			s.add(ml.getSubject());
		}
		return s;
	}
}
