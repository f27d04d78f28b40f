package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mail address books: an account's own and shared contacts from the
 * server's GroupContactListEx, stored in contact/contact_group, searched and written to.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUserTest {

	private static final String ALICE = "alice@team.example";
	private static final int OWN = 5, SHARED = 4; // GlobleData.CONTACT_TYPE_5, CONTACT_TYPE_4

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		SettingsRun.newProcess();
		GlobleData.isOnline = true;
		stub = AppRun.startStub();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** Alice's address book, with the own (tab 1) and shared (tab 2) lists downloaded. */
	private ContactUser downloadedBook(ContactUserMain books) {
		ContactUser book = ContactRun.openBook(books, 0);
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		AppRun.waitFor("the own contacts", () -> book.lvself.getCount() == 1);
		book.toShareContact.performClick();
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		AppRun.waitFor("the shared contacts", () -> book.lvshare.getCount() == 2);
		return book;
	}

	/** One row per account, then the phone's contacts; a row opens that address book. */
	@Test
	public void theAddressBooksAreTheAccountsAndThePhone() {
		ContactUserMain books = ContactRun.openAddressBooks(ALICE, "alice-pass");
		assertEquals(2, books.list.getChildCount());
		assertEquals(ALICE, ((TextView) books.list.getChildAt(0).findViewById(R.id.setting_account_manage_username)).getText().toString());
		assertEquals("手机通讯录", ((TextView) books.list.getChildAt(1).findViewById(R.id.setting_account_manage_alias)).getText().toString());

		ContactUser account = ContactRun.openBook(books, 0);
		assertEquals(0, account.getIntent().getIntExtra("index", -2));
		assertEquals(3, account.myViewPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, account.self_hasData.getVisibility()); // nothing downloaded yet

		ContactUser phone = ContactRun.openBook(books, 1);
		assertEquals(-1, phone.getIntent().getIntExtra("index", -2));
		assertEquals(1, phone.myViewPager.getAdapter().getCount());
		assertEquals("手机通讯录", ((TextView) phone.findViewById(R.id.titlebar_textView_text)).getText().toString());
	}

	/**
	 * "download mail contacts" on the own and the shared tab fetches each list from the
	 * server, stores it under one group of its type and shows it sorted; the book opened again
	 * shows them from the database.
	 */
	@Test
	public void ownAndSharedContactsAreDownloadedStoredAndShown() {
		ContactUserMain books = ContactRun.openAddressBooks(ALICE, "alice-pass");
		ContactUser book = downloadedBook(books);
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Carol Jones carol@other.example 555-0100", "1 group(s)"), ContactRun.stored(ContactRun.accountId(), OWN));
		assertEquals(Arrays.asList("Alice Example alice@team.example 555-0001", "Bob Example bob@team.example ", "1 group(s)"),
				ContactRun.stored(ContactRun.accountId(), SHARED));
		assertEquals(Arrays.asList("Alice Example alice@team.example", "Bob Example bob@team.example"), ContactRun.rows(book.lvshare));

		stub.stop();
		book.finish();
		ContactUser again = ContactRun.openBook(books, 0);
		assertEquals(Collections.singletonList("Carol Jones carol@other.example"), ContactRun.rows(again.lvself));
		again.toShareContact.performClick();
		assertEquals(Arrays.asList("Alice Example alice@team.example", "Bob Example bob@team.example"), ContactRun.rows(again.lvshare));
	}

	/** The search box filters the visible tab by name or address, any case. */
	@Test
	public void searchFiltersTheVisibleTab() {
		ContactUser book = downloadedBook(ContactRun.openAddressBooks(ALICE, "alice-pass"));
		book.txtSearch.setText("BOB");
		assertEquals(Collections.singletonList("Bob Example bob@team.example"), ContactRun.rows(book.lvshare));
		book.txtSearch.setText("team.example");
		assertEquals(2, ContactRun.rows(book.lvshare).size());
		book.txtSearch.setText("nobody");
		assertEquals(0, book.lvshare.getCount());
		assertEquals(View.VISIBLE, book.search_result.getVisibility());

		book.toSelfContact.performClick(); // the own tab's search starts from all its contacts
		book.txtSearch.setText("carol");
		assertEquals(Collections.singletonList("Carol Jones carol@other.example"), ContactRun.rows(book.lvself));
	}

	/**
	 * "write" with no contact checked only says so; checked contacts of both tabs bring up
	 * the write bar, whose "write" opens Send_Mail to them.
	 */
	@Test
	public void writingToTheCheckedContactsOpensSendMailToThem() {
		ContactUser book = downloadedBook(ContactRun.openAddressBooks(ALICE, "alice-pass"));
		ContactRun.chooseMenuItem(book, R.id.contact_write);
		assertEquals("至少选择一个联系人信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

		ContactRun.row(book.lvshare, "Bob Example").findViewById(R.id.contactChk).performClick();
		book.toSelfContact.performClick();
		ContactRun.row(book.lvself, "Carol Jones").findViewById(R.id.contactChk).performClick();
		assertEquals(View.VISIBLE, book.contact_user_pop_menu.getVisibility());

		book.btnWrite.performClick();
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals("Carol Jones<carol@other.example>;Bob Example<bob@team.example>;", write.send_to.getText().toString());
		assertEquals("subject", write.getIntent().getStringExtra("focus"));
	}

	/**
	 * A second download asks first and replaces the account's list of that type (one group); a
	 * failed one (the password changed on the server) reports it and keeps the stored list; offline,
	 * nothing is asked of the server.
	 */
	@Test
	public void downloadAgainReplacesTheListAndAFailureKeepsIt() {
		ContactUser book = downloadedBook(ContactRun.openAddressBooks(ALICE, "alice-pass"));
		book.toSelfContact.performClick();
		stub.store().addContact(ALICE, "Dave New", "dave@other.example", null, null);
		ShadowDialog.reset();
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新联系人", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor("the new own list", () -> book.lvself.getCount() == 2);
		assertEquals(Arrays.asList("Carol Jones carol@other.example 555-0100", "Dave New dave@other.example ", "1 group(s)"),
				ContactRun.stored(ContactRun.accountId(), OWN));
		assertEquals(3, ContactRun.stored(ContactRun.accountId(), SHARED).size());

		stub.store().setPassword(ALICE, "changed-on-the-server");
		ShadowDialog.reset();
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor("the error", () -> "邮箱地址或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, ContactRun.stored(ContactRun.accountId(), OWN).size());
		assertEquals(2, book.lvself.getCount());

		GlobleData.isOnline = false;
		ShadowDialog.reset();
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		assertEquals("目前处于离线状态，通讯录下载失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}
}
