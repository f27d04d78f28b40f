/*
 * On click, closes the mail list's search bar by passing the ShowMailList screen to
 * MailListDoHandle.closeSearchBar.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.ShowMailList;

public class MailListBtnCloseSearchListener implements View.OnClickListener{
	private ShowMailList context;
	
	public MailListBtnCloseSearchListener(ShowMailList context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		MailListDoHandle.closeSearchBar(context);
	}

}
