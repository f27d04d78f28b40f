/*
 * Static helpers for the account-management and create-account screens. fetchData rebuilds the
 * shared static list SettingAccountManage.data from GlobleData, and the selection helpers scan the
 * "check" flags in that list. onDel asks for confirmation and hands the checked indexes to a
 * DelAccountAction run through ProgressActionWrapper; the result reaches
 * AccountProcessHandlerCallback. addAccount stores the CreateAccount form in GlobleData, choosing
 * by intent extras between adding from login, adding from settings, or editing an existing entry.
 */
package com.norsavan.client.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.R;
import com.norsavan.client.SettingAccountManage;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDoHandler {
	public static void fetchData(final SettingAccountManage context) {
		
		
		int len = GlobleData.getAccountSize();
		
		// A new list object replaces the static one, so any adapter still holding the old list
		// keeps showing the old rows.
		SettingAccountManage.data = new ArrayList<Map<String, Object>>();
		// Map i is read from GlobleData's account i, so list positions match account indexes.
		// doInfo and doDel pass these positions on as account indexes.
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("alias", GlobleData.getAccountByIndex(context, i).alias);
			map.put("name", GlobleData.getAccountByIndex(context, i).username);
			map.put("check", false);
			map.put("pati", GlobleData.getAccountByIndex(context, i).isDefault);
			SettingAccountManage.data.add(map);
		}
	}

	public static void refreshViewShow(final SettingAccountManage context) {
		context.amAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens CreateAccount in add mode, with index -1 marking a new account, and finishes this
	 * screen.
	 */
	public static void doAdd(final SettingAccountManage context) {
		Intent intent = new Intent(context, CreateAccount.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromsetting", true);
		intent.putExtra("add", true);
		intent.putExtra("index", -1);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Unlike doAdd, this passes the row's index so CreateAccount edits that account, and it leaves
	 * this screen running.
	 */
	public static void doInfo(int index, final SettingAccountManage context) {
		//用户想要编辑的用户下标index
		Intent intent = new Intent(context, CreateAccount.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromsetting", true);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	private static void doDel(int[] index, SettingAccountManage context) {

		// -354248 is the same code that AccountProcessHandlerCallback compares msg.what against
		// before reopening a screen.
		context.pa = new ProgressActionWrapper(context,
				context.processHandler, new DelAccountAction(index,
						context), -354248);

		context.pa.GUIAction();
	}

	
	/**
	 * Works in two passes: the first counts checked rows to size the array, the second fills it in
	 * list order. For example, checks at 1 and 3 give {1, 3}, and no checks give an empty array.
	 */
	private static int[] getMultiSelectIndex(final SettingAccountManage context){
		int total = 0;
		for(int i=0;i<SettingAccountManage.data.size();i++){
			if(Boolean.parseBoolean(SettingAccountManage.data.get(i).get("check").toString())){
				total++;
			}
		}
		
		int[] ret = new int[total];
		int cnt = 0;
		for(int i=0;i<SettingAccountManage.data.size();i++){
			if(Boolean.parseBoolean(SettingAccountManage.data.get(i).get("check").toString())){
				ret[cnt++] = i;
			}
		}
		
		return ret;
	}
	
	public static void onDel(final SettingAccountManage context) {
		// The indexes are captured when onDel runs, before the dialog is shown, and the confirm
		// button deletes exactly those.
		final int[] mulindex = getMultiSelectIndex(context);

		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, R.string.sam_dialog_alert,
				R.string.sam_dialog_text);
		builder.setPositiveButton(R.string.sam_button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doDel(mulindex, context);
						dialog.dismiss();
					}
				});
		builder.setNeutralButton(R.string.sam_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	
	/**
	 * Returns true when the list is empty or no row has "check" true; the scan stops at the first
	 * checked row.
	 */
	private static boolean isSelectNone(final SettingAccountManage context){
		boolean ret = true;
		
		List<Map<String, Object>> data = SettingAccountManage.data;
		for(int i=0;i<data.size();i++){
			if(Boolean.parseBoolean(data.get(i).get("check").toString())){
				 ret = false;
				 break;
			}
		}
		return ret;
	}
	
	public static void setPopMenuStatus(final SettingAccountManage context){
		
		if (!isSelectNone(context)) {
			
			context.pop_menu.setVisibility(View.VISIBLE);

			int len = 0;
			for (int i = 0; i < SettingAccountManage.data.size(); i++) {
				if (Boolean.parseBoolean(SettingAccountManage.data.get(i).get("check").toString())) {
					len += 1;
				}
			}

			context.slectedCount.setText("已选：" + len + "个");
		} else {
			context.pop_menu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the only checked index, or -1 when no row or more than one row is checked. For
	 * example, checks at 2 and 5 leave idxNum at 2, so the result is -1.
	 */
	public static int getSingleSelectIndex(final SettingAccountManage context){
		int index = -1;
		
		int idxNum = 0;
		for(int i=0;i<SettingAccountManage.data.size();i++){
			if (Boolean.parseBoolean(SettingAccountManage.data.get(i).get("check").toString())) {
				index = i;
				idxNum++;
			}
		}
		
		if(idxNum > 1) index = -1;
		
		return index;
	}
	
	/**
	 * Returns 0 once the form is stored, and -1 only when adding from settings refuses a
	 * duplicate. Only alias and nickname are copied from the form here; username and password are
	 * taken from context.ua as AccountLogin fills it.
	 */
	public static int addAccount(CreateAccount context) {
		context.ua.alias = context.account_alias.getText().toString();
		context.ua.nickname = context.account_name.getText().toString();

		// 判断是来自登录界面的添加还是设置界面的添加
		if (context.getIntent().getBooleanExtra("fromsetting", false)) {
			// 设置模块的添加，首先判断是来自添加还是切换
			int index = context.getIntent().getIntExtra("index", -1);
			if (index == -1) {
				// 如果是来自添加
				if (GlobleData.isContainsAccount(context.ua)) {
					ErrorDefine.handleError(context, -354259, null);
					context.account_alias.setText("");
					context.account_name.setText("");
					context.account_password.setText("");
					context.account_user.setText("");
				} else {
					GlobleData.addUserAccountBySetRecvTime(context.ua, false);
					return 0;
				}
			} else {
				// 如果是来自切换的编辑

				// 使用户点要编辑的那个用户的用户名、密码、别名、昵称为当前输入的信息
				GlobleData.getAccountByIndex(context, index).username = context.ua.username;
				GlobleData.getAccountByIndex(context, index).password = context.ua.password;
				GlobleData.getAccountByIndex(context, index).alias = context.ua.alias;
				GlobleData.getAccountByIndex(context, index).nickname = context.ua.nickname;

				// 当设置为默认为时
				if (context.set_default_account.isChecked()) {
					
					// 随后将该修改后的点击对象添加到Account列表下标为0处
					GlobleData.addUserAccountByPosition(GlobleData.getAccountByIndex(context,index), 0);
					
					//在该对象原来所在的位置上删除这个用户
					GlobleData.delUserAccount(context, index + 1);
					
					ZzyDoHandle.reSortGlobleDataAl(context);
					
				}
				return 0;
			}

		} else {
			// When not opened from settings, every stored account is cleared and the new one is
			// added with the current time as addTime.
			GlobleData.clearAllAccount();
			context.ua.addTime = new Date(System.currentTimeMillis());
			GlobleData.addUserAccountBySetRecvTime(context.ua, true);
			return 0;
		}
		return -1;
	}
}
