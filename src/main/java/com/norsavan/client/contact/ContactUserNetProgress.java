/*
 * Background load step for the ContactUser screen, run inside one SQLite transaction. A refresh
 * reloads only the current tab's source: the phone address book when index is -1 or scrollflag is
 * 2, shared contacts when scrollflag is 1, and own contacts otherwise. Without refresh, the own,
 * phone and shared lists are all read from the cache in that order. Each result goes to the screen
 * through setData, with slot 0 own, 1 shared and 2 phone.
 */
package com.norsavan.client.contact;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.ContactUser;
import com.norsavan.client.R;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.calneno.server.data.ContactList;

public class ContactUserNetProgress extends ProgressAction {
	ContactUser context;
	int index;
	boolean refresh;

	public ContactUserNetProgress(ContactUser context, int index,
			boolean refresh) {
		this.context = context;
		this.index = index;
		this.refresh = refresh;
	}

	/**
	 * On the first load the default progress text is kept; later loads show either a
	 * phone-specific or a mail-specific message.
	 */
	@Override
	public String getText() {
		if(context.is_first){
			return super.getText();
		}
		CharSequence text;
		if (context.index == -1 || context.scrollflag == 2) {
			text = context.getText(R.string.contact_get_phone_data);
		} else {
			text = context.getText(R.string.contact_get_text_str);
		}
		return text.toString();
	}

	@Override
	public void doAction() throws Exception {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper
					.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			if (refresh) {
				if (context.index == -1 || context.scrollflag == 2) {
					PhoneContactHandler ph = new PhoneContactHandler(context,
							db);
					context.setData(ph.getSortData(true), 2);
				} else if (context.scrollflag == 1) {
					ContactUserDoHandler cg = new ContactUserDoHandler();
					ContactList cl = cg.getSortContact(index, refresh, context,
							db, true, GlobleData.CONTACT_TYPE_4);
					context.setData(cl, 1);
				} else {
					ContactUserDoHandler cg = new ContactUserDoHandler();
					ContactList cl = cg.getSortContact(index, refresh, context,
							db, false, GlobleData.CONTACT_TYPE_5);
					context.setData(cl, 0);
				}
			} else {
				ContactUserDoHandler cg0 = new ContactUserDoHandler();
				ContactList cl0 = cg0.getSortContact(index, refresh, context,
						db, false,
						GlobleData.CONTACT_TYPE_5);
				context.setData(cl0, 0);

				PhoneContactHandler ph = new PhoneContactHandler(context, db);
				context.setData(ph.getSortData(false), 2);

				ContactUserDoHandler cg1 = new ContactUserDoHandler();
				ContactList cl1 = cg1.getSortContact(index, refresh, context,
						db, true, GlobleData.CONTACT_TYPE_4);
				context.setData(cl1, 1);
			}
			// The transaction is marked successful only after every load finishes. endTransaction
			// in the finally block then commits it, or rolls everything back if a load threw, and
			// the exception is rethrown.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(dbHelper, db);
		}
	}

}
