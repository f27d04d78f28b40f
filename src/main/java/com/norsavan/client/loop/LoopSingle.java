/*
 * Runs the fetch cycle for one account on its own thread. Each pass re-reads the account, sleeps
 * for recvTime minutes, then hands every folder that holds mails to the LoopAction. The thread
 * ends when the account is gone, timed fetching is turned off, all mailboxes are full, or the
 * online and network checks fail.
 */
package com.norsavan.client.loop;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;

public class LoopSingle implements Runnable{

	private static final Logger logger = Logger.getLogger(LoopSingle.class);
	UserAccount ua;
	public LoopHelper.LoopAction loop;
	public LoopSingle(UserAccount ua,LoopHelper.LoopAction loop){
		this.ua = ua;
		this.loop = loop;
	}
	
	public void run(){
		while(true){
			UserAccount nowua = GlobleData.getAccountById(ua.accountId);
			if(nowua==null) return;
			// Stopping here also takes the account out of LoopHelper.map.
			if(nowua.recvTime==0||nowua.recvTime==-1||GlobleData.isAllUserMailFull()){
				LoopHelper.map.remove(nowua.accountId);
				return;//安全处理
			}
			
			try {
				// Example: a recvTime of 15 sleeps 15*1000*60 = 900000 ms.
				Thread.sleep(nowua.recvTime*1000*60);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(GlobleData.isOnline&&!"".equals(GlobleData.IHOST2)&&ZzyUtil.isNetAvailable()&&!ZzyUtil.isTrafficOver()){
				if(loop!=null){
					logger.info("start LoopSingle...");
					int flen = nowua.m_folderList.size();
					for(int j=0;j<flen;j++){
						Folder folder = nowua.m_folderList.get(j);
						if(folder.getMailNum() > 0){
							loopUser(nowua,folder);
						}
					}
					logger.info("end LoopSingle...");
				}
			}else break;
		}
	}
	private void loopUser(UserAccount ua,Folder folder){
		MailListGetIntentData m = new MailListGetIntentData(ua);
		m.m_folder=folder;
		m.count=folder.getMailNum();
		loop.loop(m);
	}
}
