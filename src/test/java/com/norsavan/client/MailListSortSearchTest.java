/*
 * Checks the order and the search of the mail list. Three mails that differ in subject case and
 * sender show first newest first, and then sorted by subject from the menu's dialog. An in-list
 * search for an upper-case keyword matches a lower-case sender, is shown with a shortened keyword
 * in the title, and is left again through the menu. Finally a search across the account, started
 * from the folder list, opens a new list whose static folder type is 4.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class MailListSortSearchTest {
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
	 * The inbox sorted by subject from the menu; a search in the open list (subject or sender,
	 * any case) and leaving it; a search across the account from its folder list.
	 */
	@Test
	public void sortAndSearch() {
		// The times make Cherry jam newest and Banana bread oldest, which gives the first expected
		// order.
		put("Banana bread", "carol@other.example", "10:01");
		put("apple pie", "bob@team.example", "10:02");
		put("Cherry jam", "bob@team.example", "10:03");
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 3 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 3);
		assertEquals(Arrays.asList("Cherry jam", "apple pie", "Banana bread"), subjects(list));

		shadowOf(list).clickMenuItem(R.id.sml_menu_sort);
		shadowOf(MailRun.dialog()).clickOnItem(1); // 按主题
		MailRun.press(DialogInterface.BUTTON_POSITIVE);
		// Mail apple pie comes first although it is lower case, so the sort ignores case; a plain
		// String comparison would put Banana and Cherry ahead of it.
		assertEquals(Arrays.asList("apple pie", "Banana bread", "Cherry jam"), subjects(list));

		shadowOf(list).clickMenuItem(R.id.sml_menu_search);
		assertEquals(View.VISIBLE, list.m_layout_search.getVisibility());
		list.m_searchKeyWord.setText("CAROL");
		list.m_btn_beginSearch.performClick();
		// The result comes in later, so the test waits on the flag rather than on the list size.
		AppRun.waitFor("the result", () -> list.m_isInSearchResult);
		assertEquals(Arrays.asList("Banana bread"), subjects(list));
		// The expected title shows the five-letter keyword cut to its first three letters and
		// "...", while the three-letter "pie" below appears whole.
		assertEquals("搜索结果：“CAR...”共1封", ((TextView) list.findViewById(R.id.titlebar_textView_text)).getText().toString());
		shadowOf(list).clickMenuItem(R.id.sml_menu_research);
		// Leaving the search restores all three mails at once.
		assertEquals(3, list.m_mailListObject.m_mailListList.size());

		shadowOf(list).clickMenuItem(R.id.sml_menu_folderlist);
		ShowFolderList folders = AppRun.openNext(ShowFolderList.class);
		shadowOf(folders).clickMenuItem(R.id.sfl_item_search);
		// The search bar is a static field of ShowFolderList.
		assertEquals(View.VISIBLE, ShowFolderList.m_layout_search.getVisibility());
		folders.m_searchKeyWord.setText("pie");
		folders.m_btn_beginSearch.performClick();
		ShowMailList found = AppRun.openNext(ShowMailList.class);
		assertEquals(4, ShowMailList.m_folderType);
		AppRun.waitFor("the account's result", () -> found.m_isInSearchResult);
		// Only the subject apple pie contains "pie", whatever the sender.
		assertEquals(Arrays.asList("apple pie"), subjects(found));
		assertEquals("搜索结果：“pie”共1封", ((TextView) found.findViewById(R.id.titlebar_textView_text)).getText().toString());
	}

	private void put(String subject, String from, String time) {
		StubMail m = new StubMail(from, subject, "body").to(ALICE);
		// All mails share one day, so the time alone orders them.
		m.sentDate = m.recvDate = "2024-01-01 " + time + ":00";
		stub.putMail(ALICE, "INBOX", m);
	}

	private static List<String> subjects(ShowMailList list) {
		List<String> s = new ArrayList<String>();
		for (MailList ml : list.m_mailListObject.m_mailListList) {
			s.add(ml.getSubject());
		}
		return s;
	}
}
