/*
 * Handles taps on the mail settings button. The menu background is set on every tap. The rest runs
 * only when the screen is not already in mail mode: it sets the title, then opens account 0's
 * settings directly or shows the account list.
 */
package com.norsavan.client.setting;

import android.view.View;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.data.GlobleData;

public class SettingBtnMailClickListener implements View.OnClickListener {
	private Setting context;
	
	public SettingBtnMailClickListener(Setting context) {
		this.context = context;	
	}

	@Override
	public void onClick(View v) {
		if (context.meunLayout != null  )
			context.meunLayout.setBackgroundResource(R.drawable.mail_setting);

		// When inMail is already true, the tap leaves the current mail page as it is.
		if (!context.inMail) {
			TextView textView_title = (TextView) context
					.findViewById(R.id.textView_title_text);
			textView_title.setText(R.string.setting_mail_setting_str);
			
			// With a single account, go straight to its settings
			if(GlobleData.getAccountSize()==1){
				SettingDoHandler.goToSetting(0,context);
			}else{
				SettingDoHandler.goToAccount(context);	
			}
		}
	}

}
