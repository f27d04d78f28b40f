/*
 * Handles the result of the account-deletion progress action on SettingAccountManage. It first
 * closes the progress held by context.pa, if any. On code -354248 it opens CreateAccount when no
 * accounts remain, or a fresh SettingAccountManage otherwise, both with FLAG_ACTIVITY_CLEAR_TOP.
 * Any other code shows a failure toast.
 */
package com.norsavan.client.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.R;
import com.norsavan.client.SettingAccountManage;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class AccountProcessHandlerCallback implements Handler.Callback {
	private static final Logger logger = Logger.getLogger(AccountProcessHandlerCallback.class);
			
	private SettingAccountManage context;
	public AccountProcessHandlerCallback(final SettingAccountManage context){
		this.context = context;
	}
	
	public boolean handleMessage(Message msg) {
		logger.info("handle message:"+msg);
		if(this.context.pa != null)
			this.context.pa.doneProgress();
		if(-354248 == msg.what){
			Intent intent;
			if(GlobleData.getAccountSize()==0){
				intent = new Intent(context, CreateAccount.class);
			}else{
				intent = new Intent(context, SettingAccountManage.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}else{
			ZzyUtil.showToast(context, R.string.sam_delaccount_fail_str, false);
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

}
