/*
 * Static navigation helpers for the Setting screen. Each goTo method replaces the one page in the
 * content container, colours the mail and system buttons, shows or hides the account bar, and sets
 * the inMail and inSetting flags that the click listeners check. The system page, the account list
 * and each account's page are created on first use and kept on the Setting object for reuse. go
 * restarts Setting with a boolean extra whose key is page.
 */
package com.norsavan.client.setting;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class SettingDoHandler {
	private static final Logger logger =Logger.getLogger(SettingDoHandler.class);
	
	/**
	 * The chosen button gets white text and the other sky blue; if both flags are true the second
	 * block wins and the system button ends white, and if both are false nothing changes.
	 */
	public static void setButtonStatus(Button btnMail,Button btnSys,boolean selectMail,boolean selectSys){
		if (selectMail) {
			btnMail.setTextColor(Color.WHITE);
			btnSys.setTextColor(btnSys.getResources().getColor(R.color.sky_blue));
		}
		if (selectSys) {
			btnMail.setTextColor(btnMail.getResources().getColor(R.color.sky_blue));
			btnSys.setTextColor(Color.WHITE);
		}
	}
	public static void go(String page,Setting context){
		Intent i = new Intent(context, Setting.class);
		// CLEAR_TOP removes any activities above an existing Setting instance, so no second copy
		// is stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(page, true);
		context.startActivity(i);	
	}
	
	public static void goToSys(Setting context){
		if(context.meunLayout!=null){
			context.meunLayout.setBackgroundResource(R.drawable.system_setting);
		}
		context.accountLayout.setVisibility(View.GONE);
		if (context.settingSys == null)
			context.settingSys = new SettingSys(context);
		
		SettingDoHandler
		.setButtonStatus(context.btnMail, context.btnSys, false, true);

		// Clearing first keeps exactly one page inside the container.
		context.content.removeAllViews();
		context.content.addView(context.settingSys.getView());
		// Clearing inMail lets the next mail button tap run its navigation again.
		context.inMail = false;
		
	}
	public static void goToSetting(int index,Setting context){
		
		if (context.meunLayout != null )
			context.meunLayout.setBackgroundResource(R.drawable.mail_setting);
		SettingDoHandler.setButtonStatus(context.btnMail,context.btnSys,true,false);
		context.accountLayout.setVisibility(View.VISIBLE);
		
		// 切换邮箱名
		String name = GlobleData.getAccountByIndex(
				context, index).username;
		if (name==null||name.trim().length() == 0) {
			name =GlobleData.getAccountByIndex(
					context, index).username; 
		}
		
		TextView  textView_title = (TextView) context
		.findViewById(R.id.textView_title_text);
		textView_title.setText("邮箱帐户：  " + name);
		logger.info("gotoSetting: name:"+name);
		
		// settingMail is indexed by account, so index must lie inside that array's bounds.
		context.settingMailIndex = index;
		SettingMail s=context.settingMail[index];
		
		if(s==null){
			context.settingMail[index] = new SettingMail(context,index);
			s=context.settingMail[index];
		}
		
		context.content.removeAllViews();
		context.content.addView(s.getView());
		context.inMail = true;
		// inSetting marks that a single account's page is showing, while goToAccount sets it to
		// false for the list.
		context.inSetting = true;
		
	}
	
	public static void goToAccount(Setting context){
		
		if (context.meunLayout != null )
			context.meunLayout.setBackgroundResource(R.drawable.mail_setting);
		// The account bar is shown only on a single account's page and is hidden on this list.
		context.accountLayout.setVisibility(View.GONE);
		
		if (context.settingAccount == null)
			context.settingAccount = new SettingAccount(context);
		
		SettingDoHandler.setButtonStatus(context.btnMail,context.btnSys,true,false);
		
		context.content.removeAllViews();
		context.content.addView(context.settingAccount.getView());
		context.inMail = true;
		context.inSetting = false;
		
	}
}
