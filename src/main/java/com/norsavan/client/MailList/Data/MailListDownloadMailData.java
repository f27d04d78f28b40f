/*
 * Serializable holder pairing one mail-list entry with the request data used to read it and a
 * local flag that starts false.
 */
package com.norsavan.client.MailList.Data;

import com.norsavan.client.dbpojo.MailList;

import java.io.Serializable;

public class MailListDownloadMailData implements Serializable
{
	private static final long serialVersionUID = 4341570361952346694L;

	public MailList m_mailList;

	public MailListGetIntentData m_mlgid = new MailListGetIntentData();

	public boolean m_local=false;
}
