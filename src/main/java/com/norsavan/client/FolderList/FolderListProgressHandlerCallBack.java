/*
 * Handler callback that drives the title-bar progress bar from fetch status codes. -101 shows the
 * bar, and -100 records the folder list's first visible position in ShowFolderList's statics
 * without touching the bar. Every other code hides the bar. Among negative codes, only those not
 * listed here are reported through ErrorDefine; -23523, -32234, -1235 and -1234 are hidden
 * silently. It returns false so the Handler's own handleMessage still runs.
 */
package com.norsavan.client.FolderList;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norsavan.client.ShowFolderList;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class FolderListProgressHandlerCallBack implements Handler.Callback {
	private static final Logger logger = Logger
			.getLogger(FolderListProgressHandlerCallBack.class);
	private ShowFolderList context;

	public FolderListProgressHandlerCallBack(ShowFolderList c) {
		context = c;
	}

	public boolean handleMessage(Message msg) {
		logger.info("handle message:" + msg);
		if (msg.what == -90000001) {
			// 命令执行完成
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			return false;
		}
		if (-101 == msg.what) {
			context.m_progressBar_title_bar.setVisibility(View.VISIBLE);
		} else if (-102 == msg.what) {
			context.m_progressBar_title_bar.setVisibility(View.GONE);

		} else if (-100 == msg.what) {
			// 网络已经连接要 往下获取邮件
			ShowFolderList.m_firstVisiblePosition = context.m_lv
					.getFirstVisiblePosition();
			ShowFolderList.m_isSetPosition = true;
		} else if (msg.what == -23523) {

			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else if (msg.what == -32234
				|| msg.what == -1235) {

			context.m_progressBar_title_bar.setVisibility(View.GONE);
		} else if (msg.what == -1234) {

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
