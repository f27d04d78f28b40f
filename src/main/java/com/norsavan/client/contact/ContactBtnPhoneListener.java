/*
 * Click listener that opens the phone contacts of the given ContactUser screen through
 * ContactUserDoHandler.enterPhoneContact.
 */
package com.norsavan.client.contact;

import android.view.View;

import com.norsavan.client.ContactUser;

public class ContactBtnPhoneListener implements View.OnClickListener
	{
		private ContactUser context;
		
		public ContactBtnPhoneListener(ContactUser context){
			this.context = context;
		}
		
		@Override
		public void onClick(View v)
		{
			ContactUserDoHandler.enterPhoneContact(context);
		}
		
	}
