/*
 * Runs a ProgressAction on a new background thread and reports the outcome to a Handler. A
 * non-cancelable spinner is shown first, except for a CheckBoxAction with method 4 or 5. Pressing
 * the back key closes the spinner and sets threadStop to 1 on the ShowMessage screen's m_ma. If
 * doAction throws, the handler gets -45326 and then -45323; a normal run sends only -45323.
 */
package com.norsavan.client.MailList;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.norsavan.client.ShowMessage;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

public class CheckBoxThreadWrappe {
    private static final Logger logger = Logger.getLogger(CheckBoxThreadWrappe.class);
	public ShowMessage context;
	
	public Handler m_handler;
	public ProgressAction m_action;
	public ProgressDialog m_progressDialog;
	
	public CheckBoxThreadWrappe(ShowMessage context,Handler handler,ProgressAction action){
		this.context = context;
		m_handler = handler;
		m_action = action;
	}
	
	/**
	 * The dialog's title and text come from the action. Because setCancelable is false, back
	 * presses are handled only by the key listener below.
	 */
	public void initProgress() {
        m_progressDialog=new ProgressDialog(context);
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialog.setTitle(m_action.getTitle());   
        m_progressDialog.setMessage(m_action.getText());
        m_progressDialog.setIndeterminate(true);
        m_progressDialog.setCancelable(false);
        m_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					m_progressDialog.dismiss();
					context.m_ma.threadStop=1;
				}
				// Returning true consumes every key event, not only back, so no key reaches the
				// dialog's default handling.
				return true;
			}
        });
        m_progressDialog.show();
	}
	/**
	 * Does nothing when initProgress never ran, as happens for check-box methods 4 and 5.
	 */
	public void doneProgress(){
		if(m_progressDialog!=null)
			m_progressDialog.dismiss();
		}

	
	public void GUIAction()
	{
		if(this.m_action instanceof CheckBoxAction){
			CheckBoxAction cb = (CheckBoxAction)m_action;
			if(cb.m_method!=4&&cb.m_method!=5)
				initProgress();
		}else{
			initProgress();
		}
		
		Thread t = new Thread()
		{
    		@Override
    		public void run()
    		{
    			try { 
    				m_action.doAction();
    			}
    			catch (Exception e) {
    				e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
    				m_handler.sendEmptyMessage(-45326);
    			}
    			// This is sent whether or not doAction failed, so after an error the handler
    			// receives -45326 first and then -45323.
    			m_handler.sendEmptyMessage(-45323);
    		}
    	};
    	t.start();		
	}
}
