/*
 * Carries a sender, recipient and folder for one push notification and formats them for logs.
 */
package com.norsavan.client.push;

public class PushNotifyMessage {
	public String from;
	public String to;
	public String folder;
	public PushNotifyMessage(String from, String to, String folder) {
		super();
		this.from = from;
		this.to = to;
		this.folder = folder;
	}
	@Override
	public String toString() {
		return "PushNotifyMessage [from=" + from + ", to=" + to + ", folder=" + folder + "]";
	}
	
}
