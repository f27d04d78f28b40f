/*
 * Keeps a folder's selection and that of its subfolders consistent when its row's checkbox is
 * clicked. Select type 0 means selectable, 1 locked by a selected ancestor and 2 selected;
 * subfolders are the rows right after the folder that are deeper than it. After a change it posts
 * a message so the handler recounts and redraws.
 */
package com.norsavan.client.selfDefineFolder;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.dbpojo.Folder;

import java.util.List;

/**
 * CheckBox点击侦听类
 * 
 * 
 */
public class SelfDefineCheckBoxListener implements View.OnClickListener {

	// 被点击的position
	private int m_position;

	// 对应的CheckBox
	private CheckBox m_cb;

	// 通知刷新界面的Handler
	private Handler m_handler;

	private SelfDefine_Folder_Manage context;

	public SelfDefineCheckBoxListener(SelfDefine_Folder_Manage context, CheckBox cb, Handler handler) {

		this.context = context;
		m_cb = cb;
		m_handler = handler;
	}

	public void onClick(View v) {
		List<Folder> folderList = context.m_total_data;
		Folder tempFolder;
		Folder folder = folderList.get(m_position);

		// The box has already toggled when onClick runs, so isChecked gives the new state.
		if (m_cb.isChecked()) {
			if (folder.getSelectType() != 0) {
				return;
			}
			folder.setSelectType(2);

			// 设置所有子folder为--不可选状态
			for (int i = m_position + 1; i < folderList.size(); i++) {
				tempFolder = folderList.get(i);
				if (tempFolder.getDepth() <= folder.getDepth()) {
					break;
				}
				tempFolder.setSelectType(1);
			}
		} else {
			if (2 != folder.getSelectType()) {
				return;
			}
			folder.setSelectType(0);

			// 设置所有子folder为--可选状态
			for (int i = m_position + 1; i < folderList.size(); i++) {
				tempFolder = folderList.get(i);
				if (tempFolder.getDepth() <= folder.getDepth()) {
					break;
				}
				tempFolder.setSelectType(0);
			}
		}

		m_handler.sendMessage(m_handler.obtainMessage());
	}

	/**
	 * Set by the adapter on each bind, since a recycled row's listener moves between positions.
	 */
	public void setPosition(int position) {
		this.m_position = position;
	}
}
