/*
 * Posts one message to the progress handler with what -400 and a bundle whose "remove" entry is
 * true. The handler processes it on its own looper thread rather than on this one.
 */
package com.norsavan.client.MailList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.ShowMailList;

public class MailListThread extends Thread
{
	private ShowMailList context;

	private MailListGetIntentData m_mailListGetIntentData;
	private Handler m_progressHandler;

	public MailListThread(ShowMailList context, Handler handler, Handler ProgressHandler, MailListGetIntentData mMailListGetIntentData)
	{
		this.context = context;
		m_progressHandler = ProgressHandler;
		m_mailListGetIntentData = mMailListGetIntentData;
	}

	@Override
	public void run()
	{
		
		Message message = new Message();
		message.what = -400;
		Bundle b = new Bundle();
		b.putBoolean("remove", true);
		message.setData(b);
		m_progressHandler.sendMessage(message);
	}

}
