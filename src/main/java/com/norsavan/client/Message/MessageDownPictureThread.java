/*
 * Background thread that fetches the current mail's picture attachments and rewrites its HTML
 * content to show them. For each picture with a positive id, it downloads the file when the file
 * is missing or its size differs from the recorded size. Each download reuses the shared
 * MessageAttData by overwriting its mao and attachId. The content is then updated through
 * ZzyDoHandle: changeHtmlContent for files under 1 MiB, changeHtmlContentOver1M otherwise. All
 * updates share one writable-database transaction. Failures go to context.m_progressHandler as
 * codes, and -342344 is sent once the loop finishes or breaks.
 */
package com.norsavan.client.Message;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.Download_Attach_Object;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OutOfStorageException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;

/**
 * <pre>
 * 名称:邮件内容中图片下载
 * </pre>
 */
public class MessageDownPictureThread extends Thread {

	/**
	 * 日志管理工具
	 */
	private final static Logger logger = Logger.getLogger(MessageDownPictureThread.class);
	
	private ShowMessage context;
	private MessageAttData ma;
	private List<Attachment> attachList;
	
	public MessageDownPictureThread(ShowMessage context,MessageAttData ma,List<Attachment> _attachList) {
		super();
		this.context = context;
		this.ma = ma;
		this.attachList = _attachList;
	}

	public void run() {
		// This thread has no Runnable target, so Thread.run does nothing here.
		super.run();
		int attachSize = attachList.size();
		
		DatabaseHelper dbHelper = null;
    	SQLiteDatabase db = null;
		
		try {
    		dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
    		db = dbHelper.getWritableDatabase();
    		db.beginTransaction();
    		
    		for(int i=0;i<attachSize;i++){
    			
    			Attachment attach = attachList.get(i);
    			
    			// Attachments that are not pictures, or whose id is zero or negative, are skipped.
    			if(0<attach.getId()&&attach.isPictureAttach()){
   
    				File dir = new File(GloblePathFunction.getAttach_path(attach));
    				
    				// 1024*1024 is 1,048,576 bytes, so a 500,000-byte picture takes this branch.
    				if(attach.getSize()<1024*1024){ //小于1024*1024加载到邮件内容中

    					try{
    						// The download is skipped only when the file exists with exactly the
    						// recorded size. For example, 2048 recorded with 1024 on disk
    						// downloads the file again.
    						if(!dir.exists() ||  DataUtils.getFileSize(dir) != attach.getSize()){

    							// Overwrites the shared MessageAttData for this attachment, since
    							// the download call reads the target from it.
    							ma.mao = new Download_Attach_Object();
    							ma.mao.m_att_name = attach.getName();
    							ma.mao.m_att_section = attach.getAttachSections();
    							ma.mao.m_att_length = attach.getSize();
    							ma.attachId = attach.getId();
    							logger.info("start download picture: attachId:"+attach.getId()+" attachName:"+attach.getName());
    							int ret = ConnectionManager.ReceiveOneAttachment2ByBlockEx(context,ma);
    							if (GlobleData.INTERRUPT == ret) {
    								context.m_progressHandler.sendEmptyMessage(ret);
    								// break leaves the whole loop, so the transaction is still
    								// committed and -342344 is still sent.
    								break;
    							}
    						}
    						//更新邮件内容
    						context.m_currentMail.getMailContent().setHtmlContent(
    								ZzyDoHandle.changeHtmlContent(context,
    										context.m_currentMail.getMailContent(),attach,db));
    					}catch(OutOfStorageException oe){
    						// Messages other than "0" and "1" send nothing, and the loop moves on
    						// to the next attachment.
    						if(oe.getMsg().equals("0")){
    							context.m_progressHandler.sendEmptyMessage(-454237);
    						}else if(oe.getMsg().equals("1")){
    							context.m_progressHandler.sendEmptyMessage(-454236);
    						}
    						
    					} catch (SocketTimeoutException e) {
    						// Timeouts and lost network are reported, and the loop continues with
    						// the next attachment.
    						e.printStackTrace();
    						logger.warn("SocketTimeoutException");
    						context.m_progressHandler.sendEmptyMessage(-3221);
    					}catch (NetworkUnavailableException e) {
    						logger.warn("NetworkUnavailableException");
    						context.m_progressHandler.sendEmptyMessage(-32234);
    					}
    					
    					catch(Exception e){
    						e.printStackTrace();
    						logger.error(ZzyUtil.dumpThrowable(e));
    						// Any other failure reports -342345 and returns at once. The finally
    						// block ends the transaction without success, and the final -342344 is
    						// not sent.
    						context.m_progressHandler.sendEmptyMessage(-342345);
    						return;
    					}
    					
    				}else{
    					
    					// Same download check as above, but the content is rewritten with
    					// changeHtmlContentOver1M with its flag set to true.
    					try{					
    						if(!dir.exists() ||  DataUtils.getFileSize(dir) != attach.getSize()){
    							ma.mao = new Download_Attach_Object();
    							ma.mao.m_att_name = attach.getName();
    							ma.mao.m_att_section = attach.getAttachSections();
    							ma.mao.m_att_length = attach.getSize();
    							ma.attachId = attach.getId();
    							logger.info("start download picture: attachId:"+attach.getId()+" attachName:"+attach.getName());
    							int ret = ConnectionManager.ReceiveOneAttachment2ByBlockEx(context,ma);
    							if (GlobleData.INTERRUPT == ret) {
    								context.m_progressHandler.sendEmptyMessage(ret);
    								break;
    							}
    						}
    						//更新邮件内容
    						context.m_currentMail.getMailContent().setHtmlContent(
    								ZzyDoHandle.changeHtmlContentOver1M(context,
    										context.m_currentMail.getMailContent(),attach,true,db));
    					}catch(OutOfStorageException oe){
    						if(oe.getMsg().equals("0")){
    							context.m_progressHandler.sendEmptyMessage(-454237);
    						}else if(oe.getMsg().equals("1")){
    							context.m_progressHandler.sendEmptyMessage(-454236);
    						}

    					} catch (SocketTimeoutException e) {
    						e.printStackTrace();
    						logger.warn("SocketTimeoutException");
    						context.m_progressHandler.sendEmptyMessage(-3221);
    					}catch (NetworkUnavailableException e) {
    						logger.warn("NetworkUnavailableException");
    						context.m_progressHandler.sendEmptyMessage(-32234);
    					}
    					catch(Exception e){
    						e.printStackTrace();
    						logger.error(ZzyUtil.dumpThrowable(e));
    						context.m_progressHandler.sendEmptyMessage(-342345);
    						return;
    					}
    				}

    	    	}
    		}
    		
    		// Reached after the loop completes or breaks on an interrupt; it marks all content
    		// updates for commit.
    		db.setTransactionSuccessful();
    	
		} catch(Exception e){
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		
		}finally{
			// db stays null if opening it threw, so only an opened database ends its transaction.
			if(db != null){
				db.endTransaction();
			}
			ZzyUtil.closeDatabase(dbHelper,db);
		}
		
		// Sent after a normal loop end, an interrupt break or an outer exception, but not after
		// the inner returns.
		context.m_progressHandler.sendEmptyMessage(-342344);
	
	}

}
