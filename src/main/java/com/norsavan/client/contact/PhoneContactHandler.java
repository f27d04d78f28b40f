/*
 * Copies device address book contacts that have email addresses into the local cache and returns
 * them as a ContactList. A refresh rereads the device and replaces the cached CONTACT_TYPE_3 group
 * under account 0; otherwise that cached group is read back. Non-empty results are sorted with
 * ContactSort.
 */
package com.norsavan.client.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.norsavan.client.ContactUser;
import com.norsavan.client.database.ContactDB;
import com.norsavan.client.database.ContactGroupDB;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.dbpojo.Contact;
import com.norsavan.client.dbpojo.ContactGroup;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.Date;

import org.calneno.server.data.ContactList;

public class PhoneContactHandler {

	SQLiteDatabase db = null;
	Context context;

	public PhoneContactHandler(ContactUser context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	public ContactList getSortData(boolean refresh) {
		ContactList ret;
		if (refresh) {
			ret = getDataUnsort();
		} else {
			ret = DBUtil.getContactListByAccountId(0L, context,
					GlobleData.CONTACT_TYPE_3, db);
		}
		if (ret != null && ret.count > 0) {
			ContactSort.sort(ret);
		}
		return ret;
	}

	/**
	 * The old phone group is deleted before a new one is created, so only one such group exists.
	 * For each device contact, its email rows are queried by contact id and the non-blank
	 * addresses are joined with ";". Only contacts with at least one address are kept; they are
	 * stored with the contact id as server id and an empty phone.
	 */
	private ContactList getDataUnsort() {
		deleteContact(context, db);
		ContactDB cdb = new ContactDB(db);
		ContactGroupDB cgdb = new ContactGroupDB(db);
		ContactGroup group = new ContactGroup();
		group.setParentId(0);
		group.setAccountId(0);
		group.setServerId(0);
		group.setServerParentId(0);
		group.setName("");
		group.setType((short) GlobleData.CONTACT_TYPE_3);
		group.setDepth((short) 0);
		long group_id = cgdb.addContactGroup(group);
		Contact contact;
		Cursor cursor = this.context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		ArrayList<String> anames = new ArrayList<String>();
		ArrayList<String> aemails = new ArrayList<String>();
		ArrayList<String> aphones = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = "";
				int ncolumnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				if (ncolumnIndex != -1) {
					name = cursor.getString(ncolumnIndex);
				} else {
					// rows without a display name column are skipped
					cursor.getColumnIndex("name");
					continue;
				}

				String email = "";
				if (name != null) {
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor emails = this.context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = " + id, null, null);

					if (emails != null && emails.getCount() > 0) {
						while (emails.moveToNext()) {
							String emailAddress = emails
									.getString(emails
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							if (emailAddress != null
									&& emailAddress.trim().length() != 0)
								email += emailAddress + ";";
						}
					}
					if (emails != null) {
						if (!emails.isClosed()) {
							emails.close();
						}
					}
					// For addresses "a@x" and "b@y" the loop built "a@x;b@y;", and dropping the
					// last character gives "a@x;b@y". An empty string means no address was found,
					// and the contact is skipped.
					if (email.length() > 0) {
						email = email.substring(0, email.length() - 1);
						anames.add(name);
						aemails.add(email);
						// The returned list's phone array holds device contact ids rather than
						// phone numbers, and its ids array is not filled here.
						aphones.add(id);
						long cid = Long.parseLong(id);
						contact = new Contact();
						contact.setGroupId(group_id);
						contact.setServerId(cid);
						contact.setCallNumber(0L);
						contact.setCallTime(new Date());
						contact.setName(name);
						contact.setEmail(email);
						contact.setPhone("");
						contact.setAccountId(0);
						cdb.addContact(contact);
					}
				}
			}
		}
		if(cursor != null){
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		ContactList cl = new ContactList();
		cl.count = anames.size();
		cl.names = anames.toArray(new String[0]);
		cl.email = aemails.toArray(new String[0]);
		cl.phone = aphones.toArray(new String[0]);
		return cl;
	}

	/**
	 * Clears the cached phone group, found by account 0 and CONTACT_TYPE_3, along with its
	 * contacts.
	 */
	private static void deleteContact(Context context, SQLiteDatabase db) {
		ContactGroupDB cgdb = new ContactGroupDB(db);
		ContactDB cdb = new ContactDB(db);
		long gid = cgdb.findContactGroupIdByAccountId(0L,
				GlobleData.CONTACT_TYPE_3);
		cgdb.deleteContactGroupById(gid);
		cdb.deleteContactByGId(gid);
	}

}
