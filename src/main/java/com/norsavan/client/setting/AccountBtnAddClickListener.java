/*
 * Validates the add-account form on CreateAccount and, if every check passes, starts a background
 * login. The checks run in a fixed order and stop at the first failure: duplicate username when
 * adding, empty username, bad address format, empty or short password, offline mode, and no
 * network connection. On success it shows a progress dialog held in context.pd. It copies the
 * lowercased username and the password into context.vao and starts AccountLogin, which reports
 * back through context.progressHandler.
 */
package com.norsavan.client.setting;

import android.app.ProgressDialog;
import android.view.View;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.R;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;

import org.apache.log4j.Logger;

public class AccountBtnAddClickListener implements View.OnClickListener{

	private static final Logger logger = Logger.getLogger(AccountBtnAddClickListener.class);
	
	
	private CreateAccount context;
	
	public AccountBtnAddClickListener(CreateAccount context){
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		String un = context.account_user.getText().toString().trim();
		int index = context.getIntent().getIntExtra("index", -1);
		// The duplicate check applies only to a new account (index extra -1), so an edit may keep
		// its own username. On a duplicate, all four form fields are cleared.
		if(index == -1 && GlobleData.getAccount(un) != null){
			ErrorDefine.handleError(context, -354259, un);
			context.account_user.requestFocus();
			context.account_alias.setText("");
			context.account_name.setText("");
			context.account_password.setText("");
			context.account_user.setText("");
		}else if(un.equals("")){
			ErrorDefine.handleError(context, -354260, null);
			context.account_user.requestFocus();
		}else if(! MailUtil.isNameAdressFormat(un)){
			ErrorDefine.handleError(context, -354261, null);
			context.account_user.requestFocus();
		}else if(context.account_password.getText().toString().equals("")){
			ErrorDefine.handleError(context, -354262, null);
			context.account_password.requestFocus();
		}else if(context.account_password.getText().toString().length() < 6){
			ErrorDefine.handleError(context, -354263, null);
			context.account_password.requestFocus();
		}else if(!GlobleData.isOnline){
			ZzyUtil.createToast(context, "目前处于离线状态，请先切换成在线模式。", true).show();
		}else if(!ZzyUtil.isConnected(context)){
			ZzyUtil.createToast(context, R.string.mc_toast_recieve_fail_net, true).show();
		}else{
			// Once at least one account exists, a new one must match the kind of host. With IHOST
			// equal to the fixed host string the username must pass isZzyAccount; with any other
			// host it must not.
			if(GlobleData.getAccountSize() >0){
				if(GlobleData.IHOST.equals("central.mail.example")){
					if(!ServerSetting.getInstance().isZzyAccount(un)){
						ZzyUtil.createToast(context, R.string.ca_zzy_is_exist, true).show();
						return ;
					}
				}else{
					if(ServerSetting.getInstance().isZzyAccount(un)){
						ZzyUtil.createToast(context, R.string.ca_custom_is_exist, true).show();
						return ;
					}
				}
			}
						
			// Back and outside touches cannot cancel the dialog, so it stays up until code closes
			// context.pd.
			this.context.pd = new ProgressDialog(this.context);
			this.context.pd.setMessage(this.context.getText(R.string.ca_progress_dialog_msg_str));
			this.context.pd.setCancelable(false); 
			this.context.pd.setCanceledOnTouchOutside(false);
			this.context.pd.show();
			
			// The stored username is lowercased, while the duplicate check above used the trimmed
			// text as typed.
			this.context.vao.username = this.context.account_user.getText().toString().toLowerCase().trim();
			this.context.vao.password = this.context.account_password.getText().toString();
			logger.info("create new account: username:"+this.context.vao.username);
			
			AccountLogin al = new AccountLogin(this.context.progressHandler, this.context);
			al.start();
			
			ZzyDoHandle.changeDipToPx(context);
			
		}
	}

}
