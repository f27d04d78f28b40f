/*
 * Handles long presses on the main menu entries. It matches the entry's "ItemText" against the
 * same labels as the tap listener and shows a dialog titled with that label. The dialog offers a
 * single "check" option, and choosing it opens the same activity a normal tap would. The return
 * value tells the AdapterView whether the long press was consumed.
 */
package com.norsavan.client.showmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.norsavan.client.util.ZzyUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 主界面：功能菜单的列表元素长单击监听器
 * 
 *
 */
public class ShowMenuItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private static final Logger logger = Logger.getLogger(ShowMenuItemLongClickListener.class);
	/**
	 * Loaded at construction alongside browerText. No dialog built in this class offers it as an
	 * option.
	 */
	private String cancelText = "";
	private String browerText = "";
	private ShowMenu context;
	
	/**
	 * Both labels are resolved once from resources here, so each dialog reuses them instead of
	 * looking them up per press.
	 */
	public ShowMenuItemLongClickListener(ShowMenu context) {
		this.context = context;
		browerText = context.getResources().getString(
				R.string.sm_button_check_str);
		cancelText = context.getResources().getString(
				R.string.sm_button_cancel_str);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		logger.info("OnItemClick: position:"+position+" id:"+id);
		@SuppressWarnings("unchecked")
		HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
		// As in the tap listener, the email entry is matched by prefix and the rest by exact
		// equality.
		if (((String) map.get("ItemText")).indexOf(
				context.getText(R.string.sm_item_email_str).toString()) == 0) {
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, R.string.sm_item_email_str);
			// With one option, the click index is always 0, so the handler ignores which and
			// simply starts the activity.
			builder.setItems(
					new String[] {
							browerText,
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(context, MailCenter.class));
						}
					});
			builder.show();
		}else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_contact_str).toString())) {
			
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
					R.string.sm_item_contact_str);
			builder.setItems(
					new String[] {
							browerText,
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(context, ContactUserMain.class));
						}
					});
			builder.show();
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_set_str).toString())) {
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
					R.string.sm_item_set_str);
			builder.setItems(
					new String[] {
							browerText,
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The Setting screen gets the same "toaccount" = true extra as on a
							// normal tap.
							Intent intent = new Intent(context, Setting.class);
							intent.putExtra("toaccount", true);
							context.startActivity(intent);
						}
					});
			builder.show();
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_tool_str).toString())) {
			
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
					R.string.sm_item_tool_str);
			builder.setItems(
					new String[] {
							browerText,
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, Tool.class);
							context.startActivity(intent);
						}
					});
			builder.show();
		} else if (((String) map.get("ItemText")).equals(context.getText(
				R.string.sm_item_accountmanage_str).toString())) {
			
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
					R.string.sm_item_accountmanage_str);
			builder.setItems(
					new String[] {
							browerText,
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, SettingAccountManage.class);
							context.startActivity(intent);
						}
					});
			builder.show();
		} else {
			// An entry whose text matches no known label shows no dialog, and false reports the
			// long press as not handled.
			return false;
		}
		// Reports the long press as handled to the AdapterView when a dialog was shown.
		return true;
	}
}
