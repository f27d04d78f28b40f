/*
 * Opens the settings for the clicked account row. It reads the position from the AccountHolder
 * stored as the row's tag and passes it to SettingDoHandler.goToSetting.
 */
package com.norsavan.client.setting;

import android.view.View;

import com.norsavan.client.Setting;

import java.util.List;
import java.util.Map;

public class AccountViewRowClickListener implements View.OnClickListener {

	List<Map<String, Object>> data;
	Setting context;

	public AccountViewRowClickListener(Setting context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public void onClick(View view) {
		AccountHolder holder = (AccountHolder) view.getTag();
		int index = holder.index;
		SettingDoHandler.goToSetting(index, this.context);
	}

}
