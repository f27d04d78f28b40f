package com.norsavan.client;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.FolderList.ShowFolderListDoHandle;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.data.UserAccount;

import java.util.List;

/**
 * Mail settings of one account (extra "index") as a screen of its own, from another version of the
 * app; nothing starts it. It holds what its listeners (the SettingMailManage*ClickListener classes),
 * SettingMailManageDoHandler and FolderNetProgress use: a copy of the account (ua) that the changes
 * are made on, the views they fill and the state of the self-defined folder list.
 */
public class SettingMailManage extends Activity {

	public UserAccount ua;
	public TextView txtFre;
	public TextView txtInbox;
	public TextView txtFax;
	public ImageView imgFetch;// 自定义文件夹展开箭头
	public View loadingself;// 自定义文件夹加载中
	public ListView listView;// 自定义文件夹列表
	/**
	 * True while the self-defined folder list is open.
	 */
	public boolean fetch = false;
	public List<Folder> m_folderList;
	public ProgressActionWrapper wrapper;
	/**
	 * what the folder loading sends when it succeeds.
	 */
	public int datacode = 0;

	/**
	 * Syncs the self-defined folders of ua with the server (FolderListEx) into db. Runs on
	 * FolderNetProgress's worker thread inside its transaction.
	 */
	public void setData(SQLiteDatabase db) throws Exception {
		ShowFolderListDoHandle.setFolderList(this, db, getIntent().getIntExtra("index", 0), null, ua);
	}
}
