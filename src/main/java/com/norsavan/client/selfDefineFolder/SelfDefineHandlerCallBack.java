/*
 * Handles the messages the checkbox listener posts: it counts rows whose select type is not 0,
 * redraws the list and shows the bottom delete bar with that count, or hides it when nothing is
 * selected.
 */
package com.norsavan.client.selfDefineFolder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SelfDefine_Folder_Manage;

public class SelfDefineHandlerCallBack extends Handler {

	private SelfDefine_Folder_Manage context;

	public SelfDefineHandlerCallBack(SelfDefine_Folder_Manage context) {
		// The main looper makes handleMessage run on the UI thread, where views may be changed.
		super(Looper.getMainLooper());
		this.context = context;
	}

	public void handleMessage(Message msg) {
		int selNum = 0;
		for (int i = 0; i < context.m_total_data.size(); i++) {
			// Locked subfolders count too, so selecting a folder with two subfolders shows 3.
			if (context.m_total_data.get(i).getSelectType() != 0) {
				selNum++;
			}
		}
		context.m_sdflAdapter.notifyDataSetChanged();
		if (selNum <= 0) {
			context.m_layout_underButton.setVisibility(View.GONE);
		} else {
			context.m_layout_underButton.setVisibility(View.VISIBLE);
			context.m_text_selected.setText(context.getText(R.string.sdfm_text_selected_str).toString()
					+ selNum + context.getText(R.string.sdfm_text_selected2_str).toString());
		}
	}
}
