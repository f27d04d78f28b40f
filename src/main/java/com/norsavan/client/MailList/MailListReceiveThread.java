/*
 * Runs one MailListReceiveAction on its own thread for a single folder. It passes through the
 * receive method (0 automatic, 1 manual) and the optional handler that gets the failure message.
 * The superclass receives the account id, username, folder full name, USER_LEVER and the caller's
 * type, and the getters expose the account and folder this thread serves.
 */
package com.norsavan.client.MailList;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.receive.ReceiveMailThread;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;

/*
 * Mail线程
 */

public class MailListReceiveThread extends ReceiveMailThread{
	private static final Logger logger = Logger.getLogger(MailListReceiveThread.class);
	private UserAccount account;
	private Folder fetchFolder;
	Context context;
	int m_receiveMethod;
	Handler m_handler;
	
	public MailListReceiveThread(Context context,UserAccount account,Folder fetchFolder, int receiveMethod, 
			int type, Handler FetchMsgHandler){
		super(account.accountId, account.username, fetchFolder.getFullname(), USER_LEVER, type);
		this.context = context;
		this.account = account;
		this.fetchFolder = fetchFolder;
		this.m_receiveMethod = receiveMethod;
		m_handler = FetchMsgHandler;
	}
	
	@Override
	public void run()
	{
		MailListReceiveAction a = new MailListReceiveAction(context,account,fetchFolder,m_receiveMethod, m_handler);
		Log.e("receive", "准备收取！");
		logger.info("preparing fetch mail...");
		a.doAction();	
		logger.info("end fetch mail...");
	}	
	public UserAccount getAccount() {
		return account;
	}
	public Folder getFetchFolder() {
		return fetchFolder;
	}
}
