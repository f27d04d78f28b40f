/*
 * Handles one push message about a new mail. Unless every account's mailbox is full, it looks up
 * the account and folder named in the message and saves the mail with that uid through MailUtil.
 * It then broadcasts the received mail and posts a new-mail notification through
 * PushNotifacationHelper. A completion broadcast follows every attempt that gets past the
 * full-mailbox and empty-folder checks, even when saving throws.
 */
package com.norsavan.client.push;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.norsavan.client.CrashApplication;
import com.norsavan.client.broadcast.ReceiveMailBroadcastSender;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.client.xmpppush.LogUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HandlePushReceiveMail implements IHandlePushMessage{
	
	private static final String LOGTAG = LogUtil.makeLogTag(HandlePushReceiveMail.class);
	private static  final Logger logger = Logger.getLogger(HandlePushReceiveMail.class);
	
	private ReceiveMailBroadcastSender sender;
	private Context context;
	
	public HandlePushReceiveMail(Context context) {
		this.context = context;
		sender = new ReceiveMailBroadcastSender(context);
	}
	@Override
	public void handlerPushMsg(PushMsg msg) {
		Log.i(LOGTAG,"收到的push消息为："+msg);
		logger.info("handlerPushMsg:"+msg);
		
		if(GlobleData.isAllUserMailFull()){
			/* 所有用户邮件都满了，不可以接收邮件了 */
			Message message = new Message();
			// The application gets this message with code -600, and the method returns before any
			// account lookup or completion broadcast.
			message.what = -600;
			((CrashApplication)context.getApplicationContext()).sendMessage(message);
			return;
		}
		UserAccount ua = GlobleData.getAccount(msg.username);
		Folder folder = ua.getFolderByFullName(msg.folder);
		// A folder whose mail count is zero or less ends the handling with no download and no
		// completion broadcast.
		if(folder.getMailNum()<=0){
			return;
		}
		
		List<Long> list = new ArrayList<Long>();
		list.add(msg.uid);
		try {
			//根据uid在服务端下载指定邮件
			Mail mail = MailUtil.saveMailFromPush(context, msg.uid, ua, folder);
			if(mail != null){
				MailList ml = new MailList(mail);
				// The list entry is given the list id carried by the saved mail before it is
				// broadcast.
				ml.setId(mail.getMailListId());
				//发送接收邮件广播，并提示用户新邮件
				sender.sendDoReceivingMail(ml);
				PushNotifacationHelper.notifyOneNewMail(context,mail.getSender(),msg.username,folder.getFullname(),mail.getRecvDate(),mail.getName());
			}
			
			
		}  catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			e.printStackTrace();
		}finally{
			// Runs after success, a null mail or an exception alike, always passing 1.
			sender.sendDoAfterReceiveMail(1);
		}
	}
	@Override
	public void test(String params) {
		
	}

}
