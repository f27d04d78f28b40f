/*
 * Holds the sender, recipient account, folder full name, receive time and name of one new mail,
 * which PushNotifacationHelper keeps as the latest mail for its notification.
 */
package com.norsavan.client.push;

import java.util.Date;

public class NotifyNewMailMessage {
	public String from;
	public String to;
	public String folder;// fullname
	public Date recvTime;
	public String name;
	public NotifyNewMailMessage(String from, String to, String folder, Date recvTime, String name) {
		super();
		this.from = from;
		this.to = to;
		this.folder = folder;
		this.recvTime = recvTime;
		this.name = name;
	}

	@Override
	public String toString() {
		return "NotifyNewMailMessage [from=" + from + ", to=" + to + ", name=" + name + ", folder=" + folder + ", recvTime=" + recvTime + "]";
	}
}
