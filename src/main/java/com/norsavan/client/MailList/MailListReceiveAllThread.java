/*
 * Runs an automatic receive for every folder from getAllFetchMailFolders, one after another on
 * this thread. folderListFetchMessage is 0 for the first folder and 100000000 afterwards, so
 * doAction's finally block forwards it from each later folder that reaches the fetch.
 * isAccountFetch is true during the sweep and cleared just before the last folder, which is marked
 * with setLast(true).
 */
package com.norsavan.client.MailList;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.receive.ReceiveMailThread;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.List;

public class MailListReceiveAllThread extends ReceiveMailThread{
	private UserAccount account;
	private Context context;
	private Handler handler;

	
	public MailListReceiveAllThread(Context _context, UserAccount _account, Handler _handler) {
		super(_account.accountId, _account.username, "all_folder", USER_LEVER, ReceiveMailThread.FETCH_ALL_TYPE);
		account = _account;
		context = _context;
		handler = _handler;
	}
	
	@Override
	public void run()
	{
		List<Folder> folderList = account.getAllFetchMailFolders();
		
		int size = folderList.size();
		GlobleData.folderListFetchMessage = 0;
		GlobleData.isAccountFetch = true;
		for(int j = 0;j < size;j++) {
			Folder fetchFolder = folderList.get(j);
			int receiveMethod = 0;
			MailListReceiveAction action = new MailListReceiveAction(context,account,fetchFolder,receiveMethod, handler);
			Log.e("receive", "准备收取！");
			if(j==size-1) {
				fetchFolder.setLast(true);
				GlobleData.isAccountFetch = false;
			}
			action.doAction();
			GlobleData.folderListFetchMessage = 100000000;
		}
		GlobleData.folderListFetchMessage = 0;
		GlobleData.isAccountFetch = false;
	}

}
