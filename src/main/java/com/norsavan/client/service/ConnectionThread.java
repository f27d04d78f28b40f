/*
 * Background loop that tracks whether the mail server can be reached and keeps the push connection
 * alive. Every 30 seconds, when the user is online and the system network is up, it opens a test
 * socket to IHOST on the socket server port. The first success after a disconnected state marks
 * the network connected, shows the notification, and starts MailService and a
 * StateChangeFetchMailThread. An IOException marks the network disconnected and drops the push
 * connection. After a successful probe, and once a sequence is registered, it fills IHOST2 from
 * the server list if that is empty, then probes the push host on port 5222 to restart or reconnect
 * the notification service. All shared state lives in static GlobleData fields.
 */
package com.norsavan.client.service;

import android.content.Context;
import android.content.Intent;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.client.xmpppush.ServiceManager;
import com.norsavan.data.GlobleData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;
import org.calneno.server.data.ServerList;

public class ConnectionThread extends Thread
{
    private static final Logger logger = Logger.getLogger(ConnectionThread.class);
    private Context context;
    /**
     * Interval between probe passes; SLEEP_TIME_2 is the pause between stopping and rebuilding the
     * push service, and TIME_OUT is the connect timeout for both probes, all in milliseconds.
     */
    public static final int SLEEP_TIME = 30 * 1000;
    public static final int SLEEP_TIME_2 = 5 * 1000;
    public static final int TIME_OUT = 10000;
    
    public ConnectionThread(Context context)
    {
        super();
        this.context = context;
        // Seeds the connected flag from the system network state, so the first notification and
        // the first transition check in run start from the real state.
        GlobleData.isNetConnect = ZzyUtil.isSystemNetAvailable(context);
        NotificationHelper.notificationNetwork(this.context);
    }
    @Override
    public void run()
    {
        while(true)
        {
        	// With no accounts there is nothing to probe. This branch can only turn the flag back
        	// on, when the user is online and the network returns, and never turns it off; it then
        	// waits and skips the server probe.
        	if(GlobleData.getAccountSize()==0)
        	{
        		if(GlobleData.isOnline && ZzyUtil.isSystemNetAvailable(this.context) && !GlobleData.isNetConnect)
        		{
        			GlobleData.isNetConnect = true;
        			NotificationHelper.notificationNetwork(this.context);
        		}
        		try
                {
                    Thread.sleep(SLEEP_TIME); // 每一次连接检测间隔*秒
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
        		continue;
        	}

            if(GlobleData.isOnline && ZzyUtil.isSystemNetAvailable(this.context))
            {
            	logger.info("try to connect...");
            	
            	// A fresh socket is made on each pass and closed either right after connecting or
            	// in the finally block, so no socket outlives its pass.
            	SocketAddress socketAddress = new InetSocketAddress(GlobleData.IHOST, GlobalData.SOCKET_SERVER_PORT_IHOST);
            	Socket socket = new Socket();
            	try
            	{
            		socket.connect(socketAddress, TIME_OUT);
            	
            		if(socket != null && !socket.isClosed())
            		{
            			socket.close();
            			logger.warn("connected to server...");
				            // Only the false-to-true transition starts the service and the fetch
				            // thread, so a server that stays reachable does not restart them every
				            // 30 seconds.
				            if(!GlobleData.isNetConnect)
	                        {
	                            logger.warn("connect NotificationService...");
	                            GlobleData.isNetConnect = true;
	                            NotificationHelper.notificationNetwork(this.context);
	                            GlobleData.serviceIntent = new Intent(context.getApplicationContext(), MailService.class);
	                            context.startService(GlobleData.serviceIntent);
	                            new StateChangeFetchMailThread(this.context).start();
	                        }
            				
            				// -1 means no sequence has been registered yet; the IHOST2 lookup and
            				// the push probe wait until MailService has stored one.
            				if(GlobleData.sequence != -1)
            				{
            				// note:: IHOST2
            	    			if(GlobleData.IHOST2.equals(""))
            	    			{
            	    				String username = "";
            	    				if(GlobleData.getAccountSize() > 0)
            	    				{
            	    					if(GlobleData.getAccountByAddTime() != null)
            	    					{
            	    						username = GlobleData.getAccountByAddTime().username;
            	    					}
            	    				}
						            // Uses this sequence and the username of the earliest-added
						            // account (empty when there is none), and takes the first
						            // server returned as IHOST2. If the array is empty, indexing
						            // throws, the generic catch below logs it, and the push probe
						            // is skipped for this pass.
						            ServerList serverList = ConnectionManager.GetServerListEx(context, String.valueOf(GlobleData.sequence), username, 12);
						            GlobleData.IHOST2 = serverList.server[0];
						            logger.info("GlobleData.IHOST2:"+GlobleData.IHOST2);
            	    			}
            				
            	    			//openfire连接测试
                			if (!"".equals(GlobleData.getHost()))
                			{
                				// 5222 is the standard XMPP client port. A successful connect only
                				// proves the host is reachable, so the socket is closed at once.
                				SocketAddress socketAddress2 = new InetSocketAddress(GlobleData.getHost(), 5222);
                    			Socket socket2 = new Socket();
                    			try
                    			{
                    				socket2.connect(socketAddress2, TIME_OUT);
                    				if(socket2 != null && !socket2.isClosed())
                        			{
                    					socket2.close();
                    					logger.warn("connected to openfire server...");
                    					if (GlobleData.notificationService != null) {
                    						// A notification service without an XMPP manager is
                    						// torn down, through the held ServiceManager if there
                    						// is one or else by stopping NotificationService.
                    						// After a 5-second pause, which blocks this loop, a
                    						// new ServiceManager is built for the same host and
                    						// sequence and kept globally.
                    						if (GlobleData.notificationService.getXmppManager() == null) {
                    							logger.warn("notificationservice restart...");
                    							if (GlobleData.xmppService != null) {
                    								GlobleData.xmppService.stopService();
                    							}
                    							else {
                    								context.stopService(new Intent(context.getApplicationContext(), NotificationService.class));
                    							}
                    							// note:: 没有好的办法,5秒后重连
                                        		try {
                                        			Thread.sleep(SLEEP_TIME_2);
                                        		}
                                        		catch (InterruptedException e) {
                                        			e.printStackTrace();
                                        		}
                                        		ServiceManager serviceManager = new ServiceManager(context, GlobleData.getHost(), new StringBuilder(
												String.valueOf(GlobleData.sequence)).toString());
												serviceManager.startService();
												GlobleData.xmppService = serviceManager;
                    							}
                    						else {
                    							// A manager that exists but is disconnected only
                    							// gets a reconnect; a connected one is left alone.
                    							if (!GlobleData.notificationService.getXmppManager().isConnected()) {
                    								logger.warn("notificationService connect...");
                    								GlobleData.notificationService.connect();
                    							}
                    						}
                    					}
                        			}
                    			}
                    			catch(Exception e)
			                    {
			                    	// A failed push probe leaves isNetConnect unchanged; only the
			                    	// main server probe sets that flag.
			                    	logger.warn("connected to openfire server failed...");
			                    }
			                    finally {
			                    	try {
			                    		if (socket2 != null && !socket2.isClosed()) {
			                    			socket2.close();
			                    		}
			                    	}
			                    	catch (IOException e) {
			                    		e.printStackTrace();
			                    	}
			                    }
                    			}
            				}
				}
            	}
            catch(IOException e)
            {
            	// Only a true-to-false transition updates the notification and drops an open push
            	// connection, mirroring the connect branch above.
            	logger.warn("cannot connect to server...");
            	if(GlobleData.isNetConnect)
                {
                    logger.warn("diconnect NotificationService...");
                    GlobleData.isNetConnect = false;
                    NotificationHelper.notificationNetwork(this.context);
                    if (GlobleData.notificationService != null && GlobleData.notificationService.getXmppManager() != null && GlobleData.notificationService.getXmppManager().getConnection() != null &&
                    		GlobleData.notificationService.getXmppManager().getConnection().isConnected()) {
                    	GlobleData.notificationService.disconnect();
                    }
                }
                
            	}
            	catch(Exception e)
                {
                    e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
                }
            	finally {
            		try {
	            		// Covers every exit from the try, including a failed connect, so the probe
	            		// socket is released each pass.
	            		if (socket != null && !socket.isClosed()) {
	            			socket.close();
            			}
            		}
            		catch (IOException e) {
						e.printStackTrace();
					}
            	}
                
            }
            
            try
            {
                // Reached after every pass with accounts, whether the probe ran or was skipped
                // because the user was offline or the network was down.
                Thread.sleep(SLEEP_TIME); // 每一次连接检测间隔*秒
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        
    }

}
