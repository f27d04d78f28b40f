/*
 * Main-thread Handler that applies the result of loading user-defined folders to ShowFolderList.
 * Three codes end loading with a toast or a network-unavailable message. Any other code rebuilds
 * m_selDefData from the account's folder list and points m_data at either the full list or the
 * static non-user list, depending on m_isExpanded. It then notifies the adapter. Every path ends
 * the self-folder progress wrapper when one exists.
 */
package com.norsavan.client.FolderList;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class FolderListHandlerCallBack extends Handler {
	private static final Logger logger = Logger
			.getLogger(FolderListHandlerCallBack.class);

	private ShowFolderList context;

	public FolderListHandlerCallBack(ShowFolderList c) {
		// Bound to the main looper whatever thread creates it, so messages sent from background
		// threads are handled on the UI thread, where views may be changed.
		super(Looper.getMainLooper());
		context = c;
	}

	@Override
	public void handleMessage(Message msg) {
		logger.info("handle message:" + msg);

		switch (msg.what) {
		case -90000001:

			// The wrapper is null-checked on every path because messages can arrive when no
			// self-folder progress is showing.
			if (context.selfFolderWrapper != null) {
				context.selfFolderWrapper.doneProgress();
			}
			context.m_progressBar_title_bar.setVisibility(View.GONE);

			ZzyUtil
					.showToast(
							context,
							R.string.setting_errorcode_no_selfdefine,
							true);

			break;
		case -32234:
			if (context.selfFolderWrapper != null) {
				context.selfFolderWrapper.doneProgress();
			}
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			ErrorDefine.handleNetworkUnavailable(context);
			break;
		case -1235:
			if (context.selfFolderWrapper != null) {
				context.selfFolderWrapper.doneProgress();
			}
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			ErrorDefine.handleNetworkUnavailable(context);
			break;
		default:

			// m_selDefData is rebuilt from scratch: folders for which FolderUtil.inNoSelDef
			// returns true are skipped, and the rest become the user-defined list.
			context.m_selDefData.clear();
			for (int i = 0; i < context.m_currentUserAccount.m_folderList
					.size(); i++) {
				Folder ff = context.m_currentUserAccount.m_folderList
						.get(i);
				if (FolderUtil.inNoSelDef(ff.getName())) {
				} else {
					context.m_selDefData.add(ff);
				}
			}
			if (context.m_isExpanded) {
				// Expanded shows all of the account's folders by sharing the same list object;
				// collapsed uses the static m_notSelfData list.
				context.m_data = context.m_currentUserAccount.m_folderList;
			} else {
				context.m_data = ShowFolderList.m_notSelfData;
			}

			context.m_lv.setSelection(5);
			context.m_lv.setVisibility(View.VISIBLE);

			if (context.selfFolderWrapper != null) {
				context.selfFolderWrapper.doneProgress();
			}

			// With no user-defined folders, the group is forced to collapsed and a toast is shown.
			// m_data keeps the list chosen above, but the adapter reads m_isExpanded and so hides
			// any user rows.
			if (context.m_selDefData != null
					&& context.m_selDefData.size() == 0) {
				context.m_isExpanded = false;
				ZzyUtil.showToast(context, R.string.setting_errorcode_no_selfdefine, true);
			}

			context.m_ia.notifyDataSetChanged();
			break;
		}
	}
}
