/*
 * Lets the user choose the mail receive frequency from a single-choice dialog whose preselected
 * item is the account's current recvTime.
 */
package com.norsavan.client.setting;

import android.content.DialogInterface;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SettingMailManage;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

public class SettingMailManageFreClickListener implements View.OnClickListener {
	private SettingMailManage context;
	public SettingMailManageFreClickListener(SettingMailManage context){
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		ZzyUtil.createADBuilder(context, R.string.settingmailmanage_fetch_sequence_str)
		.setSingleChoiceItems(GlobleData.mailFeqStr, ZzyUtil.locArray(GlobleData.mailFeqInt, context.ua.recvTime), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mailFeqStr and mailFeqInt are parallel, so label index which maps to the
				// frequency at the same index.
				context.ua.recvTime = GlobleData.mailFeqInt[which];
				
				//在GlobleData中重新保存同一帐户
				UserAccount ua = GlobleData.getAccountById(context.ua.accountId);
				// The stored account with the same accountId is put back at the index found from
				// its username; when no account has that id, nothing is stored and only the labels
				// refresh.
				if(ua != null){
					int index = GlobleData.getAccountIndex(ua.username);
					GlobleData.setAccount(ua, index);
				}
							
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
