/*
 * Activity that lists one account's mail folders and also receives the update callbacks for
 * mail-receive broadcasts. onCreate picks the account from the UserPos extra and sorts its folders
 * into a custom list and a fixed list. It then points m_data at one of them, and the context menu
 * and result handling index into m_data. Three handlers carry results back: m_handler for folder
 * actions, m_progressHandler for the title-bar progress (-101 while receiving, -102 otherwise) and
 * m_fetchMailHandler for manual receives. The broadcast receiver is registered in onStart and
 * unregistered in onStop, and the static fields are shared by all instances.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.FolderList.FolderListAdapter;
import com.norsavan.client.FolderList.FolderListBtnBeginSearchListener;
import com.norsavan.client.FolderList.FolderListBtnCloseSearchListener;
import com.norsavan.client.FolderList.FolderListBtnConfirmDelListener;
import com.norsavan.client.FolderList.FolderListFetchMailHandlerCallBack;
import com.norsavan.client.FolderList.FolderListHandlerCallBack;
import com.norsavan.client.FolderList.FolderListProgressHandlerCallBack;
import com.norsavan.client.FolderList.ShowFolderListDoHandle;
import com.norsavan.client.MailList.MailListDoHandle;
import com.norsavan.client.broadcast.IDoUpdateUI;
import com.norsavan.client.broadcast.UpdateActivityReceiver;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.UserAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ShowFolderList extends Activity implements IDoUpdateUI {
	private final static Logger logger = Logger.getLogger(ShowFolderList.class);

	public FolderListAdapter m_ia;

	public final static int MSG_GET_FOLDER = 0;

	/**
	 * onCreate replaces this list by reference, so it becomes the same object as m_notSelfData or
	 * the account's folder list, not a copy, and edits made through it change that list.
	 */
	public List<Folder> m_data = new ArrayList<Folder>(); // 所有数据
	public List<Folder> m_selDefData = new ArrayList<Folder>(); // 自定义文件夹数据

	/**
	 * Static, so it is shared across instances and cleared in every onCreate; while the view is
	 * collapsed, m_data points at this same list.
	 */
	public static List<Folder> m_notSelfData = new ArrayList<Folder>(); // 非自定义文件夹数据
	public ListView m_lv;
	public UserAccount m_currentUserAccount = new UserAccount();

	/**
	 * Static view reference; onResume reopens the search bar whenever this layout was left
	 * visible.
	 */
	public static RelativeLayout m_layout_search;
	public EditText m_searchKeyWord;
	public Button m_btn_beginSearch;
	public ImageButton m_imagebutton_closeSearch;

	public ProgressBar m_progressBar_title_bar;

	public TextView m_aliasText;

	Thread m_curThread = null;
	public Handler m_progressHandler;
	public static int m_currrentUserPos = 0; // 当前用户帐号的account在userList中的下标

	public ProgressActionWrapper selfFolderWrapper;
	
	/**
	 * Set by onCreateContextMenu and read by onContextItemSelected, so it only holds the row that
	 * was long-pressed most recently.
	 */
	public int m_curPosition; // 保存长按位置

	/**
	 * Consumed once in onCreate: when it is true the list scrolls to m_firstVisiblePosition and
	 * the flag is cleared.
	 */
	public static boolean m_isSetPosition = false; // 判断是否设置第一行显示邮件的位置

	public static int m_firstVisiblePosition = 0; // 保存第一行显示邮件的位置

	public boolean m_isExpanded; // 判断自定义文件夹是否展开

	public long m_curThreadId = -1; // 当前线程id
	public final static int FETCH_NONE = -90000001;
	/**
	 * Built at construction, before onCreate, because onCreate passes it to the adapter and to
	 * gotoShowMailList.
	 */
	public final Handler m_handler = new FolderListHandlerCallBack(this);


	private Handler m_fetchMailHandler;
	private UpdateActivityReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		//刚开始时为false
		GlobleData.needPull = false;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.white);
		m_lv = (ListView) findViewById(R.id.white_listView);
		m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 跳转邮件列表
				ShowFolderListDoHandle.gotoShowMailList(ShowFolderList.this, pos,
						false, m_handler);
			}
		});

		m_progressBar_title_bar = (ProgressBar) findViewById(R.id.progressBar_titlebar);

		// 去除焦点
		FrameLayout framelayout_white = (FrameLayout) this
				.findViewById(R.id.framelayout_white);
		framelayout_white.requestFocus();

		// 根据屏幕不同自适应
		ZzyDoHandle.changeDipToPx(this);

		// Falls back to account position 0 when the extra is missing.
		m_currrentUserPos = getIntent().getIntExtra("UserPos", 0);
		m_curPosition = 0;
		m_isExpanded = false;

		m_currentUserAccount = GlobleData.getAccountByIndex(this, m_currrentUserPos);
		
		//如果别名为空，则显示地址
		m_aliasText = (TextView) this
				.findViewById(R.id.titlebar_textView_text_alias);
		String alias = m_currentUserAccount.alias;
		if(alias==null||"".equals(alias)){
			alias = m_currentUserAccount.username;
		}
		m_aliasText.setText(alias);
		m_aliasText.setVisibility(View.VISIBLE);

		// searchKeyWord
		m_layout_search = (RelativeLayout) findViewById(R.id.sml_layout_search);
		m_btn_beginSearch = (Button) findViewById(R.id.sml_button_begin_search);
		m_btn_beginSearch.setOnClickListener(new FolderListBtnBeginSearchListener(
				this));

		m_imagebutton_closeSearch = (ImageButton) findViewById(R.id.sml_button_close_search);
		m_imagebutton_closeSearch
				.setOnClickListener(new FolderListBtnCloseSearchListener(this));

		m_searchKeyWord = (EditText) findViewById(R.id.sml_edit_searchkeyword);

		// 初始化数据
		registerForContextMenu(m_lv); // 注册长按响应

		m_ia = new FolderListAdapter(this, m_handler);
		m_lv.setAdapter(m_ia);
		// The lists are cleared before refilling because m_notSelfData is static and would
		// otherwise keep folders left by an earlier instance. Folders whose name inNoSelDef
		// rejects go to m_selDefData, and all the others go to m_notSelfData.
		m_data.clear();
		m_selDefData.clear();
		m_notSelfData.clear();
		String tmpName;
		for (int i = 0; i < m_currentUserAccount.m_folderList.size(); i++) {
			Folder folder = m_currentUserAccount.m_folderList.get(i);
			tmpName = folder.getName();
			if (!FolderUtil.inNoSelDef(tmpName)) {
				m_selDefData.add(folder);
			} else {
				m_notSelfData.add(folder);
			}
		}

		// m_isExpanded was set to false just above, so a fresh create makes m_data point at
		// m_notSelfData; the expanded branch would point it at the account's own folder list.
		if (m_isExpanded){
			m_data = m_currentUserAccount.m_folderList;
		} else {
			m_data = m_notSelfData;
		}
		
		// An empty list hides the ListView entirely; otherwise any saved scroll position is
		// applied once.
		if (m_data.size() > 0) {
			if (m_isSetPosition) {
				m_lv.setSelection(m_firstVisiblePosition);
				m_isSetPosition = false;
			}
		} else {
			m_lv.setVisibility(View.GONE);
		}
		// 处理界面更新
		m_progressHandler = new Handler(new FolderListProgressHandlerCallBack(this));
		m_fetchMailHandler = new Handler(new FolderListFetchMailHandlerCallBack(this));
		
		logger.info("end onCreate");
	}

	@Override
	protected void onPause() {
		logger.info("onPause");
		super.onPause();
		logger.info("end onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
		// 注册监听更新界面的广播意图
		receiver = new UpdateActivityReceiver(this);
		// This pairs with unregisterReceiver in onStop; the filter matches only the
		// update_activity_action action.
		IntentFilter filter = new IntentFilter("update_activity_action");
		registerReceiver(receiver, filter);
		
		//是否允许FastDrag
		m_lv.setFastScrollEnabled((GlobleData.fastDrag==0)?true:false);
		
		// Resyncs the progress bar from isReceivingMail on every start, because no broadcasts
		// reach this activity while it is stopped.
		updateProgressState();
		
	}

	// ProgressBar的状态
	private void updateProgressState() {
		// These are the same codes that doBeforeReceiveMail and doAfterReceiveMail send, so every
		// path drives the bar the same way.
		if (m_currentUserAccount.isReceivingMail) {
			m_progressHandler.sendEmptyMessage(-101);
		} else {
			m_progressHandler.sendEmptyMessage(-102);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 取消注册UpdateActivity意图
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		logger.info("onResume");
		super.onResume();
		// Redraws the rows on every resume so changes made on other screens show up, and restores
		// the title text.
		m_ia.notifyDataSetChanged();
		((TextView) this.findViewById(R.id.titlebar_textView_text))
				.setText(R.string.sfl_title_str);
		if (m_layout_search.getVisibility() == View.VISIBLE) {
			ShowFolderListDoHandle.openSearchBar(this);
		}
		logger.info("end onResume");
	}

	@Override
	public boolean onSearchRequested() {
		ShowFolderListDoHandle.openSearchBar(this);
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.show_folder_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logger.info("onOptionsItemSelected:" + item.getItemId());

		boolean result = true;
		switch (item.getItemId()) {
		// Checks run in order and stop at the first failure: app offline flag, device
		// connectivity, traffic limit, then all mailboxes full. Only when all of them pass does
		// receiveMail start, reporting through m_fetchMailHandler. Each refusal makes the method
		// return false.
		case R.id.sfl_item_receive_mail:

			// 网络不可用提示
			if (!GlobleData.isOnline) {
				ZzyUtil.createToast(this,
						R.string.mc_toast_recieve_fail_isonline, true).show();
				result = false;
			} else if (!ZzyUtil.isConnected(this)) {
				ZzyUtil.createToast(this, R.string.mc_toast_recieve_fail_net,
						true).show();
				result = false;
			} else if (ZzyUtil.isTrafficOver(this)) {// 流量超了
				ZzyUtil.createToast(this, R.string.recevie_mail_fail, true)
						.show();
				result = false;
			}
			// 邮箱满了
			else if (GlobleData.isAllUserMailFull()){
				// The mailbox-full case is posted as message -600 through the application object
				// instead of being shown here.
				Message msg = new Message();
				msg.what = -600;
				((CrashApplication)this.getApplicationContext()).sendMessage(msg);
				result = false;
			} else {
				// 邮箱未满
				// 收邮件
				MailListDoHandle.receiveMail(ShowFolderList.this, m_currrentUserPos,
						m_fetchMailHandler);
			}

			break;

		case R.id.sfl_item_write_mail:

			// 写邮件
			ShowFolderListDoHandle.enterWriteMail(ShowFolderList.this);

			break;

		case R.id.sfl_item_search:

			// 搜索框
			ShowFolderListDoHandle.openSearchBar(this);
			break;

		// This item only finishes this activity.
		case R.id.sfl_item_mailcenter:
			// 返回
			this.finish();
			break;

		// The 1 passed here is the requestCode that onActivityResult checks for.
		case R.id.sfl_item_selffolder:
			// 自定义文件夹
			ShowFolderListDoHandle.intoSelDefManage(this, 1);
			break;

		case R.id.sfl_item_setmail:
			// 邮箱设置
			ShowFolderListDoHandle.enterMailSetting(this);
			break;

		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean result;
		switch (KeyCode) {
		// Back finishes this activity directly instead of using the default key handling.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			result = true;
			break;

		default:
			result = super.onKeyDown(KeyCode, event);
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.show_folder_list_contextmenu, menu);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Stored so that onContextItemSelected knows which row the menu belongs to.
		m_curPosition = acmi.position;
		// 如果不是用户自定义文件夹则隐藏'删除'按钮
		if (m_data.get(m_curPosition).getType() == 0) {
			menu.getItem(2).setVisible(false);
		}

		if (m_data.get(m_curPosition).getFullname().equals("self_define") && m_isExpanded) {
			menu.getItem(0).setTitle(R.string.sfl_contextmenu_close_str);
		}
		menu.setHeaderTitle(FolderUtil.changeFolderNameToChinese(this, 
				m_data.get(m_curPosition).getName()));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 取消之前的线程
		m_curThreadId = -1;

		boolean result;
		logger.info("onContextItemSelected:" + item.getItemId());

		switch (item.getItemId()) {
		case R.id.sfl_contextmenu_item_open:
			// 打开
			ShowFolderListDoHandle.gotoShowMailList(ShowFolderList.this,
					m_curPosition, false, m_handler);
			result = true;
			break;

		case R.id.sfl_contextmenu_item_seldef:

			ShowFolderListDoHandle.intoSelDefManage(this, 1);
			result = true;
			break;

		// The message is the two dialog strings wrapped around the folder name. Confirming goes to
		// FolderListBtnConfirmDelListener, and the negative button has no listener, so it only
		// dismisses the dialog.
		case R.id.sfl_contextmenu_item_del:
			// 删除本地的文件夹
			AlertDialog.Builder builder = ZzyUtil.createADBuilder(this,
					getText(R.string.sdfm_del_dlg_title_str).toString(),
					getText(R.string.sfl_del_dlg_msg_str1)
							+ m_data.get(m_curPosition).getName()
							+ getText(R.string.sfl_del_dlg_msg_str2));

			builder.setPositiveButton(R.string.sdfm_del_dlg_btn_ok_text_str,
					new FolderListBtnConfirmDelListener(this));
			builder.setNegativeButton(R.string.sdfm_del_dlg_btn_cancel_text_str,
					null);
			builder.show();
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int size;
		logger.info("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the custom-folder manager started with request code 1; a
		// resultCode of 0 is the value of Activity.RESULT_CANCELED. While the view is collapsed,
		// nothing changes.
		if (requestCode == 1 && resultCode == 0) {
			// 自定义文件夹设置
			if (m_isExpanded) {
				m_selDefData = (List<Folder>) data
						.getSerializableExtra("seldef_list");
				size = m_data.size();
				Folder tmpFolder;
				int i = 0;
				// Finds the first folder whose full name is not in the fixed set; everything from
				// that index on is treated as the custom tail. Example: for [Inbox, Sent, A, B]
				// with A the first custom folder, i ends at 2.
				for (i = 0; i < size; i++) {
					tmpFolder = m_data.get(i);
					if (!FolderUtil.inNoSelDef(tmpFolder.getFullname())) {
						break;
					}
				}
				// Each remove at i shifts the tail left, so removing at the same index while
				// decrementing size clears the tail. With i = 2 and size 4 it removes twice,
				// leaving [Inbox, Sent], and appending a returned [A, C] gives [Inbox, Sent, A,
				// C]. When m_data is the account's folder list, that list is edited in place.
				while (i < size) {
					m_data.remove(i);
					size--;
				}
				m_data.addAll(m_selDefData);

				m_ia.notifyDataSetChanged();
			}
		}
		logger.info("end onActivityResult");
	}

	/**
	 * Passes the current position and account to setFolderList with null as the fourth argument;
	 * any exception propagates to the caller.
	 */
	public void setData(SQLiteDatabase db) throws Exception, IOException,
			NetworkUnavailableException, ErrorCodeException {
		// 数据
		ShowFolderListDoHandle.setFolderList(this, db, m_currrentUserPos, null, m_currentUserAccount);
	}

	@Override
	public void doReceivingMail(MailList mailList) {
		// Restores the title and redraws the rows; the mailList argument is not used here.
		logger.info("releshData");
		((TextView) this.findViewById(R.id.titlebar_textView_text))
				.setText(R.string.sfl_title_str);

		m_ia.notifyDataSetChanged();
		logger.info("end releshData");
	}

	@Override
	public void doBeforeReceiveMail() {
		// 收取之前的消息
		m_progressHandler
				.sendEmptyMessage(-101);
	}

	@Override
	public void doAfterReceiveMail(int msgFlag) {
		// 收取结束之后的消息
		m_progressHandler
				.sendEmptyMessage(-102);
	}
}
