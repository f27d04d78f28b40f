// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts): answers only the queries the app makes, from contacts a test or run adds.
package com.norsavan.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's queries (PhoneContactHandler, ContactDetail): contacts (_id, display_name), and the
 * e-mail and phone data rows (contact_id, data1 = address or number, data2 = type) with a selection
 * of "column = value" or "column = ?" terms joined by AND. Register it under Robolectric with
 * Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY) and add
 * contacts with addContact / addEmail / addPhone.
 */
public class StubContactsProvider extends ContentProvider {

	private static final String[] CONTACT_COLUMNS = { ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME };
	private static final String[] DATA_COLUMNS = { ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.DATA1, ContactsContract.Data.DATA2 };

	private final List<Object[]> contacts = new ArrayList<Object[]>();
	private final List<Object[]> emails = new ArrayList<Object[]>();
	private final List<Object[]> phones = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** A contact with this display name; returns its _id. */
	public synchronized long addContact(String displayName) {
		long id = contacts.size() + 1;
		contacts.add(new Object[] { id, displayName });
		return id;
	}

	/** type: ContactsContract.CommonDataKinds.Email.TYPE_* */
	public synchronized void addEmail(long contactId, int type, String address) {
		emails.add(new Object[] { contactId, address, type });
	}

	/** type: ContactsContract.CommonDataKinds.Phone.TYPE_* */
	public synchronized void addPhone(long contactId, int type, String number) {
		phones.add(new Object[] { contactId, number, type });
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			return select(CONTACT_COLUMNS, contacts, selection, selectionArgs);
		}
		if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
			return select(DATA_COLUMNS, emails, selection, selectionArgs);
		}
		if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
			return select(DATA_COLUMNS, phones, selection, selectionArgs);
		}
		throw new UnsupportedOperationException("stand-in contacts provider: no query for " + uri);
	}

	private static Cursor select(String[] columns, List<Object[]> rows, String selection, String[] args) {
		List<String[]> terms = new ArrayList<String[]>(); // column, value
		int next = 0;
		if (selection != null && selection.trim().length() > 0) {
			for (String term : selection.trim().split("(?i)\\s+AND\\s+")) {
				String[] cv = term.split("=", 2);
				if (cv.length != 2) {
					throw new UnsupportedOperationException("stand-in contacts provider: selection " + selection);
				}
				String value = cv[1].trim();
				terms.add(new String[] { cv[0].trim(), value.equals("?") ? args[next++] : value });
			}
		}
		MatrixCursor c = new MatrixCursor(columns);
		for (Object[] row : rows) {
			boolean match = true;
			for (String[] t : terms) {
				int i = indexOf(columns, t[0]);
				match &= i >= 0 && String.valueOf(row[i]).equals(t[1]);
			}
			if (match) {
				c.addRow(row);
			}
		}
		return c;
	}

	private static int indexOf(String[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app only reads the phone's contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads the phone's contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads the phone's contacts");
	}
}
