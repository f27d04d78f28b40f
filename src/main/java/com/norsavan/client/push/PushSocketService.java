/*
 * Holds connection settings for a push socket: host taken from GlobleData when built, port 7777,
 * and a timeout of IDLE_TIME plus 30 seconds.
 */
package com.norsavan.client.push;

import android.content.Context;

import com.norsavan.data.GlobleData;

import java.net.Socket;

public class PushSocketService {
	public static int IDLE_TIME = 60*1000;
	public static final byte PUSH_SUCC = 0;
	public static final byte PUSH_FAIL = -1;
	public static final byte PUSH_WAIT = -2;
	String host = GlobleData.getHost();
	int port = 7777;
	public Socket socket = null;
	/**
	 * With IDLE_TIME at 60,000 ms this gives 90,000 ms; the sum is taken as each instance is
	 * built, so a later change to IDLE_TIME affects only new instances.
	 */
	int timeout = IDLE_TIME + 30000;
	long first_download = 0;
	long first_upload = 0;
	long second_download = 0;
	long second_upload = 0;
	Context context;
	public PushSocketService(Context context){
		this.context = context;
	}
}
