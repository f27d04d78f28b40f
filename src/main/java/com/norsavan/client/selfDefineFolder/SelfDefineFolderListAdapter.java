/*
 * Binds the folder management rows to a ListView, reading context.m_total_data on every call so a
 * replaced list shows on the next refresh. Each row keeps its views and one
 * SelfDefineCheckBoxListener in a view holder; the listener is made once per inflated view and
 * given its position at each bind. Only folders of type 1 get a visible checkbox, whose state
 * follows the folder's select type.
 */
package com.norsavan.client.selfDefineFolder;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.selfDefineFolder.data.SelfDefineFolderListViewHolder;
import com.norsavan.client.util.FolderUtil;

/**
 * SelfDefine_Folder_Manage ListView 自定义Adapter
 * 
 * 
 */

public class SelfDefineFolderListAdapter extends BaseAdapter {
	private LayoutInflater m_mInflater;
	private SelfDefine_Folder_Manage context;
	private Handler m_handler;

	public SelfDefineFolderListAdapter(SelfDefine_Folder_Manage context, Handler handler) {
		this.m_mInflater = LayoutInflater.from(context);
		this.context = context;
		this.m_handler = handler;
	}

	public int getCount() {
		return context.m_total_data.size();
	}

	/**
	 * Returns the position, not the folder; rows read folders from m_total_data directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SelfDefineFolderListViewHolder vh;

		if (convertView == null) {
			convertView = m_mInflater.inflate(R.layout.selfdefine_folderlistitem, null);

			// 创建新实例
			vh = new SelfDefineFolderListViewHolder();

			vh.folderName = (TextView) convertView.findViewById(R.id.sdfm_listitem_text_foldername);
			vh.mailCount = (TextView) convertView.findViewById(R.id.sdfm_listitem_text_count);
			vh.deptText = (TextView) convertView.findViewById(R.id.selfdefine_dept_text);

			vh.cb = (CheckBox) convertView.findViewById(R.id.sdfm_listitem_checkbox);
			vh.sl = new SelfDefineCheckBoxListener(context, vh.cb, m_handler);
			vh.cb.setOnClickListener(vh.sl);

			convertView.setTag(vh);
		} else {
			// 复用已有的ViewHolder
			vh = (SelfDefineFolderListViewHolder) convertView.getTag();
		}

		// Must be reset on every bind because a recycled view and its listener can be shown for a
		// different row.
		vh.sl.setPosition(position);

		Folder folder = context.m_total_data.get(position);

		vh.folderName.setText(folder.getName());

		vh.deptText.setText(" " + FolderUtil.getSplitMarkByDepth(folder.getDepth()));

		int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();

		// Integer division caps the name at three fifths of the screen: 1080 gives 216 * 3 = 648
		// pixels, 1079 gives 215 * 3 = 645.
		vh.folderName.setMaxWidth(screenWidth / 5 * 3);

		if (1 == folder.getType()) {
			vh.folderName.setTextColor(Color.rgb(255, 128, 128));
		} else {
			vh.folderName.setTextColor(Color.BLACK);
		}

		vh.mailCount.setText("[" + folder.getTotalCount() + "]");

		if (1 == folder.getType()) {
			vh.cb.setVisibility(View.VISIBLE);

			int type = folder.getSelectType();

			switch (type) {
				case 0: {// 可以被选择
					vh.cb.setEnabled(true);
					vh.cb.setChecked(false);
					break;
				}
				// A folder locked by a selected ancestor shows checked but disabled, so its box
				// cannot be clicked.
				case 1: {// 不能被选择
					vh.cb.setEnabled(false);
					vh.cb.setChecked(true);
					break;
				}
				case 2: {// 已被选中
					vh.cb.setEnabled(true);
					vh.cb.setChecked(true);
					break;
				}
			}
		} else {
			// INVISIBLE rather than GONE keeps the space the checkbox takes in the row layout.
			vh.cb.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}



}
