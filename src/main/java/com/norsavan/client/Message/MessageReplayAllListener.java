/*
 * Click handler that starts a reply to the fixed mail through MailUtil.replyMail, with the third
 * argument true.
 */
package com.norsavan.client.Message;

import android.content.Context;
import android.view.View;

import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.util.MailUtil;

public class MessageReplayAllListener implements View.OnClickListener
{

	private Context context;
	private Mail mail;

	public MessageReplayAllListener(Context context, Mail _mail)
	{
		this.context = context;
		this.mail = _mail;
	}

	@Override
	public void onClick(View v)
	{
		MailUtil.replyMail(this.context, this.mail, true);
	}
}
