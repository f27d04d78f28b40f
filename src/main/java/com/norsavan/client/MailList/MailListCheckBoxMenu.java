/*
 * Recomputes the batch-action controls from the check flags of the shown mails. It counts the
 * checked mails, records the last checked index, and notes whether any checked mail is seen. The
 * revert button appears only in folder type 3 showing INBOX.Trash. With no mail checked, the pull
 * header, refresh and more buttons return and the batch bar hides; with any checked, this is
 * reversed.
 */
package com.norsavan.client.MailList;

import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.util.FolderUtil;

public class MailListCheckBoxMenu{
	ShowMailList context;
	
	public MailListCheckBoxMenu(ShowMailList context){
		this.context = context;
	}
	
	public void doAction(){
		int checkCount = 0;
		int firstSeen = -1;
		int lastPos = -1;

		for(int i =0;i < context.m_mailListObject.m_mailListList.size();i++){
			if(context.m_mailListObject.m_mailListList.get(i).isCheck()){
				checkCount++;
				lastPos = i;
				// firstSeen starts at -1, becomes 0 at the first checked mail, and becomes 1 once
				// a checked mail is seen. After that it stays 1.
				if(firstSeen != 1){
					if(context.m_mailListObject.m_mailListList.get(i).isSeen()){
						firstSeen = 1;
					}
					else{
						firstSeen = 0;
					}
				}
			}
		}
		
		if (3 == ShowMailList.m_folderType && ShowMailList.m_curFolder.getFullname().equals("INBOX.Trash")) {
			context.m_btn_revert.setVisibility(View.VISIBLE);
			context.m_btn_Del2Draft.setBackgroundResource(R.drawable.maillist_batch_selector);
			
			context.m_btn_mark.setBackgroundResource(R.drawable.maillist_batch_selector);
		} else {
			context.m_btn_Del2Draft.setBackgroundResource(R.drawable.two_button_selector);
			
			context.m_btn_mark.setBackgroundResource(R.drawable.two_button_selector);
			context.m_btn_revert.setVisibility(View.GONE);
		}
		
		if(1 == checkCount){
			updateViews(false);
			if(-1 == firstSeen){
				updateViews(true);
			}
			// When the single checked mail is at index 0, the adapter is reset and the list
			// scrolls back to the top.
			if(lastPos == 0){
				context.m_lv.setAdapter(context.m_la);
				context.m_lv.setSelection(0);
			}
		} else if(checkCount == 0){
			updateViews(true);
		} else {
			updateViews(false);
		}
		context.m_la.notifyDataSetChanged();
	}
	
	private void updateViews(boolean isShow) {
		updateView(isShow);
		updateBatchSelect(isShow);
	}
	
	private void updateView(boolean isShow) {
	    	
		// The header and refresh button return only when isAllowFetchMail is set. The more button
		// also needs FolderUtil.shouldShowForMore to agree.
		if(isShow && context.isAllowFetchMail){
			
			context.mPullDownView.setShowHeader();
			if(FolderUtil.shouldShowForMore(ShowMailList.m_curFolder,context)){
				MailListDoHandle.showOrHideAddMoreButton(context,true);
			}
			context.m_imagebutton_refrash.setVisibility(View.VISIBLE);
		} else {
			context.mPullDownView.setHideHeader();
			MailListDoHandle.showOrHideAddMoreButton(context,false);
			
			context.m_imagebutton_refrash.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void updateBatchSelect(boolean isShow) {
    // isShow true means no selection, so the batch bar is hidden; false shows it.
    if (isShow) {
      context.m_layout_batchSelect.setVisibility(View.GONE);
    } else {
      context.m_layout_batchSelect.setVisibility(View.VISIBLE);
    }
  }
}
