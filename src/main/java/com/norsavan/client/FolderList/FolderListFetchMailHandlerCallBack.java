/*
 * Handler callback that reacts to status codes from mail fetching on the folder screen. Most codes
 * end by hiding the title-bar progress bar, and negative codes also show an error through
 * ErrorDefine. Code -100 instead hides the folder list and saves its first visible position in
 * ShowFolderList's statics, leaving the progress bar as it is. Returning false lets the Handler's
 * own handleMessage run afterwards.
 */
package com.norsavan.client.FolderList;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norsavan.client.ShowFolderList;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class FolderListFetchMailHandlerCallBack implements Handler.Callback {
	private static final Logger logger = Logger
			.getLogger(FolderListFetchMailHandlerCallBack.class);
	private ShowFolderList context;

	public FolderListFetchMailHandlerCallBack(ShowFolderList c) {
		context = c;
	}

	public boolean handleMessage(Message msg) {
		logger.info("handle message:" + msg);
		// 命令执行完成
		if (msg.what == -90000001) {
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			return false;
		}
		if (-100 == msg.what) { // 网络已经连接要 往下获取邮件
			context.m_lv.setVisibility(View.GONE);
			ShowFolderList.m_firstVisiblePosition = context.m_lv
					.getFirstVisiblePosition();
			ShowFolderList.m_isSetPosition = true;
		} else if (msg.what == -23523) {
			ErrorDefine.handleError(context,
					-354256, null);
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else if (msg.what == -32234
				|| msg.what == -1235) {
			ErrorDefine.handleError(context,
					-32234, null);
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else if (msg.what == -1234) {
			ErrorDefine.handleError(context,
					-1234, null);
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else if (msg.what < 0) {// 其它异常情况
			ErrorDefine.handleError(context, msg.what, null);
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else {
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		}
		return false;
	}
}
