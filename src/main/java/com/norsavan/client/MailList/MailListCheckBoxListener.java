/*
 * Copies a row checkbox's state into the mail at the position given at construction. It then lets
 * MailListCheckBoxMenu update the batch controls for the new selection.
 */
package com.norsavan.client.MailList;

import android.view.View;
import android.widget.CheckBox;

import com.norsavan.client.ShowMailList;

public class MailListCheckBoxListener implements View.OnClickListener{
	private ShowMailList context;
	private CheckBox cb;
	private int position;

	
	public MailListCheckBoxListener(ShowMailList context,CheckBox cb,int position){
		this.context = context;
		this.cb = cb;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is fixed when the listener is built; the adapter creates a new listener on
		// every bind so it matches the row.
		int index = position;
		context.m_mailListObject.m_mailListList.get(index).setCheck(cb.isChecked());
		new MailListCheckBoxMenu(context).doAction();
	}
}
