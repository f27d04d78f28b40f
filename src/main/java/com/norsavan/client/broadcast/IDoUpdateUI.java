/*
 * Callbacks for the before, per-mail and after stages of receiving mail.
 */
package com.norsavan.client.broadcast;

import com.norsavan.client.dbpojo.MailList;

public interface IDoUpdateUI {
	public void doBeforeReceiveMail();
	public void doReceivingMail(MailList ml);
	public void doAfterReceiveMail(int msgCount);
}
