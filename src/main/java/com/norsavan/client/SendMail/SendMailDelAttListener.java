/*
 * Removes one attachment when its delete button is clicked, using the position captured at
 * construction and the list shared with SendMailAdapter. Removing it notifies the adapter, whose
 * getView builds new listeners with current positions. An empty list hides the attachment ListView
 * and resets the mail's count and list; otherwise the ListView height is recalculated.
 */
package com.norsavan.client.SendMail;

import android.view.View;

import com.norsavan.client.Send_Mail;
import com.norsavan.client.dbpojo.Attachment;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

//  删除附件监听器
public class SendMailDelAttListener implements View.OnClickListener {

	private static final Logger logger = Logger
			.getLogger(SendMailDelAttListener.class);

	private Send_Mail context;
	private int position;
	private List<Attachment> attachList;

	public SendMailDelAttListener(Send_Mail _context, int _position,
			List<Attachment> _attachList) {
		this.context = _context;
		this.position = _position;
		this.attachList = _attachList;
	}

	public void onClick(View v) {
		// Logged before removal so the removed attachment's id can still be read.
		logger.info("remove attach: position:" + position + " attachId:" + attachList.get(position).getId());

		attachList.remove(position);
		context.la.notifyDataSetChanged();
		if (attachList.size() <= 0) {
			context.listView_attach_add.setVisibility(View.GONE);
			if (context.mail != null) {
				context.mail.setAttachmentCount(0);
				context.mail.setAttachList(new ArrayList<Attachment>());
			}
		} else {
			// 设置listView的高度
			SendMailDoHandle.setListHeight(context);
			context.listView_attach_add.setVisibility(View.VISIBLE);
		}
	}

}
