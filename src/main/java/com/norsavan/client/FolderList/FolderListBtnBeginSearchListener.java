/*
 * Starts a mail search from the folder screen. It reads the keyword field and rejects a blank
 * keyword with an error. Otherwise it closes the search bar, clears the field and opens
 * ShowMailList in search mode for the current account. The trimmed keyword is stored in
 * ShowMailList.m_lastKey before the blank check, so even a rejected empty search overwrites the
 * previous key.
 */
package com.norsavan.client.FolderList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norsavan.client.R;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.ShowMailList;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class FolderListBtnBeginSearchListener implements View.OnClickListener {
	private static final Logger logger = Logger
			.getLogger(FolderListBtnBeginSearchListener.class);
	private ShowFolderList context;

	public FolderListBtnBeginSearchListener(ShowFolderList c) {
		context = c;
	}

	public void onClick(View v) {

		EditText key_edit = (EditText) context
				.findViewById(R.id.sml_edit_searchkeyword);
		String key = key_edit.getText().toString();
		logger.info("FolderListBtnBeginSearchListener: search " + key);
		key = key.trim();
		ShowMailList.m_lastKey = key;
		if ("".equals(key)) {
			// Whitespace-only input counts as empty because the key was trimmed first; the method
			// returns without closing the bar or clearing the field.
			ErrorDefine.handleError(context,
					-354280, null);
			return;
		} else {
			ShowFolderListDoHandle.closeSearchBar(context);// 关闭搜索框
			// The field is looked up again after closeSearchBar and emptied, so the next search
			// starts blank.
			key_edit = (EditText) context
					.findViewById(R.id.sml_edit_searchkeyword);
			key_edit.setText("");

			Intent intent = new Intent(context, ShowMailList.class);
			intent.putExtra("sel_user", ShowFolderList.m_currrentUserPos);
			intent.putExtra("folderType", 4);
			intent.putExtra("isSearch", true);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("CurrentUserAccount", context.m_currentUserAccount);
			intent.putExtras(mBundle);

			context.startActivity(intent);

			// The list's scroll position is kept in a static field on ShowFolderList after the
			// mail list has been launched.
			ShowFolderList.m_firstVisiblePosition = context.m_lv
					.getFirstVisiblePosition();
		}
	}

}
