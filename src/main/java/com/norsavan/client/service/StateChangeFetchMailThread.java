/*
 * One-shot thread that walks the accounts by index and starts mail receipt for each one with a
 * positive recvTime. Before each account it checks connectivity, online status and the traffic
 * limit again. ConnectionThread starts it when the server becomes reachable again.
 */
package com.norsavan.client.service;

import android.content.Context;

import com.norsavan.client.MailList.MailListDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

/**
 * <br>功能名称：用于帐号状态改变接收邮件<br>
 */
public class StateChangeFetchMailThread extends Thread {
    
    private Context context;
    public StateChangeFetchMailThread(Context context){
        this.context = context;
    }
    

    @Override
    public void run() {
        // The size is read once, so accounts added during the walk are not visited.
        int size = GlobleData.getAccountSize();
        for(int i = 0 ; i<size; i++){
            UserAccount ua = GlobleData.getAccountByIndex(context, i);
            if(ua.recvTime > 0 && ZzyUtil.isConnected(context) && GlobleData.isOnline && !ZzyUtil.isTrafficOver(context)){
               MailListDoHandle.receiveMail(context, i ,null);
            }
        }
    }
}
