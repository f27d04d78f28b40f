/*
 * Moves the message screen to the next mail. It advances ShowMessage.m_position and decrements
 * ShowMailList.m_firstVisiblePosition_sm, then reloads the mails around the new position. Next it
 * frees the entry two places back, points the activity's download data at the new entry and
 * refreshes the view. If the reload throws, both counters are restored and nothing else changes.
 */
package com.norsavan.client.Message;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.norsavan.client.ShowMailList;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.util.ZzyUtil;

public class MessageNextListener implements View.OnClickListener{
	
	private ShowMessage context;
	
	public MessageNextListener(ShowMessage context){
		this.context = context;
	}
	
	public void onClick(View v) {

		// A null view is accepted; only an INVISIBLE view makes the click do nothing.
		if (v == null || v.getVisibility() != View.INVISIBLE) {

			ShowMessage.m_position++;
			ShowMailList.m_firstVisiblePosition_sm--;

			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
				db = dbHelper.getReadableDatabase();
				db.beginTransaction();

				ShowMessage.m_mailList.readThreeMailFromDb(ShowMessage.m_position,db);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// Undoes both counter changes so the position still matches the mail shown on
				// screen.
				ShowMessage.m_position--;
				ShowMailList.m_firstVisiblePosition_sm++;
				return;
			}finally{
				if (db != null)
					db.endTransaction();
				ZzyUtil.closeDatabase(dbHelper,db);
			}

			// Frees the entry two places behind, for example position 3 after moving to 5.
			ShowMessage.m_mailList.clearMail(ShowMessage.m_position -2);

			context.m_ma.mldlmd.m_mailList = ShowMessage.m_mailList.m_mailListList
					.get(ShowMessage.m_position);

			context.refleshActivity();

		}
	
	}

}
