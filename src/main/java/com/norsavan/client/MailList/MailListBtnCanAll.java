/*
 * On click, clears the check flag on every mail through MailListDoHandle, then redraws the list so
 * all checkboxes show unchecked.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.ShowMailList;

public class MailListBtnCanAll implements View.OnClickListener{
	private ShowMailList context;
	
	public MailListBtnCanAll(ShowMailList context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		MailListDoHandle.setAllSelOrCanSel(context, false);
		context.m_la.notifyDataSetChanged();
	}
}
