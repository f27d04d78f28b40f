/*
 * Handles taps on the system settings button. Only while inMail is true does it retitle the screen
 * and call goToSys, which clears inMail so that further taps change only the background.
 */
package com.norsavan.client.setting;

import android.view.View;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;

public class SettingBtnSysClickListener implements View.OnClickListener {
	private Setting context;
	
	public SettingBtnSysClickListener(Setting context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (context.meunLayout != null )
			context.meunLayout.setBackgroundResource(R.drawable.system_setting);

		if(context.inMail){
			TextView textView_title = (TextView) context
					.findViewById(R.id.textView_title_text);
			textView_title.setText(R.string.setting_system_setting_str);
			SettingDoHandler.goToSys(context);
		}
		
			
	}

}
