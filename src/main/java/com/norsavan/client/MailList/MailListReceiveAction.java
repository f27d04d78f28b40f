/*
 * Fetches mail for one folder of one account from the server and stores it locally. doAction uses
 * the account's isReceivingMail flag as a busy marker, sends broadcasts before and after, and
 * picks a path: receiveForward asks for UIDs after the folder's lastUID, while receiveBackward
 * pages through UIDs starting at the folder's firstUID. Both paths hand the UID list to
 * saveMailsFromSocketToDB, which drops UIDs already stored, downloads the rest one at a time over
 * a shared socket service, writes them in a database transaction and adds them to the cache. A
 * negative count from the save step means the global mail limit was hit, and the application is
 * sent -600.
 */
package com.norsavan.client.MailList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.CrashApplication;
import com.norsavan.client.SocketService;
import com.norsavan.client.broadcast.ReceiveMailBroadcastSender;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.loop.ReceiveMailListener;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.socket.SocketController;
import com.norsavan.client.socket.SocketRequest;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.GlobleData;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.UserAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.ServerSettings;

//MailList有一个Action要执行，区分手动和自动，手动执行时表明想要立刻收取邮件。
public class MailListReceiveAction
{
	private static final Logger logger = Logger.getLogger(MailListReceiveAction.class);
	/**
	 * Gets the notify and after-receive callbacks. For automatic receives doAction replaces it
	 * with a LoopReceiveListener, so setListener only has effect for manual receives.
	 */
	private ReceiveMailListener listener;
	
	private Context context;
	private UserAccount account;
	private Folder fetchFolder;
	private int receiveMethod;  //0:自动定时,1:手动
	private ReceiveMailBroadcastSender sender;
	
	/**
	 * May be null. When set, it receives message -232352 whenever the fetch fails with an
	 * exception.
	 */
	Handler handler;
	
	public MailListReceiveAction(Context context,UserAccount account,Folder folder,int recievMethod,Handler handler)
	{
		this.context = context;
		this.account = account;
		this.fetchFolder = folder;
		this.receiveMethod = recievMethod;
		sender = new ReceiveMailBroadcastSender(context);
		this.handler = handler;
	}
	
	/**
	 * Path choice: an automatic receive with lastUID not -1 goes forward from lastUID. An
	 * automatic receive with lastUID -1 does a first backward fetch of one page. A manual receive
	 * pages backward with no one-page limit. When FolderUtil.inNoRec is true for the folder, only
	 * the busy flag is set and cleared.
	 */
	public void doAction()
	{
		int receiNum=0;     //做启动收取时，是否有邮件收取到
		// A second call while a receive is running returns at once. Clearing the flag elsewhere
		// makes the paging loops below stop early.
		if(account.isReceivingMail)
		{
			logger.info("mailThread is fetching mail. exit now...");
			Log.e("receive", "正在收取邮件，直接退出收取...");
			return;
		}
		else
		{
			account.isReceivingMail = true;
			Log.e("receive", "开始收取！！！");
			logger.info("start fetch mail...");
		}
		if(!FolderUtil.inNoRec(fetchFolder.getFullname())) {
			sender.sendDoBeforeReceiveMail();
			// The finally block below is not reached on this return, so the busy flag is cleared
			// here and the before-broadcast is matched with an after-broadcast with flag 0.
			if(!isFetchFax(fetchFolder))
			{
				if(GlobleData.ISALL) {
					Message msg = new Message();
					msg.what = -5;
					CrashApplication app = (CrashApplication)GlobleData.context.getApplication();
					app.sendMessage(msg);
				}
				
				account.isReceivingMail = false;
				sender.sendDoAfterReceiveMail(0);
				return;
			}
			if(receiveMethod == 0)
				listener = new LoopReceiveListener(context,account,fetchFolder);
			try
			{
				if(receiveMethod == 0&&fetchFolder.getLastUID()!=-1){
					receiNum = receiveForward();
				}
				else if(receiveMethod == 0)
				{
					receiNum = receiveBackward(true);
				}
				else
				{
					receiNum = receiveBackward(false);
				}
			}
			catch(IOException e)
			{
				//获取邮件异常！
				logger.error(ZzyUtil.dumpThrowable(e));
				// The finally block still runs after each of these returns, so the busy flag is
				// cleared and the after-broadcast is sent. receiNum stays 0, so a manual receive
				// with recvUnread 0 also shows toast 3.
				if(handler!=null) handler.sendEmptyMessage(-232352);
				return;
			}
			catch(NetworkUnavailableException e)
			{
				//获得网络异常！
				logger.error(ZzyUtil.dumpThrowable(e));
				if(handler!=null) handler.sendEmptyMessage(-232352);
				return;
			}
			catch(ErrorCodeException e)
			{
				//处理异常！
				logger.error(ZzyUtil.dumpThrowable(e));
				if(handler!=null) handler.sendEmptyMessage(-232352);
				return;
			}
			
			catch(Exception e)
			{
				logger.error(ZzyUtil.dumpThrowable(e));
				if(handler!=null) handler.sendEmptyMessage(-232352);
				return;
			}
			finally
			{
				Log.e("receive", "收取结束！！！");
				account.isReceivingMail = false;
				int flag = 0;
				// A negative receiNum, which comes from receiveBackward when the limit is reached,
				// leaves flag at 0.
				if(receiveMethod == 1 && account.recvUnread == 0 && receiNum==0) {
					flag = -1;
					CrashApplication application = (CrashApplication)context.getApplicationContext();
            		application.sendShowToastMessage(3, null);	//3 没有最新的未读邮件
				}
				
				// A value set by an all-folders sweep is forwarded once to the application and
				// then reset to 0.
				if(GlobleData.folderListFetchMessage!=0) {
					Message msg = new Message();
					msg.what = GlobleData.folderListFetchMessage;
					
			    	CrashApplication app = (CrashApplication)GlobleData.context.getApplication();
			    	app.sendMessage(msg);
				}
				GlobleData.folderListFetchMessage = 0;
				
				sender.sendDoAfterReceiveMail(flag);
				// Clears the last-folder mark that MailListReceiveAllThread sets on the final
				// folder.
				fetchFolder.setLast(false);
			}
		} else {
			account.isReceivingMail = false;
		}
	}
	
	/**
	 * Returns the total saved over all pages, or the negative value from saveMailsFromSocketToDB
	 * when the mail limit is hit. recvUnread 0 makes the UID query unread-only, and in that mode
	 * fetchMore is never cleared.
	 */
	private int receiveBackward(boolean isFirstFetch)throws Exception,IOException,NetworkUnavailableException,ErrorCodeException
	{
		int saveNum = 0;
		//总邮件数已达上限 收取
		if(GlobleData.isAllUserMailFull() && !GlobleData.ISALL) {
			Message msg = new Message();
			msg.what = -600;
			CrashApplication app = (CrashApplication)context.getApplicationContext();
	    	app.sendMessage(msg);
	    	GlobleData.saveFetchMailException(-600);
		} else if(GlobleData.isAllUserMailFull() && GlobleData.ISALL) {
			if(GlobleData.getAccountIndex(account.username)==GlobleData.getAccountSize()-1) {
				Message msg = new Message();
				msg.what = -600;
				CrashApplication app = (CrashApplication)context.getApplicationContext();
		    	app.sendMessage(msg);
			}
		} else {
			long max_uid = fetchFolder.getFirstUID();
			int recievedCount = 0;
			int num =  fetchFolder.getMailNum();
			logger.info("receiveBackward: firstUid:" + max_uid + " count:" + num);
			boolean unread = false;
			if(account.recvUnread==0) {
				unread = true;
			}
			// Example: getMailNum is 20, the first page returns 20 UIDs and 15 are saved.
			// recievedCount becomes 15, and the next save is capped at 20-15=5.
			while(recievedCount < num)
			{
				try
				{
					SocketRequest request = getSocketRequest(num, max_uid);
					List<Long> liuids = SocketController.UidListEx2(context,request,unread,account);
					if(liuids == null)	//网络不可用
						return 0;
					int count = liuids.size();
					if(liuids != null&&liuids.size()>=1) {
						// The last UID becomes the cursor for the next request and the first is
						// what gets stored as lastUID. Both are read before saving because the
						// save step removes entries from this list.
						max_uid = liuids.get(liuids.size()-1);
						long lastuid = liuids.get(0);
						saveNum = saveMailsFromSocketToDB(context,liuids, account, fetchFolder, num-recievedCount);
						if(saveNum<0) {
							Log.e("receive", "邮件过多！邮件夹爆了！！！");
							logger.warn("mail number out of folder...");
							//总邮件数已达上限 收取
							Message msg = new Message();
							msg.what = -600;
							CrashApplication app = (CrashApplication)context.getApplicationContext();
					    	app.sendMessage(msg);
							return saveNum;
						} else if (saveNum == 0) {
							fetchFolder.setFirstUID(max_uid);
						} else {
							recievedCount += saveNum;	//已收取的邮件数量
						}
						// A page shorter than num means the server has nothing further.
						if(count<num)//获取不到更多邮件，直接退出
						{
							logger.info("There is no more mail on server...");
							if(!unread) {
								fetchFolder.setFetchMore(false);
							}
							if(isFirstFetch) {
								fetchFolder.setLastUID(lastuid);
								if(listener != null&&saveNum>0)
									listener.doNotifyMessage();
							}
							break;
						}
						
						// A first fetch stops after one page and records lastUID, so later
						// automatic receives take the forward path.
						if(isFirstFetch) {
							fetchFolder.setLastUID(lastuid);
							if(listener != null&&saveNum>0)
							listener.doNotifyMessage();
							break;
						}
						
						if(account.isReceivingMail)
							continue;
						else//终止收取
						{
							logger.warn("user stop receive mail...");
							break;
						}
					} else {
						if(!unread) {
							fetchFolder.setFetchMore(false);
						}
						break;
					}
				}
				catch(IOException e)
				{
					// Network and error-code failures go up to doAction, which reports them to the
					// handler. Any other exception only ends the paging.
					throw e;
				}
				catch(NetworkUnavailableException e)
				{
					throw e;
				}
				catch(ErrorCodeException e)
				{
					throw e;
				}
				catch(Exception e)
				{
					logger.error(ZzyUtil.dumpThrowable(e));
					e.printStackTrace();
					break;
				}
			}
			saveNum = recievedCount;
		}
		return saveNum;
	}
	
	private void sendRemoveMessage(long uid)
	{
	}
	
	/**
	 * Requests every UID after the folder's lastUID (count -1) and saves them in one pass. A
	 * negative save result is decoded back to the number saved, e.g. -4 becomes 3, and -600 is
	 * posted.
	 */
	private int receiveForward() throws Exception,IOException,NetworkUnavailableException,ErrorCodeException
	{
		int saveNum=0;
		if(GlobleData.isAllUserMailFull() && !GlobleData.ISALL) {
			Message msg = new Message();
			msg.what = -600;
			CrashApplication app = (CrashApplication)context.getApplicationContext();
	    	app.sendMessage(msg);
	    	
		} else if(GlobleData.isAllUserMailFull() && GlobleData.ISALL) {
			if(GlobleData.getAccountIndex(account.username)==GlobleData.getAccountSize()-1) {
				Message msg = new Message();
				msg.what = -600;
				CrashApplication app = (CrashApplication)context.getApplicationContext();
		    	app.sendMessage(msg);
			}
		} else {
			long lastuid = fetchFolder.getLastUID();
			int count = fetchFolder.getMailNum();	//添加取得标记  从一个指定的UID之后开始收
			// When the folder's mail number is exactly 8000, the request starts from UID 0 instead
			// of lastUID.
			if (count == 8000)
				lastuid = 0;
			Log.e("receive","receiveForward");
			boolean unread = false;
			if(account != null && account.recvUnread == 0) {
				unread = true;
			}
			logger.info("receiveForward: lastUid:" + lastuid + " count:" + count);
			SocketRequest request = getSocketRequest(-1, lastuid);
			List<Long> uids = SocketController.UidNewListEx(context,request,unread,account);
			
			if(uids == null)//网络不可用
			{
				System.out.println("uids is null...");
			}
			else if(uids.size() < 1)
			{
				// An empty list clears Have_new_Mail only when isShowNoNewMail is set.
				if(GlobleData.isShowNoNewMail) {
					GlobleData.Have_new_Mail = false;

				}	//无新邮件
			}
			else
			{
				// lastUID moves to the first returned UID before saving, so the next forward
				// receive starts there even if saving stops part-way.
				fetchFolder.setLastUID(uids.get(0));
				saveNum = saveMailsFromSocketToDB(context,uids, account, fetchFolder, fetchFolder.getMailNum());
				if(saveNum < 0)
				{
					Log.e("receive", "邮件过多！邮件夹爆了！！！");
					logger.info("There is no more mail on server...");
						
					saveNum = -saveNum -1;
					//总邮件数已达上限 收取
					Message msg = new Message();
					msg.what = -600;
					CrashApplication app = (CrashApplication)context.getApplicationContext();
			    	app.sendMessage(msg);

				}
				else
				{
					if(saveNum!=0&&listener != null)
						listener.doNotifyMessage();
				}
			}
		}
		return saveNum;
	}
	
	/**
	 * Saves at most maxFetchCount UIDs from list, one per pass since block is 1, and returns the
	 * count saved. At MAX_MAIL_COUNT it returns -1-saved, e.g. -4 after 3 saves or -1 after none,
	 * so any negative value means the limit was hit. Download exceptions are rethrown after the
	 * socket service is closed, while database errors in a batch are logged and the loop
	 * continues.
	 */
	private int saveMailsFromSocketToDB(Context context,List<Long> list,UserAccount account,Folder fetchFolder,int maxFetchCount) throws Exception
	{
		int totalMailCount = GlobleData.getAllUserMailCount();	//已收取邮件数量
		int savedMailNum = 0;
		
		int size = 0;
		if(list.size() > maxFetchCount)
			size = maxFetchCount;
		else
			size = list.size();
		
		List<Mail> mails = new ArrayList<Mail>();
		List<Mail> fetchMails = null;
		
		int block = 1;	//每批收取的邮件数
		
		long newFirstUid = fetchFolder.getFirstUID();
		SocketService socketService = new SocketService();
		try {
			List<Long> subUids;
			// For block 1 the loop runs size times, and size 0 gives (0-1)/1+1 = 0 passes.
			for(int i=0;i<(size-1)/block+1;i++)
			{
				if(totalMailCount>=GlobleData.MAX_MAIL_COUNT) {	//邮件数超过极限数则停止
					savedMailNum = -1-savedMailNum;
					break;
				}
				
				// subList is a view of list, so UIDs removed through subUids (by getUnDownLoadUids
				// or removeAll) also leave list. That is why each batch is taken from index 0.
				if(size > (i+1)*block) {
					subUids = list.subList(0, block);
				} else {
					subUids = list.subList(0, size-i*block);
				}
				
				if(!account.isReceivingMail)	//停止收取邮件时，不再请求邮件内容
				{
					logger.warn("saveMailsFromSocketToDB:(break)save " + savedMailNum + " mails...");
					break;
				}
				// firstUID advances to the batch's last UID before downloading, so it reflects
				// this batch even if the download fails.
				long curFetchLastUid = subUids.get(subUids.size()-1);
				newFirstUid = curFetchLastUid;
				fetchFolder.setFirstUID(newFirstUid);
				Log.w("receive", "firstUID:" + newFirstUid);
				subUids = getUnDownLoadUids(context, subUids, fetchFolder.getAccountId(), fetchFolder.getId());
				if(subUids == null || subUids.size() < 1) {
					logger.warn("no usable uids...");
					continue;
				}
				int needDownloadNum = 0;
				needDownloadNum = totalMailCount + subUids.size();
				// Keeps the running total within MAX_MAIL_COUNT: with a total of MAX-2 and 3 new
				// UIDs, only the first 2 are kept. The total counts UIDs requested, not mails
				// saved.
				if(needDownloadNum > GlobleData.MAX_MAIL_COUNT) {
					int end = GlobleData.MAX_MAIL_COUNT - totalMailCount;
					subUids = subUids.subList(0, end);
				}
				totalMailCount = totalMailCount + subUids.size();
				fetchMails = SocketController.getMailsByUidsFromSocket(context, account, fetchFolder, subUids, socketService);
				
				if(fetchMails == null || fetchMails.size() == 0) {
					continue;
				} else {
					SQLiteDatabase db = null;
					DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
					try
					{
						db = dbHelper.getWritableDatabase();
						// The transaction is marked successful right after saveMailsToDB, so the
						// inserts commit at endTransaction even if the cache or broadcast steps
						// throw.
						db.beginTransaction();
						int res = 0;
						res = DBUtil.saveMailsToDB(context, fetchMails, db);

						db.setTransactionSuccessful();
						int fetchOKNum = 0;
						// fetchOKNum is the smaller of the rows reported by saveMailsToDB and the
						// number of mails fetched.
						if(fetchMails.size() > res)
							fetchOKNum = res;
						else
							fetchOKNum = fetchMails.size();
						logger.info("fetchFolder fullname:" + fetchFolder.getFullname() + " fetchOKNum:" + fetchOKNum);
						fetchFolder.addMailCount(fetchOKNum, fetchOKNum);
						List<MailList> mlList = new ArrayList<MailList>();
						
						for(Mail m : fetchMails)
						{
							MailList ml = new MailList(m);
							ml.setId(m.getMailListId());
							mlList.add(ml);
						}
						
						MailCenterCacheData.addMailListToFolder(context, mlList, account.accountId, fetchFolder.getFullname(), fetchFolder.getId());
						
						savedMailNum += fetchOKNum;
						subUids.removeAll(subUids);
						if(mlList != null && mlList.size() > 0)
						{
							sender.sendDoReceivingMail(mlList.get(0));
						}

						mails.addAll(fetchMails);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						logger.error(ZzyUtil.dumpThrowable(e));
					}
					finally
					{
						if(db != null)
							db.endTransaction();
						ZzyUtil.closeDatabase(dbHelper, db);
					}
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			throw e;
		} finally {
			socketService.close();
		}
		
		// Runs when the last pass fetched something or earlier passes saved mail.
		if(listener != null && (fetchMails!=null || !mails.isEmpty()))
			listener.doAfterReceiveMails(mails);
		fetchFolder.setFirstUID(newFirstUid);
		
		logger.info("saveMailsFromSocketToDB:save " + savedMailNum + " mails...");
		return savedMailNum;
	}
	
	/**过滤已经下载过的邮件,如果本地有uid一致的邮件则该邮件不需要被下载*/
	private List<Long> getUnDownLoadUids(Context context,List<Long> uids,long accountId,long folderId)
	{
		// Removes in place each UID that shouldMailBeDownloaded rejects and returns the same list.
		// i-- re-checks the element shifted into the freed slot. An exception leaves the list
		// partly filtered.
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			db.beginTransaction();
			for(int i=0;i<uids.size();i++) {
				long uid = uids.get(i);
				if(!DBUtil.shouldMailBeDownloaded(context,uid,accountId,folderId,db)) {
					uids.remove(i);
					i--;
				}
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		finally
		{
			db.endTransaction();
			ZzyUtil.closeDatabase(dbHelper, db);
		}
		return uids;
	}
	
	/**
	 * Only INBOX.Fax is checked: it is fetched when settings cannot be loaded, skipped when
	 * ReturnCode is non-zero, and otherwise fetched only when fax is 1. A successful lookup also
	 * stores fax and pushCount on the account.
	 */
	private boolean isFetchFax(Folder folder)
	{
		if(folder.getFullname().equals("INBOX.Fax"))
		{
			ServerSettings ss;					
			try {
				ss = ConnectionManager.GetSettingsEx(context, account);
			} catch (Exception e1) {
				e1.printStackTrace();
				return true;
			}
			if(ss.ReturnCode == 0)
			{
				account.faxServer = ss.fax ;
				account.pushServer = ss.pushCount;
			}
			else
			{
				return false;
			}
			
			if(ss.fax != 1)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * receiveForward passes -1 as the count, and receiveBackward passes getMailNum.
	 */
	private SocketRequest getSocketRequest(int num,long lasteuid)
	{
		SocketRequest request = new SocketRequest(account.username,account.password,
				fetchFolder.getFullname(),num,lasteuid,-1);
		return request;
	}
	
	
	public void setListener(ReceiveMailListener listener) {
		this.listener = listener;
	}
}
