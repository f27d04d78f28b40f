/*
 * Click listener that toggles the message screen's display mode by passing the negated m_isShort
 * flag to ShowMessageDoHandle.setChangeMode.
 */
package com.norsavan.client.Message;

import android.view.View;

import com.norsavan.client.ShowMessage;

public class MessageChangeShowModeListener implements View.OnClickListener{
	
	private ShowMessage context;
	
	public MessageChangeShowModeListener(ShowMessage context){
		this.context = context;
	}
	
	public void onClick(View v) {
		ShowMessageDoHandle.setChangeMode(context,!context.m_isShort,true);
	}

}
