/*
 * Names the account, folder full name and server uid of one mail announced by push, as
 * HandlePushReceiveMail reads them.
 */
package com.norsavan.client.push;

public class PushMsg {

	public String username;
	public String folder;
	public long uid;
	public PushMsg(String username, String folder, long uid) {
		super();
		this.username = username;
		this.folder = folder;
		this.uid = uid;
	}
	@Override
	public String toString() {
		return "PushMsg [username=" + username + ", folder=" + folder + ", uid=" + uid + "]";
	}
}
