/*
 * Tests copying the device's contacts into the app's stored contacts and showing them. setUp
 * starts a new process, marks the app online, starts the stub server and fills the contacts
 * provider with three contacts: one with two addresses and two numbers, one with only a phone
 * number, and one with one address. The tests trigger the copy from the address book's menu, wait
 * for the phone list to fill and then check the toast, the shown rows, the stored rows and the
 * contact card with its link to the compose screen. A last test copies offline from an account's
 * book and copies again through the confirmation dialog's neutral button.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubContactsProvider;
import com.norsavan.stub.StubMailServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's contacts: copied from the device's contacts provider (the stand-in
 * StubContactsProvider) into contact/contact_group, shown, and opened on ContactDetail.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactTest {

	private static final int PHONE = 3; // GlobleData.CONTACT_TYPE_3, stored under account 0

	private StubMailServer stub;
	private StubContactsProvider phone;

	@Before
	public void setUp() throws Exception {
		SettingsRun.newProcess();
		GlobleData.isOnline = true;
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		phone = ContactRun.phoneContacts();
		// addContact returns the id that the addresses and numbers below are attached to.
		long zoe = phone.addContact("Zoe Phone");
		phone.addEmail(zoe, Email.TYPE_HOME, "zoe@home.example");
		phone.addEmail(zoe, Email.TYPE_WORK, "zoe@work.example");
		phone.addPhone(zoe, Phone.TYPE_MOBILE, "555 123");
		phone.addPhone(zoe, Phone.TYPE_HOME, "555-2000");
		// This contact has no e-mail address, which is why the toast reports 2 copied contacts,
		// not 3.
		phone.addPhone(phone.addContact("No Mail"), Phone.TYPE_MOBILE, "555-3000");
		phone.addEmail(phone.addContact("Adam Fone"), Email.TYPE_OTHER, "adam@other.example");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The phone's address book (the last row), with its contacts copied. */
	private ContactUser copiedPhoneBook() {
		ContactUser book = ContactRun.openBook(ContactRun.openAddressBooks("alice@team.example", "alice-pass"), 1);
		// The menu item's title is checked first; the copy it starts runs in the background, so
		// the list is awaited next.
		assertEquals("复制手机联系人", ContactRun.chooseMenuItem(book, R.id.contact_update).getTitle().toString());
		AppRun.waitFor("the copied contacts", () -> book.lvphone.getCount() > 0);
		return book;
	}

	/** Contacts with an e-mail address are copied (their addresses joined by ';'), stored and shown sorted. */
	@Test
	public void phoneContactsWithAnAddressAreCopiedStoredAndShown() {
		ContactUser book = copiedPhoneBook();
		assertEquals("2个含有电子邮件的手机联系人复制成功！", ShadowToast.getTextOfLatestToast());
		// The shown rows are sorted by name and carry only each contact's first address.
		assertEquals(Arrays.asList("Adam Fone adam@other.example", "Zoe Phone zoe@home.example"), ContactRun.rows(book.lvphone));
		// The stored rows keep the provider's order. Zoe's two addresses are joined by ';', each
		// row ends in a space, one group row follows, and the contact without an address is
		// absent.
		assertEquals(Arrays.asList("Zoe Phone zoe@home.example;zoe@work.example ", "Adam Fone adam@other.example ", "1 group(s)"),
				ContactRun.stored(0, PHONE));
	}

	/** A tap on a phone contact opens its card: numbers and addresses by type; a tap on an address writes to it. */
	@Test
	public void theContactCardShowsNumbersAndAddressesAndWritesToOne() {
		ContactUser book = copiedPhoneBook();
		ContactRun.row(book.lvphone, "Zoe Phone").performClick();
		ContactDetail card = AppRun.openNext(ContactDetail.class);
		assertEquals("姓名: Zoe Phone", text(card, R.id.contact_detail_name));
		// The space in "555 123" is dropped, while the dash in "555-2000" is kept.
		assertEquals("手机: 555123; ", text(card, R.id.contact_detail_phone1));
		assertEquals("住宅: 555-2000; ", text(card, R.id.contact_detail_phone2));
		// Zoe has no work number, so only the label shows.
		assertEquals("单位: ", text(card, R.id.contact_detail_phone3));
		ListView emails = (ListView) card.findViewById(R.id.contact_detail_emails);
		shadowOf(emails).populateItems();
		assertEquals(2, emails.getChildCount());
		assertEquals("家庭: zoe@home.example", text(emails.getChildAt(0), R.id.contact_detail_emails_item_type)
				+ text(emails.getChildAt(0), R.id.contact_detail_emails_item_email));
		assertEquals("工作: zoe@work.example", text(emails.getChildAt(1), R.id.contact_detail_emails_item_type)
				+ text(emails.getChildAt(1), R.id.contact_detail_emails_item_email));

		// Item 1 is the work address, which the compose screen takes as name<address>; in To.
		shadowOf(emails).performItemClick(1);
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals("Zoe Phone<zoe@work.example>;", write.send_to.getText().toString());
	}

	/**
	 * In an account's address book the phone tab copies too, offline as well (no server); copying
	 * again asks first and replaces the stored copy; a row there opens the contact's card.
	 */
	@Test
	public void theAccountBooksPhoneTabCopiesAgainAndReplaces() {
		ContactUser book = ContactRun.openBook(ContactRun.openAddressBooks("alice@team.example", "alice-pass"), 0);
		book.toPhoneContact.performClick();
		// Going offline only now lets the book open normally and shows that the copy itself needs
		// no server.
		GlobleData.isOnline = false;
		assertEquals("复制手机联系人", ContactRun.chooseMenuItem(book, R.id.contact_update).getTitle().toString());
		AppRun.waitFor("the copied contacts", () -> book.lvphone.getCount() == 2);

		// A contact added after the first copy must appear in the second one.
		phone.addEmail(phone.addContact("Bea New"), Email.TYPE_WORK, "bea@other.example");
		// Clearing the dialogs makes getLatestAlertDialog return the question this menu item asks.
		ShadowDialog.reset();
		ContactRun.chooseMenuItem(book, R.id.contact_update);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor("the new copy", () -> book.lvphone.getCount() == 3);
		// Three contacts and one group row, with no repeats, show that the stored copy was
		// replaced, not added to.
		assertEquals(Arrays.asList("Zoe Phone zoe@home.example;zoe@work.example ", "Adam Fone adam@other.example ",
				"Bea New bea@other.example ", "1 group(s)"), ContactRun.stored(0, PHONE));

		ContactRun.row(book.lvphone, "Bea New").performClick();
		// The row's tap starts an activity whose "email" extra is the contact's address.
		assertEquals("bea@other.example", AppRun.nextActivity().getStringExtra("email"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
