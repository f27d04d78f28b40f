/*
 * Filters the shown mails by a keyword and hands the matches to the list screen. In folder type 4,
 * a non-empty saved key is reused; otherwise the key is read from the search box, saved, and
 * reported as error -354280 if it is empty. Matching runs inside the click handler while a spinner
 * is shown. The results replace m_searchedList's list, and code -354281 is sent to the progress
 * handler.
 */
package com.norsavan.client.MailList;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.data.ErrorDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class MailListBtnBeginSearchListener implements View.OnClickListener{
    private static final Logger logger = Logger.getLogger(MailListBtnBeginSearchListener.class);
	private ShowMailList context;
	
	public MailListBtnBeginSearchListener(ShowMailList context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// All check flags are cleared before searching, so no selection carries over into the
		// results.
		context.clearAllCheckState();
		String key;
		if(!"".equals(ShowMailList.m_lastKey) && ShowMailList.m_folderType == 4) {
			key = ShowMailList.m_lastKey;
		} else {
			EditText searchKeyWordEditText = (EditText) context.findViewById(R.id.sml_edit_searchkeyword);
			key = searchKeyWordEditText.getText().toString().trim();
			ShowMailList.m_lastKey = key;
			// The empty key has already been saved to m_lastKey before this error return.
			if("".equals(key)){
				ErrorDefine.handleError(context, -354280, null);
				return;
			}
		}
		logger.info("onClick: search:" + key);
		ProgressDialog pd = ZzyDoHandle.getProcessDialog(context,
				"正在搜索中，请稍候...", false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		List<MailList> finalMailListList = Collections.synchronizedList(new ArrayList<MailList>());
		
		List<MailList> mailListList = context.m_mailListObject.m_mailListList;
		// Case-insensitive substring match; subject, receiver, sender and cc are skipped when
		// null.
		String tempKey = key.toLowerCase();
		// For example, the key "Inv" becomes "inv" and matches the subject "Your invoice". Each
		// mail is added at most once, even when several fields match.
		for(int i = 0; i < mailListList.size(); i++){
			MailList mailList = mailListList.get(i);
			if((mailList.getSubject()!=null&&mailList.getSubject().toLowerCase().indexOf(tempKey) > -1 )|| 
					(mailList.getReceiver()!=null&&mailList.getReceiver().toLowerCase().indexOf(tempKey) > -1 )|| 
					(mailList.getSender()!=null&&mailList.getSender().toLowerCase().indexOf(tempKey) > -1 )|| 
					(mailList.getCc()!=null&&mailList.getCc().toLowerCase().indexOf(tempKey) > -1 )){
				finalMailListList.add(mailListList.get(i));
			}
		}		
		// The spinner is shown and cancelled within the same click handler, after the loop
		// finishes.
		pd.cancel();
		// This replaces the list reference, so the search result is a separate list from the shown
		// list.
		ShowMailList.m_searchedList.m_mailListList = finalMailListList;
		context.m_progressHandler.sendEmptyMessage(-354281);
	}
}
