/*
 * Starts each push setup on its own thread and keeps the newest helper in instance.
 * startPushConnect marks the running PushAction as background before starting a new one, so only
 * the latest attempt connects and logs errors.
 */
package com.norsavan.client.push;

import android.content.Context;

import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

public class PushHelper implements Runnable{
	private static final Logger logger = Logger.getLogger(PushHelper.class);
	public static PushHelper instance;
	public volatile PushAction action;
	Context context;
	
	public PushHelper(Context context) {
		this.context = context;
		instance = this;
	}
	
	@Override
	public void run() {
			PushAction a = new PushAction(context);
			synchronized(PushHelper.class){
				action = a;
				// A helper that a newer start has already replaced makes its own action background
				// at once.
				if(instance!=this){
					a.isbackground = true;
				}
			}
			a.action();
	}
	
	public static void startPushConnect(Context context) {
		synchronized(PushHelper.class){
			try{
				if(instance!=null){
					if(instance.action!=null){
						instance.action.isbackground = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
			PushHelper helper = new PushHelper(context);
			Thread t = new Thread(helper);
			t.start();
		}
	}

}
