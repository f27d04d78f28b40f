/*
 * Handles a tap on the list's load-more button. In order, it checks that the app is in online
 * mode, that the network is connected and that traffic is not over, and it shows a toast and stops
 * at the first failure. If storage is reported full, it posts message -600 to the application
 * instead. Otherwise, a tap while this account is already receiving only clears the receiving flag
 * and returns. A tap when idle relabels the button, rebuilds the screen's request data for the
 * current folder and queues a MailListReceiveThread with the receive manager.
 */
package com.norsavan.client.MailList;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.norsavan.client.CrashApplication;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.receive.ReceiveMailThread;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * 下载邮件列表监听
 */
public class MailListViewMoreListener implements View.OnClickListener {
    private Button m_button;
    private ShowMailList context;
    private static final Logger logger = Logger.getLogger(MailListViewMoreListener.class);

    public MailListViewMoreListener(ShowMailList context, Button button) {
        m_button = button;
        this.context = context;
    }

    private void setMailListGetIntentData(ShowMailList mailList) {
        // Builds a fresh request from the global account that matches the current username, points
        // it at ShowMailList's current folder and sets count to that folder's mail number.
        mailList.m_mailListGetIntentData = new MailListGetIntentData(GlobleData.getAccount(mailList.m_currentUserAccount.username));
        mailList.m_mailListGetIntentData.m_folder = ShowMailList.m_curFolder;
        mailList.m_mailListGetIntentData.count = mailList.m_mailListGetIntentData.m_folder.getMailNum();
    }

    @Override
    public void onClick(View arg0) {
        logger.info("click see more to load more mails...");
        if (!GlobleData.isOnline)//如果状态已经改变到离线状态，则不收取邮件
            ZzyUtil.createToast(context,
                    R.string.mc_toast_recieve_fail_isonline, true).show();
        else if (!ZzyUtil.isConnected(context)) {
            // 如果网络未连接
            ZzyUtil.createToast(context,
                    R.string.mc_toast_recieve_fail_net, true).show();
        } else if (ZzyUtil.isTrafficOver(context)) {
            ZzyUtil.createToast(context,
                    R.string.recevie_mail_fail, true).show();
        } else {
            //如果空间不足......
            if (GlobleData.isAllUserMailFull()) {
                Message msg = new Message();
                // 通知应用存储空间不足
                msg.what = -600;
                CrashApplication application = (CrashApplication) context.getApplicationContext();
                application.sendMessage(msg);
            } else {
                // The flag is read and cleared under GlobleData.receivingMailLock, so the check
                // and the write form one step for other threads that take the same lock.
                synchronized (GlobleData.receivingMailLock) {
                    if (context.m_currentUserAccount.isReceivingMail) {//如果该用户已经在收取邮件......点击有效，取消该事件！
                        context.m_currentUserAccount.isReceivingMail = false;
                        return;
                    }
                }
                m_button.setText(" \u6b63\u5728\u6536\u53d6\u90ae\u4ef6...... ");
                setMailListGetIntentData(context);
                // Receive arguments are the screen, its account, the current folder, 1 and the
                // fetch signal type; progress goes to the screen's m_progressHandler.
                ReceiveMailThread t = new MailListReceiveThread(
                        context,
                        context.m_currentUserAccount,
                        ShowMailList.m_curFolder,
                        1,
                        MailListReceiveThread.FETCH_SIGNAL_TYPE, context.m_progressHandler
                );
                GlobleData.receiveMailManager.addReiceiveThread(t);
            }
        }
    }

}
