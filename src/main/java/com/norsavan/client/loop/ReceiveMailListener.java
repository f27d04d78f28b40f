/*
 * Callbacks run after mails are received and for posting a notification.
 */
package com.norsavan.client.loop;

import com.norsavan.client.dbpojo.Mail;

import java.util.List;

public interface ReceiveMailListener {
	public void doAfterReceiveMails(List<Mail> receiveMails);
	public void doNotifyMessage();

}
