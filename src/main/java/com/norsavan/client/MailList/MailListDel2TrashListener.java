/*
 * Passes each click to MailListDoHandle.deleteMail together with the ShowMailList screen; the
 * listener keeps no state besides that screen reference.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.ShowMailList;

import org.apache.log4j.Logger;

public class MailListDel2TrashListener implements View.OnClickListener{
	private static final Logger logger = Logger.getLogger(MailListDel2TrashListener.class);
	private ShowMailList context;
	
	public MailListDel2TrashListener(ShowMailList context){
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		MailListDoHandle.deleteMail(context);
	}

}
