/*
 * Loads the mail list for ShowMailList as a progress action. Based on the static
 * ShowMailList.m_folderType, it reads one folder of one account (3), all mail of one account (4),
 * or a cross-account list chosen by type, and each branch sorts with MailUtil's current sort
 * method. The result is stored in the static ShowMailList.m_tempMailListObject before message
 * -354233 is sent to signal that reading is done.
 */
package com.norsavan.client.MailList;

import android.os.Handler;

import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.MailUtil;

import org.apache.log4j.Logger;

public class ReadMailListAction extends ProgressAction {
	ShowMailList context;
	private static final Logger logger = Logger.getLogger(ReadMailListAction.class);
	public ReadMailListAction(ShowMailList context, Handler handler) {
		super(handler);
		this.context = context;
	}



	@Override
	public String getText() {
		return "正在载入...";
	}

	@Override
	public void doAction() throws Exception {
		Action();
	}

	private void Action() {
		logger.info("action: forderType:" + ShowMailList.m_folderType);
		if (ShowMailList.m_folderType == 3) {// 单个账号的指定文件夹
			inOne(context);
		}else if(ShowMailList.m_folderType == 4){// 单个账号的全部邮件
			inOneAll(context);
		}else {
			inAll(context);
		}
		// 通知数据读取完成
		sendMessage(-354233, null);
	}

	/**
	 * 读取指定账号指定文件夹的邮件列表并排序
	 */
	void inOne(ShowMailList context) {
		MailList_Object mailListgetData = new MailList_Object(context,context.m_progressHandler);
		// Reads the screen's m_mailListGetIntentData, so that request must already point at the
		// wanted folder and account.
		mailListgetData.readMailList(context.m_mailListGetIntentData);

		MailUtil.sortMailList(mailListgetData.m_mailListList,MailUtil.getSortMethod());
		ShowMailList.m_tempMailListObject = mailListgetData;
	}
	/**
	 * 按文件夹类型读取多个账号的邮件列表并排序
	 */
	void inAll(ShowMailList context) {
		MailList_Object mailListgetData = new MailList_Object(context,context.m_progressHandler);

		// Types other than 0, 1 and 2 leave the new object's list empty, so the screen receives an
		// empty list.
		mailListgetData.readMailListByType(ShowMailList.m_folderType);
		MailUtil.sortMailList(mailListgetData.m_mailListList,MailUtil.getSortMethod());
		ShowMailList.m_tempMailListObject = mailListgetData;
	}

	void inOneAll(ShowMailList context) {
		MailList_Object mailListgetData = new MailList_Object(context,context.m_progressHandler);

		mailListgetData.readAllMailListByAccount(context.m_mailListGetIntentData);
		MailUtil.sortMailList(mailListgetData.m_mailListList,MailUtil.getSortMethod());
		ShowMailList.m_tempMailListObject = mailListgetData;
	}
}
