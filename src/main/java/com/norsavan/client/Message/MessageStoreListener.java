/*
 * Starts, resumes or opens the download of the attachment at position in attachList. initData
 * fills the shared context.m_ma with the attachment's name, size, section and id and validates
 * size and storage. before() then creates a fresh DownAttAction and MessageDownAttThreadWrappe on
 * the activity. GUIAction on that wrapper starts the work once ma.continue_download has been set
 * to 0 or 1. onClick runs confirmContinue, which compares the file on disk with the expected size
 * to choose between asking the user, opening the file, or a first download. MessageOpenListener
 * calls doAction instead.
 */
package com.norsavan.client.Message;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.Show_txt;
import com.norsavan.client.database.AttachmentDB;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.Download_Attach_Object;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class MessageStoreListener implements View.OnClickListener
{
	private static final Logger logger = Logger.getLogger(MessageStoreListener.class);
	private ShowMessage context;
	private int position;
    private List<Attachment> attachList;
    private MessageAttData ma;
    /**
     * Passed into DownAttAction; MessageOpenListener passes true.
     */
    private boolean m_isOpen = false;

	public MessageStoreListener(ShowMessage context,int pos, List<Attachment> _attachList,boolean isOpen)
	{
		this.context = context;
		this.position = pos;
        this.attachList = _attachList;
        this.m_isOpen = isOpen;
	}
	public  void confirmContinue()
	{
		int state = before();
		// -1 means initData rejected the attachment and already sent its code, so nothing further
		// happens.
		if(-1 != state)
		{
			boolean isExist = false;
			File path = new File(GloblePathFunction.getAttach_path(ma));
			if (path.exists())
			{
				isExist = true;
			}
			if(isExist)
			{
				// A size mismatch means a partial file. Example: expected 5000 with 3000 on disk
				// gives an addsize of 2000, which is what the overflow check tests.
				if(ma.mao.m_att_length != path.length())
				{
					long addsize = ma.mao.m_att_length - path.length();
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
        			else if(ZzyUtil.isOverFlow(addsize,context))
        			{
        				context.m_progressHandler.sendEmptyMessage(-13);
	        			return;
        			}
					int success = before();
					if(-1 != success)
					{
						// The dialog appears only if before() succeeds. The neutral button sets
						// continue_download to 0 and the positive button sets it to 1, both before
						// GUIAction; the negative button only dismisses.
						AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, "文件替换", "存在此文件，重新下载？");
						builder.setNeutralButton("重新下载", new DialogInterface.OnClickListener()
	                    {
	
	                        public void onClick(DialogInterface arg0, int arg1)
	                        {
	                        	ma.continue_download = 0;
	                        	context.m_downatt.GUIAction();
	                        }
	                    });
	                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
	                    {
	
	                        public void onClick(DialogInterface dialog, int arg1)
	                        {
	                            dialog.dismiss();
	                        }
	                    });
	                    builder.setPositiveButton("续传", new DialogInterface.OnClickListener()
	                    {
	
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        	ma.continue_download = 1;
	                        	context.m_downatt.GUIAction();
	                        }
	                    });
	                    builder.show();
					}
				}
				else
				{
					//open the attachment
					String fileType;
					String attachName = ma.mao.m_att_name;
					
					// With matching sizes, the file is treated as complete and opened by MIME
					// type.
					fileType = FileUtil.getMIMEType(path);
					Intent intent = new Intent();
					if(fileType.compareTo("text/plain") == 0)
					{
						intent.putExtra("txt_name", attachName);
						
						intent.putExtra("path", path.toString());
						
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
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(path);
						intent.setDataAndType(uri, fileType);
						try
						{
							// Both a missing viewer and any other launch error report -354235 with
							// the name under "name".
							context.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							e.printStackTrace();
							Message msg = new Message();
							Bundle b = new Bundle();// 存放数据
							b.putString("name", attachName);
							msg.setData(b);
							msg.what = -354235;
							context.m_progressHandler.sendMessage(msg);
							logger.warn("android cannot open the attach file:"+attachName);
						}
						catch (Exception e)
						{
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
			}
			else
			{
				// No local file exists, so the whole attachment size counts against the limits.
				long addsize = attachList.get(position).getSize();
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
				else if(!TrafficHelper.isWifi(context) && TrafficHelper.isOutOfTraffic(context))
    			{
    				context.m_progressHandler.sendEmptyMessage(-1213);
        			return;
    			}
    			else if(!TrafficHelper.isWifi(context) && ZzyUtil.isOverFlow(addsize,context))
    			{
    				context.m_progressHandler.sendEmptyMessage(-13);
        			return;
    			}
				int success = before();
				if(-1 != success)
				{
					// A first download always starts with continue_download set to 0.
					ma.continue_download = 0;
					context.m_downatt.GUIAction();
					
					Attachment attach = attachList.get(position);
					// Stores the local path on the attachment row. GUIAction has already run, so
					// the download is under way even if this update fails and handleDbError is
					// called.
					attach.setUniqueName(GloblePathFunction.getAttach_path(attach));
					
					DatabaseHelper dbHelper = null;
					SQLiteDatabase db = null;
					
					try 
					{
						dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
						db = dbHelper.getWritableDatabase();
						db.beginTransaction();
						AttachmentDB attDb = new AttachmentDB(db);
						attDb.updateAttachmentById(attach, attach.getId());
						
						db.setTransactionSuccessful();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						ErrorDefine.handleDbError(context);
						
						return;
					}
					finally 
					{
						if(db != null)
						{
							// Without setTransactionSuccessful, for example after an exception,
							// endTransaction rolls the update back.
							db.endTransaction();
						}
						ZzyUtil.closeDatabase(dbHelper, db);
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v1)
	{
		// When offline, a toast is shown and nothing else happens.
		if (!GlobleData.isOnline)
		{
			ZzyUtil.createToast(context, "目前处于离线状态，附件下载失败！", true).show();
			return;
		}
		else
		{
			confirmContinue();

		}
	}

	void doAction()
	{
		int state = before();
		// Only state 0 starts the download, and it always resumes with continue_download set to 1.
		if(state == 0)
		{
			ma.continue_download = 1;
			context.m_downatt.GUIAction();
		}
	}
	int before()
	{
		int before =  initData();
		if(-1 != before)
		{
			// Replaces the activity's download action and wrapper on every call, so GUIAction
			// always uses this attachment's ma and m_isOpen.
			context.m_daa = new DownAttAction(context, ma, context.m_progressHandler,m_isOpen);
			context.m_downatt = new MessageDownAttThreadWrappe(context, context.m_progressHandler,context.m_daa);
			before = 0;
		}
		return before;
	}
	public int initData()
	{
        ma = context.m_ma;
        int ret = 0;
        ma.mao = new Download_Attach_Object();
        ma.mao.m_att_name = attachList.get(position).getName();
        ma.mao.m_att_length = attachList.get(position).getSize();
        ma.mao.m_att_section = attachList.get(position).getAttachSections();
        // for continue download
        ma.attachId = attachList.get(position).getId();
        
        // Checks run in order, each sending its code and returning -1: over MAX_ATT_LENGTH
        // (-563242), zero size (-563244), no SD card (-454237), and size at least the free
        // external storage (-454236). Math.abs treats a negative size by its magnitude.
        if(Math.abs(ma.mao.m_att_length) > GlobleData.MAX_ATT_LENGTH)
		{
			context.m_progressHandler.sendEmptyMessage(-563242);
			return -1;
		}
	    if(Math.abs(ma.mao.m_att_length) <= 0)
	    {
			context.m_progressHandler.sendEmptyMessage(-563244);
			return -1;
		}
	    if(!FileUtil.isSDCardMounted())
	    {
	    	context.m_progressHandler.sendEmptyMessage(-454237);
			return -1;
	    }
	    // When context.isDownLoaded is true, the free-space check is skipped.
	    if(!context.isDownLoaded)
	    {
	    	if(Math.abs(ma.mao.m_att_length) >= FileUtil.getExternalStorageSize())
			{
	    		context.m_progressHandler.sendEmptyMessage(-454236);
	    		logger.warn("storage is full...");
				return -1;
			}
	    }
	    
		return ret;
	}
}
