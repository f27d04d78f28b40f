/*
 * Handles the sort dialog: picking an item only records its index, and the button with value -1
 * (DialogInterface.BUTTON_POSITIVE) stores the sort method and sorts the shown list in place. The
 * index starts from the current folder's sort method, or 0 when that is negative.
 */
package com.norsavan.client.MailList;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.norsavan.client.ShowMailList;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;

public class MailListSortMailBuilderListener implements DialogInterface.OnClickListener
{
	ShowMailList context;
	private int index;
	
	public MailListSortMailBuilderListener(ShowMailList mailListAct) {
		this.context = mailListAct;
		if(ShowMailList.m_curFolder.getSortMethod() >= 0)
			index = ShowMailList.m_curFolder.getSortMethod();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which >= 0) {
			index= which;
		}else if (which < 0 && which == -1){
				
			setFolderSortMethod(index,ShowMailList.m_curFolder); //folderSort
			
			ProgressDialog pd = ZzyDoHandle.getProcessDialog(context, "正在排序中，请稍候...", false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Sorting runs synchronously in this call, so the progress dialog is shown and
			// cancelled within it. notifyDataSetChanged makes the adapter redraw the reordered
			// list.
			MailUtil.sortMailList(context.m_mailListObject.m_mailListList, index);
			context.m_la.notifyDataSetChanged();
			pd.cancel();		
		}								
	}
	/**
	 * Types 0, 1 and 2 keep their sort method in static ShowMailList fields, type 3 stores it on
	 * the folder, and any other type records nothing.
	 */
	private void setFolderSortMethod(int sortMethod, Folder folder) {
		switch(ShowMailList.m_folderType)
		{
			case 0:
				ShowMailList.allInboxSortMethod = sortMethod;
				break;
			case 1:
				ShowMailList.starInboxSortMethod = sortMethod;
				break;
			case 2:
				ShowMailList.draftInboxSortMethod = sortMethod;
				break;
			case 3:
				folder.setSortMethod(sortMethod);
				break;
			default:
				break;
		}
	}
}
