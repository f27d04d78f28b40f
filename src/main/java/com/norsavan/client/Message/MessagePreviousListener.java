/*
 * Moves the message view one mail back by changing shared static state. It decrements
 * ShowMessage.m_position, increments ShowMailList.m_firstVisiblePosition_sm, and reloads mails for
 * the new position inside a transaction. It then clears the cached entry two ahead, points the
 * activity's list data at the new entry and redraws. If loading throws, both counters are restored
 * and nothing else changes.
 */
package com.norsavan.client.Message;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.norsavan.client.ShowMailList;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.util.ZzyUtil;

public class MessagePreviousListener implements View.OnClickListener
{
	private ShowMessage context;

	public MessagePreviousListener(ShowMessage context)
	{
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		// A click on a hidden button is ignored, so the position cannot move.
		if(v.getVisibility() == View.INVISIBLE)
			return;
		ShowMessage.m_position--;
		ShowMailList.m_firstVisiblePosition_sm++;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try
		{
			dbHelper = DatabaseHelper.getDatabaseHelper(this.context.getApplicationContext());
			db = dbHelper.getReadableDatabase();
			// endTransaction in finally commits only if setTransactionSuccessful was reached.
			db.beginTransaction();
			ShowMessage.m_mailList.readThreeMailFromDb(ShowMessage.m_position,db);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowMessage.m_position++;
			ShowMailList.m_firstVisiblePosition_sm--;
			return;
			
		}
		finally
		{
			if(db != null)
				db.endTransaction();
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		ShowMessage.m_mailList.clearMail(ShowMessage.m_position+2);
		this.context.m_ma.mldlmd.m_mailList =ShowMessage.m_mailList.m_mailListList.get(ShowMessage.m_position);
		this.context.refleshActivity();
	}

}
