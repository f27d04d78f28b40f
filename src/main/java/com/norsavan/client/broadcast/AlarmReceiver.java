/*
 * On each alarm broadcast, adds ADD_INTERVAL to a per-account counter and queues every account
 * whose counter has reached its recvTime. The queued accounts then have their mail fetched on a
 * background thread through the LoopAction given to the constructor. The map keeps each account's
 * count since its last fetch and is pruned of accounts GlobleData no longer returns. fetchAccounts
 * is the hand-off list between onReceive and the worker thread, guarded by synchronizing on it.
 * Nothing happens while the host is empty, the network is unavailable, traffic is over the limit
 * or the user is offline.
 */
package com.norsavan.client.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.loop.LoopHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * 300000 ms is five minutes; sendAlarm uses it both as the first delay and as the repeat
	 * period.
	 */
	public static final int FETCH_INTERVAL = 300000; // 5*60*1000
	public static String FETCH_FREQUENCE_ACTION = "com.norsavan.client.frequence.action";
	public static int ADD_INTERVAL = 5;	//轮询邮件间隔
	private static final Logger logger = Logger.getLogger(AlarmReceiver.class);
	private LoopHelper.LoopAction action;
	/**
	 * Maps account id to the count accumulated since that account's last queued fetch.
	 */
	private Map<Long, Integer> map = new ConcurrentHashMap<Long, Integer>(); 
	
	private List<UserAccount> fetchAccounts = new ArrayList<UserAccount>();

	
	/**
	 * @param action 获取服务类
	 */
	public AlarmReceiver(LoopHelper.LoopAction action) {
		this.action = action;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		logger.info("receive system alarm broadcast...");
		System.out.println("收到广播。。。");
		if("".equals(GlobleData.IHOST2) 
				|| !ZzyUtil.isNetAvailable()
				|| ZzyUtil.isTrafficOver() 
				|| !GlobleData.isOnline) {
			return;
		}
		
		clearMap();
		
		//加入轮询设置
		int ulen = GlobleData.getAccountSize();
		for (int i = 0; i < ulen; i++) {
			UserAccount ua = GlobleData.getAccountByIndex(context, i);
			if(ua != null) {
				//如果是新增加的账户，在轮询时间表里新增一条数据
				if (ua != null && !map.containsKey(ua.accountId)) {
					map.put(ua.accountId, 0);
				}
				int currentTime = map.get(ua.accountId);
				currentTime = currentTime + ADD_INTERVAL;
				// Example: with recvTime 15 and ADD_INTERVAL 5 the count goes 5, 10, 15, so the
				// account is fetched on every third broadcast and reset to 0. A recvTime of 0 or
				// less never triggers a fetch.
				if(currentTime >= ua.recvTime && ua.recvTime > 0) {
					logger.info(ua.username + " is loop fetch mail...");
					synchronized (fetchAccounts) {
						fetchAccounts.add(ua);
					}
					System.out.println(ua.username + " is fetching mail...");
					currentTime = 0;
					map.put(ua.accountId, currentTime);
				} 
				else {
					map.put(ua.accountId, currentTime);
				}
			}
		}
		
		executeFetchMail();
	}
	
	
	/**
	 * Copies and clears the shared list while holding its lock, then fetches outside the lock so
	 * onReceive can keep adding accounts. A new thread is started on every broadcast, even when
	 * the list is empty.
	 */
	private void executeFetchMail() {
		new Thread() {

			@Override
			public void run() {
				List<UserAccount> uaList = new ArrayList<UserAccount>();
				synchronized (fetchAccounts) {
					uaList.addAll(fetchAccounts);
					fetchAccounts.clear();
				}
				for(UserAccount ua : uaList) {
					loopUserMail(ua);
				}
			}
		}.start();
	}
	
	private void sendAlarm(Context context, UserAccount ua) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(FETCH_FREQUENCE_ACTION + ua.username);
        intent.putExtra("username", ua.username);
		intent.putExtra("recvTime", ua.recvTime);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long triggerAtTime = SystemClock.elapsedRealtime() + FETCH_INTERVAL;
        System.out.println("已发出广播");
        int interval = FETCH_INTERVAL;
        
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime,
				interval,
				pIntent);
	}
	
	/**
	 * 轮询接收邮件
	 * @param ua 用户帐号信息
	 */
	private void loopUserMail(UserAccount ua) {
		System.out.println("loop开始收取...");
		int flen = ua.m_folderList.size();
		for(int j = 0; j < flen; j++) {
			Folder folder = ua.m_folderList.get(j);
			// Only folders with a positive mail count are polled, and each asks for that many
			// mails.
			if(folder.getMailNum() > 0) {
				MailListGetIntentData m = new MailListGetIntentData(ua);
				m.m_folder = folder;
				m.count = folder.getMailNum();
				action.loop(m);
			}
		}
	}
	
	private void clearMap() {
		synchronized (map) {
			Iterator<Long> it = map.keySet().iterator();
			while (it.hasNext()) {
				long accountId = it.next();
				if (GlobleData.getAccountById(accountId) == null
						&& map.containsKey(accountId)) {
					it.remove();
				}
			}
		}
	}

}
