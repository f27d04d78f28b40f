/*
 * Reacts to messages on the mail-list screen's progress handler, switching on negative message
 * codes to update the ShowMailList activity's title spinner, list, batch-select bar, progress
 * dialog and toasts. Several branches copy a static list held on ShowMailList
 * (m_tempMailListObject or m_searchedList) into the activity's m_mailListObject and then call
 * afterForInOne. afterForInOne refreshes the adapter and calls updateNetWorkViews to set the
 * load-more and refresh controls for the current folder. Negative codes no branch matches go to
 * ErrorDefine.handleError and then MailListDoHandle.afterRec. Non-negative codes do nothing, and
 * handleMessage returns false in every case.
 */
package com.norsavan.client.MailList;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class MailListProgressHandlerCallBack implements Handler.Callback {
	private static final Logger logger = Logger.getLogger(MailListProgressHandlerCallBack.class);
	private ShowMailList context;

	public MailListProgressHandlerCallBack(ShowMailList context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		logger.info("handle message:" + msg);
		// Code -101 shows the title spinner and the load-more button, and code -102 hides the
		// spinner and ends the pull-down refresh.
		if (-101 == msg.what) {
			context.m_progressBar_title_bar.setVisibility(View.VISIBLE);
			MailListDoHandle.showOrHideAddMoreButton(context, true);
		} else if (-102 == msg.what) {
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			context.mPullDownView.RefreshComplete();
			afterForInOne();
		} else if (-354233 == msg.what) {
			// The list is assigned even when the static list is null, so the null check below
			// guards only the unread test that clears the new-mail notification.
			context.m_mailListObject = ShowMailList.m_tempMailListObject;
			if (null != ShowMailList.m_tempMailListObject
					&& ShowMailList.m_tempMailListObject.hasUnreadMailList()) {
				PushNotifacationHelper.clearNewMailNotification(context);
			}
			afterForInOne();
		} else if (-45322 == msg.what) {
			// This shows the batch-select bar when any mail is checked but never hides it; code
			// -45325 hides it.
			if (context.m_mailListObject.getCheckedMailList().size() > 0) {
				context.m_layout_batchSelect.setVisibility(View.VISIBLE);
			}

		} else if (-45324 == msg.what) {

			// The progress dialog is created on the first request with arg1 equal to 1 and reused
			// afterwards, with only its title and text reset from the bundle.
			Bundle bundle = msg.getData();
			if (null != bundle) {
				// 仅当 arg1 为 1 时显示进度对话框
				if (msg.arg1 == 1) {
					if (context.m_progressDialog == null) {
						context.m_progressDialog = new ProgressDialog(context);
						context.m_progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						context.m_progressDialog.setIndeterminate(true);
					}
					context.m_progressDialog.setMessage(bundle
							.getString("text"));
					context.m_progressDialog.setTitle(bundle
							.getString("title"));
					context.m_progressDialog.show();
				}
			}
		} else if (-45325 == msg.what) {
			// In search results only the title is refreshed and the shown list is kept, so the
			// static list does not replace the search hits.
			if (context.m_isInSearchResult) {

				MailListDoHandle.setSearchTitle(context, ShowMailList.m_lastKey);
			} else {
				context.m_mailListObject = ShowMailList.m_tempMailListObject;
			}
			// This counts the checked rows, so three rows with none checked give 0 and the batch
			// bar is hidden.
			int checkCount = 0;
			for (int i = 0; i < context.m_mailListObject.m_mailListList.size(); i++) {
				if (context.m_mailListObject.m_mailListList.get(i).isCheck()) {
					checkCount++;
				}
			}
			if (checkCount == 0) {
				context.m_layout_batchSelect.setVisibility(View.GONE);
			}
			afterForInOne();

			// The null check is needed because the dialog exists only after a -45324 message with
			// arg1 set to 1.
			if (null != context.m_progressDialog
					&& context.m_progressDialog.isShowing()) {
				context.m_progressDialog.dismiss();
			}
			return false;
		} else if (-45321 == msg.what) {
			Bundle bundle = msg.getData();
			// Without a "mess" count a generic revert-failure toast is shown, and otherwise the
			// count goes into a "target folder does not exist" message.
			String mess = bundle.getString("mess");
			if (mess == null) {
				ZzyUtil.createToast(context, R.string.revert_failure_str,
						true).show();
			} else {
				ZzyUtil.createToast(context, "目标邮件夹不存在，" + mess + "封邮件还原失败!",
						true).show();
			}
		} else if (-354281 == msg.what) {
			doAfterSearch();
		} else if (-354242 == msg.what) {
			context.m_progressBar_title_bar.setVisibility(View.GONE);
			context.m_mailListObject = ShowMailList.m_tempMailListObject;
			afterForInOne();
		} else if (msg.what == -354284) {
			if (context.m_isInSearchResult) {
				// 当前是一个搜索结果界面
				context.m_mailListObject = ShowMailList.m_searchedList;

				MailListDoHandle.setSearchTitle(context, ShowMailList.m_lastKey);
			} else {
				context.m_mailListObject = ShowMailList.m_tempMailListObject;
			}
			afterForInOne();
		} else if (msg.what == -23523) {

			// Code -23523 is reported to ErrorDefine under the code -354256, not its own.
			ErrorDefine.handleError(context, -354256, null);
			MailListDoHandle.afterRec(context);
		}else if (msg.what == -32234) {

			ErrorDefine.handleError(context, -32234, null);
					
			MailListDoHandle.afterRec(context);
		}
		else if (msg.what == -1234) {

			ErrorDefine.handleError(context, -1234, null);
			MailListDoHandle.afterRec(context);
		} // 其它错误
		else if (msg.what < 0) {
			ErrorDefine.handleError(context, msg.what, null);
			MailListDoHandle.afterRec(context);
		}
		return false;
	}

	/**
	 * this is called after 搜索结果返回.
	 */
	private void doAfterSearch() {
		context.m_isInSearchResult = true;// 代表是进入了搜索结果

		// The list view is hidden when the search returned no rows.
		if (ShowMailList.m_searchedList.m_mailListList.size() <= 0) {
			context.m_no_item.setText(R.string.sml_text_show_none_result_str);
			context.m_no_item.setVisibility(View.VISIBLE);
			context.m_lv.setVisibility(View.GONE);
		} else {
			context.m_no_item.setVisibility(View.GONE);
			context.m_lv.setVisibility(View.VISIBLE);

		}
		context.m_no_item.setVisibility(View.GONE);
		MailListDoHandle.setSearchTitle(context, ShowMailList.m_lastKey);
		// While results are shown, refresh and compose are hidden and the keyword box is cleared.
		context.m_imagebutton_refrash.setVisibility(View.INVISIBLE);
		context.m_imagebutton_write.setVisibility(View.GONE);
		((EditText) context.findViewById(R.id.sml_edit_searchkeyword))
				.setText("");
		context.m_mailListObject = ShowMailList.m_searchedList;

		afterForInOne();
		// The header is hidden after afterForInOne because updateNetWorkViews may have just shown
		// it with setShowHeader.
		context.mPullDownView.setHideHeader();
		MailListDoHandle.closeSearchBar(context);
		context.m_progressBar_title_bar.setVisibility(View.GONE);
	}

	/**
	 * 刷新列表显示，并更新相关界面元素。
	 */
	private void afterForInOne() {
		Log.e("handler", "after for in one excute......");
		context.m_la.notifyDataSetChanged();
		// A saved scroll position is restored only when the list has rows, and the flag is cleared
		// so it applies once.
		if (context.m_la.getCount() > 0) {
			context.m_no_item.setVisibility(View.GONE);
			context.m_lv.setVisibility(View.VISIBLE);

			if (ShowMailList.m_isSetPosition) {
				context.m_lv
						.setSelection(ShowMailList.m_firstVisiblePosition_sm);
				ShowMailList.m_isSetPosition = false;
			}
		}
		updateNetWorkViews();

	}

	/**
	 * 处理由于网络变化时，要更改的界面元素。
	 */
	private void updateNetWorkViews() {

		if (FolderUtil.shouldShowForMore(ShowMailList.m_curFolder, context)) {
			MailListDoHandle.showOrHideAddMoreButton(context, true);
		} else {
			MailListDoHandle.showOrHideAddMoreButton(context, false);
			// The empty-state text appears only when load-more is not offered and the adapter has
			// no rows.
			if (context.m_la.getCount() <= 0) {
				context.m_no_item.setVisibility(View.VISIBLE);
			}
		}

		// This branch only shows the refresh controls, and nothing here hides them when the folder
		// disallows refresh.
		if (FolderUtil.shouldShowFlesh(ShowMailList.m_curFolder, context)) {
			context.m_imagebutton_refrash.setVisibility(View.VISIBLE);
			context.mPullDownView.setShowHeader();
		}
	}
}
