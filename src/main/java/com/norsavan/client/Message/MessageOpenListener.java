/*
 * Opens one attachment of the shown mail, downloading it first if the copy on disk is missing or
 * the wrong size. On click, initAttachment copies the selected attachment's name, size and section
 * into a new Download_Attach_Object on the activity's shared MessageAttData. doAction then runs on
 * a new thread. That thread checks storage, compares the file on disk with the expected length,
 * and if needed runs connection and space checks. It then starts a download through
 * MessageStoreListener.doAction, waits for that thread, and launches a viewer chosen by MIME type.
 * Every failure is reported to context.m_progressHandler as a numeric code.
 */
package com.norsavan.client.Message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.Show_txt;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.Download_Attach_Object;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;

public class MessageOpenListener implements View.OnClickListener
{
	private static final Logger logger = Logger.getLogger(MessageOpenListener.class);
	private ShowMessage context;
	private int position;
    private List<Attachment> attachList;
    private MessageAttData messageAttData;
    /**
     * Alias of messageAttData.mao, set by initAttachment; run reads it, so it stays null until the
     * first click.
     */
    private Download_Attach_Object mao;

	public MessageOpenListener(ShowMessage context, int pos, List<Attachment> _attachList)
	{
		this.context = context;
		this.position = pos;
        this.attachList = _attachList;
	}
	@Override
	public void onClick(View v)
	{
        // initAttachment runs on the UI thread before the worker starts, so mao is already set
        // when run reads it.
        initAttachment();
		Thread t = new Thread(doAction);
		t.start();
	}

    public void initAttachment() {
        messageAttData = context.m_ma;
        // Replaces the object on the activity's shared MessageAttData, so anything reading
        // context.m_ma later sees this attachment.
        messageAttData.mao = new Download_Attach_Object();
        messageAttData.mao.m_att_name = attachList.get(position).getName();
        messageAttData.mao.m_att_length = attachList.get(position).getSize();
        messageAttData.mao.m_att_section = attachList.get(position).getAttachSections();
        mao = messageAttData.mao;
    }

	Runnable doAction = new Runnable()
	{
		@Override
		public void run()
		{

			// check the storage
			
			String m_att_path = GloblePathFunction.getAttach_path(attachList.get(position));
			// With no attach path, code -454237 is sent and the thread ends.
			if(m_att_path == null)
			{
				context.m_progressHandler.sendEmptyMessage(-454237);
				return;
			}
			
			long existfilesize = 0;
			File m_att_file = new File(m_att_path);
			
			if(!m_att_file.exists())
			{
				
				// These checks apply only when no file exists yet: a null or blank section sends
				// -454238, and an unmounted card sends -454237.
				if(mao.m_att_section ==null ||
	        			mao.m_att_section.trim().equals(""))
	        		{
	        			context.m_progressHandler.sendEmptyMessage(-454238);
	        			return;
	        			
	        		}
				
				if(!FileUtil.isSDCardMounted())
				{
					context.m_progressHandler.sendEmptyMessage(-454237);
					return;
				}
			}
			
			String attachName = mao.m_att_name;
			
			// Verification and download run only when a section is set; with no section, the file
			// is opened as it is.
			if(mao.m_att_section !=null &&
				!mao.m_att_section.equals(""))
			{
				
				// Math.abs makes a negative stored size count as nonzero; a size of zero goes to
				// the else branch and sends -563244.
				if(Math.abs(mao.m_att_length) >0)// attachment exist
				{
					try {
						// A failed size read counts as 0 bytes, which forces the download branch
						// because the expected length is known to be nonzero here.
						existfilesize = DataUtils.getFileSize(m_att_file);
					} catch (Exception e){
						logger.warn("IOException...");
						existfilesize = 0;
					}
					// Example: expected 2048 and 2048 on disk skips the download; 1024 on disk
					// enters it.
					if(m_att_file.exists() && existfilesize == mao.m_att_length)
					{
						// attach has been download completely
					}
					else // attachment not exist,download it
					{
						// The first failing check sends its code and ends the thread, in this
						// order: offline, not connected, out of traffic, remaining bytes over the
						// limit (2048 − 1024 = 1024 in the example), then expected size at least
						// the free external storage.
						if(!GlobleData.isOnline)
	        			{
	        				context.m_progressHandler.sendEmptyMessage(-354288); // not online
		        			return;
	        			}
						else if(!ZzyUtil.isConnected(context))
	        			{
	        				context.m_progressHandler.sendEmptyMessage(-32234);
		        			return;
	        			}
						else if(TrafficHelper.isOutOfTraffic(context))
	        			{
	        				context.m_progressHandler.sendEmptyMessage(-1213);
		        			return;
	        			}
	        			else if(ZzyUtil.isOverFlow((mao.m_att_length - existfilesize),context))
	        			{
	        				context.m_progressHandler.sendEmptyMessage(-13);
		        			return;
	        			}
	        			else if(Math.abs(mao.m_att_length) >= FileUtil.getExternalStorageSize())
	        			{
	        				context.m_progressHandler.sendEmptyMessage(-454236);
		        			return;
	        			}
						
						context.m_progressHandler.sendEmptyMessage(-354287);
						
						// create a thread to download it
						MessageStoreListener storeListener = new MessageStoreListener(context,position,attachList,true);
						storeListener.doAction();
						
						try
						{
							// Joins the thread held in m_downatt.t so the size check below sees
							// the finished file; if that thread is null or already finished, there
							// is no wait.
							if( context.m_downatt != null && context.m_downatt.t!=null)
							{
								if(context.m_downatt.t.isAlive())
									context.m_downatt.t.join();
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							logger.error(ZzyUtil.dumpThrowable(e));
						}
					}
					try {
						// Re-reads the size after the wait. The code -102 is sent whatever the
						// outcome, and a missing file or wrong size then sends -354235 with the
						// name under "name".
						existfilesize = DataUtils.getFileSize(m_att_file);
					} catch (Exception e){
						logger.warn("IOException...");
						existfilesize = 0;
					}
					context.m_progressHandler.sendEmptyMessage(-102);

					if(!m_att_file.exists() || existfilesize != mao.m_att_length)
					{
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putString("name", attachName);
						msg.setData(b);
						msg.what = -354235;
						context.m_progressHandler.sendMessage(msg);
						return;
					}
				}
				else
				{
					context.m_progressHandler.sendEmptyMessage(-563244);
	    			return;
				}
			}
			
			// The MIME type picks the viewer: text/plain uses the in-app Show_txt with the display
			// name and path as extras, and anything else goes to the system.
			String fileType = FileUtil.getMIMEType(m_att_file);
			Intent intent = new Intent();
			if(fileType.compareTo("text/plain") == 0)
			{
				intent.putExtra("txt_name", attachName);
				
				intent.putExtra("path", m_att_file.toString());
				
				intent.setClass(context, Show_txt.class);
				context.startActivity(intent);
			}
			else
			if(fileType.equals("*/*"))// not identify the file type
			{
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				b.putString("name", attachName);
				msg.setData(b);
				msg.what = -354235;
				context.m_progressHandler.sendMessage(msg);
			}
			else
			{
				try
				{
						 intent.setAction(Intent.ACTION_VIEW);
						 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 Uri uri = Uri.fromFile(m_att_file);
						 // The file URI and detected type let the system pick an app;
						 // ActivityNotFoundException means none matched.
						 intent.setDataAndType(uri, fileType);
						 context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// no viewer for rar files, try a zip viewer instead
					if(fileType.equals("application/x-rar-compressed"))
					{
						try
						{
							// The same intent is reused with the type changed; success returns,
							// and failure reports -354235 like the other cases.
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(m_att_file);
							intent.setDataAndType(uri, "application/zip");
							context.startActivity(intent);
							return;
						}
						catch(ActivityNotFoundException e2)
						{
							Message msg = new Message();
							Bundle b = new Bundle();// 存放数据
							b.putString("name", attachName);
							msg.setData(b);
							msg.what = -354235;
							context.m_progressHandler.sendMessage(msg);
							logger.warn("android cannot open the attach file:"+attachName);
						}
					}
					else
					{
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putString("name", attachName);
						msg.setData(b);
						msg.what = -354235;
						context.m_progressHandler.sendMessage(msg);
						logger.warn("android cannot open the attach file:"+attachName);
					}
				}
				catch (Exception e)
				{
					// Any other launch failure is reported the same way as a missing viewer.
					e.printStackTrace();
					Message msg = new Message();
					Bundle b = new Bundle();// 存放数据
					b.putString("name", attachName);
					msg.setData(b);
					msg.what = -354235;
					context.m_progressHandler.sendMessage(msg);
					logger.warn("android cannot open the attach file:"+attachName);
					
				}
				
			}
		}
	};
}
