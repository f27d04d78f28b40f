/*
 * Same open-or-shut toggle as the fetch listener, driven from the parent row: it swaps the arrow
 * image and shows the loading view while a folder fetch starts, keeping the current context.ua
 * rather than reloading it.
 */
package com.norsavan.client.setting;

import android.os.Handler;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SettingMailManage;
import com.norsavan.client.progress.ProgressActionWrapper;

public class SettingMailManageFetchParentClickListener implements View.OnClickListener {
	
	private SettingMailManage context;
	private Handler handler;
	
	public SettingMailManageFetchParentClickListener(SettingMailManage context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	

	@Override
	public void onClick(View v) {
		context.fetch = ! context.fetch;
		if(context.fetch){
			context.imgFetch.setImageResource(R.drawable.arrow_down);
			context.loadingself.setVisibility(View.VISIBLE);
			// The list is hidden in both branches; on opening, loadingself is shown in its place.
			context.listView.setVisibility(View.GONE);
			context.getIntent().getIntExtra("index", 0);
			context.m_folderList = context.ua.m_folderList;
			context.datacode = 0;
			context.wrapper = new ProgressActionWrapper(context, handler, new FolderNetProgress(context, null, null), 0);
			context.wrapper.GUIAction();
			context.wrapper.doneProgress();
		}else{
			context.imgFetch.setImageResource(R.drawable.right_arrow);
			context.listView.setVisibility(View.GONE);
		}

	}

}
