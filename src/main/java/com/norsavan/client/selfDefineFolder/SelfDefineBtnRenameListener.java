/*
 * Click listener that keeps the folder management screen but does nothing when its button is
 * pressed.
 */
package com.norsavan.client.selfDefineFolder;

import android.view.View;

import com.norsavan.client.SelfDefine_Folder_Manage;

public class SelfDefineBtnRenameListener implements View.OnClickListener {
	private SelfDefine_Folder_Manage context;

	
	public SelfDefineBtnRenameListener(SelfDefine_Folder_Manage context) {
		this.context = context;
	}


	public void onClick(View v) {
	}
}
