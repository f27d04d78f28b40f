package com.norsavan.client.setting;

import android.view.View;

import com.norsavan.client.SettingSysNewMail;

/**
 * Ring choice of the new-mail reminder screen. Same dialog and storage as the system settings
 * page (SettingSysVoiceClickListener); the chosen name goes to the screen's txtVoice.
 */
public class SettingSysNewMailVoiceClickListener implements View.OnClickListener {
	private SettingSysNewMail context;

	public SettingSysNewMailVoiceClickListener(SettingSysNewMail context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		SettingSysVoiceClickListener.chooseRing(context, context.txtVoice);
	}
}
