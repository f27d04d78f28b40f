/*
 * Click listener for a mail's star icon. It runs a SetMailListStarAction for the mail id it holds,
 * through MailListObjectWrapper, on ShowMailList.m_tempMailListObject.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.MailList.dbaction.SetMailListStarAction;
import com.norsavan.client.ShowMailList;

public class MailListImageSetStarListener implements View.OnClickListener {

	private ShowMailList context;
	private long mlId;
	
	public MailListImageSetStarListener(ShowMailList context, long mlId) {
		super();
		this.context = context;
		this.mlId = mlId;
	}
	
	@Override
	public void onClick(View v) {
		boolean isDel;
		
		// The action is told to remove the star only in folder type 1, the starred view. Elsewhere
		// it is told to add it.
		if (ShowMailList.m_folderType == 1)
			isDel = true;
		else
			isDel = false;
		
		MailListObjectWrapper wrapper = new MailListObjectWrapper(new SetMailListStarAction(context, context.m_progressHandler, ShowMailList.m_tempMailListObject, mlId, isDel), false);
		wrapper.GUIAction();
	}
	
}
