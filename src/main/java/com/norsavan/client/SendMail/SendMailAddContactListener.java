/*
 * Opens ContactUser for a result, passing requestForContact 0 and the account spinner's selected
 * position as index; the constructor's method value becomes the request code.
 */
package com.norsavan.client.SendMail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norsavan.client.ContactUser;
import com.norsavan.client.Send_Mail;

public class SendMailAddContactListener implements View.OnClickListener {
	Activity context;
	int method;

	public SendMailAddContactListener(Activity _context, int _method) {
		context = _context;
		method = _method;
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, ContactUser.class);
		intent.putExtra("requestForContact", 0);
		// The stored Activity must be a Send_Mail, since it is cast to read accountSpinner.
		int index = ((Send_Mail) context).accountSpinner
				.getSelectedItemPosition();
		intent.putExtra("index", index);
		context.startActivityForResult(intent, method);
	}
}
