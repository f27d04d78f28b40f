/*
 * Helpers for the mail client: building reply and forward screens, checking address syntax,
 * keeping mail lists sorted, deleting attachment files, and fetching one pushed mail over a socket
 * and storing it. In saveMailFromPush, a database check decides whether the mail is needed,
 * SocketController downloads it, DBUtil saves it inside a transaction, and MailCenterCacheData
 * receives the new list entries. replyMail and forwardMail copy a Mail's fields into an Intent for
 * Send_Mail and start it. Sorting goes through MailListComparator, and getSortMethod reads the
 * order from static state in ShowMailList.
 */
package com.norsavan.client.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.norsavan.client.Send_Mail;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.SocketService;
import com.norsavan.client.comparator.MailListComparator;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.MailDB;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.socket.SocketController;
import com.norsavan.data.Add_Attach_Object;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Has no instance state; every method is static and they share only the logger.
 */
public class MailUtil {
	private static final Logger logger = Logger.getLogger(MailUtil.class);

    /**
     * Prepends the signature unless it already appears in the part of the content written before
     * the quoted source mail, so repeated calls do not stack signatures.
     */
    public static String makeContentText(String content, String sign) {
        if ((sign != null) && 0 != sign.length()) {
            int index = content.indexOf( GlobleData.SOURCE_MAIL_MARK );
            String str = "";
            // Only a mark found after position 0 limits the search; a missing mark (-1) or a mark
            // at position 0 means the whole content is searched.
            if(index > 0) {
            	str = content.substring(0,  index);
            } else {
            	str = content;
            }
            if (!str.contains(sign)) {
                // For example, content "Hi" and sign "Bob" become "\n\n\nBob\nHi", leaving blank
                // lines above the signature for new text.
                content = "\n\n\n" + sign + "\n" + content;
            }
        }
        return content;
    }
    
    /**
     * Keeps only attachments whose sections string is empty and removes the rest from the given
     * list in place.
     */
    public static void delServerAtt(List<Attachment> attachment_list) {
        Iterator<Attachment> it = attachment_list.iterator();
        while (it.hasNext()) {
            Attachment attachment = it.next();
            if ( !attachment.getAttachSections().equals("") ) {
                // Removing through the iterator avoids a ConcurrentModificationException that
                // list.remove would cause during iteration.
                it.remove();
            }
        }
    }
    
    /**
     * Returns true as soon as any entry is a server attachment; an empty list gives false.
     */
    public static boolean isForward(ArrayList<Add_Attach_Object> list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            if(list.get(i).isServerAttach())
            {
                return true;
            }
        }

        return false;
    }
    
    public static boolean isNameAdressFormat(String data)
    {

        data = data.trim();

        // 必须要含有@，和.；结尾不能是.，且不能出现@.
        // 且.在@后面，且之间必须有字符

        
        if (!data.contains("@") || !data.contains(".")) { return false; }

        if (data.endsWith(".")) { return false; }

        if (data.indexOf("@.") != -1 ) { return false; }

        int y1 = data.lastIndexOf("@");
        int y2 = data.lastIndexOf(".");
        if (y2 < y1 + 1) { return false; }

        if (data.indexOf(" ") != -1) { return false; }

        if (data.equals("")) { return false; }

        boolean simpleCheck = false;

        // Local part is word characters joined by '-', '+' or '.', and the domain must contain at
        // least one dot-separated segment after the '@'.
        String check = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern p = Pattern.compile(check);
        Matcher m = p.matcher(data);
        boolean b = m.matches();
        if (b)
        {
            simpleCheck = true;
        }
        return simpleCheck;
    }
    
    /**
     * Adds mailList only if no equal entry exists, then sorts the same list in place and returns
     * it; any exception is logged and the list is returned as it stands.
     */
    public static List<MailList> mail_Sort(List<MailList> ms ,MailList mailList,int sortMethod)
    {
        logger.info("mail_Sort: sortMethod:" + sortMethod );
        try
        {
            if (!ms.contains(mailList))
            {
                int count = ms.size();
                // A list that was empty needs no sort once its single item is added.
                if (count <= 0)
                {
                    ms.add(mailList);

                }
                else
                {
                    ms.add(mailList);


                    Comparator<MailList> comparator = new MailListComparator(sortMethod);  
                    Collections.sort(ms,comparator);
                }
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	logger.error(ZzyUtil.dumpThrowable(ex));
        }
        return ms;
    }
    
    /**
     * Delegates to DBUtil; the caller supplies and closes the database.
     */
    public static void insertMail(Context c,Mail m, SQLiteDatabase db) throws Exception
    {

        DBUtil.addMailToDB(c, m, db);

    }
    
    /**
     * 来源：推送  保存服务器上的mail 到数据库
     */
    public static Mail saveMailFromPush(Context c, long uId, UserAccount account, Folder f) throws Exception
    {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        Mail mail; 
        try 
        {
            // If this check throws, the error is only logged and the download below still goes
            // ahead.
            dbHelper = DatabaseHelper.getDatabaseHelper(c.getApplicationContext());
            db = dbHelper.getReadableDatabase();
            //确定参数 uId 编号的邮件是否需要下载
            boolean shouldMailBeDownloaded = DBUtil.shouldMailBeDownloaded(c, uId, account.accountId, f.getId(), db);
            if (!shouldMailBeDownloaded) 
            {
                return null;
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        	logger.error(ZzyUtil.dumpThrowable(e));
		}
        finally
        {
            // The database is closed before the network call so it is not held open while waiting
            // on the socket.
            ZzyUtil.closeDatabase(dbHelper, db);
        }

        List<Long> uidList = new ArrayList<Long>();
        uidList.add(uId);
        
        List<Mail> mails;
        
        // Each call opens its own SocketService, which the finally block closes whether or not the
        // fetch succeeds.
        SocketService ss = new SocketService();
        try 
        {
        	try
        	{
	            mails = SocketController.getMailsByUidsFromSocket(c, account, f, uidList, ss);
        	}catch(Exception e)
        	{
        		e.printStackTrace();
            	logger.error(ZzyUtil.dumpThrowable(e));
            	// Fetch errors are rethrown, so the caller sees network failures rather than a
            	// null result.
            	throw e;
        	}
        }
        finally
        {
        	ss.close();
        }
        //保存数据库
        if (mails != null && mails.size() >= 1) 
        {
            try 
            {
                db = dbHelper.getWritableDatabase();
                // Saving all fetched mails in one transaction makes the insert all-or-nothing.
                db.beginTransaction();
                int res = DBUtil.saveMailsToDB(c, mails, db);
                // Marked successful right after the save, so a failure in the cache steps below
                // still lets endTransaction commit the rows, although the method then returns
                // null.
                db.setTransactionSuccessful();
                // The saved count is passed for both counters of the folder.
                f.addMailCount(res, res);
                //添加到mailCenter的缓存中
                List<MailList> mlList = new ArrayList<MailList>(); 
                for(Mail m : mails)
                {
                	MailList ml = new MailList(m);
                	// Each cache entry takes its id from the mail's list id so cache and database
                	// entries share an id.
                	ml.setId(m.getMailListId());
                	mlList.add(ml);
                }
                
                MailCenterCacheData.addMailListToFolder(c, mlList, account.accountId, f.getFullname(), f.getId());
                // Only the first mail is returned, and only when at least one row was saved.
                if(res > 0)
                {
                	mail = mails.get(0);
                }else
                {
                	mail = null;
                }
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            	logger.error(ZzyUtil.dumpThrowable(e));
            	mail = null;
            }
            finally 
            {
                if (db != null)
                    db.endTransaction();
                ZzyUtil.closeDatabase(dbHelper, db);
            }
        }else
        {
        	mail = null;
        }

        return mail;
    }

    /**
     * Maps the folder type to its sort order: 0 all inbox, 1 starred, 2 drafts, 3 the current
     * folder's own setting; any other type gives 0.
     */
    public static int getSortMethod()
    {

        int sortMethod = 0;
        switch(ShowMailList.m_folderType)
        {
            case (0):
                sortMethod = ShowMailList.allInboxSortMethod;
            	break;
            case (1):
            	sortMethod = ShowMailList.starInboxSortMethod;
            	break;
            case (2):
            	sortMethod = ShowMailList.draftInboxSortMethod;
            	break;
            case (3):
            	sortMethod = ShowMailList.m_curFolder.getSortMethod();
            	break;
            default:
        	break;
        }

        return sortMethod;


    }

    /**
     * Sorts the caller's list in place.
     */
    public static void sortMailList(List<MailList> sortList, int sortMethod) 
    {
        Comparator<MailList> comparator = new MailListComparator(sortMethod);  

        Collections.sort(sortList,comparator);  


    }

    /**
     * Loads every mail of the account and deletes the attachment files of each one reloaded
     * through DBUtil.getMailById.
     */
    public static void delAllAttach(Context context, long accId, SQLiteDatabase db)
    {
    	MailDB mailDB = new MailDB(db);
        List<Mail> mailList = mailDB.findMailsByAccountId(accId);
        for (int i = 0; i < mailList.size(); i++) 
        {
            Mail mail = mailList.get(i);
            // Ids of 0 or below are skipped and get no lookup.
            if (mail.getId() > 0)
            {
                delAttach(DBUtil.getMailById(context, mail.getId(), null, db));
            }
        }
    }

    /**
     * 删除邮件附件
     */
    public static void delAttach(Mail mail) 
    {
        // Deletes the files on disk for this mail's attachments.
        List<Attachment> attachList = mail.getAttachList();
        delAttach(attachList);
    }

    /**
     * 删除邮件附件
     */
    public static void delAttach(List<Attachment> attachList) 
    {
        // A null list is ignored, and attachments whose path resolves to null or empty are
        // skipped.
        if (attachList != null)
        {
            for (int i = 0; i < attachList.size(); i++) 
            {
                String fileName = GloblePathFunction.getAttach_path(attachList.get(i));
                if (fileName != null && !"".equals(fileName)) 
                {
                    FileUtil.deleteFile(fileName);
                }
            }
        }
    }
    
    /**
     * Opens Send_Mail with the reply prefix on the subject and the original text quoted below a
     * header. For a null mail it only prints a message and starts nothing.
     */
    public static void replyMail(Context ctx, Mail mail,boolean isReplyAll)
    {

        if (mail == null)
        {
            System.out.println("mail is null");
        }
        else
        {

            Intent myIntent = new Intent(ctx, Send_Mail.class);

            myIntent.putExtra("subject", GlobleData.getReplyPrefix() + mail.getSubject());
            myIntent.putExtra("username", GlobleData.getAccountById(mail.getAccountId()).username);

            StringBuffer contentSb = new StringBuffer("\n\n--------原始邮件--------\n");
            String data = "";
            // Only the part of the formatted date before the full-width '（' is kept.
            data = "在 " + ZzyUtil.formatDateForShowMessage(mail.getSendDate(), false).toString().split("（")[0] + ZzyUtil.getEmailPersonName(mail.getSender(), false, mail.getName()) + "写道:";

            contentSb.append(data);
            contentSb.append("\n");
            if (mail.getMailContent() != null) {
                contentSb.append(mail.getMailContent().getContent());
            }
            myIntent.putExtra("content", contentSb.toString());

            // 设置收件人
            myIntent.putExtra("to", ZzyUtil.getEmailPersonName(mail.getSender(), false, mail.getName()));

            // 设置多收件人 
            if (isReplyAll)
            {
                String receiver = "";
                if (mail.getReceiver() != null && !"".equals(mail.getReceiver().trim())) {
                    // The user's own address is left out of the reply-all recipients.
                    receiver = ZzyUtil.getFullNameStrExcept(mail.getReceiver().split(";"),GlobleData.getAccountById(mail.getAccountId()).username );

                }

                String cc = "";
                if (mail.getCc() != null && !"".equals(mail.getCc().trim()))
                {
                    cc = ZzyUtil.getFullNameStr(mail.getCc().split(";"));

                }

                //控制收件人总字数
                int len = (receiver + cc).trim().length();
                // A combined trimmed length of 1024 or more shows a toast and the screen is not
                // opened; 1023 still passes.
                if(len > 1023)
                {
                	ZzyUtil.showToast(ctx, "您添加的联系人过长!", true);
                }else
                {
                	 myIntent.putExtra("cc", (receiver + cc).trim());
                	 myIntent.putExtra("focus", "content");
                     ctx.startActivity(myIntent);
                }
               
            }
            else
            {
            	myIntent.putExtra("focus", "content");
                ctx.startActivity(myIntent);
            }
        }
    }
    
    /**
     * 转发邮件
     */
    public static void forwardMail(Context ctx, Mail mail) {
        // Fills the Intent with a forward header listing sender, date, recipients, cc and subject,
        // then the original body, and passes the mail and its attachments serialized in a Bundle.
        Intent myIntent = new Intent();

        myIntent.putExtra("isForword", true);
        myIntent.putExtra("mailServerId", mail.getServerUID());

        // 添加数据
        Bundle bundle = new Bundle();
        // Changes the caller's mail object, which is marked unseen before it is serialized.
        mail.setSeen(false);
        bundle.putSerializable("mail", mail);
        if (mail.getAttachList() != null && mail.getAttachList().size() > 0) {
            // 这里要转化成arraylist，否则不成功
            bundle.putSerializable("attachList", (ArrayList<Attachment>) mail.getAttachList());
        }
        myIntent.putExtras(bundle);

        myIntent.putExtra("username", GlobleData.getAccountById(mail.getAccountId()).username);

        myIntent.putExtra("subject",
                GlobleData.getForwardPrefix() + mail.getSubject());
        StringBuffer contentSb = new StringBuffer(
                "\n\n以下是转发的邮件：\n" + "发件人："
                        + ZzyUtil.getFullNameStr(mail.getSender().split(";")) + "\n" + "日期: "
                        + ZzyUtil.formatDateForShowMessage(mail.getSendDate(), false).toString()
                        + "\n" + "收件人：" + ZzyUtil.getFullNameStr(mail.getReceiver().split(";"))
                        + "\n");

        if (mail.getCc() != null && mail.getCc().trim().length() > 0) {
            contentSb.append("抄送人:").append(ZzyUtil.getFullNameStr(mail.getCc().split(";")))
                    .append("\n");
        }

        contentSb.append("主题：" + mail.getSubject() + "\n" + "\n");
        if (mail.getMailContent() != null) {
            contentSb.append(mail.getMailContent().getContent());
        }
        myIntent.putExtra("content", contentSb.toString());

        myIntent.setClass(ctx, Send_Mail.class);
        
        // Unlike a reply, the cursor starts in the recipient field because a forward has no
        // recipient yet.
        myIntent.putExtra("focus", "receiver");
        ctx.startActivity(myIntent);

    }
}
