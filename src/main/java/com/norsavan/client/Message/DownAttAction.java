/*
 * Runs one attachment download as a progress action and reports the result to a Handler as integer
 * message codes. The constructor chooses the wait text from the open flag: true shows a
 * loading-preview text, false shows a downloading text. doAction makes a blocking receive through
 * ConnectionManager, then turns the return value or any thrown exception into a what code on
 * m_handler. On success the handler also gets a Bundle with a display string and the open flag, so
 * the receiver can tell a preview request from a plain download.
 */
package com.norsavan.client.Message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.R;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OfflineException;
import com.norsavan.data.OutOfStorageException;
import com.norsavan.data.OutOfTrafficException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class DownAttAction extends ProgressAction{

	private ShowMessage context;

	public MessageAttData m_ma;

	Handler m_handler;

	private boolean isOpen;

	private final static Logger logger = Logger.getLogger(DownAttAction.class);
	
	public DownAttAction(ShowMessage context,MessageAttData ma, Handler handler,boolean _isOpen) {
		m_handler=handler;
		this.m_ma=ma;
		this.context = context;
		this.isOpen=_isOpen;
		if(isOpen){
			this.setText("请稍等，正在加载预览内容...");
		}else{
			this.setText("正在下载...");
		}
	}

	@Override
	public void doAction() throws Exception { // 覆盖父类方法
		try {

			// Blocks until the attachment transfer ends. Only 0 builds a data message. -4 is
			// remapped to -454239, and every other value, GlobleData.INTERRUPT included, is
			// forwarded unchanged as the what code.
			int ret = ConnectionManager.ReceiveOneAttachment2ByBlockEx(context,m_ma);
			if (ret == 0) {
			
				Message msg=m_handler.obtainMessage();
				Bundle data=new Bundle();
				// The string is the success text followed by attachId, an underscore and the
				// attachment name, for example the success text then 12_a.pdf for id 12 and name
				// a.pdf.
				data.putString("msgStr",context.getText(R.string.showm_attach_download_succ_str).toString()+m_ma.attachId+"_"+m_ma.mao.m_att_name);
				data.putBoolean("isOpen", isOpen);
				msg.setData(data);
				msg.what=-342342;
				m_handler.sendMessage(msg);
			} else if (GlobleData.INTERRUPT == ret) {
				m_handler.sendEmptyMessage(ret);
			}else if(-4 == ret){
				
				m_handler.sendEmptyMessage(-454239);
			}else {
				m_handler.sendEmptyMessage(ret);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			logger.warn("SocketTimeoutException");
			m_handler.sendEmptyMessage(-3221);
		}catch (OutOfTrafficException e) {
			logger.warn("OutOfTrafficException");
			m_handler.sendEmptyMessage(-1234);
			
		} catch (ConnectException e) {
			logger.warn("ConnectException");
			m_handler.sendEmptyMessage(-32234);
			
		} catch (OfflineException e) {
			logger.warn("OfflineException");
			m_handler.sendEmptyMessage(-23523);
		} catch (ErrorCodeException e) {
			logger.warn("ErrorCodeException");
			// The what code is the code carried by the exception rather than a fixed value.
			m_handler.sendEmptyMessage(e.code);
			
		}catch (NetworkUnavailableException e) {
			logger.warn("NetworkUnavailableException");
			m_handler.sendEmptyMessage(-32234);
		}catch (IOException e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			e.printStackTrace();
			m_handler.sendEmptyMessage(-342343);
		} catch (OutOfStorageException e) {
			logger.error(ZzyUtil.dumpThrowable(e));
			e.printStackTrace();
			// Only the messages "0" and "1" get their own codes; any other message falls back to
			// the generic -342343.
			if(e.getMsg().equals("0")){
				m_handler.sendEmptyMessage(-454237);
			}else if(e.getMsg().equals("1")){
				m_handler.sendEmptyMessage(-454236);
			}else{
				m_handler.sendEmptyMessage(-342343);
			}

		}catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			m_handler.sendEmptyMessage(-342343);
		}

	}

	
}
