/*
 * Each test starts from reset process state, logs in, and walks the main grid, MailCenter, the
 * account's folder list, its mail settings and SignUser. The folder list and SignUser are kept in
 * fields for the rest of the test. add drives SignEdit, then hands its launch intent back to
 * SignUser with receiveResult, and the new row shows only after that call. The row helpers build
 * fresh adapter views to read names, default markers and checkboxes. newMail composes from the
 * kept folder list and returns the body, and stored reads the signature table, so each check
 * covers the screen, the database and compose's use of the default.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Signatures (SignUser, SignEdit), opened from the account's mail settings page, which the folder
 * list's "mail settings" opens; new mails are written from that folder list.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUserTest {

	private StubMailServer stub;
	/**
	 * The folder list is kept open underneath, so newMail can start a compose screen for the same
	 * account at any point.
	 */
	private ShowFolderList folders;
	private SignUser signs;

	@Before
	public void setUp() throws Exception {
		// Resets the statics first, so accounts, logins and the shared database helper of an
		// earlier test do not carry over.
		SettingsRun.newProcess();
		stub = AppRun.startStub();
		AppRun.pointAtStub();

		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter mc = AppRun.openNext(MailCenter.class);
		ListView accounts = mc.getListView();
		accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.mc_item_btn_openfolder).performClick();
		folders = AppRun.openNext(ShowFolderList.class);
		shadowOf(folders).clickMenuItem(R.id.sfl_item_setmail);
		Setting setting = AppRun.openNext(Setting.class);
		// The first child of the settings content is taken as the account's block holding the
		// signature entry.
		setting.content.getChildAt(0).findViewById(R.id.setting_mail_sign_layout).performClick();
		signs = AppRun.openNext(SignUser.class);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The menu's "new", SignEdit saved, and the list reloaded as SignUser's result handling does. */
	private void add(String name, String content) {
		shadowOf(signs).clickMenuItem(R.id.sign_new);
		SignEdit edit = AppRun.openNext(SignEdit.class);
		edit.edtName.setText(name);
		edit.edtContent.setText(content);
		edit.findViewById(R.id.sign_edit_save).performClick();
		// A finished editor means the save went through; a refused save leaves it open, as the
		// duplicate-name test checks.
		assertTrue(edit.isFinishing());
		shadowOf(signs).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
	}

	private View row(int i) {
		// A new view each call, so every read reflects the adapter's current data rather than a
		// recycled row.
		return signs.lv.getAdapter().getView(i, null, signs.lv);
	}

	private String name(int i) {
		return ((TextView) row(i).findViewById(R.id.signName)).getText().toString();
	}

	private boolean isDefault(int i) {
		return row(i).findViewById(R.id.defaultSignText).getVisibility() == View.VISIBLE;
	}

	private int indexOf(String name) {
		// Looks a row up by its shown name, because setting a default reorders the list; a missing
		// name fails the test.
		for (int i = 0; i < signs.lv.getAdapter().getCount(); i++) {
			if (name.equals(name(i))) {
				return i;
			}
		}
		throw new AssertionError("no signature " + name);
	}

	private void select(int i) {
		row(i).findViewById(R.id.signChk).performClick();
		// The always-true condition only lets queued main-looper work run before the next read.
		AppRun.waitFor("the main looper", () -> true);
	}

	/** The content of a new mail written from the folder list. */
	private String newMail() {
		// Composing from the kept folder list ties the new mail to the account whose signatures
		// are being edited.
		shadowOf(folders).clickMenuItem(R.id.sfl_item_write_mail);
		Send_Mail mail = AppRun.openNext(Send_Mail.class);
		return mail.send_content.getText().toString();
	}

	private static String stored(String name, String column) {
		// Returns null when no signature has that name, which the rename and delete checks rely
		// on.
		return SettingsRun.query("select " + column + " from signature where name = ?", name);
	}

	/** The first signature becomes the default, the next does not; a new mail carries the default. */
	@Test
	public void firstSignatureIsTheDefaultAndAppearsInANewMail() {
		// The placeholder shows while the account has no signature.
		assertEquals(View.VISIBLE, signs.findViewById(R.id.sign_user_no_signs).getVisibility());
		add("Work", "Alice at work");
		add("Home", "Alice at home");

		assertEquals(2, signs.lv.getAdapter().getCount());
		// The first added signature stays at the top and is the only one marked default.
		assertEquals("Work", name(0));
		assertTrue(isDefault(0));
		assertFalse(isDefault(1));
		assertEquals("1", stored("Work", "isdefault"));
		assertEquals("0", stored("Home", "isdefault"));
		assertEquals(View.GONE, signs.findViewById(R.id.sign_user_no_signs).getVisibility());

		// The compose body carries SIGN_MARK followed by the default signature's content.
		assertTrue(newMail().contains(Send_Mail.SIGN_MARK + "Alice at work"));
	}

	/** A tap on a row edits it; a name the account already has is refused and nothing is saved. */
	@Test
	public void editingChangesNameAndContentAndRefusesADuplicateName() {
		add("Work", "Alice at work");
		add("Home", "Alice at home");

		// Row 1 is Home; a tap opens SignEdit already filled with it.
		row(1).performClick();
		SignEdit edit = AppRun.openNext(SignEdit.class);
		assertEquals("Home", edit.edtName.getText().toString());
		edit.edtName.setText("Work");
		edit.findViewById(R.id.sign_edit_save).performClick();
		// The duplicate name keeps the editor open, shows the toast and saves nothing.
		assertFalse(edit.isFinishing());
		assertEquals("该名称已存在，请重输！", ShadowToast.getTextOfLatestToast());

		edit.edtName.setText("Evening");
		edit.edtContent.setText("Alice, evenings");
		edit.findViewById(R.id.sign_edit_save).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(signs).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("Evening", name(1));
		assertEquals("Alice, evenings", stored("Evening", "content"));
		// The rename replaces the row rather than adding one, so no Home row remains.
		assertNull(stored("Home", "content"));
	}

	/**
	 * With one signature checked the menu offers "set default" (or "cancel default" for the
	 * default one); setting moves the default, cancelling leaves none; new mails follow.
	 */
	@Test
	public void defaultIsSetAndCancelledFromTheMenu() {
		add("Work", "Alice at work");
		add("Home", "Alice at home");

		select(1);
		// A fresh RoboMenu built by hand shows which items the current check state enables;
		// clickMenuItem below then runs the handler.
		Menu menu = new RoboMenu(signs);
		signs.onCreateOptionsMenu(menu);
		signs.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.sign_default).isVisible() && menu.findItem(R.id.sign_default).isEnabled());
		assertFalse(menu.findItem(R.id.sign_cancel_default).isVisible());
		shadowOf(signs).clickMenuItem(R.id.sign_default);
		// The new default moves to the top, and the old one loses its marker in the list and the
		// table.
		assertEquals("Home", name(0));
		assertTrue(isDefault(0));
		assertFalse(isDefault(1));
		assertEquals("1", stored("Home", "isdefault"));
		assertEquals("0", stored("Work", "isdefault"));
		assertTrue(newMail().contains(Send_Mail.SIGN_MARK + "Alice at home"));

		select(0);
		menu = new RoboMenu(signs);
		signs.onCreateOptionsMenu(menu);
		signs.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.sign_cancel_default).isVisible());
		shadowOf(signs).clickMenuItem(R.id.sign_cancel_default);
		// Cancelling leaves no default, so compose inserts no signature at all.
		assertFalse(isDefault(0) || isDefault(1));
		assertEquals("0", stored("Home", "isdefault"));
		assertFalse(newMail().contains("Alice at"));
	}

	/**
	 * The pop menu deletes the checked signatures (select-all checks them all); a deleted default
	 * no longer appears in new mails.
	 */
	@Test
	public void selectedSignaturesAreDeleted() {
		add("Work", "Alice at work");
		add("Home", "Alice at home");
		add("Evening", "Alice, evenings");
		// Looked up by name, because the rows' order depends on which one is default.
		select(indexOf("Home"));
		shadowOf(signs).clickMenuItem(R.id.sign_default);
		assertTrue(newMail().contains("Alice at home"));

		// Checking a row shows the pop menu with the count of checked rows.
		select(indexOf("Home"));
		assertEquals(View.VISIBLE, signs.sign_pop_menu.getVisibility());
		assertEquals("1", signs.sign_pop_select_count.getText().toString());
		signs.sign_pop_del.performClick();
		assertEquals(signs.getString(R.string.sign_text_delete_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, signs.lv.getAdapter().getCount());
		// The deleted default is gone from the table, and compose no longer inserts it.
		assertNull(stored("Home", "content"));
		assertFalse(newMail().contains("Alice at home"));

		select(indexOf("Work"));
		// With Work checked, select-all checks both remaining rows, giving a count of 2.
		signs.sign_pop_selectAll.performClick();
		AppRun.waitFor("the main looper", () -> true);
		assertEquals("2", signs.sign_pop_select_count.getText().toString());
		signs.sign_pop_del.performClick();
		assertEquals(0, signs.lv.getAdapter().getCount());
		assertEquals("0", SettingsRun.query("select count(*) from signature"));
		// Deleting the last rows hides the pop menu and brings the placeholder back.
		assertEquals(View.GONE, signs.sign_pop_menu.getVisibility());
		assertEquals(View.VISIBLE, signs.findViewById(R.id.sign_user_no_signs).getVisibility());
	}
}
