/*
 * Fetches server settings for the account at a GlobleData position and copies its fax and push
 * values into that account. A nonzero return code throws ErrorCodeException carrying that code,
 * and code -2 first sets both values to 0.
 */
package com.norsavan.client.setting;

import android.app.Activity;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;

import org.calneno.server.data.ServerSettings;

public class FaxSettingProgress extends ProgressAction {
	Activity context;
	int index = 0;
	int code = 0;

	@Override
	public String getText() {
		return "获取设置中...";
	}

	@Override
	public void doAction() throws Exception {
		ServerSettings ss = ConnectionManager.GetSettingsEx(context, GlobleData
				.getAccountByIndex(context, index));
		if (ss.ReturnCode == 0) {
			GlobleData.getAccountByIndex(context, index).faxServer = ss.fax;
			GlobleData.getAccountByIndex(context, index).pushServer = ss.pushCount;
		} else {
			if (ss.ReturnCode == -2) {
				GlobleData.getAccountByIndex(context, index).faxServer = 0;
				GlobleData.getAccountByIndex(context, index).pushServer = 0;
			}
			// The exception message is empty; only the return code is carried to the caller.
			throw new ErrorCodeException("", ss.ReturnCode);
		}
	}

	public FaxSettingProgress(Activity context, int index) {
		this.context = context;
		this.index = index;
	}

}
