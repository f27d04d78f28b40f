/*
 * Click listener that keeps a reference to the folder-list screen; its onClick body is empty.
 */
package com.norsavan.client.FolderList;

import android.view.View;

import com.norsavan.client.ShowFolderList;

public class ShowFolderListBtnAddSelfListener implements View.OnClickListener {

	
	private ShowFolderList context;
	
	public ShowFolderListBtnAddSelfListener(ShowFolderList context)
	{
		this.context=context;
	}
	public void onClick(View v)
	{
	}

}
