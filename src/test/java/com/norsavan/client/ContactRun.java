package com.norsavan.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubContactsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Steps of the contact jobs' tests, as a user takes them, and reads of what they stored. */
final class ContactRun {

	private ContactRun() {
	}

	/** The phone's contacts: the stand-in provider, registered as Android's, empty. */
	static StubContactsProvider phoneContacts() {
		return Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** StartTest's login, then the "contacts" item of the main menu: the address books. */
	static ContactUserMain openAddressBooks(String user, String password) {
		ShowMenu menu = AppRun.loginFirstAccount(user, password);
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		String contacts = menu.getString(R.string.sm_item_contact_str);
		for (int i = 0; i < grid.getCount(); i++) {
			if (contacts.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("ItemText"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return AppRun.openNext(ContactUserMain.class);
			}
		}
		throw new AssertionError("no contacts item on the main menu");
	}

	/** Taps the row of an address book (the accounts, then the phone) and waits for its first load. */
	static ContactUser openBook(ContactUserMain books, int row) {
		View v = books.list.getChildAt(row);
		assertNotNull("no address book row " + row, v);
		v.performClick();
		ContactUser book = AppRun.openNext(ContactUser.class);
		// Under Robolectric Activity.getCurrentFocus() answers only what a test sets; a device
		// answers the view the window focused when it showed the screen (ContactUser.closeEditer).
		shadowOf(book).setCurrentFocus(book.getWindow().getCurrentFocus());
		AppRun.waitFor("the stored contacts", () -> book.lvphone.getAdapter() != null);
		return book;
	}

	/** Opens the options menu as the user does (create, prepare) and chooses the item. */
	static MenuItem chooseMenuItem(Activity a, int id) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("no menu item " + id, item);
		assertTrue("menu item " + item.getTitle() + " is disabled", item.isEnabled());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return item;
	}

	/** "name e-mail" of each row the list shows. */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		if (!lv.isShown()) {
			return rows;
		}
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.contactName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.contactEmail)).getText());
		}
		return rows;
	}

	/** The row of the list showing the contact of that name. */
	static View row(ListView lv, String name) {
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (name.contentEquals(((TextView) row.findViewById(R.id.contactName)).getText())) {
				return row;
			}
		}
		fail("no row of " + name + " in " + rows(lv));
		return null;
	}

	/** The first account's id (0 = the phone's contacts). */
	static long accountId() {
		return GlobleData.getAccountByIndex(AppRun.app(), 0).accountId;
	}

	/**
	 * "name email phone" of the stored contacts of the account and type (contact joined to
	 * contact_group), in stored order, then the number of groups of that account and type.
	 */
	static List<String> stored(long accountId, int type) {
		List<String> rows = new ArrayList<String>();
		String[] args = { String.valueOf(accountId), String.valueOf(type) };
		try (Cursor c = DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase().rawQuery(
				"select c.name, c.email, c.phone from contact c join contact_group g on c.group_id = g._id"
						+ " where g.account_id = ? and g.type = ? order by c._id", args)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
			}
		}
		try (Cursor c = DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase().rawQuery(
				"select count(*) from contact_group where account_id = ? and type = ?", args)) {
			c.moveToFirst();
			rows.add(c.getInt(0) + " group(s)");
		}
		return rows;
	}
}
