/*
 * Implements LoopAction by running one receive for an account folder and waiting for it to finish.
 * loop finds the account by user name, takes that account's own Folder with the requested full
 * name, then starts a LoopReceiveThread and joins it, so the caller blocks until
 * MailListReceiveAction.doAction returns. The thread is a ReceiveMailThread tagged with LOOP_LEVER
 * and FETCH_SIGNAL_TYPE, and its run is replaced by that action.
 */
package com.norsavan.client.loop;

import android.content.Context;
import android.os.Handler;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.MailList.MailListReceiveAction;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.receive.ReceiveMailThread;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;

/**
 * 自动轮询
 *
 */
public class ReceiveLoop implements LoopHelper.LoopAction{

	private static final Logger logger = Logger.getLogger(ReceiveLoop.class);
	
	Context service;
	/**
	 * Passed to each receive action as it stands when the thread runs; nothing in this class sets
	 * it.
	 */
	public Handler handler;
	public ReceiveLoop(Context service){
		this.service = service;
	}
	
	@Override
	public void loop(MailListGetIntentData m) {
		UserAccount account = GlobleData.getAccount(m.username);
		// A request for an account that no longer exists is ignored.
		if(account != null){
			Folder fetchFolder = account.getFolderByFullName(m.m_folder.getFullname());
			logger.info("loop: username" + m.username + " folderName:" + fetchFolder.getFullname());
			Thread thread = new LoopReceiveThread(account, fetchFolder);
			thread.start();
			try {
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
	}
	
	private class LoopReceiveThread extends ReceiveMailThread{

		private UserAccount account;
		private Folder fetchFolder;
		public LoopReceiveThread(UserAccount account, Folder folder){
			super(account.accountId, account.username, folder.getFullname(), ReceiveMailThread.LOOP_LEVER, ReceiveMailThread.FETCH_SIGNAL_TYPE);
			this.account = account;
			this.fetchFolder = folder;
		}

		@Override
		public void run() {
			MailListReceiveAction action = new MailListReceiveAction(service, account, fetchFolder, 0, handler);
			action.doAction();
		}
		
	}
}
