/*
 * Sends or forwards the mail on the compose screen from a worker thread, then keeps the local
 * database, the mail-list cache and the UI in step with the result. run() picks the path from
 * method: 0 sends, 2 forwards. A forward falls back to a plain send when the original is gone from
 * the server and every attachment is local. Before the network call, each path stores the mail in
 * the "INBOX.ToBeSent" folder, posts the code that closes the screen, and starts a
 * ProgressBarThread. After that, success moves the mail to "INBOX.Sent", shows a toast and sends a
 * broadcast, while a failure is posted to the application object. Exceptions become failure
 * notifications plus, for some kinds, a handler code. ProgressBarThread.tag is static, so it is
 * shared with every progress thread; this class only ever sets it to false.
 */
package com.norsavan.client.SendMail;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsavan.client.ApplicationHandler;
import com.norsavan.client.ConnectionManager;
import com.norsavan.client.CrashApplication;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.SocketService;
import com.norsavan.client.broadcast.UpdateActivityReceiver;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.AccountNotExistsSameDomainException;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.ForwardMail_cache;
import com.norsavan.data.GlobleData;
import com.norsavan.data.OutOfStorageException;
import com.norsavan.data.OutOfTrafficException;
import com.norsavan.data.SendMail_cache;
import com.norsavan.data.UserAccount;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.SendMail2Return;
import org.calneno.server.data.ServerMail;

public class SendMailThread extends Thread {

    private static final Logger logger = Logger.getLogger(SendMailThread.class);
    private Send_Mail context;
    private Handler handler;
    /**
     * 0 means send and 2 means forward; any other value skips the network call, and ret keeps its
     * freshly constructed value.
     */
    private int method;
    /**
     * The progress thread started just before the blocking network call.
     */
    private ProgressBarThread thread;
    /**
     * Replaced in run() by the account at the spinner's current position.
     */
    private UserAccount ua = new UserAccount();
    /**
     * When true, neither save method changes the database or the cache, so the mail stays where it
     * was.
     */
    private boolean isOverCount = false;

    public SendMailThread(Send_Mail context, Handler handler, int method,
                          boolean isOverCount) {
        super();
        this.context = context;
        this.handler = handler;
        this.method = method;
        this.isOverCount = isOverCount;
    }

    /**
     * Builds a list of recipients in the sender's own domain that the server rejects. Each name is
     * reduced to its address, and empty addresses are skipped. Each remaining address is checked
     * with ValidateZzyEx, and each address whose result is not 1 is appended with a trailing ";".
     * A null array or a list with no failures gives "".
     */
    private String _validate(String[] names, String domain)
            throws SocketException {
        String errorstring;
        String email;
        if (names == null)
            errorstring = "";
        else {
            errorstring = "";
            for (int i = 0; i < names.length; ++i) {
                email = DataUtils.getEmailAddress(names[i]);
                if (email.equals(""))
                    continue;

                // 同一域下才验证
                if (email.indexOf("@" + domain) != email.length()
                        - domain.length() - 1)
                    continue;

                int validateResult;
                try {
                    validateResult = ConnectionManager.ValidateZzyEx(
                            this.context, "" + GlobleData.sequence, email, 12);
                } catch (Exception e) {
                    // Any failure of the server call becomes a SocketException, so run() reports
                    // it as a connection failure, not as an unknown address.
                    throw new SocketException();
                }

                if (validateResult != 1) // 1:验证通过
                    errorstring += email + ";";
            }
        }

        return errorstring;
    }

    private String validateSameDomain(ServerMail mail, String username)
            throws SocketException {
        int idx = username.indexOf("@");
        String domain;
        if (idx == -1)
            domain = username;
        else
            domain = username.substring(idx + 1, username.length());

        // 验证收件人
        String errorstring = "";
        String[] names = mail.to;
        errorstring += _validate(names, domain);

        // 验证抄送人
        names = mail.cc;
        errorstring += _validate(names, domain);

        // 验证密送人
        names = mail.bcc;
        errorstring += _validate(names, domain);

        // 有验证错误?
        if (errorstring.length() == 0) {
            // Returning null instead of "" lets callers test for "no bad addresses" with a single
            // null check.
            errorstring = null;
        }
        return errorstring;
    }

    private void ValidateThrowException(ServerMail mail, String username)
            throws AccountNotExistsSameDomainException, SocketException {
        /* 验证同一域邮件地址是否存在 */
        String e = validateSameDomain(mail, username);

        if (e != null) {
            // The exception carries the ";"-joined list of rejected addresses.
            throw new AccountNotExistsSameDomainException(e);
        }
    }

    @Override
    public void run() {
        try {
            // Reset before a new progress thread starts, so a value left by an earlier send does
            // not carry over.
            ProgressBarThread.tag = false;
            ApplicationHandler.contextww = context;

            SocketService service = new SocketService();
            // The account is read when the thread runs, from the spinner's current selection, not
            // when the thread was constructed.
            ua = GlobleData.getAccountByIndex(context,
                    context.accountSpinner.getSelectedItemPosition());
            SendMail2Return ret = new SendMail2Return();
            SendMail_cache sm0;
            switch (method) {
                case 0:// 发送邮件
                    logger.info("start send mail...");
                    // The send payload is built from context.mo.m_mlgid and the screen's current
                    // state.
                    sm0 = SendMailDoHandle.setAttach_cache(
                            context.mo.m_mlgid, context);

                    /* 保存邮件到待发件箱 */
                    saveMailTotobeSendInbox(context.mail, context.oldMail);
                    // This code makes the handler finish the compose screen. Everything after it
                    // runs with the screen closed, which is why results go out through
                    // notifications and the application object.
                    handler.sendEmptyMessage(-354249);

                    thread = new ProgressBarThread(context, "正在发送中.", "邮件："
                            + context.mail.getSubject());
                    thread.start();

                    // A blocking network call; its returnCode decides between the success and
                    // failure branches below.
                    ret = service.Send_Or_DraftSendMail4Ex(context, ua, sm0);

                    break;
                case 2:// 转发邮件
                    logger.info("start forward mail...");
                    ForwardMail_cache fw2 = SendMailDoHandle.setForward_cache(
                            context.mo, context);

                    /* 有附件时，转发前先向服务器确认原邮件是否还在 */
                    if (needCheckMailServerExist(fw2)) {
                        int result = ConnectionManager.MailServerExist(context,
                                context.mo);

                        // Any nonzero result takes the local-attachment path; 0 forwards by server
                        // reference.
                        if (result != 0) {
                            logger.warn("forward mail failure...mail not exist on server...");

                            /* 原邮件不存在服务器上，检查本地附件 */
                            String unExistAttach = context.mail
                                    .getUnExistLocalAttachName();

                            if (unExistAttach != null
                                    && unExistAttach.length() > 0) {
                                // Long names are shortened for the toast; an 80-character name
                                // becomes 65 characters plus "...", 68 in all.
                                if (unExistAttach.length() > 65) {
                                    unExistAttach = unExistAttach.substring(0,
                                            65);
                                    unExistAttach += "...";
                                }

                                Message msg = handler.obtainMessage();
                                msg.obj = unExistAttach;
                                msg.what = -354230;

                                msg.sendToTarget();
                                // Returns before anything is saved or sent, so the screen stays
                                // open and the handler toasts the missing attachment.
                                return;
                            }

                            long attAllSize = context.mail
                                    .getAllLocalAttachSize();

                            // When the local attachments together exceed MAX_ATT_LENGTH, the
                            // handler shows the over-limit prompt and nothing is saved or sent.
                            if (attAllSize > GlobleData.MAX_ATT_LENGTH) {
                                handler.sendEmptyMessage(-354232);
                                return;
                            }

                            /* 附件都在本地，改为普通发送 */
                            logger.info("start send mail...");
                            // Every attachment is local, so the forward becomes a plain send with
                            // the same save, close and progress order as case 0.
                            sm0 = SendMailDoHandle.setAttach_cache(
                                    context.mo.m_mlgid, context);

                            /* 保存邮件到待发件箱 */
                            saveMailTotobeSendInbox(context.mail, context.oldMail);
                            handler.sendEmptyMessage(-354249);

                            thread = new ProgressBarThread(context, "正在发送中.", "邮件："
                                    + context.mail.getSubject());
                            thread.start();

                            ret = service.Send_Or_DraftSendMail4Ex(context, ua, sm0);
                        } else {
                            /* 保存邮件到待发件箱 */
                            saveMailTotobeSendInbox(context.mail,
                                    context.oldMail);
                            handler.sendEmptyMessage(-354249);

                            thread = new ProgressBarThread(context, "正在转发中.",
                                    "邮件：" + context.mail.getSubject());
                            thread.start();

                            ret = service.Send_Or_DraftForwardMail2Ex(context,
                                    ua, fw2);
                        }
                    } else {
                        /* 保存邮件到待发件箱 */
                        saveMailTotobeSendInbox(context.mail, context.oldMail);
                        handler.sendEmptyMessage(-354249);

                        thread = new ProgressBarThread(context, "正在转发中.",
                                "邮件：" + context.mail.getSubject());
                        thread.start();

                        ret = service.Send_Or_DraftForwardMail2Ex(context, ua,
                                fw2);
                    }

                    break;
                default:
                    break;
            }

            // A returnCode of 0 is the only value treated as success.
            if (ret.returnCode == 0) {
                logger.info("send mail success...");

                ProgressBarThread.tag = false;

                int index = GlobleData.getAccountIndex(ua.username);

                // When the sending account has no index (-1), the mail is not moved to Sent and no
                // toast or broadcast follows; only the traffic check runs.
                if (-1 == index) {
                    if (TrafficHelper.isOutOfTraffic(context)) {
                        NotificationHelper.notificationNetwork(context);
                    }
                } else {
                    // 保存已发邮件到已发件箱
                    saveMailToSendInbox(context.mail, context.oldMail);
                    showToast(
                            1,
                            null);

                    MailList ml = new MailList(context.mail);
                    ml.setId(context.mail.getMailListId());
                    sendBroadcast(ml);

                    if (TrafficHelper.isOutOfTraffic(context)) {
                        NotificationHelper.notificationNetwork(context);
                    }
                    logger.info("send mail success...");
                }
            } else { // 发送邮件失败

                logger.warn("send mail failure...");

                // The failure goes to the application object, not to handler: what 2, the server
                // code in arg1 and the unknown addresses in obj. The application does not rely on
                // the finished screen.
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = ret.returnCode;
                msg.obj = ret.unExistMailAddress;

                CrashApplication app = (CrashApplication) context
                        .getApplication();
                app.sendMessage(msg);

                ProgressBarThread.tag = false;

                logger.warn("send mail failure...");
            }

        } catch (OutOfTrafficException e) { // 流量不足
            e.printStackTrace();
            logger.warn("OutOfTrafficException");
            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_out_of_traffic),
                    false);
            handler.sendEmptyMessage(-1234);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            logger.warn("SocketTimeoutException");
            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_connect_fail),
                    false);
            handler.sendEmptyMessage(-32234);
        } catch (SocketException e) {
            e.printStackTrace();
            logger.warn("SocketException");
            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_connect_fail),
                    false);
            handler.sendEmptyMessage(-32234);
        } catch (AccountNotExistsSameDomainException e) {

            e.printStackTrace();
            Log.e("error", e.toString());
            logger.warn("AccountNotExistsSameDomainException");

            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_fail_notfind_add),
                    false);
        } catch (OutOfStorageException e) {

            e.printStackTrace();
            logger.warn("OutOfStorageException");
            Log.e("error", e.toString());

            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_outout_storage),
                    false);
        } catch (Exception e) {

            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));

            ProgressBarThread.tag = false;

            NotificationHelper.sendMailFinish(
                    context,
                    R.string.send_mail_nitifi_do_sendfail,
                    ("邮件：")
                            + context.mail.getSubject(),
                    context.getString(R.string.send_mail_nitifi_do_wait_server),
                    false);

            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Returns true at the first non-empty attachment section, so {"", "x"} gives true, while an
     * all-empty or zero-length array gives false.
     */
    boolean needCheckMailServerExist(ForwardMail_cache fm) {
        String[] temp = fm.smail.mail.AttachSections;

        for (int i = 0; i < temp.length; i++) {
            if (!temp[i].equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 移动待发邮件到待发件箱
     */
    private void saveMailTotobeSendInbox(Mail mail, Mail oldMail)
            throws Exception {
        // Handles three cases in one transaction. A new mail (id below 1) is inserted into the
        // to-be-sent folder and added to the cache. A mail edited from Drafts is marked seen and
        // moved to the to-be-sent folder, and the cache entry moves across accounts if the account
        // changed. A mail already in the to-be-sent folder is either moved to the new account's
        // folder or updated in place. A mail in any other folder matches no branch and is left as
        // is.
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = DatabaseHelper.getDatabaseHelper(context
                    .getApplicationContext());
            db = dbHelper.getWritableDatabase();
            // The finally block always ends this transaction and closes the database. Changes are
            // committed only if setTransactionSuccessful was reached.
            db.beginTransaction();

            if (!isOverCount) {
                if (mail.getId() < 1) {
                    /* 添加到待发件箱 */
                    /* 待发件箱信息 */
                    Folder tobeSendFolder = GlobleData.getAccountById(
                            mail.getAccountId()).getFolderByFullName(
                            "INBOX.ToBeSent");

                    // The target folder is set before addMailToDB so the new row is stored under
                    // the to-be-sent folder.
                    mail.setTargetFolder(tobeSendFolder.getId(),
                            mail.getServerFolderId());

                    mail.setLastFolderId(tobeSendFolder.getId());
                    DBUtil.addMailToDB(context, mail, db);

                    MailList ml = new MailList(mail);
                    ml.setId(mail.getMailListId());

                    MailCenterCacheData.addOneMailList(context,
                            mail.getAccountId(), "INBOX.ToBeSent",
                            mail.getFolderId(), ml);
                } else { // 已有的邮件，只需要更新

                    // This branch applies only when the mail was opened from the Drafts folder of
                    // its own original account.
                    if (null != oldMail
                            && oldMail.getFolderId() == GlobleData
                            .getAccountById(oldMail.getAccountId())
                            .getFolderByFullName("INBOX.Drafts").getId()) {

                        /* 草稿箱里编辑的邮件，从草稿添加到待发件箱 */
                        Folder tobeSendFolder = GlobleData.getAccountById(
                                mail.getAccountId()).getFolderByFullName(
                                "INBOX.ToBeSent");

                        // The mail is marked seen before the move, so the database row and the
                        // cache entry both record it as read.
                        mail.setSeen(true);
                        DBUtil.moveMailToFolder(context, mail,
                                tobeSendFolder, db);

                        // A changed sending account needs a cache move between two accounts; an
                        // unchanged one is a folder move within one account.
                        if (oldMail.getAccountId() != mail.getAccountId()) {
                            /* 移动到新账户的待发件箱 */
                            Folder draftFolder = GlobleData
                                    .getAccountById(oldMail.getAccountId())
                                    .getFolderByFullName("INBOX.Drafts");

                            MailCenterCacheData.moveMailToAccount(context,
                                    oldMail.getAccountId(), "INBOX.Drafts",
                                    draftFolder.getId(),
                                    mail.getMailListId(),
                                    mail.getAccountId(),
                                    tobeSendFolder.getFullname(),
                                    tobeSendFolder.getId(),
                                    mail.getAttachmentCount(), mail.isSeen());
                        } else {
                            /* 从草稿箱移动到待发件 */
                            Folder draftFolder = GlobleData.getAccountById(
                                    mail.getAccountId()).getFolderByFullName(
                                    "INBOX.Drafts");

                            MailCenterCacheData.moveMailTo(context,
                                    mail.getAccountId(),
                                    draftFolder.getFullname(), draftFolder.getId(),
                                    mail.getMailListId(),
                                    tobeSendFolder.getFullname(),
                                    tobeSendFolder.getId(),
                                    mail.getAttachmentCount(), mail.isSeen());
                        }
                    } else if (GlobleData
                            .getFolderNameByFolderId(mail.getFolderId()).equals(
                                    "INBOX.ToBeSent")) {
                        /* 待发件箱里编辑的邮件 */
                        if (null != oldMail
                                && oldMail.getAccountId() != mail.getAccountId()) {
                            // The account changed while the mail sat in the to-be-sent folder, so
                            // the row moves to the new account's to-be-sent folder and the cache
                            // entry follows.
                            Folder tobeSendFolder = GlobleData.getAccountById(
                                    mail.getAccountId()).getFolderByFullName(
                                    "INBOX.ToBeSent");

                            DBUtil.moveMailToFolder(context, mail,
                                    tobeSendFolder, db);

                            /* 更新缓存 */
                            Folder sourceTobeSendFolder = GlobleData
                                    .getAccountById(oldMail.getAccountId())
                                    .getFolderByFullName("INBOX.ToBeSent");

                            MailCenterCacheData.moveMailToAccount(context,
                                    oldMail.getAccountId(),
                                    sourceTobeSendFolder.getFullname(),
                                    sourceTobeSendFolder.getId(),
                                    mail.getMailListId(),
                                    mail.getAccountId(),
                                    tobeSendFolder.getFullname(),
                                    tobeSendFolder.getId(),
                                    mail.getAttachmentCount(), mail.isSeen());
                        } else {
                            // With the same account, only the row and its cached list entry in the
                            // current folder are refreshed.
                            Folder sourceFolder = GlobleData.getAccountById(
                                    mail.getAccountId()).getFolderById(
                                    mail.getFolderId());

                            DBUtil.updateMailById(context, mail, db);
                            MailList ml = new MailList(mail);
                            ml.setId(mail.getMailListId());

                            MailCenterCacheData.updateMailList(context,
                                    mail.getAccountId(),
                                    sourceFolder.getFullname(), mail.getFolderId(),
                                    ml);
                        }
                    }
                }
                // Reached only when isOverCount is false; otherwise ending the transaction commits
                // nothing.
                db.setTransactionSuccessful();
            }
            logger.info("saveMailTotobeSendInbox: mailId:"
                    + mail.getId());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));
        } finally {
            if (db != null)
                db.endTransaction();
            ZzyUtil.closeDatabase(dbHelper, db);
        }
    }

    /**
     * 移动待发邮件到已发邮件
     */
    private void saveMailToSendInbox(Mail mail, Mail oldMail) {
        // Moves the sent mail into the Sent folder of its account, in both the database and the
        // cache, inside one transaction. Unlike the to-be-sent save, a failure here is passed to
        // handleDbError.
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = DatabaseHelper.getDatabaseHelper(context
                    .getApplicationContext());

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            /* 已发邮件信息 */
            Folder sendFolder = GlobleData.getAccountById(mail.getAccountId())
                    .getFolderByFullName("INBOX.Sent");

            if (!isOverCount) {
                mail.setSeen(true);

                // The source folder id is read before the move, so the cache is told which folder
                // the mail left. The cache move names "INBOX.ToBeSent" as that folder.
                long sourceFolderId = mail.getFolderId();
                DBUtil.moveMailToFolder(context, mail, sendFolder,
                        db);

                MailCenterCacheData.moveMailTo(context,
                        mail.getAccountId(), "INBOX.ToBeSent",
                        sourceFolderId, mail.getMailListId(),
                        sendFolder.getFullname(), sendFolder.getId(),
                        mail.getAttachmentCount(), mail.isSeen());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
            ErrorDefine.handleDbError(context);
        } finally {
            if (db != null)
                db.endTransaction();
            ZzyUtil.closeDatabase(dbHelper, db);
        }
    }

    /**
     * Sends the toast through the application object; run() passes code 1 with no text.
     */
    private void showToast(int what, String msg) {
        CrashApplication app = (CrashApplication) context.getApplication();
        app.sendShowToastMessage(what, msg);
    }

    /**
     * Sends the broadcast to receivers of "update_activity_action", with flag 1 and the mail's
     * list entry.
     */
    private void sendBroadcast(MailList ml) {
        Intent intent = new Intent();
        intent.setAction("update_activity_action");
        intent.putExtra(UpdateActivityReceiver.EXTRA_FLAG, 1);
        intent.putExtra(UpdateActivityReceiver.EXTRA_MAILLIST, ml);
        context.sendBroadcast(intent);
    }
}
