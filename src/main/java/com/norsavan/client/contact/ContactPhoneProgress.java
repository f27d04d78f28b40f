package com.norsavan.client.contact;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.ContactUser;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.client.progress.ProgressAction;

public class ContactPhoneProgress extends ProgressAction {

	ContactUser context;
	boolean refresh;
	int index;

	public ContactPhoneProgress(ContactUser context) {
		this.context = context;
	}

	/**
	 * Loads the sorted phone contacts from the local database and passes them to setData with code
	 * 2. The shared database stays open, as ZzyUtil.closeDatabase leaves it.
	 */
	public void doAction() throws Exception {
		DatabaseHelper dbhelper = null;
		SQLiteDatabase db = null;
		dbhelper = DatabaseHelper.getDatabaseHelper(context
				.getApplicationContext());
		db = dbhelper.getWritableDatabase();
		PhoneContactHandler pch = new PhoneContactHandler(context, db);
		context.setData(pch.getSortData(false), 2);
		ZzyUtil.closeDatabase(dbhelper, db);
	}
}
