/*
 * Closes the folder screen's search bar when its close button is clicked, handing all the work to
 * ShowFolderListDoHandle.closeSearchBar.
 */
package com.norsavan.client.FolderList;

import android.view.View;

import com.norsavan.client.ShowFolderList;

public class FolderListBtnCloseSearchListener implements View.OnClickListener {

	private ShowFolderList context;

	public FolderListBtnCloseSearchListener(ShowFolderList c) {
		context = c;
	}

	public void onClick(View v) {
		ShowFolderListDoHandle.closeSearchBar(context);
	}
}
