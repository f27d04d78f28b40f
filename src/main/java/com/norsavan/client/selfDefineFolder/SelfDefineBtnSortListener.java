/*
 * Applies the sort order picked in the sort dialog to the folder list and redraws it.
 */
package com.norsavan.client.selfDefineFolder;

import android.content.DialogInterface;

import com.norsavan.client.SelfDefine_Folder_Manage;

//========================排序对话框选项监听器========================
public class SelfDefineBtnSortListener implements DialogInterface.OnClickListener {
	private SelfDefine_Folder_Manage context;
	
	public SelfDefineBtnSortListener(SelfDefine_Folder_Manage context){
		this.context=context;
	}
	
	/**
	 * which is the index of the tapped dialog item, used as the sort method; the adapter reads
	 * m_total_data on each call, so the new list assigned here is what it shows.
	 */
	public void onClick(DialogInterface dialog, int which) {
		//选中项的序号即排序方式
		int sortMethod = which;
		
		//修改后的数据 重新赋给m_total_data
		context.m_total_data = SelfDefineDoHandle.sortSelfDefineFolders(context.m_total_data,sortMethod);

		//刷新数据
		context.m_sdflAdapter.notifyDataSetChanged();

		//隐藏对话框
		dialog.dismiss();
		
	}
	
	
}
