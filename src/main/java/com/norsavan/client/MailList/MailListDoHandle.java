/*
 * Static helpers for the mail list screen. They read and write the screen's own fields and the
 * static state on ShowMailList (m_folderType, m_curFolder, m_tempMailListObject, m_searchedList)
 * to toggle selection, start receive threads, open the compose or reading screen, delete mail, and
 * set the title bar, the search bar and the "load more" footer. Many paths end in afterRec or
 * showOrHideAddMoreButton, which bring the views back in line with the current list. The folder
 * type codes 0 to 4 that setTitleBar maps to titles also decide which branch deleteMail, research,
 * setTitleBar's refresh control and sortMailList take.
 */
package com.norsavan.client.MailList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.MailCenter;
import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.MailList.dbaction.DeleteMailListAction;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.Setting;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 邮件列表界面的处理类<br>
 */
public class MailListDoHandle {
	
	private static final Logger logger = Logger.getLogger(MailListDoHandle.class);
	
	/**
	 * 返回给定list中最小的uid<br>
	 * @param ma 邮件信息的链表
	 * @return 返回给定list中最小的uid
	 */
	protected static long getMinUid(List<MailList> ma){
		// Scans the whole list starting from Long.MAX_VALUE, so an empty list returns
		// Long.MAX_VALUE, and a null list throws. For UIDs 40, 12 and 25 the result is 12.
		Iterator<MailList> iter = ma.iterator();
		long ret = Long.MAX_VALUE;
		while(iter.hasNext()){
			long now = iter.next().getServerUID();
			if(now < ret)
				ret = now;
		}
		return ret;
	}
	
	/**
	 * 将邮件列表中每个邮件信息的勾选框的状态设置为全选或者全不选状态<br>
	 * @param context 邮件列表界面的上下文
	 * @param isAllSel true表示全选，false表示全不选
	 */
	public static void setAllSelOrCanSel(ShowMailList context, final boolean isAllSel){
		// Sets every item's flag first and only then runs the check box menu action, so that
		// action sees the final selection.
		for (int i = 0; i < context.m_mailListObject.m_mailListList.size(); i++) {
			context.m_mailListObject.m_mailListList.get(i).setCheck(isAllSel);
		}
		new MailListCheckBoxMenu(context).doAction();
	}

	/**
	 * 收取邮件<br>
	 * 收取已选中的账户的邮件<br>
	 * @param context 当前邮件列表界面的上下文，注意context一定是邮件列表界面的实例，不要是邮件中心的实例
	 * @param gid 当前选中的账户的序号
	 * @param handler 主线程传入的Handler处理器
	 * @return 收取邮件的线程的id
	 */
	public static long receiveMail(Context context, final int gid, Handler handler){
		// Thread.getId is fixed when the thread is built, so the id can be read and returned as a
		// handle before the manager takes the thread.
		UserAccount account = GlobleData.getAccountByIndex(context, gid);
		MailListReceiveAllThread t = new MailListReceiveAllThread(context, account, handler);
		long thread_id = t.getId();
		GlobleData.receiveMailManager.addReiceiveThread(t);
		return thread_id;
	}

	/**
	 * 建立“查看更多”按钮<br>
	 * 并设置按钮的基本属性和响应动作<br>
	 * @param context 邮件列表界面的上下文
	 */
	public static void createClickForMoreButton(ShowMailList context){
		// Inflated without a parent. The button is looked up in this view, and the same view is
		// then added as the list footer.
		View v = LayoutInflater.from(context).inflate(R.layout.more_button_layout, null);
		context.m_clickForMoreButton = (Button) v.findViewById(R.id.more_button_bt);
		
		context.m_clickForMoreButton.setOnClickListener(new MailListViewMoreListener(context, 
				context.m_clickForMoreButton));
		
		// The footer starts hidden. Hiding also turns off auto fetch, so callers such as
		// initButtons must re-enable it afterwards.
		showOrHideAddMoreButton(context, false);
		context.m_lv.addFooterView(v);
	}
	
	/**
	 * 处理本地收件箱中的邮件信息<br>
	 * @param context 邮件列表界面的上下文
	 */
	public static void handleLocalFolder(ShowMailList context){
		// The read action gets the screen's progress handler, and GUIAction on the wrapper starts
		// it.
		ReadLocalMailListWrapper m_readLocalMailListWrapper = new ReadLocalMailListWrapper(context, new ReadMailListAction(context, 
				context.m_progressHandler), 0);
		m_readLocalMailListWrapper.GUIAction();
	}
	
	/**
	 * 处理对邮件列表中的某个邮件信息项的点击响应<br>
	 * 点击草稿箱、待发送文件夹中的邮件，或者可发送的邮件时，会跳转到写邮件的界面，<br>
	 * 并将邮件信息自动填写到写邮件界面中相应的地方；<br>
	 * 点击其他邮件时，会跳转到邮件显示界面，在此界面中显示邮件<br>
	 * @param context 当前邮件列表界面的上下文
	 * @param position 点击邮件列表中某邮件信息项时的位置，从0开始
	 * @param db 已打开的数据库连接
	 */
	public static void clickMailListItem(ShowMailList context, int position, SQLiteDatabase db) {		
		// Reset to -1 before the list is left for another screen.
		ShowMailList.m_curThread_id = -1;
		MailList ml = context.m_mailListObject.m_mailListList.get(position);
		long mailListId = ml.getId();
		MailListDownloadMailData mMailListDownloadMailData = getIntentDataToShowMessage(context.m_mailListObject, mailListId);
		// Saved so MailListHandlerCallBack can scroll back to this row when
		// ShowMailList.m_isSetPosition is set.
		ShowMailList.m_firstVisiblePosition_sm = context.m_lv.getFirstVisiblePosition();
		
		// Drafts, the to-be-sent folder, or any mail that FolderUtil reports as sendable opens in
		// the compose screen for editing. Every other mail opens in the reading screen.
		if (context.m_localContextFolderName.equals("INBOX.Drafts") 
				|| context.m_localContextFolderName.equals("INBOX.ToBeSent")
				|| FolderUtil.isMailListCanBeSend(ml)) {
			// Uses the caller's open connection. The id comes from the download data, which
			// getIntentDataToShowMessage looked up with this item's id.
			Mail mail = DBUtil.getMailByMailListId(context, mMailListDownloadMailData.m_mailList.getId(), db);
			String html_content = mail.getMailContent().getContent();
			
			String subject = mail.getSubject();
			Intent intent = new Intent();
			// Receiver, cc and bcc are added only when non-blank, and trimmed, so the compose
			// screen gets no extra at all rather than an empty one.
			if(mail.getReceiver() != null && !mail.getReceiver().trim().equals(""))
				intent.putExtra("to", mail.getReceiver().trim());
			if(mail.getCc() != null && !mail.getCc().trim().equals(""))
				intent.putExtra("cc", mail.getCc().trim());
			if(mail.getBcc() != null && !mail.getBcc().trim().equals(""))
				intent.putExtra("bcc", mail.getBcc().trim());
			intent.putExtra("subject", subject);
			intent.putExtra("content", html_content);
			intent.putExtra("username", GlobleData.getAccountById(mail.getAccountId()).username);
			
			intent.putExtra("fromFolderId", mail.getFolderId());
			intent.putExtra("mailId", mail.getId());
			intent.setClass(context, Send_Mail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mail", mail);
			// Attachments are added only when the list is non-empty. The cast means getAttachList
			// must return an ArrayList.
			if(mail.getAttachList() != null && mail.getAttachList().size() > 0){
				bundle.putSerializable("attachList", (ArrayList) mail.getAttachList());
			}
			intent.putExtras(bundle);
			intent.putExtra("focus", "receiver");
			logger.info("go to SendMail...");
			context.startActivity(intent);
		} else {
			logger.info("go to ShowMessage...");
			// The reading screen receives its position and list through static fields, not through
			// the intent. The nearby mails are read while the caller's connection is still open.
			ShowMessage.m_position = position; 
			//读取当前位置附近的三封邮件
			context.m_mailListObject.readThreeMailFromDb(ShowMessage.m_position, db);
			Intent intent = new Intent(context,ShowMessage.class); 
			Bundle bundle = new Bundle();  
			bundle.putSerializable("Mail_Object",mMailListDownloadMailData);//将邮件信息序列化后放入bundle中传递   
			intent.putExtras(bundle);  
			ShowMessage.m_mailList = context.m_mailListObject;
			context.startActivity(intent);//开启邮件阅读界面  
		}
	}
	
	/**
	 * 获得邮件信息类的实例<br>
	 * @param mailListObject 邮件列表的实例
	 * @param mailListId 邮件信息的id
	 * @return 邮件信息类的实例
	 */
	public static MailListDownloadMailData getIntentDataToShowMessage(MailList_Object mailListObject, long mailListId) {
		// Combines the list entry found by id with intent data built from its own account, plus
		// the folder held in the static ShowMailList.m_curFolder.
		MailListDownloadMailData m = new MailListDownloadMailData();
		
		m.m_mailList = mailListObject.getMailListById(mailListId);
		long accountId = m.m_mailList.getAccountId();
		MailListGetIntentData mo = new MailListGetIntentData(GlobleData.getAccountById(accountId));
		mo.m_folder = ShowMailList.m_curFolder;
		m.m_mlgid = mo;
		return m;
	}

	/**
	 * 删除邮件<br>
	 * 删除当前已选中的邮件项<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void deleteMail(ShowMailList context){
		// A folder-type-3 list whose folder is INBOX.Trash gets a confirm dialog instead. The
		// return skips the wrapper-based delete below. The OK and cancel buttons get
		// BuilderListener codes 1 and 2.
		if (3==ShowMailList.m_folderType) {
			if (ShowMailList.m_curFolder.getName().equals("INBOX.Trash")) {
				//说明已在删除邮件内，应彻底删除
				AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, "删除确认", "");
				builder.setMessage("确定删除？");
				builder.setPositiveButton(R.string.ok, new BuilderListener(context, 1));
				builder.setNegativeButton(R.string.cancel, new BuilderListener(context, 2));
				builder.show();
				return;
			}
		}
		// Search results run the same delete action, then also drop the checked entries from
		// m_searchedList. The action runs first, while the check flags are still on those entries.
		// An emptied result list swaps the list for the "no result" text.
		if(context.m_isInSearchResult){
			MailListObjectWrapper wrapper = new MailListObjectWrapper(new DeleteMailListAction(context, context.m_progressHandler, ShowMailList.m_tempMailListObject, ShowMailList.m_folderType), true);
			wrapper.GUIAction();
			ShowMailList.m_searchedList.removeCheckedMailList();
			if(ShowMailList.m_searchedList.m_mailListList.size() <= 0){
				context.m_no_item.setText(R.string.sml_text_show_none_result_str);
				context.m_no_item.setVisibility(View.VISIBLE);
				context.m_lv.setVisibility(View.GONE);
			}
		}else{
			MailListObjectWrapper wrapper = new MailListObjectWrapper(new DeleteMailListAction(context, 
					context.m_progressHandler, ShowMailList.m_tempMailListObject, ShowMailList.m_folderType), true);
			wrapper.GUIAction();
		}
	}
	
	/**
	 * 删除或接收完邮件后，刷新邮件列表的显示<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void afterRec(ShowMailList context) {	
		// The "no mail" text is restored on every call, because the search path in deleteMail can
		// leave the result text in place. The adapter is always notified, whether the list is
		// empty or not.
		context.m_no_item.setText(R.string.sml_text_nomail_str);
		if(context.m_mailListObject.m_mailListList.size() <= 0){
			context.m_lv.setVisibility(View.GONE);
			context.m_no_item.setGravity(Gravity.CENTER);
			context.m_no_item.setVisibility(View.VISIBLE);
		}
		else{
			context.m_lv.setVisibility(View.VISIBLE);
			context.m_no_item.setVisibility(View.GONE);
		}
		context.m_la.notifyDataSetChanged();
	}
	
	/**
	 * 显示标题栏<br>
	 * 根据用户查看的邮件文件夹不同，显示相应的文件夹名<br>
	 * 根据ShowMailList.m_folderType的不同，将标题栏显示为不同的文字<br>
	 * 当查看其他文件夹时，标题栏显示为文件夹名<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void setTitleBar(ShowMailList context){
		String title;
		
		// 0 is INBOX, 1 the starred view, 2 drafts, 3 the current folder's own name, and 4 a
		// search in progress. Any other value shows the error title.
		switch(ShowMailList.m_folderType){
			case 0:
				title = "INBOX";
				break;
			case 1 : title = "INBOX.Star";
				break;
			case 2:
				title = "INBOX.Drafts";
				break;
			case 3://如果是其他文件夹则显示文件夹名
				title = ShowMailList.m_curFolder.getName();
				break;
			case 4: 
				title = "正在搜索中，请稍候...";
				break;
			default:
				title = "" + context.getText(R.string.sml_error_title_str);
				break;
		}
		// The width cap uses integer math: on a 1000 px screen, 1000/3*2 gives 666.
		TextView tv = (TextView)context.findViewById(R.id.titlebar_textView_text);
		/**将设置的文件夹type显示为中文*/
		tv.setText(FolderUtil.changeFolderNameToChinese(context, title));
		// 设置标题最大宽度(这里设置为整屏幕的2/3)
		tv.setMaxWidth(context.getWindowManager().getDefaultDisplay().getWidth() / 3 * 2);
		tv.setTextSize(20);
		// Refresh and pull-down are offered only for a type-3 folder that is neither local nor
		// prefixed "LOCAL.". Within that case they are shown only when the folder has mail. A
		// remote folder with zero mail falls through both branches and keeps whatever visibility
		// it had.
		if ((3 == ShowMailList.m_folderType	&& (!FolderUtil.inLocalFolder(context.m_localContextFolderName)
						&& !context.m_localContextFolderName.startsWith("LOCAL.")))) {
			if (ShowMailList.m_curFolder.getMailNum() > 0) {
				context.m_imagebutton_refrash.setVisibility(View.VISIBLE);
				context.mPullDownView.setShowHeader();
			}
		} else {
			context.m_imagebutton_refrash.setVisibility(View.GONE);
			context.mPullDownView.setHideHeader();
		}
		context.m_imagebutton_write.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 搜索完成后，点击关闭按钮时调用此方法<br>
	 * 此方法将关闭搜索状态，进入非搜索状态下的邮件列表<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void research(ShowMailList context){
		//重新显示搜索栏
		if(4 == ShowMailList.m_folderType){
			// Type 4 means this screen exists only to show a search. It closes, and the folder
			// list's static search bar is made visible again.
			context.finish();
			ShowFolderList.m_layout_search.setVisibility(View.VISIBLE);
		}else{
			// Leaves search mode by making the saved full list current again, then refreshes the
			// views. Remote type-3 folders also get their progress bar hidden and the "load more"
			// footer back.
			context.m_isInSearchResult = false;
			setTitleBar(context);
			context.m_mailListObject = ShowMailList.m_tempMailListObject;
			afterRec(context);
			if (ShowMailList.m_folderType == 3 && !FolderUtil.inLocalFolder(context.m_mailListGetIntentData.m_folder.getName())) {
				context.m_progressBar_title_bar.setVisibility(View.GONE);
				showOrHideAddMoreButton(context, true);
			}
			MailListDoHandle.openSearchBar(context);
			((EditText)context.findViewById(R.id.sml_edit_searchkeyword)).setText("");
		}
	}

	/**
	 * 打开搜索栏<br>
	 * 并打开键盘，让用户能够立即开始搜索动作<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void openSearchBar(ShowMailList context){
		// The field takes focus before the keyboard is toggled, so showSoftInput has a focused
		// target.
		context.m_layout_search.setVisibility(View.VISIBLE);
		context.m_searchKeyWord.requestFocus();
		//强制弹出键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		//强制弹出键盘
		imm.showSoftInput(context.m_searchKeyWord, 0);
	}
	
	/**
	 * 关闭搜索栏<br>
	 * 并关闭键盘<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void closeSearchBar(ShowMailList context){
		// Hiding uses the search field's window token.
		context.m_layout_search.setVisibility(View.GONE);
		//强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(context.m_searchKeyWord.getWindowToken(), 0);
	}

	/**
	 * 初始化“查看更多”按钮，“全选”、“取消”按钮<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void initButtons(ShowMailList context) {
		// When FolderUtil allows more fetching, the footer is created and then shown. Auto fetch
		// is set only after showOrHideAddMoreButton, because both the create and hide paths switch
		// it off. It is on only when GlobleData.loadMoreMail equals 1.
		context.m_layout_batchSelect.setVisibility(View.GONE);
		
		if(FolderUtil.shouldInitForMore(ShowMailList.m_curFolder, context)){			
			context.isAllowFetchMail = true;
			createClickForMoreButton(context);
			showOrHideAddMoreButton(context, true);
			if(GlobleData.loadMoreMail == 1)
				context.mPullDownView.enableAutoFetchMore(true, 1);
			else
				context.mPullDownView.enableAutoFetchMore(false, 1);
			context.mPullDownView.setShowHeader();
			if(context.m_currentUserAccount.isReceivingMail)
				context.m_progressBar_title_bar.setVisibility(View.VISIBLE);
		}else{
			// No footer is created on this path, so the hide call below does nothing unless a
			// footer already exists.
			context.isAllowFetchMail = false;
			showOrHideAddMoreButton(context, false);
			if(context.m_la.getCount() <= 0)
				context.m_no_item.setVisibility(View.VISIBLE);
			context.mPullDownView.setHideHeader();
			context.m_progressBar_title_bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 进入邮件中心<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void enterMailCenter(ShowMailList context) {  
		context.startActivity(new Intent(context, MailCenter.class));  
	}
	
	/**
	 * 进入设置界面<br>
	 * @param context 当前邮件列表界面的上下文
	 * @param index 用户选中的账号的序号，从0开始
	 */
	public static void enterSetting(ShowMailList context, int index) {  
		// Opens settings for the given account index, with flags that say it was reached from the
		// mail screen.
		Intent intent = new Intent(context, Setting.class);  
		intent.putExtra("tosetting", true); 
		intent.putExtra("index", index);
		intent.putExtra("isFromMc", true);
		context.startActivity(intent);
	}
	
	/**
	 * 返回“文件夹列表”界面<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void enterFolderList(ShowMailList context){
		// CLEAR_TOP brings back an existing folder list activity from the back stack. This screen
		// then finishes itself.
		Intent intent = new Intent(context, ShowFolderList.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("UserPos", ShowFolderList.m_currrentUserPos);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * 邮件排序<br>
	 * 提供邮件排序功能<br>
	 * @param context 当前邮件列表界面的上下文
	 */
	public static void sortMailList(ShowMailList context) {
		// Drafts (type 2), or a current folder that FolderUtil treats as a receive folder, get the
		// receive-side sort labels. All others get the send-side labels. One listener handles both
		// the item choice and the confirm button.
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, R.string.sml_builder_title_mailsortmethod_str);
		MailListSortMailBuilderListener mailListSortMailBuilderListener = 
				new MailListSortMailBuilderListener(context);
		if (2 == ShowMailList.m_folderType ||
				(ShowMailList.m_curFolder != null && FolderUtil.inRecvFolder(ShowMailList.m_curFolder.getName())))
			builder.setSingleChoiceItems(GlobleData.sortMethodText_recv, MailUtil.getSortMethod(),
					mailListSortMailBuilderListener);
		else
			builder.setSingleChoiceItems(GlobleData.sortMethodText_send, MailUtil.getSortMethod(),
					mailListSortMailBuilderListener);
		builder.setPositiveButton(R.string.sml_builder_btn_mailsortmethod_str, 
				mailListSortMailBuilderListener);
		builder.show();  
		
	}
	
	/**
	 * 设置“加载更多”按钮是否显示<br>
	 * @param context 当前邮件列表界面的上下文
	 * @param isShowed true表示显示“加载更多”按钮，false表示不显示按钮
	 */
	public static void showOrHideAddMoreButton(ShowMailList context, boolean isShowed){
		// Does nothing until createClickForMoreButton has set the button. While the account is
		// receiving mail, the shown label reads as receiving instead of "see more".
		if(context.m_clickForMoreButton != null){
			if(isShowed){
				ZzyDoHandle
						.showButton(context.m_clickForMoreButton, 60,
								" 载入更多 ", R.drawable.list_view_back);
				context.m_clickForMoreButton.setVisibility(View.VISIBLE);
				if (context.m_currentUserAccount.isReceivingMail) {					
					context.m_clickForMoreButton.setText(" 正在收取邮件...... ");	
				} else {					
					context.m_clickForMoreButton.setText(R.string.see_more);
				}
			} else {
				// Hiding also turns off auto fetch of more mail.
				context.m_clickForMoreButton.setVisibility(View.GONE);
				ZzyDoHandle.hideButton(context.m_clickForMoreButton);
				context.mPullDownView.enableAutoFetchMore(false, 1);
			}
		}
	}
	
	/**
	 * 设置搜索模式的标题<br>
	 * 根据用户搜索的关键字和搜索结果的数量，显示相应的标题<br>
	 * 关键字超过4个字符时，只显示前3个字符并加上“...”<br>
	 * @param context 当前邮件列表界面的上下文
	 * @param key 用户搜索的关键字
	 */
	public static void setSearchTitle(ShowMailList context, String key){
		// Keys longer than 4 characters keep their first 3 plus "...": "abcde" becomes "abc...",
		// while "abcd" stays whole. A null key throws.
		if(key.length() > 4){
			key = key.substring(0, 3) + "...";
		}
		
		TextView tv = (TextView) context.findViewById(R.id.titlebar_textView_text);
		tv.setMaxWidth(context.getWindowManager().getDefaultDisplay().getWidth());
		tv.setSingleLine(false);
		// The title shows the shortened key and the size of m_searchedList. The text shrinks to
		// size 16 only past 16 characters, and otherwise keeps its previous size.
		String str = context.getText(R.string.sml_title_search_result1_str) + key + 
				context.getText(R.string.sml_title_search_result2_str) +
				ShowMailList.m_searchedList.m_mailListList.size() +
				context.getText(R.string.sml_title_search_result3_str);
		tv.setText(str);
		if(str.length() > 16)
			tv.setTextSize(16);
	}
	
	/**
	 * 回复邮件<br>
	 * 将被回复人的电邮地址填入邮件界面<br>
	 * @param context 当前邮件列表界面的上下文
	 * @param isReplyAll true表示回复所有人，false表示仅回复发件人
	 */
	public static void enterReplyMessage(ShowMailList context, boolean isReplyAll){
		// Reads the mail inside a transaction on a connection opened here. Any exception leaves
		// mail null, so only a console line is printed and no screen opens. endTransaction runs
		// only when a connection was obtained, and closeDatabase runs in every case.
		ShowMessage.m_position = context.m_position;
		Mail mail;
		MailList ml = context.m_mailListObject.m_mailListList.get(context.m_position);
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			mail = context.m_mailListObject.readMailFromDb(ml.getId(), db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		} finally {
			if(db != null)
				db.endTransaction();
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		if(mail == null)
			System.out.println("mail is null");
		else{
			Intent intent = new Intent(context,Send_Mail.class); 
			
			intent.putExtra("subject", GlobleData.getReplyPrefix() + mail.getSubject().toString());
			intent.putExtra("username", GlobleData.getAccountById(mail.getAccountId()).username);
			// The quote header keeps only the part of the formatted send date before the first
			// full-width bracket, followed by the sender's name. The original body is appended
			// only when content exists.
			StringBuffer contentSb = new StringBuffer("\n\n" + GlobleData.SOURCE_MAIL_MARK 
					+ "在 " + ZzyUtil.formatDateForShowMessage(mail
					.getSendDate(), false).toString().split("（")[0] + ZzyUtil.getEmailPersonName(mail.getSender(), false, mail.getName()) + "写道:" + "\n");
					if(mail.getMailContent() != null)
						contentSb.append(mail.getMailContent().getContent());
			intent.putExtra("content", contentSb.toString());
			intent.putExtra("to", 
					ZzyUtil.getEmailPersonName(mail.getSender(), false, mail.getName()));
			// In both cases "to" is the sender. Reply-all fills cc with the original receivers
			// minus this account's own username, joined directly to the original cc names.
			if(isReplyAll){
				String receiver = "";
				if(mail.getReceiver() != null)
					receiver = ZzyUtil.getFullNameStrExcept(mail.getReceiver().split(";"), GlobleData.getAccountById(mail.getAccountId()).username);
				String cc = "";
				if(mail.getCc() != null)
					cc = ZzyUtil.getFullNameStr(mail.getCc().split(";"));
				
				intent.putExtra("cc", receiver + cc);
			}else{
				intent.putExtra("to", 
						ZzyUtil.getEmailPersonName(mail.getSender(), false, mail.getName()));
			}
			// Focus goes to the body here, while clickMailListItem focuses the receiver field.
			intent.putExtra("focus", "content");
			context.startActivity(intent);
		}
	}
	
}
