/*
 * Main-looper handler: on any message it hides the title progress bar, shows the "load more"
 * footer and refreshes the list. If m_isSetPosition is set, it scrolls back to the row saved by
 * clickMailListItem and clears the flag.
 */
package com.norsavan.client.MailList;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norsavan.client.ShowMailList;

public class MailListHandlerCallBack extends Handler {
	private ShowMailList context;

	public MailListHandlerCallBack(final ShowMailList context) {
		super(Looper.getMainLooper());
		this.context = context;
	}
	
	@Override  
	public void handleMessage(Message msg) {  
		context.m_progressBar_title_bar.setVisibility(View.GONE);
		MailListDoHandle.showOrHideAddMoreButton(context, true);
		MailListDoHandle.afterRec(context);
		if(ShowMailList.m_isSetPosition){
			//set list pos
			context.m_lv.setSelection(ShowMailList.m_firstVisiblePosition_sm);
			ShowMailList.m_isSetPosition = false;
        }
	}
}
