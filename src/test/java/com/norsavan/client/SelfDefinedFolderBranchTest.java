/*
 * Builds two branches on the server whose folders share a name and depth, and lets the app sync
 * them. It then removes the Archive branch on the server and deletes INBOX.Archive locally. The
 * final check is that only INBOX.Archive's own subfolders leave the folder table.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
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
public class SelfDefinedFolderBranchTest {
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
	 * Deleting a local folder takes its own subfolders only: a folder of the same name and depth
	 * in another branch (INBOX.Archive.Old beside INBOX.Work.Old) keeps its subfolder.
	 */
	@Test
	public void deletingAFolderLeavesOtherBranches() {
		// The expected list at the end also holds INBOX.Work and INBOX.Work.Projects, which are
		// not created here.
		for (String f : new String[] { "INBOX.Archive", "INBOX.Archive.Old", "INBOX.Work.Old", "INBOX.Work.Old.Notes" }) {
			stub.store().createFolder(ALICE, f);
		}
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		// Waits for the first fetch to finish, so the folder list below is built from a settled
		// account.
		AppRun.waitFor("the first fetch", () -> !alice.isFirstFetch && !alice.isReceivingMail);
		View row = mc.getListView().getAdapter().getView(0, null, mc.getListView());
		row.findViewById(R.id.mc_item_btn_openfolder).performClick();
		ShowFolderList fl = AppRun.openNext(ShowFolderList.class);
		int node = names(fl.m_data).indexOf("self_define");
		// Tapping the self_define node loads the server's folders into m_data; the wait below ends
		// once the deepest folder is listed.
		fl.m_lv.performItemClick(null, node, node);
		AppRun.waitFor("the server's folders", () -> names(fl.m_data).contains("INBOX.Work.Old.Notes"));
		stub.store().deleteFolder(ALICE, "INBOX.Archive");
		stub.store().deleteFolder(ALICE, "INBOX.Archive.Old");
		// Two more taps on the node make it fetch the folders again, now without the Archive
		// branch on the server.
		fl.m_lv.performItemClick(null, node, node);
		fl.m_lv.performItemClick(null, node, node);
		// The wait ends when the sync has set INBOX.Archive's type to 1; the local delete runs
		// only after that.
		AppRun.waitFor("the sync", () -> alice.getFolderByFullName("INBOX.Archive").getType() == 1);

		MailRun.contextItem(fl.m_lv, names(fl.m_data).indexOf("INBOX.Archive"), R.id.sfl_contextmenu_item_del);
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		// In LIKE, '_' needs at least one character after 'INBOX.', and the system folders are
		// filtered out. The expected result has INBOX.Archive.Old gone while INBOX.Work.Old.Notes
		// stays.
		assertEquals(Arrays.asList("INBOX.Work", "INBOX.Work.Old", "INBOX.Work.Old.Notes", "INBOX.Work.Projects"),
				MailRun.query("select fullname from folder where fullname like 'INBOX._%' and fullname not in"
						+ " ('INBOX.ToBeSent', 'INBOX.Drafts', 'INBOX.Sent', 'INBOX.Trash', 'INBOX.Fax') order by fullname"));
	}

	/**
	 * Returns full names in list order, so indexOf gives the row position used for item clicks.
	 */
	private static List<String> names(List<Folder> folders) {
		List<String> n = new ArrayList<String>();
		for (Folder f : folders) {
			n.add(f.getFullname());
		}
		return n;
	}
}
