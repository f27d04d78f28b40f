package com.norsavan.client.Message;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

/**
 * Toggles the star on the current mail in a background thread. It updates the database first,
 * then the cached list, then the mail object.
 */
public class MessageSetStarListener implements View.OnClickListener
{
	private static final Logger logger = Logger.getLogger(MessageSetStarListener.class);
	private ShowMessage context;
	private Mail m_curMail;
	private Handler m_progressHandler;
	
	public MessageSetStarListener(ShowMessage context,Mail mail,Handler progressHandler)
	{
		this.context = context;
		this.m_curMail = mail;
		this.m_progressHandler = progressHandler;
	}

	@Override
	public void onClick(View v)
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try
				{
					long mailListId = m_curMail.getMailListId();
					// Type 1 flips to 0, and any other value flips to 1.
					short finalType = (short)(m_curMail.getType() == 1 ? 0:1);
					dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
					db = dbHelper.getWritableDatabase();
					db.beginTransaction();
					// Recomputed from m_curMail, which is still unchanged here, so it equals
					// finalType.
					DBUtil.setStar(context,mailListId,(short)(m_curMail.getType() == 1 ? 0:1),db);
					db.setTransactionSuccessful();
					// Reached only if the database update did not throw.
					// toggle the star in the cached mail list
					for(int index=0;index<ShowMessage.m_mailList.m_mailListList.size();index++)
					{
						MailList mailList = ShowMessage.m_mailList.m_mailListList.get(index);
						if(mailList.getId() == mailListId)
						{
							mailList.setType(finalType);
							mailList.getMailList().get(0).setType(finalType);
							break;
						}
					}
					m_curMail.setType(finalType);// set the object's star value
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					m_progressHandler.sendEmptyMessage(-45326);
				}
				finally
				{
					if(db != null)
					{
						db.endTransaction();
					}
					ZzyUtil.closeDatabase(dbHelper, db);
				}
				// Sent after the finally block, on success and after the failure message alike.
				m_progressHandler.sendEmptyMessage(-45323);
			}
		};
		t.start();
	}
}
