/*
 * Responds to a dialog button press. It closes the dialog, then branches on the method code fixed
 * at construction. Codes 0 and 1 run a mail-list delete on the shared static temp list and folder
 * type. Any other code only refreshes the checkbox menu.
 */
package com.norsavan.client.MailList;

import android.content.DialogInterface;

import com.norsavan.client.MailList.dbaction.DeleteMailListAction;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.ShowMailList;

public class BuilderListener implements DialogInterface.OnClickListener{
	ShowMailList context;
	int m_method;
	public BuilderListener(ShowMailList context,int method){
		this.context = context;
		m_method = method;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The branch depends on m_method, not on the pressed button passed in as which.
		switch(m_method)
		{
			case 0:
			case 1:
			{
				// Passing true to the wrapper and calling GUIAction starts the delete; the delete
				// reads the static ShowMailList state at this moment.
				MailListObjectWrapper wrapper=new MailListObjectWrapper(new DeleteMailListAction(context, context.m_progressHandler, ShowMailList.m_tempMailListObject,ShowMailList.m_folderType),true);
				wrapper.GUIAction();
				break;
			}
			default:
				new MailListCheckBoxMenu(context).doAction();
		}
	}
}
