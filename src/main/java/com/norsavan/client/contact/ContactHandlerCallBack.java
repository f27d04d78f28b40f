/*
 * Handles messages for the ContactUser screen and refreshes its share, self and phone lists from
 * the screen's data lists. Code 3 refreshes all three lists. Code 2 refreshes either the share and
 * self lists or only the phone list, depending on the current tab. Code 1 refreshes only the phone
 * list. Negative codes go to ErrorDefine.handleError. Each refreshed list also resets its search
 * watcher and swaps between the list and its empty-state view. The progress indicator is closed
 * first for every message, and the pop menu state is updated last.
 */
package com.norsavan.client.contact;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.norsavan.client.ContactUser;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class ContactHandlerCallBack implements Handler.Callback {

	private ContactUser context;
	private static final Logger logger = Logger
			.getLogger(ContactHandlerCallBack.class);

	public ContactHandlerCallBack(ContactUser context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		logger.info("ContactHandlerCallBack get message:" + msg);
		// This runs before any branch, so the progress indicator is dismissed even for codes that
		// are otherwise ignored.
		context.wrapper.doneProgress();
		if (msg.what == 3) {
			// An adapter is created on the first refresh and reused afterwards with the new data,
			// and notifyDataSetChanged redraws the list in both cases.
			if (context.lvshare.getAdapter() == null) {
				context.lvshare.setAdapter(new ContactUserAdapter(context,
						context.data_share));
			} else {
				((ContactUserAdapter) (context.lvshare.getAdapter()))
						.setData(context.data_share);
			}

			((ContactUserAdapter) (context.lvshare.getAdapter()))
					.notifyDataSetChanged();
			// The watcher now points at the fresh list, and last is cleared so that the next
			// afterTextChanged searches again even if the text has not changed.
			context.search_share.data = context.data_share;
			context.search_share.last = null;

			if (context.lvself.getAdapter() == null) {
				context.lvself.setAdapter(new ContactUserAdapter(context,
						context.data_self));
			} else {
				((ContactUserAdapter) (context.lvself.getAdapter()))
						.setData(context.data_self);
			}
			((ContactUserAdapter) (context.lvself.getAdapter()))
					.notifyDataSetChanged();
			context.search_self.data = context.data_self;
			context.search_self.last = null;

			if (context.lvphone.getAdapter() == null) {
				context.lvphone.setAdapter(new ContactUserAdapter(context,
						context.data_phone));
			} else {
				((ContactUserAdapter) (context.lvphone.getAdapter()))
						.setData(context.data_phone);
			}
			((ContactUserAdapter) (context.lvphone.getAdapter()))
					.notifyDataSetChanged();
			context.search_phone.data = context.data_phone;
			context.search_phone.last = null;

			// With no rows, the list is hidden and its empty-state view is shown. When that view
			// is null, the visibility is left as it is.
			if (context.lvphone.getCount() == 0
					&& (context.phone_hasData != null)) {
				context.lvphone.setVisibility(View.GONE);
				context.phone_hasData.setVisibility(View.VISIBLE);
			} else {
				if (context.phone_hasData != null) {
					context.phone_hasData.setVisibility(View.GONE);
					context.lvphone.setVisibility(View.VISIBLE);
				}
			}
			if (context.lvself.getCount() == 0
					&& (context.self_hasData != null)) {
				context.lvself.setVisibility(View.GONE);
				context.self_hasData.setVisibility(View.VISIBLE);
			} else {
				if (context.self_hasData != null) {
					context.self_hasData.setVisibility(View.GONE);
					context.lvself.setVisibility(View.VISIBLE);
				}
			}
			if (context.lvshare.getCount() == 0
					&& (context.share_hasData != null)) {
				context.lvshare.setVisibility(View.GONE);
				context.share_hasData.setVisibility(View.VISIBLE);
			} else {
				if (context.share_hasData != null) {
					context.share_hasData.setVisibility(View.GONE);
					context.lvshare.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Code 2 first hides the no-search-result view, then refreshes the lists that belong
			// to the current tab.
			if (msg.what == 2) {
				context.search_result.setVisibility(View.GONE);
				// When the phone tab is not shown and an account is selected (index not -1), the
				// share and self lists are refreshed and a fixed code goes to ErrorDefine.
				// Otherwise the phone list is refreshed and a toast reports its row count.
				if (context.scrollflag != 2 && context.index != -1) {
					if (context.lvshare.getAdapter() == null) {
						context.lvshare.setAdapter(new ContactUserAdapter(
								context, context.data_share));
					} else {
						((ContactUserAdapter) (context.lvshare.getAdapter()))
								.setData(context.data_share);
					}
					((ContactUserAdapter) (context.lvshare.getAdapter()))
							.notifyDataSetChanged();
					context.search_share.data = context.data_share;
					context.search_share.last = null;

					if (context.lvshare.getCount() == 0
							&& (context.share_hasData != null)) {
						context.lvshare.setVisibility(View.GONE);
						context.share_hasData.setVisibility(View.VISIBLE);
					} else {
						if (context.share_hasData != null) {
							context.share_hasData.setVisibility(View.GONE);
							context.lvshare.setVisibility(View.VISIBLE);
						}
					}

					if (context.lvself.getAdapter() == null) {
						context.lvself.setAdapter(new ContactUserAdapter(
								context, context.data_self));
					} else {
						((ContactUserAdapter) (context.lvself.getAdapter()))
								.setData(context.data_self);
					}
					((ContactUserAdapter) (context.lvself.getAdapter()))
							.notifyDataSetChanged();
					context.search_self.data = context.data_self;
					context.search_self.last = null;
					if (context.lvself.getCount() == 0
							&& (context.self_hasData != null)) {
						context.lvself.setVisibility(View.GONE);
						context.self_hasData.setVisibility(View.VISIBLE);
					} else {
						if (context.self_hasData != null) {
							context.self_hasData.setVisibility(View.GONE);
							context.lvself.setVisibility(View.VISIBLE);
						}
					}
					// The share and self lists are redrawn before this code is handed to
					// ErrorDefine.
					ErrorDefine.handleError(context,
							-354250, null);
				} else {
					if (context.lvphone.getAdapter() == null) {
						context.lvphone.setAdapter(new ContactUserAdapter(
								context, context.data_phone));
					} else {
						((ContactUserAdapter) (context.lvphone.getAdapter()))
								.setData(context.data_phone);
					}
					((ContactUserAdapter) (context.lvphone.getAdapter()))
							.notifyDataSetChanged();
					context.search_phone.data = context.data_phone;
					context.search_phone.last = null;
					// len is the number of phone rows now in the adapter, and the toast below
					// shows it.
					int len = context.lvphone.getCount();
					if (len == 0 && (context.phone_hasData != null)) {
						context.lvphone.setVisibility(View.GONE);
						context.phone_hasData.setVisibility(View.VISIBLE);
					} else {
						if (context.phone_hasData != null) {
							context.phone_hasData.setVisibility(View.GONE);
							context.lvphone.setVisibility(View.VISIBLE);
						}
					}
					Toast.makeText(
							context,
							len + "个含有电子邮件的手机联系人复制成功！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Code 1 refreshes only the phone list and its empty-state view.
				if (msg.what == 1) {
					if (context.lvphone.getAdapter() == null) {
						context.lvphone.setAdapter(new ContactUserAdapter(
								context, context.data_phone));
					} else {
						((ContactUserAdapter) (context.lvphone.getAdapter()))
								.setData(context.data_phone);
					}
					((ContactUserAdapter) (context.lvphone.getAdapter()))
							.notifyDataSetChanged();
					context.search_phone.data = context.data_phone;
					context.search_phone.last = null;

					if (context.lvphone.getCount() == 0) {
						context.lvphone.setVisibility(View.GONE);
						context.phone_hasData.setVisibility(View.VISIBLE);
					} else {
						context.phone_hasData.setVisibility(View.GONE);
						context.lvphone.setVisibility(View.VISIBLE);
					}
				}else{
					// Each listed code, and any other negative code, reaches
					// ErrorDefine.handleError unchanged. Zero and positive codes other than 1, 2
					// and 3 do nothing.
					if(msg.what==-1234){
						ErrorDefine.handleError(context,-1234, null);
					}else{
						if(msg.what==-32234){
							ErrorDefine.handleError(context,-32234, null);
						}else{
							if(msg.what==-354288){
								ErrorDefine.handleError(context,-354288, null);
							}else{
								if(msg.what==-23523){
									ErrorDefine.handleError(context,-23523, null);
								}else{
									if(msg.what<0){
										ErrorDefine.handleError(context,msg.what, null);
									}
								}
								
							}
						}
					}
				}
			}
		}
		// This runs after every message, so the pop menu follows the new lists and check states.
		context.setPopMenuStatus();
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
