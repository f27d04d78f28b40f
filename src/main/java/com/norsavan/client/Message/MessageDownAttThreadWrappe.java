/*
 * Sends code -354234 to the handler, then runs the wrapped ProgressAction's doAction on a new
 * thread. The thread is kept in t and its id in threadId; these stay null and -1 until GUIAction
 * runs.
 */
package com.norsavan.client.Message;

import android.os.Handler;

import com.norsavan.client.MailList.CheckBoxThreadWrappe;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.progress.ProgressAction;

public class MessageDownAttThreadWrappe extends CheckBoxThreadWrappe {
	
	public long threadId=-1;
	public Thread t;

	public MessageDownAttThreadWrappe(ShowMessage context,Handler handler,ProgressAction action) {
		super(context,handler,action);
	}

	public void GUIAction() {
		m_handler.sendEmptyMessage(-354234);
		t =new Thread(){
			@Override
			public void run() {
				try {
					m_action.doAction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threadId=t.getId();
		t.start();
    }
}
