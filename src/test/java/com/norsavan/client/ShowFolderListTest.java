package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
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
public class ShowFolderListTest {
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
	 * The folder list's title names the account. Its own receive brings the new mail, counted on
	 * the inbox row. Opening the self-defined node of an account's folder list syncs the server's
	 * folders into the list and the folder table; a folder since deleted on the server then turns
	 * local (type 1), and the mails kept in it get negative uids, so they are never asked from the
	 * server again.
	 */
	@Test
	public void selfDefinedFoldersAreSyncedAndAGoneOneTurnsLocal() {
		stub.putMail(ALICE, "INBOX.Work.Projects", new StubMail("bob@team.example", "Plan", "the plan").to(ALICE));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> !alice.isFirstFetch && !alice.isReceivingMail);
		View row = mc.getListView().getAdapter().getView(0, null, mc.getListView());
		row.findViewById(R.id.mc_item_btn_openfolder).performClick();
		ShowFolderList fl = AppRun.openNext(ShowFolderList.class);
		assertEquals(ALICE, fl.m_aliasText.getText().toString()); // set apart from the title
		assertTrue(((ViewGroup.MarginLayoutParams) fl.m_aliasText.getLayoutParams()).leftMargin > 0);
		assertEquals(Arrays.asList("INBOX", "INBOX.ToBeSent", "INBOX.Drafts", "INBOX.Sent", "INBOX.Trash", "INBOX.Fax",
				"self_define"), names(fl.m_data));
		assertEquals("[0/0]", count(fl, 0));
		stub.putMail(ALICE, "INBOX", new StubMail("bob@team.example", "Hi", "hi").to(ALICE));
		shadowOf(fl).clickMenuItem(R.id.sfl_item_receive_mail); // receiving from the folder list
		AppRun.waitFor("the new mail", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);
		assertEquals("[1/1]", count(fl, 0));
		int node = names(fl.m_data).indexOf("self_define");
		fl.m_lv.performItemClick(null, node, node);
		AppRun.waitFor("the server's folders", () -> names(fl.m_data).contains("INBOX.Work.Projects"));
		assertEquals(Arrays.asList("INBOX.Work|0|0", "INBOX.Work.Projects|0|1"),
				MailRun.query("select fullname, type, depth from folder where fullname like 'INBOX.Work%' order by fullname"));

		// The folder is fetched once the mail settings give it a count (30 a time, as INBOX has).
		Folder projects = alice.getFolderByFullName("INBOX.Work.Projects");
		projects.setMailNum(30);
		new FolderDB(DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase()).updateFolderById(projects, projects.getId());
		int p = names(fl.m_data).indexOf("INBOX.Work.Projects");
		fl.m_lv.performItemClick(null, p, p);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		MailRun.pullDown(list.m_lv);
		AppRun.waitFor("the folder's mail", () -> list.m_mailListObject.m_mailListList.size() == 1);
		assertEquals(Arrays.asList("Plan|1"), MailRun.query("select subject, server_uid from mail where subject = 'Plan'"));

		stub.store().deleteFolder(ALICE, "INBOX.Work.Projects");
		fl.m_lv.performItemClick(null, node, node); // closes the node
		fl.m_lv.performItemClick(null, node, node); // and opens it again: a new sync
		AppRun.waitFor("the sync", () -> alice.getFolderByFullName("INBOX.Work.Projects").getType() == 1);
		assertEquals(Arrays.asList("INBOX.Work|0", "INBOX.Work.Projects|1"),
				MailRun.query("select fullname, type from folder where fullname like 'INBOX.Work%' order by fullname"));
		assertEquals(Arrays.asList("Plan|-1"), MailRun.query("select subject, server_uid from mail where subject = 'Plan'"));
		assertEquals(Arrays.asList("Plan|-1"), MailRun.query("select subject, server_uid from mail_list where subject = 'Plan'"));
	}

	/** The [unread/total] of the folder row. */
	private static String count(ShowFolderList fl, int position) {
		View row = fl.m_ia.getView(position, null, fl.m_lv);
		return ((android.widget.TextView) row.findViewById(R.id.fl_item_textView_unreadCount)).getText().toString();
	}

	private static List<String> names(List<Folder> folders) {
		List<String> n = new ArrayList<String>();
		for (Folder f : folders) {
			n.add(f.getFullname());
		}
		return n;
	}

}
