/*
 * Background thread that checks the username entered on CreateAccount and logs the account in,
 * sending one result code to the handler for each outcome. It splits off the domain after the
 * first "@" and asks ConnectionManager about the address, then the domain. Credentials are
 * validated only when the address check returns 1. After a successful login it copies the
 * credentials into context.ua and sets GlobleData.username. Unless an existing account is being
 * edited from settings, it also registers push for INBOX before sending 0.
 */
package com.norsavan.client.setting;

import android.os.Handler;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.CreateAccount;
import com.norsavan.client.SocketService;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OfflineException;
import com.norsavan.data.OutOfTrafficException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;
import org.calneno.server.data.GlobalData;

public class AccountLogin extends Thread {
	private static final Logger logger = Logger.getLogger(AccountLogin.class); 
	
	Handler handler;
	CreateAccount context;

	public AccountLogin(Handler handler, CreateAccount context) {

		this.handler = handler;		
		this.context = context;
	}

	@Override
	public void run() {

		try {
			String username = this.context.vao.username;
			int idx = username.indexOf("@");
			// A username without "@" is reported as -354243 without contacting the server.
			if(idx == -1){
				handler.sendEmptyMessage(-354243);
			}else{
				String domain = username.substring(idx+1);
				int vzzy = ConnectionManager.ValidateZzyEx(context, String.valueOf(GlobleData.sequence),
						username, 12);
				// Any result other than 1 leads to the domain check. A domain result of 1, or
				// editing an existing account, sends -2; a new account sends -354243.
				if(vzzy != 1){
					int vdzzy = ConnectionManager.ValidateZzyDomainEx(context, String.valueOf(GlobleData.sequence),
							domain, 12);
					if(vdzzy == 1){
						handler.sendEmptyMessage(-2);
					}else{
						int index = this.context.getIntent().getIntExtra("index", -1);
						if(index != -1){
							handler.sendEmptyMessage(-2);
						}else{
							handler.sendEmptyMessage(-354243);
						}
					}
				}else{
					int va = ConnectionManager.ValidateAccount(this.context,this.context.vao);
					// A nonzero ValidateAccount result is forwarded as the message code, except
					// -14, which is sent as -354283.
					if(va != 0){
						if(-14 == va){
							logger.warn("account login limited...");
							handler.sendEmptyMessage(-354283);
						}else{
							logger.warn("account login failed...");
							handler.sendEmptyMessage(va);
						}
					}else{
						// 从设置界面编辑已有帐号时不做推送注册
						boolean isPushRegister = true;
						// Push registration is skipped only when fromsetting is true and index is
						// not -1.
						if ((context.getIntent().getBooleanExtra("fromsetting",false))&&
								(context.getIntent().getIntExtra("index", -1)) != -1) {
							isPushRegister = false;
						}
						
						this.context.ua.username = this.context.vao.username;
						this.context.ua.password = this.context.vao.password;
						
						GlobleData.username = this.context.vao.username;						
						
						if(isPushRegister){
							// recvTime 15 and the single folder INBOX are set on the account
							// before it is registered.
							this.context.ua.recvTime = 15;
							this.context.ua.pushFolder = new String[] {"INBOX"};
							SocketService service = new SocketService(
									GlobleData.IHOST, GlobalData.SOCKET_SERVER_PORT_IHOST);
							service.PushRegister(context, String.valueOf(GlobleData.sequence),
									this.context.ua.username, this.context.ua.password, 0,
									12);
						}
						
						
						// va is 0 on this path.
						handler.sendEmptyMessage(va);
					}
				}
			}
		} catch (OfflineException e) { 
			logger.warn("OfflineException");
			e.printStackTrace();
			handler.sendEmptyMessage(-23523);
		} catch (OutOfTrafficException e) {
			logger.warn("OutOfTrafficException");
			e.printStackTrace();
			handler.sendEmptyMessage(-1234);			
		} catch (ConnectException e) {
			logger.warn("ConnectException");
			e.printStackTrace();
			handler.sendEmptyMessage(-32234);
		} catch (SocketTimeoutException e) {
			logger.warn("SocketTimeoutException");
			e.printStackTrace();
			handler.sendEmptyMessage(-32234);
		} catch (NetworkUnavailableException e) {
			logger.warn("NetworkUnavailableException");
			e.printStackTrace();
			handler.sendEmptyMessage(-1235);
		} catch (ErrorCodeException e) {
			logger.warn("ErrorCodeException");
			e.printStackTrace();
			handler.sendEmptyMessage(e.code);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			handler.sendEmptyMessage(-232352);
		}	
		
	}

}
