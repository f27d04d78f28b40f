/*
 * Drives timed mail fetching. run polls every 10 seconds, records in the shared static map which
 * accounts have a positive recvTime, and keeps one repeating 5-minute alarm alive while that map
 * is not empty. The alarm broadcasts FETCH_FREQUENCE_ACTION to the AlarmReceiver registered in the
 * constructor, which holds the ReceiveLoop used as the LoopAction. When the host is unset, the
 * network or traffic check fails, or the app is offline, the alarm is cancelled and the map
 * emptied.
 */
package com.norsavan.client.loop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.broadcast.AlarmReceiver;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class LoopHelper implements Runnable{
	private static final Logger logger = Logger.getLogger(LoopHelper.class);
	/**
	 * Keyed by account id and shared with LoopSingle, which also removes entries; the accesses
	 * here synchronize on the map.
	 */
	public static HashMap<Long,Integer> map = new HashMap<Long,Integer>();//记录已经设置好了的用户
	/**
	 * True while the repeating alarm is scheduled; because it is static, all instances see one
	 * value.
	 */
	public static boolean isLoop = false;
	public boolean stop = false;
	/**
	 * 循环处理对象
	 */
	public LoopAction loop;
	Context service;
	public LoopHelper(Context service){
		this.service = service;
		loop = new ReceiveLoop(service);
		//注册闹钟广播
		AlarmReceiver ar=new AlarmReceiver(loop);
		IntentFilter inf=new IntentFilter(AlarmReceiver.FETCH_FREQUENCE_ACTION);
		service.registerReceiver(ar, inf);
	}
	@Override
	public void run() {
		logger.info("start loop thread...");
		while(true){
			if (!"".equals(GlobleData.IHOST2)
						&& ZzyUtil.isNetAvailable()
						&& !ZzyUtil.isTrafficOver()&&GlobleData.isOnline) {
				int ulen = GlobleData.getAccountSize();
					for(int i=0;i<ulen;i++){
						UserAccount ua = GlobleData.getAccountByIndex(service,i);
						// 检查是否加入定时收取
						synchronized (map) {
							// An account joins the map only once, and the first account to join
							// while no alarm is set starts the alarm. Both the first trigger and
							// the repeat are 5*60*1000 = 300000 ms of elapsed real time, and the
							// alarm wakes the device.
							if (ua!=null && !map.containsKey(ua.accountId) && ua.recvTime > 0) {
								map.put(ua.accountId, -30);
								if (!isLoop) {
									logger.info("start alarm receive...");
									isLoop = true;
									AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
									Intent intent = new Intent(AlarmReceiver.FETCH_FREQUENCE_ACTION);
									PendingIntent pIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
									long triggerAtTime = SystemClock.elapsedRealtime()+5*60*1000;
									int interval = 5*60*1000;//5分钟的间隔
									am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, pIntent);
								}
							}else if(ua!=null && ua.recvTime <= 0 && map.containsKey(ua.accountId)){//要停止定时收取
								System.out.println("remove set handed fetch account...");
								map.remove(ua.accountId);
							}
						}
						//如果删除掉已经有了的定时收取用户
						synchronized (map) {
							// Removing through the iterator, not through map.remove, keeps the
							// keySet iteration valid while entries for accounts deleted from
							// GlobleData are dropped.
							Iterator<Long> it = map.keySet().iterator();
							while(it.hasNext()){
								long accountId = it.next();
								if(GlobleData.getAccountById(accountId)==null&&map.containsKey(accountId)){
									//删除定时轮询
									System.out.println("remove user loop map...");
									it.remove();
								}
							}
						}
						//停止所有的设置闹钟
						if(map.size() == 0 && isLoop){
							stopAlarm();
						}
					}
				try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(loop==null){
				}
			}else{
				// Going offline resets everything, so accounts are added again and the alarm
				// restarts once the conditions hold.
				if(isLoop){
					stopAlarm();
				}
				synchronized (map) {
					if(!map.isEmpty()){
						map.clear();
					}
				}
				try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Rebuilds the same broadcast intent with request code 0, so the PendingIntent matches the
	 * scheduled one and cancel removes it.
	 */
	public void stopAlarm(){
		logger.info("stop alarm receive...");
        System.out.println("stop alarm receive...");
		AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(AlarmReceiver.FETCH_FREQUENCE_ACTION);
		PendingIntent pIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
		am.cancel(pIntent);
		isLoop = false;
	}
	
	public static interface LoopAction{
		public void loop(MailListGetIntentData m);
	}
}
