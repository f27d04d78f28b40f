/*
 * Click listener that flips the screen's m_isExpanded flag, then sends an empty message obtained
 * from the handler it was built with, so the flag already holds its new value when the message is
 * handled.
 */
package com.norsavan.client.FolderList;

import android.os.Handler;
import android.view.View;

import com.norsavan.client.ShowFolderList;

public class ShowFolderListBtnExpandListener implements View.OnClickListener{
	private ShowFolderList context; 
	private Handler handler=null;
	public ShowFolderListBtnExpandListener(ShowFolderList context,
			Handler handler)
	{
		this.context=context;
		this.handler=handler;
	}
	public void onClick(View v) {

		this.context.m_isExpanded=!context.m_isExpanded;
		this.handler.sendMessage(handler.obtainMessage());
	}
}
