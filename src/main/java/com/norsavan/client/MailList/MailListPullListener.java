/*
 * Handles pull-to-refresh and load-more on the mail list. Each action first checks the online
 * flag, network connectivity and the traffic limit, showing a toast when a check fails. If the
 * checks pass and the account is not already receiving, it queues a MailListReceiveThread for the
 * current account and folder with the activity's progress handler. Refresh passes receive method 0
 * and load-more passes 1.
 */
package com.norsavan.client.MailList;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norsavan.client.CrashApplication;
import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.receive.ReceiveMailThread;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.custom.PullDownView;
import com.norsavan.data.GlobleData;

public class MailListPullListener implements PullDownView.OnPullDownListener{
	private ShowMailList context;
	public MailListPullListener(ShowMailList _context){
		context = _context;
	}
	/**
	 * 刷新邮件列表
	 */
	@Override
	public void onRefresh() {
		// Every branch that does not start a receive calls RefreshComplete, so the pull header
		// stops its refresh state.
		if (!GlobleData.isOnline) {
			ZzyUtil.createToast(context,
					R.string.mc_toast_recieve_fail_isonline, true).show();
			context.mPullDownView.RefreshComplete();
		} else if (!ZzyUtil.isConnected(context)) {
			ZzyUtil.createToast(context,
					R.string.mc_toast_recieve_fail_net, true).show();
			context.mPullDownView.RefreshComplete();
		} else if (ZzyUtil.isTrafficOver(context)) {
			ZzyUtil.createToast(context, R.string.recevie_mail_fail,
					true).show();
			context.mPullDownView.RefreshComplete();
		} else if (GlobleData.isAllUserMailFull()) {
			context.mPullDownView.RefreshComplete();
			// When every account's mailbox is full, message -600 is sent through the application
			// instead of receiving.
			Message msg = new Message();
			msg.what = -600;
			((CrashApplication) context.getApplicationContext()).sendMessage(msg);
			context.mPullDownView.RefreshComplete();
		} else if (context.m_currentUserAccount.isReceivingMail) {
			context.mPullDownView.RefreshComplete();
		} else {
			int receiveMethod = 0;
			MailListReceiveThread t = new MailListReceiveThread(context,
					context.m_currentUserAccount, ShowMailList.m_curFolder,
					receiveMethod, MailListReceiveThread.FETCH_SIGNAL_TYPE,
					context.m_progressHandler);
			GlobleData.receiveMailManager.addReiceiveThread(t);
			// The no-new-mail flag is set only for refresh, not for load-more.
			GlobleData.isShowNoNewMail = true;
		}
	}

	/**
	 * 下载更多
	 */
	@Override
	public void onMore() {
		if (!GlobleData.isOnline) {
			ZzyUtil.createToast(context,
					R.string.mc_toast_recieve_fail_isonline, true).show();
		} else if (!ZzyUtil.isConnected(context)) {
			ZzyUtil.createToast(context,
					R.string.mc_toast_recieve_fail_net, true).show();
		} else if (ZzyUtil.isTrafficOver(context)) {
			Toast.makeText(context, R.string.recevie_mail_fail,
					Toast.LENGTH_LONG).show();
		} else {
			Log.i("MailListPullListener", "正在自动载入更多。。。");
			// Unlike onRefresh, an ongoing receive is skipped silently here and RefreshComplete is
			// never called.
			if (!context.m_currentUserAccount.isReceivingMail) {
				int receiveMethod = 1;
				ReceiveMailThread t = new MailListReceiveThread(context,
						context.m_currentUserAccount, ShowMailList.m_curFolder,
						receiveMethod, MailListReceiveThread.FETCH_SIGNAL_TYPE,
						context.m_progressHandler);
				GlobleData.receiveMailManager.addReiceiveThread(t);
			}
		}
	}

}
