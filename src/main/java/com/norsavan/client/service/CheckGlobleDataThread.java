/*
 * Polls every five seconds, without end, and reloads the shared global data whenever none is
 * loaded. A load runs only while no account is held and no internal path is set. It opens the
 * writable database, reads the global data from XML through it, then reads the server settings. A
 * failed load is only printed, and the next pass retries it because the condition still holds.
 */
package com.norsavan.client.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.XMLReader;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;

import org.apache.log4j.Logger;

public class CheckGlobleDataThread extends Thread
{
    private static final Logger logger = Logger.getLogger(CheckGlobleDataThread.class);
    
	private Context context;
	
	public static final int SLEEP_TIME = 5*1000;
	
	public CheckGlobleDataThread(Context context)
	{
		super();
		this.context = context;
	}
	
	public static CheckGlobleDataThread checkGlobleDataThread;
	
	/**
	 * Double-checked lazy creation: the first caller's context is the one kept, and every later
	 * call returns that same thread whatever context it passes.
	 */
	public static CheckGlobleDataThread getInstance(Context context)
	{
		if(checkGlobleDataThread==null)
		{
			synchronized (CheckGlobleDataThread.class)
			{
				if(checkGlobleDataThread==null)
				{
					checkGlobleDataThread = new CheckGlobleDataThread(context);
				}
			}
		}
		return checkGlobleDataThread;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			if(GlobleData.getAccountSize() == 0 && GlobleData.internalPath == null)
			{
			    logger.info("init data start");
				try
                {
                    SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context.getApplicationContext()).getWritableDatabase();
                    //初期化全局数据
                    XMLReader.readGlobleData(context, db);
                    //服务端设置读取
                    ServerSetting.getInstance().readServerSetting(context);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
				logger.info("init data end");
			}
			
			try
			{
				Thread.sleep(SLEEP_TIME);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
