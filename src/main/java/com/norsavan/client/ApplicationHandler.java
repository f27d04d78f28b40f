/*
 * Turns result codes from background work into user feedback on the UI thread. Messages are
 * dispatched on msg.what. Send results update the notification through NotificationHelper, while
 * connection and account errors show toasts or dialogs, mostly only when the client is on top. The
 * static GlobleData.ISALL flag suppresses several error toasts, and codes -5 and -600 reset it.
 * Send-related codes read the mail subject from the static contextww, which must be set before
 * those messages arrive.
 */
package com.norsavan.client;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.SendMail.ProgressBarThread;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class ApplicationHandler extends Handler {

	private static final Logger logger = Logger.getLogger(ApplicationHandler.class) ;
	private Context context ;
	
	/**
	 * Send_Mail screen whose mail subject fills the send notifications; it is read for codes 1,
	 * -402 and, through handleSendMailFailure, 2.
	 */
	public static Send_Mail contextww ;
	
	public ApplicationHandler(Context context){
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// sent the message.
		super(context.getMainLooper()) ;
		this.context =context ;
	}
	@Override
	public void handleMessage(Message msg) {
		System.out.println("applicationHandler:" + msg + " " + GlobleData.ISALL);
		logger.info("receive message:" + msg.what);
		switch (msg.what) {
		case 1:
			// The shared ProgressBarThread flag is cleared on each send outcome before the
			// notification is shown.
			ProgressBarThread.tag = false;
			NotificationHelper.sendMailFinish(context,
					R.string.send_mail_nitifi_do_succ,
					"邮件：" + contextww.mail.getSubject(),
					context.getString(R.string.send_mail_nitifi_do_succnotice), 
					true);
			break;
		case 2:
			handleSendMailFailure(msg);
			break;
		case 3:
			if (ZzyUtil.isClientRunTop(context)) {
				ZzyUtil.showToast(context, "无未读邮件！", true);
			}
			break;
		case -5:
			// Errors gathered in GlobleData.ERRORCONLLECTION are shown together in one dialog.
			// They are then cleared, even when the dialog was not shown.
			if (GlobleData.ERRORCONLLECTION.length() > 0) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil
							.createADBuilder(GlobleData.currentContext,
									"无法收取邮件", GlobleData.ERRORCONLLECTION)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
			GlobleData.ISALL = false;
			GlobleData.ERRORCONLLECTION = "";
			break;
		case -2:
			// While ISALL is set, this toast and the similar ones below are skipped.
			if (!GlobleData.ISALL) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil.createToast(context, "邮箱地址或密码错误！", true).show();
				}
			}
			break;
		case -4:
			if (!GlobleData.ISALL) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil.createToast(context, "连接服务器失败！", true).show();
				}
			}
			break;
		case -7:
			// 连接服务器失败
			if (!GlobleData.ISALL) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil.createToast(context, "连接服务器失败！", true).show();
				}
			}
			break;
		case -12:
			if (!GlobleData.ISALL) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil.createToast(context, "连接服务器失败！", true).show();
				}
			}
			break;
		case -14:
			if (!GlobleData.ISALL) {
				if (ZzyUtil.isClientRunTop(context)) {
					ZzyUtil.createToast(context, "邮箱被登录限制！", true).show();
				}
			}
			break;
		case -354286:
			if (ZzyUtil.isClientRunTop(context)) {
				ZzyUtil.showToast(context, "连接升级服务器失败！", true);
			}
			break;
		case -600://exceeding storage limitation
			if (ZzyUtil.isClientRunTop(context)) {
				ZzyUtil
						.createADBuilder(GlobleData.currentContext, "邮箱已满",
								"邮件数量已达上限，请先进行清理。")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
			GlobleData.ISALL = false;
			break;
		case -402:
		    ProgressBarThread.tag = false;
		    String retStr = msg.obj.toString();
            // Drops the last character of the address. A result longer than 25 characters is cut
            // to 20 plus "*", so 30 characters become 21, while results of 21 to 25 characters
            // stay as they are.
            retStr = retStr.substring(0,retStr.length()-1);
            if(retStr.length()>25)
            {
                retStr = retStr.substring(0,20)+"*";
            }
			//通知
            NotificationHelper.sendMailFinish(context,
                    R.string.send_mail_nitifi_do_sendfail ,
                    "邮件："+contextww.mail.getSubject() ,
                    "<"+retStr+">地址不存在！",
                    false);
			break;
		case -403:
            if (ZzyUtil.isClientRunTop(context)) {
                ZzyUtil.showToast(context, "密码错误，请重新登录", true);
            }
            
            break;
		default:
			break;
		}
		logger.info("end handleMessage");
	}
	
	/**
	 * Shows a notification describing why sending the mail failed.
	 * @param msg
	 */
	private void handleSendMailFailure(Message msg) {
		StringBuffer sb = new StringBuffer("") ;
        String retStr = "";
		// Maps msg.arg1 to the failure text. A code not listed here leaves the text empty, but the
		// notification is still sent.
		switch(msg.arg1) {
		case -16:
            retStr = msg.obj.toString();
            // An address over 22 characters keeps its first 22 plus "*", so 30 characters become
            // 23.
            if(retStr.length()>22)
            {
                retStr = retStr.substring(0,22)+"*";
            }
			sb.append("<" + retStr + ">地址不存在!") ;
			break ;
			
		case -15:
			sb.append("发送失败，发件人被暂停！");
			break;
		case -14:
			sb.append("发送失败，发件人被登录限制！");
			break;
		case -13:
			sb.append("发送失败，发件人被暂停！") ;
			break ;
		case -11:
			sb.append("发送失败!");
			break;	
		case -4:
			sb.append("发送失败，中间件内部错误!") ;
			break;
		case -2:
			sb.append("发送失败，邮箱地址或密码错误！") ;
			break;
		}
		//通知
        ProgressBarThread.tag = false;
        NotificationHelper.sendMailFinish(context,
                R.string.send_mail_nitifi_do_sendfail ,
                "邮件："+contextww.mail.getSubject() ,
                sb.toString(), 
                false);
		
	}
	
	}
