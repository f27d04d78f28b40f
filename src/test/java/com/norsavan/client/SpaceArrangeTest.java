/*
 * Checks that the SpaceArrange screen, with all five clean-up boxes ticked, removes what each one
 * names from the database and from storage. Before each test a stub mail server is started and the
 * SD card mounted, and after it the stub is stopped. The test first seeds four mails on the stub
 * and lets the client fetch INBOX. It then runs two helpers in order, and both rely on the field
 * alice that the test sets. Last, it drives the menu through Tool to SpaceArrange and queries the
 * tables and files.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.DateUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tool → SpaceArrange: the five clean-ups, on the database and the files. */
@RunWith(RobolectricTestRunner.class)
public class SpaceArrangeTest {

	private static final String ALICE = "alice@team.example";
	private static final String BOB = "bob@team.example";
	private StubMailServer stub;
	/**
	 * Set inside the test once the mail center is open, and read by fetchWork, so the helpers only
	 * work after that assignment.
	 */
	private UserAccount alice;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		// Points the update host at the loopback address where the stub listens.
		GlobleData.UPDATE_HOST = "127.0.0.1";
		AppRun.appOnTop();
		// The SD card must be mounted for the attachment folder and the external update package
		// made in the test to exist.
		DeviceRun.mountSdCard();
	}

	@After
	public void tearDown() {
		// Frees the stub's port so the next test's startStub can bind again.
		stub.stop();
	}

	/**
	 * With every box ticked: INBOX keeps only its mail of the last month, the trash and the
	 * self-defined folder are emptied (each mail with its content, list row and folder counts;
	 * the deleted uids recorded so they are not fetched again), and the attachment folders and
	 * the downloaded update package of the SD card and of the internal storage are gone.
	 */
	@Test
	public void everyCleanUpEmptiesWhatItNames() throws Exception {
		StubMail old = new StubMail(BOB, "Two months old", "o").to(ALICE);
		// Dated two months back, outside the last month, so the month rule deletes this mail while
		// "Recent" stays.
		old.recvDate = DateUtil.getPrevOrNextMonthTime(-2);
		stub.putMail(ALICE, "INBOX", old);
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Binned", "b").to(ALICE));
		stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Recent", "r").to(ALICE));
		stub.putMail(ALICE, "INBOX.Work", new StubMail(BOB, "Work", "w").to(ALICE));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		alice = GlobleData.getAccountByIndex(mc, 0);
		// All three INBOX mails must be stored and receiving finished before the list is used, or
		// the helpers would see a partial list.
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 3 && !alice.isReceivingMail);
		binTheSecondMail(mc);
		fetchWork(mc);
		// A baseline showing each mail's folder before the clean-up, so the later asserts show
		// only what the clean-up changed.
		assertEquals(Arrays.asList("Binned|INBOX.Trash", "Recent|INBOX", "Two months old|INBOX", "Work|INBOX.Work"),
				MailRun.query("select m.subject, f.fullname from mail m join folder f on f._id = m.folder_id order by m.subject"));
		// One file in each attachment folder and an update package in both storages; a single byte
		// each is enough for them to exist.
		File[] files = {
				new File(GlobleData.getAttachPath_Space(), "1_a.txt"),
				new File(GlobleData.internalPath, GlobleData.FOLDER_ADDRESS_PATH + "2_b.txt"),
				new File(Environment.getExternalStorageDirectory(), "WSClient.apk"),
				new File(GlobleData.internalPath, "WSClient.apk") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[] { 1 });
		}

		ShowMenu menu = DeviceRun.showMenu(ALICE, "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		AppRun.openNext(Tool.class).findViewById(R.id.tool_spance).performClick();
		SpaceArrange space = AppRun.openNext(SpaceArrange.class);
		for (int row : new int[] { R.id.delete_month_mail_rel, R.id.empty_deleted_mail_rel, R.id.empty_self_define_rel,
				R.id.empty_folder_rel, R.id.delete_update_temp_rel }) {
			space.findViewById(row).performClick();
		}
		space.findViewById(R.id.space_arrange_btn).performClick();
		// The clean-up runs off the click, so the test waits until the completion toast appears.
		AppRun.waitFor("the clean-up", () -> "整理完成".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(Arrays.asList("Recent"), MailRun.query("select subject from mail"));
		assertEquals(Arrays.asList("Recent"), MailRun.query("select subject from mail_list"));
		assertEquals(Arrays.asList("r"), MailRun.query("select content from mail_content"));
		// INBOX keeps one mail, still unread, so both counts are 1; the emptied folders drop to 0.
		assertEquals(Arrays.asList("INBOX|1|1", "INBOX.Trash|0|0", "INBOX.Work|0|0"), MailRun.query(
				"select fullname, total_count, unread_count from folder where fullname in ('INBOX', 'INBOX.Trash', 'INBOX.Work') order by fullname"));
		List<String> gone = MailRun.query("select f.fullname from deluidlist d join folder f on f._id = d.folder_id order by f.fullname");
		// Three uid rows, two under INBOX and one under INBOX.Work, and none under the trash.
		assertEquals(Arrays.asList("INBOX", "INBOX", "INBOX.Work"), gone);
		for (File f : files) {
			assertFalse(f + " is left", f.exists());
		}
		// The start button is clickable again once the clean-up has finished.
		assertTrue(space.findViewById(R.id.space_arrange_btn).isClickable());
	}

	/** The mail list's context menu "delete" on INBOX's mail "Binned" (row 0 is the list's header): to the trash. */
	private void binTheSecondMail(MailCenter mc) {
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ActivityController<ShowMailList> c = MailRun.openNextController(ShowMailList.class);
		ShowMailList inbox = c.get();
		AppRun.waitFor("the list", () -> inbox.m_mailListObject.m_mailListList.size() == 3);
		int binned = 0;
		// Finds the mail by subject, because the test does not fix the list's order; an absent
		// subject ends in an IndexOutOfBoundsException.
		while (!"Binned".equals(inbox.m_mailListObject.m_mailListList.get(binned).getSubject())) {
			binned++;
		}
		// Adds 1 for the header row; for example, Binned at data index 1 is list row 2.
		MailRun.contextItem(inbox.m_lv, binned + 1, R.id.sml_contextmenu_del);
		MailRun.awaitListAction(inbox);
		MailRun.back(c);
	}

	/**
	 * The self-defined folder, as the folder list shows it once the server's folders are read,
	 * pulled down for its mail after the mail settings gave it a count.
	 */
	private void fetchWork(MailCenter mc) {
		mc.getListView().getAdapter().getView(0, null, mc.getListView()).findViewById(R.id.mc_item_btn_openfolder).performClick();
		ActivityController<ShowFolderList> fc = MailRun.openNextController(ShowFolderList.class);
		ShowFolderList fl = fc.get();
		// Clicking this node makes the list read the server's folders, which adds INBOX.Work.
		int node = names(fl.m_data).indexOf("self_define");
		fl.m_lv.performItemClick(null, node, node);
		AppRun.waitFor("the server's folders", () -> names(fl.m_data).contains("INBOX.Work"));
		Folder work = alice.getFolderByFullName("INBOX.Work");
		// Gives the folder a mail count and stores it, so the pull-down in its list has mail to
		// fetch.
		work.setMailNum(30);
		new FolderDB(DatabaseHelper.getDatabaseHelper(AppRun.app()).getWritableDatabase()).updateFolderById(work, work.getId());
		int p = names(fl.m_data).indexOf("INBOX.Work");
		fl.m_lv.performItemClick(null, p, p);
		ActivityController<ShowMailList> c = MailRun.openNextController(ShowMailList.class);
		ShowMailList list = c.get();
		MailRun.pullDown(list.m_lv);
		AppRun.waitFor("the folder's mail", () -> list.m_mailListObject.m_mailListList.size() == 1 && !alice.isReceivingMail);
		// Closes the mail list before the folder list, the reverse of the order they were opened
		// in.
		MailRun.back(c);
		MailRun.back(fc);
	}

	private static List<String> names(List<Folder> folders) {
		// Keeps the folders' order, so indexOf gives the list row to click.
		String[] n = new String[folders.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = folders.get(i).getFullname();
		}
		return Arrays.asList(n);
	}
}
