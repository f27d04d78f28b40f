/*
 * Forwards a tap on a mail button to ContactUserDoHandler.enterMailContact, passing the
 * ContactUser screen and the account index fixed at construction.
 */
package com.norsavan.client.contact;

import android.view.View;

import com.norsavan.client.ContactUser;

public class ContactUserBtnMailListener implements View.OnClickListener {
	private ContactUser context = null;
	private int index = -1;

	public ContactUserBtnMailListener(ContactUser context, int index) {
		this.context = context;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		ContactUserDoHandler.enterMailContact(context, index);
	}
}
