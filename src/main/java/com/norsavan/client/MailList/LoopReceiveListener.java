/*
 * Listens for mails fetched for one account folder. It adds a single new-mail notification
 * describing the most recently received of them, and fires the notification when asked.
 */
package com.norsavan.client.MailList;

import android.content.Context;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.loop.ReceiveMailListener;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.data.UserAccount;

import java.util.Date;
import java.util.List;

public class LoopReceiveListener implements ReceiveMailListener{
	
    private UserAccount account;
    private Folder fetchFolder;
    private Context context;
    
    public LoopReceiveListener(Context ctx,UserAccount account, Folder fetchFolder) {
        this.account = account;
        this.fetchFolder = fetchFolder;
        this.context = ctx;
    }
    
	@Override
	public void doAfterReceiveMails(final List<Mail> mails) {
		if(null != mails && mails.size() > 0){
			
		    Date date = null;
		    String name = "";
		    String username = "";
		    
		    for(Mail mail : mails) {
		        Date mailDate = mail.getRecvDate();
		        if(mailDate != null) {
		            if(date == null) {
		                date = mailDate;
		                name = mail.getName();
                        username = mail.getSender();
		            } else {
		                if(mailDate.getTime() > date.getTime()) {
		                    date = mailDate;
		                    name = mail.getName();
		                    username = mail.getSender();
		                }
		            }
		        }
		    }
		    PushNotifacationHelper.addNotifyNewMailMessage(context, username, account.username, fetchFolder.getFullname(), date, name);
		}
	}
	@Override
	public void doNotifyMessage() {
		// Fires the pending new-mail notification through PushNotifacationHelper.
		PushNotifacationHelper.notifyUserNewMail(context);
	}

}
