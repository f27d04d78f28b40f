/*
 * On click, sets the check flag on every mail through MailListDoHandle, then redraws the list so
 * all checkboxes show checked.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.ShowMailList;

public class MailListBtnSelAll implements View.OnClickListener{
	private ShowMailList context;
	
	public MailListBtnSelAll(ShowMailList context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		MailListDoHandle.setAllSelOrCanSel(context, true);
		context.m_la.notifyDataSetChanged();
	}

}
