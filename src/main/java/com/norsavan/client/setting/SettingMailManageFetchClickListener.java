/*
 * Toggles the folder list open or shut and, on opening, reloads the account from GlobleData and
 * starts a folder fetch through a ProgressActionWrapper.
 */
package com.norsavan.client.setting;

import android.os.Handler;
import android.view.View;

import com.norsavan.client.SettingMailManage;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

public class SettingMailManageFetchClickListener implements View.OnClickListener {
	private SettingMailManage context;
	private Handler handler;
	public SettingMailManageFetchClickListener(SettingMailManage context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	@Override
	public void onClick(View v) {
		context.fetch = ! context.fetch;
		if(context.fetch){			
			context.listView.setVisibility(View.VISIBLE);
			int index = context.getIntent().getIntExtra("index", 0);
			// The account index comes from the launching intent's "index" extra, defaulting to 0,
			// and context.ua is replaced by an account built from the stored one, so edits held
			// only on the old context.ua are dropped.
			context.ua = new UserAccount(GlobleData.getAccountByIndex(context, index));
			context.m_folderList = context.ua.m_folderList;
			context.datacode = 0;
			context.wrapper = new ProgressActionWrapper(context, handler, new FolderNetProgress(context, null, null), 0);
			context.wrapper.GUIAction();
			context.wrapper.doneProgress();
		}
		else{
			context.listView.setVisibility(View.GONE);
		}

	}

}
