/*
 * Dialog button listener tied at construction to the mail list screen it serves.
 */
package com.norsavan.client.MailList;

import android.content.DialogInterface;

import com.norsavan.client.ShowMailList;

/**
 * 清空全部邮件对话框的监听器<br>
 */
public class MailListDelAllMailBuilderListener implements DialogInterface.OnClickListener{

	ShowMailList context;
	
	public MailListDelAllMailBuilderListener(ShowMailList context) {
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
