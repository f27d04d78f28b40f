/*
 * Lets the user pick how many mails to fetch for the INBOX folder from a single-choice dialog
 * preselected on the folder's current count; the Fax listener does the same for INBOX.Fax.
 */
package com.norsavan.client.setting;

import android.content.DialogInterface;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SettingMailManage;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

public class SettingMailManageInboxClickListener implements View.OnClickListener {
	private SettingMailManage context;
	public SettingMailManageInboxClickListener(SettingMailManage context){
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		ZzyUtil.createADBuilder(context, R.string.settingmailmanage_receive_mail_str)
		.setSingleChoiceItems(GlobleData.mailFetchCountStr, ZzyUtil.locArray(GlobleData.mailFetchCountInt, context.ua.getFolderByFullName("INBOX").getMailNum()), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen label's index selects the count at the same index in
				// mailFetchCountInt; the change stays on the in-memory folder until saveSetting
				// writes the folder rows.
				context.ua.getFolderByFullName("INBOX").setMailNum(GlobleData.mailFetchCountInt[which]);
				
				SettingMailManageDoHandler.loadSettingLocal(context);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.settingmailmanage_cancel_str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

}
