/*
 * Filters the ContactUser screen's contacts as the user types. Each edit is capped at the maximum
 * length. When the text differs from the last searched text, the rows of data whose name or email
 * contains it, ignoring case, are shown in a new adapter on the current tab's list. Matching also
 * sets each row's visible flag. ContactHandlerCallBack swaps in new data and clears last whenever
 * the lists reload.
 */
package com.norsavan.client.contact;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norsavan.client.ContactUser;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactSearchTextWatcher implements TextWatcher {

	EditText text;
	ContactUser context;
	public List<Map<String, Object>> data;
	/**
	 * This holds the previous search text, and setting it to null makes the next edit search
	 * again.
	 */
	public String last = "";
	private static final Logger logger = Logger
			.getLogger(ContactSearchTextWatcher.class);

	public ContactSearchTextWatcher(ContactUser context, EditText text,
			List<Map<String, Object>> data) {

		this.text = text;
		this.context = context;
		this.data = data;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Once the text is longer than MAX_EDIT_LENGTH, the final character is removed,
		// wherever the insertion was. The delete triggers afterTextChanged again.
		if (s.length() > GlobleData.MAX_EDIT_LENGTH) {
			ZzyUtil.showToast(context, GlobleData.MAX_EDIT_MSG, false);
			s.delete(s.length() - 1, s.length());
		}
		// After the trim above, the nested call has already searched the trimmed text and set
		// last, so this outer call skips a second search.
		if (!s.toString().equals(last)) {
			search(s.toString());
		}
		last = s.toString();
	}

	public void search(String ss) {
		logger.info("search:" + ss);
		ss = ss.toLowerCase();
		ListView lv = null;
		// The list comes from the current tab: index -1 means phone; otherwise scrollflag 0 is
		// self, 1 is share and anything else is phone. If the tab's backing list is empty, the
		// search stops.
		if (context.index == -1) {// phone
			lv = context.lvphone;
			if (context.data_phone.size() == 0) {
				return;
			}
		} else {
			if (context.scrollflag == 0) {// self
				lv = context.lvself;
				if (context.data_self.size() == 0) {
					return;
				}
			} else {
				if (context.scrollflag == 1) {// share
					lv = context.lvshare;
					if (context.data_share.size() == 0) {
						return;
					}
				} else {// phone
					lv = context.lvphone;
					if (context.data_phone.size() == 0) {
						return;
					}
				}
			}
		}

		List<Map<String, Object>> newdata = new ArrayList<Map<String, Object>>();
		if (data != null) {
			int len = data.size();
			for (int i = 0; i < len; i++) {
				Map<String, Object> map = data.get(i);
				String name = map.get("name").toString().toLowerCase();
				String email = map.get("email").toString().toLowerCase();
				// This is a substring match on the lower-cased name and email, e.g. "ann" matches
				// "Joanna". An empty query matches every row. Each row needs non-null name and
				// email entries.
				if ((name.indexOf(ss) != -1) || (email.indexOf(ss) != -1)) {
					map.put("visible", true);
					newdata.add(map);
				} else {
					map.put("visible", false);
				}
			}
			lv.setFastScrollEnabled(true);
			lv.setAdapter(new ContactUserAdapter(context, newdata));
			ContactUserAdapter ca = (ContactUserAdapter) lv.getAdapter();
			ca.notifyDataSetChanged();
			context.search_result.setVisibility(View.GONE);
			// Visibility is switched only between the no-result view and lvphone, whichever list
			// was filtered.
			context.lvphone.setVisibility(View.VISIBLE);
			if (lv.getCount() == 0) {
				context.search_result.setVisibility(View.VISIBLE);
				context.lvphone.setVisibility(View.GONE);
			}
		}
	}

	private void setViewEnable(boolean b) {
		if ((context.toPhoneContact == null)
				|| (context.toSelfContact == null)
				|| (context.toShareContact == null)) {
		} else {
			context.toPhoneContact.setEnabled(b);
			context.toSelfContact.setEnabled(b);
			context.toShareContact.setEnabled(b);
		}
	}
}
