/*
 * Handles taps on the main menu: it reads the "ItemText" string from the tapped item's map and
 * compares it with localized menu labels to pick which activity to start. If no label matches,
 * nothing happens.
 */
package com.norsavan.client.showmenu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norsavan.client.ContactUserMain;
import com.norsavan.client.MailCenter;
import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.client.SettingAccountManage;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.Tool;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 主界面：功能菜单的列表元素单击监听器
 * 
 *
 */
public class ShowMenuItemClickListener implements AdapterView.OnItemClickListener {
	private static final Logger logger = Logger.getLogger(ShowMenuItemClickListener.class);
	private ShowMenu context;
	
	public ShowMenuItemClickListener(ShowMenu context) {
		this.context = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		logger.info("OnItemClick: position:"+position+" id:"+id);
		@SuppressWarnings("unchecked")
		HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
		// The email entry matches when its text begins with the email label (indexOf == 0), so
		// longer text that starts with that label still opens MailCenter. Every other entry must
		// equal its label exactly.
		if (((String) map.get("ItemText")).indexOf(
				context.getText(R.string.sm_item_email_str).toString()) == 0) {
			context.startActivity(new Intent(context, MailCenter.class));
		}else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_accountmanage_str).toString())){
			Intent intent = new Intent(context, SettingAccountManage.class);
			context.startActivity(intent);
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_contact_str).toString())) {
			context.startActivity(new Intent(context, ContactUserMain.class));
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_set_str).toString())) {
			Intent intent = new Intent(context, Setting.class);
			// The Setting screen is always opened with "toaccount" set to true from this menu.
			intent.putExtra("toaccount", true);
			context.startActivity(intent);
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_tool_str).toString())) {
			Intent intent = new Intent(context, Tool.class);
			context.startActivity(intent);
		}
	}
}
