/*
 * On click, fills the shared static ShowMailList.m_tempMailListObject from the activity's current
 * list with copyMailListList. It then runs a RevertMailListAction on that object through
 * MailListObjectWrapper.GUIAction, using the activity's progress handler.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.MailList.dbaction.RevertMailListAction;
import com.norsavan.client.ShowMailList;

public class MailListRevertListener implements View.OnClickListener
{
	private ShowMailList context;

	public MailListRevertListener(ShowMailList context)
	{
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		ShowMailList.m_tempMailListObject = new MailList_Object(context, context.m_progressHandler);
		ShowMailList.m_tempMailListObject.copyMailListList(context.m_mailListObject);
		MailListObjectWrapper wrapper = new MailListObjectWrapper(new RevertMailListAction(context,
				context.m_progressHandler, ShowMailList.m_tempMailListObject), true);
		wrapper.GUIAction();
	}
}
