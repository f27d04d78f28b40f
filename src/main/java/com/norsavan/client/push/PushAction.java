/*
 * Brings up push delivery for the stored accounts on a worker thread. action() waits until a push
 * host, a device sequence and at least one account exist, then fetches per-account server
 * settings. It registers each account with the push server, then connects to or restarts the XMPP
 * notification service. The isbackground flag, set from another thread by PushHelper when a newer
 * attempt starts, silences error logging and skips the connect step. Because the flag is read
 * between steps, a run already inside doPushConnect goes on.
 */
package com.norsavan.client.push;

import android.content.Context;
import android.content.Intent;

import com.norsavan.client.SocketService;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.client.xmpppush.ServiceManager;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;
import org.calneno.server.data.ServerSettings;

public class PushAction {
	private static final Logger logger = Logger.getLogger(PushAction.class);

	private ServiceManager serviceManager;
	
	/**
	 * Volatile so that a flag set by another thread is seen by the thread running action();
	 * nothing here resets it to false.
	 */
	public volatile boolean isbackground = false;
	
	boolean loaded = false;
	
	/**
	 * Cleared only after settings are fetched, which ends the wait loop in action().
	 */
	private boolean NoHost2 = true;
	
	Context context;
	public PushAction(Context context) {
       this.context = context;
	}
	
	public void action(){
				
	        
		// Polls every 100 ms, with no timeout, until GlobleData.IHOST2 is non-empty and the device
		// sequence and an account are there to register (a first login can resolve IHOST2 before
		// either). Settings are fetched once, then the loop ends after one more sleep.
		while(this.NoHost2 == true){
			//没有推送服务器ip
			if(!"".equals(GlobleData.IHOST2) && GlobleData.sequence != -1 && GlobleData.getAccountSize() > 0){
				getPushSetting();
				NoHost2 = false;
			}
			
			try{
				Thread.sleep(100);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		// Registration runs even for a superseded run; only the connect step below is skipped when
		// isbackground is set.
		doPushRegister();
		if(!isbackground){
			try {
				doPushConnect();
			} catch (Exception e) {
				if (!isbackground) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
		}
	}
	
	private void getPushSetting(){
		for (int i = 0; i < GlobleData.getAccountSize(); i++) {
			// Only accounts whose pushServer is still 0 are queried, so accounts already set up
			// are not fetched again.
			if (GlobleData.getAccountByIndex(context,i).pushServer == 0) {
				try {
					SocketService service = new SocketService();
					ServerSettings ss = service.GetSettingsEx(context,GlobleData.getAccountByIndex(context,i));
					// A return code of 0 copies the fax setting, push count and push folders from
					// the server; pushServer stays 0 if the reported count is 0.
					if (ss.ReturnCode == 0) {
						GlobleData.getAccountByIndex(context,i).faxServer = ss.fax;
						GlobleData.getAccountByIndex(context,i).pushServer = ss.pushCount;
						GlobleData.getAccountByIndex(context,i).pushFolder = ss.folder;
					} else {
						// Any other return code leaves pushServer at 0 and falls back to INBOX
						// alone; an exception leaves the account unchanged.
						GlobleData.getAccountByIndex(context,i).pushFolder = new String[]{"INBOX"};
					}
				} catch (Exception e) {
					if (!isbackground) {
						e.printStackTrace();
						logger.error(ZzyUtil.dumpThrowable(e));
					}
				}
			}
		}
	}
	/*
	为每个账户向push server注册
	 */
	private void doPushRegister() {
		logger.info("doPushRegister: push register");
		// One connection to IHOST on its fixed port serves the registration of every account.
		SocketService pushService = new SocketService(GlobleData.IHOST,GlobalData.SOCKET_SERVER_PORT_IHOST);
		for (int i = 0; i < GlobleData.getAccountSize(); i++) {
			UserAccount ua = GlobleData.getAccountByIndex(context,i);
			try {
				// A failing account is logged and skipped, so the remaining accounts still
				// register.
				pushService.PushRegister(context,String.valueOf(GlobleData.sequence), ua.username, ua.password, 0, 12);
			} catch (Exception e) {
				if (!isbackground) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
		}
	}

	/*
	连接XMPP推送服务，必要时重新启动serviceManager
	 */
	private void doPushConnect() {
		logger.info("doPushConnect: push connect...");
		boolean push = true;
		if (push) {
			if (GlobleData.notificationService != null) {
				if (GlobleData.notificationService.getXmppManager() != null) {
					logger.info("xmppUsername:" + GlobleData.notificationService.getXmppManager().getXmppUsername());
					logger.info("GlobleData.sequence:"+GlobleData.sequence);
				} else {
					logger.info("XmppManager is null");
				}
				if (GlobleData.notificationService.getExecutorService() != null) {
					logger.info("ExecutorService isTerminated:" + GlobleData.notificationService.getExecutorService().isTerminated());
					logger.info("ExecutorService isShutdown:" + GlobleData.notificationService.getExecutorService().isShutdown());
				}
				// A manager that exists but is disconnected is reconnected in place.
				if (GlobleData.notificationService.getXmppManager() != null && !GlobleData.notificationService.getXmppManager().isConnected()) {
					GlobleData.notificationService.connect();
				} else if (GlobleData.notificationService.getXmppManager()==null) {
					logger.warn("notificationservice restart...");
					if (GlobleData.xmppService != null) {
						GlobleData.xmppService.stopService();
					} else {
						context.stopService(new Intent(context.getApplicationContext(), NotificationService.class));
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ServiceManager serviceManager = new ServiceManager(context,GlobleData.getHost(), GlobleData.sequence + "");
					serviceManager.startService();
					GlobleData.xmppService = serviceManager;
				}
				
			} else {
				// No service yet: a new ServiceManager is started and published in
				// GlobleData.xmppService so a later run can stop it.
				this.serviceManager = new ServiceManager(context,GlobleData.getHost(), GlobleData.sequence + "");
				this.serviceManager.startService();
				GlobleData.xmppService = serviceManager;
			}
		}

	}

}
