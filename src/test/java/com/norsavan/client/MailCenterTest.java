/*
 * Puts two inbox mails for alice, logs in, and opens the mail center from the main menu through an
 * ActivityController so that it can later be paused and resumed. The test then follows each
 * overview button and checks the static ShowMailList.m_folderType that each route sets: 0 for all
 * inboxes, 1 for starred, 2 for drafts and 3 for one account's inbox. Finally the row's folder
 * button must start ShowFolderList with the account's position. The helpers put dated mails on the
 * stub, read subjects out of a ShowMailList, and click an ImageTextButton through its inner
 * button.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.dbpojo.MailList;
import com.norsavan.custom.ImageTextButton;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MailCenterTest {
	private static final String ALICE = "alice@team.example";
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
	 * Opening the mail center from the main menu fetches the account once; the account row and the
	 * inbox button then show [unread/total] of what the server held. The inbox button lists every
	 * account's inbox; a mail starred there counts on the star button when the user comes back,
	 * and that button lists it; the drafts button lists the drafts; the account's row opens its
	 * own inbox and its folder button its folder list.
	 */
	@Test
	public void overviewCountsAndButtons() {
		// The two times fix the list order: "Hello two" at 10:02 is listed before "Hello one" at
		// 10:01.
		put("Hello one", "10:01");
		put("Hello two", "10:02");
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// A controller rather than the bare activity lets the test drive the return to the mail
		// center through its lifecycle later on.
		ActivityController<MailCenter> center = MailRun.openNextController(MailCenter.class);
		MailCenter mc = center.get();
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 2 && !alice.isReceivingMail);

		ListView lv = mc.getListView();
		assertEquals(2, lv.getAdapter().getCount()); // alice + the add row
		// The row is built straight from the adapter, without layout, to read its alias and count.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(ALICE, ((TextView) row.findViewById(R.id.mc_item_alias)).getText().toString());
		// [unread/total]: two fetched mails, and both are still unread.
		assertEquals("[2/2]", ((TextView) row.findViewById(R.id.mc_item_count)).getText().toString());
		assertEquals("收件箱[2/2]", button(mc, R.id.mailcenter_btn_showinbox).getText());
		assertEquals("星标邮件[0/0]", button(mc, R.id.mailcenter_btn_mystar).getText());
		assertEquals("草稿箱[0/0]", button(mc, R.id.mailcenter_btn_draft).getText());

		click(mc, R.id.mailcenter_btn_showinbox);
		ActivityController<ShowMailList> inbox = MailRun.openNextController(ShowMailList.class);
		// m_folderType is static and set by the route taken, so it is checked before any other
		// list opens and overwrites it.
		assertEquals(0, ShowMailList.m_folderType);
		AppRun.waitFor("all inboxes", () -> subjects(inbox.get()).equals(Arrays.asList("Hello two", "Hello one")));
		shadowOf(inbox.get().m_lv).populateItems();
		// The child after the header views plus 1 is the second mail row, which is "Hello one"
		// because the list is newest first; the starred list checked later must hold that subject.
		inbox.get().m_lv.getChildAt(inbox.get().m_lv.getHeaderViewsCount() + 1).findViewById(R.id.sml_imageview_star).performClick();
		// The star is set asynchronously, so the test waits for the list action to finish before
		// leaving the list.
		MailRun.awaitListAction(inbox.get());
		MailRun.back(inbox);
		// The mail center is pushed through stop and restart as if the user had come back to it;
		// its star count is only awaited after this.
		center.pause().stop().restart().start().resume(); // back in the mail center
		// [1/1] is the starred mail, which is still unread, out of one starred mail.
		AppRun.waitFor("the star count", () -> "星标邮件[1/1]".equals(button(mc, R.id.mailcenter_btn_mystar).getText()));

		click(mc, R.id.mailcenter_btn_mystar);
		ActivityController<ShowMailList> starred = MailRun.openNextController(ShowMailList.class);
		assertEquals(1, ShowMailList.m_folderType);
		AppRun.waitFor("the starred mail", () -> subjects(starred.get()).equals(Arrays.asList("Hello one")));
		MailRun.back(starred);
		click(mc, R.id.mailcenter_btn_draft);
		ActivityController<ShowMailList> drafts = MailRun.openNextController(ShowMailList.class);
		assertEquals(2, ShowMailList.m_folderType);
		assertEquals(Arrays.asList(), subjects(drafts.get()));
		MailRun.back(drafts);

		// Clicking the account's row opens only that account's inbox, which sets folder type 3.
		lv.performItemClick(row, 0, 0);
		ShowMailList one = AppRun.openNext(ShowMailList.class);
		assertEquals(3, ShowMailList.m_folderType);
		AppRun.waitFor("alice's inbox", () -> one.m_mailListObject.m_mailListList.size() == 2);

		row.findViewById(R.id.mc_item_btn_openfolder).performClick();
		Intent folders = AppRun.nextActivity();
		assertEquals(ShowFolderList.class.getName(), folders.getComponent().getClassName());
		// UserPos must be 0, alice's row position; the default of -1 would show the extra was
		// missing.
		assertEquals(0, folders.getIntExtra("UserPos", -1));
	}

	private void put(String subject, String time) {
		StubMail m = new StubMail("bob@team.example", subject, "body").to(ALICE);
		// The send and receive dates are set to the same timestamp on 2024-01-01, so only the time
		// part orders the mails.
		m.sentDate = m.recvDate = "2024-01-01 " + time + ":00";
		stub.putMail(ALICE, "INBOX", m);
	}

	/**
	 * Returns the subjects in the order the list holds them, which the waits compare against
	 * expected orders.
	 */
	private static List<String> subjects(ShowMailList list) {
		List<String> s = new ArrayList<String>();
		for (MailList ml : list.m_mailListObject.m_mailListList) {
			s.add(ml.getSubject());
		}
		return s;
	}

	private static ImageTextButton button(MailCenter mc, int id) {
		return (ImageTextButton) mc.findViewById(id);
	}

	private static void click(MailCenter mc, int id) {
		ImageTextButton b = (ImageTextButton) mc.findViewById(id);
		// the ImageTextButton hands its listener to its inner button
		b.findViewById(R.id.imageTextButton_button).performClick();
	}
}
