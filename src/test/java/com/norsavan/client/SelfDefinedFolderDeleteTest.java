/*
 * Seeds mails into two server folders, fetches them into the app, and removes both folders on the
 * server so they survive only locally. It then deletes one folder through the folder list's
 * context menu and the other through SelfDefine_Folder_Manage. After each delete it compares three
 * views: the folder list, the folder and mail tables queried by MailRun, and the in-memory mail
 * cache from MailCenterCacheData. The test fills the fields alice and fl before fetch and
 * allSubjects read them.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelfDefinedFolderDeleteTest {
	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;
	private UserAccount alice;
	private ShowFolderList fl;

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
	 * Folders gone from the server stay as local folders with the mails fetched before; such a
	 * folder is deleted from the folder list's context menu, and another from the self-defined
	 * folder screen: each goes with its mails from the database and from what the app shows.
	 */
	@Test
	public void localFoldersAreDeletedWithTheirMails() {
		stub.store().createFolder(ALICE, "INBOX.Archive");
		// INBOX.Work.Projects is not created here; the mail is put straight into it on the stub.
		stub.putMail(ALICE, "INBOX.Work.Projects", new StubMail("bob@team.example", "Plan", "p").to(ALICE));
		stub.putMail(ALICE, "INBOX.Archive", new StubMail("bob@team.example", "Old news", "o").to(ALICE));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> !alice.isFirstFetch && !alice.isReceivingMail);
		View row = mc.getListView().getAdapter().getView(0, null, mc.getListView());
		row.findViewById(R.id.mc_item_btn_openfolder).performClick();
		fl = AppRun.openNext(ShowFolderList.class);
		int node = names(fl.m_data).indexOf("self_define");
		fl.m_lv.performItemClick(null, node, node);
		AppRun.waitFor("the server's folders", () -> names(fl.m_data).contains("INBOX.Archive"));
		// Both folders are fetched while they still exist on the server, so their mails are stored
		// before the folders go.
		fetch("INBOX.Work.Projects");
		fetch("INBOX.Archive");
		assertEquals(Arrays.asList("Old news", "Plan"), allSubjects());
		stub.store().deleteFolder(ALICE, "INBOX.Work.Projects");
		stub.store().deleteFolder(ALICE, "INBOX.Archive");
		fl.m_lv.performItemClick(null, node, node);
		fl.m_lv.performItemClick(null, node, node);
		// Two taps on the node reload it; the wait ends when the sync has set INBOX.Archive's type
		// to 1.
		AppRun.waitFor("the sync", () -> alice.getFolderByFullName("INBOX.Archive").getType() == 1);

		// from the folder list
		MailRun.contextItem(fl.m_lv, names(fl.m_data).indexOf("INBOX.Work.Projects"), R.id.sfl_contextmenu_item_del);
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(names(fl.m_data).contains("INBOX.Work.Projects"));
		// Deleting INBOX.Work.Projects leaves its parent INBOX.Work in the table.
		assertEquals(Arrays.asList("INBOX.Archive", "INBOX.Work"), folderRows());
		assertEquals(Arrays.asList("Old news"), MailRun.query("select subject from mail"));
		assertEquals(Arrays.asList("Old news"), allSubjects());

		// from the self-defined folder screen
		shadowOf(fl).clickMenuItem(R.id.sfl_item_selffolder);
		// The request is kept so that its intent can be handed back with the manage screen's
		// result at the end.
		ShadowActivity.IntentForResult request = shadowOf(fl).peekNextStartedActivityForResult();
		SelfDefine_Folder_Manage manage = AppRun.openNext(SelfDefine_Folder_Manage.class);
		ListView lv = (ListView) manage.findViewById(R.id.selfdefine_list);
		// Populating gives the ListView child views, so getChildAt below finds the row to click.
		shadowOf(lv).populateItems();
		int archive = names(manage.m_total_data).indexOf("INBOX.Archive");
		lv.getChildAt(archive).findViewById(R.id.sdfm_listitem_checkbox).performClick();
		// Checking a box shows the bottom button bar; the delete button is pressed only once the
		// bar is visible.
		AppRun.waitFor("the selection", () -> manage.m_layout_underButton.getVisibility() == View.VISIBLE);
		manage.findViewById(R.id.sdfm_btn_delete).performClick();
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("INBOX.Work"), names(manage.m_total_data));
		assertEquals(Arrays.asList("INBOX.Work"), folderRows());
		assertEquals(Collections.emptyList(), MailRun.query("select subject from mail"));
		assertEquals(Collections.emptyList(), allSubjects());
		manage.onBackPressed();
		// Hands the manage screen's result code and intent back to the folder list, as a real
		// return would, before its m_data is checked.
		shadowOf(fl).receiveResult(request.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertFalse(names(fl.m_data).contains("INBOX.Archive"));
	}

	/** Opens the folder from the list and pulls its mails, once the mail settings give it a count. */
	private void fetch(String folder) {
		Folder f = alice.getFolderByFullName(folder);
		// The count is written to the database as well as set on the object, so the mail list
		// opened below reads it.
		f.setMailNum(30);
		new FolderDB(DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase()).updateFolderById(f, f.getId());
		int p = names(fl.m_data).indexOf(folder);
		fl.m_lv.performItemClick(null, p, p);
		ActivityController<ShowMailList> c = MailRun.openNextController(ShowMailList.class);
		ShowMailList list = c.get();
		MailRun.pullDown(list.m_lv);
		// Each folder holds one seeded mail, so exactly one list item with receiving stopped means
		// the pull is done.
		AppRun.waitFor(folder + "'s mail", () -> list.m_mailListObject.m_mailListList.size() == 1 && !alice.isReceivingMail);
		// Leaves the mail list so that the next fetch starts again from the folder list.
		MailRun.back(c);
	}

	private static List<String> folderRows() {
		// Lists the non-system folder rows under INBOX, sorted by full name, so they compare
		// against a fixed list.
		return MailRun.query("select fullname from folder where fullname like 'INBOX.%' and fullname not in"
				+ " ('INBOX.ToBeSent', 'INBOX.Drafts', 'INBOX.Sent', 'INBOX.Trash', 'INBOX.Fax') order by fullname");
	}

	/** Subjects of every mail the app holds in memory for the account. */
	private List<String> allSubjects() {
		List<String> s = new ArrayList<String>();
		for (com.norsavan.client.dbpojo.MailList ml : com.norsavan.client.mailCenter.MailCenterCacheData
				.getAllMailListByAccountID(alice.accountId, AppRun.app())) {
			s.add(ml.getSubject());
		}
		// Sorted so that the comparison does not depend on the cache's order.
		Collections.sort(s);
		return s;
	}

	private static List<String> names(List<Folder> folders) {
		List<String> n = new ArrayList<String>();
		for (Folder f : folders) {
			n.add(f.getFullname());
		}
		return n;
	}
}
