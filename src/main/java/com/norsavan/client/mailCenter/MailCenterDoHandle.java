/*
 * Static helpers behind the mail center screen: they start activities for folders, mail lists,
 * composing, settings and account creation, label buttons with unread and total counts, start the
 * background fetch and build the delete-account dialog. Much of the selection state is static:
 * setCurAccount writes the chosen position into MailCenter and ShowFolderList and the account
 * object into the activity, and enterFolderList and deleteAccount later read that state, so
 * selection must happen before those calls. Counts come from MailCenterCacheData, either from
 * cached entries or from per-account folder counters.
 */
package com.norsavan.client.mailCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.MailCenter;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.Setting;
import com.norsavan.client.SettingAccountManage;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.setting.DelAccountAction;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.custom.ImageTextButton;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.List;

import org.apache.log4j.Logger;

public class MailCenterDoHandle {
    private static final Logger logger = Logger.getLogger(MailCenterDoHandle.class);

    /**
     * The new thread's id is stored in the static MailCenter.m_thread_id before it starts, inside
     * the lock object declared by ShowMailList.
     */
    public static void mailFetch(MailCenter context, int currrentUserPos) {
        synchronized (ShowMailList.m_thread_lock) {
            Thread t = new MailCenterListManageThread(context, currrentUserPos);
            MailCenter.m_thread_id = t.getId();
            t.start();
        }

    }

    /**
     * Passes the static current position as UserPos, so setCurAccount must have run first;
     * CLEAR_TOP reuses a ShowFolderList already in the task by closing the activities above it.
     */
    public static void enterFolderList(MailCenter context) {
        Intent intent = new Intent(context,ShowFolderList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UserPos", MailCenter.m_currrentUserPos);
        context.startActivity(intent);
    }

    /**
     * ua is dereferenced for logging whatever the box index, although only boxes 1 and 2 attach it
     * to the intent; boxes 3 and 4 send just the folder name and type.
     */
    public static void enterMailList(MailCenter context, int boxIndex, UserAccount ua) {
        logger.info("enterMailList: username:" + ua.username + " boxIndex:" + boxIndex);

        Intent intent = new Intent();
        intent.setClass(context, ShowMailList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // boxIndex: 1 inbox, 2 starred of one account, 3 drafts, 4 starred of all accounts
        switch (boxIndex) {
            // The folderType extra has its own numbering: box 1 sends 0, box 2 sends 3, box 3
            // sends 2 and box 4 sends 1.
            case 1:
                intent.putExtra("Folder", "INBOX");
                intent.putExtra("folderType", 0);
                bundle.putSerializable("CurrentUserAccount", ua);
                intent.putExtras(bundle);
                break;
            case 2:
                intent.putExtra("Folder","INBOX");
                intent.putExtra("folderType",3);
                bundle.putSerializable("CurrentUserAccount", ua);
                intent.putExtras(bundle);
                break;
            case 3:
                intent.putExtra("Folder","INBOX.Drafts");
                intent.putExtra("folderType",2);
                break;
            case 4:
                intent.putExtra("Folder","INBOX");
                intent.putExtra("folderType",1);
                break;
            // An unknown index only prints a message and returns, so no activity is started.
            default:
                System.out.println("MailCenterDoHandle------>enterMailList传参出错，boxIndex："+boxIndex);
                return;
        }
        context.startActivity(intent);
    }

    /**
     * Keeps three copies of the selection in step: the static positions in ShowFolderList and
     * MailCenter and the account object on this activity.
     */
    public static void setCurAccount(MailCenter context, int currrentUserPos) {
        ShowFolderList.m_currrentUserPos = currrentUserPos;
        MailCenter.m_currrentUserPos = currrentUserPos;
        context.m_currentUserAccount = GlobleData.getAccountByIndex(context, currrentUserPos);
    }

    /**
     * The "INBOX.Star" name is special-cased: its numbers come from scanning cached entries of
     * type 1 across all accounts, while every other folder sums the per-account counters. The
     * label text is followed by getKuangString of the unread and total counts, passed as strings.
     */
    public static void setImageButtonText(MailCenter context, Handler progressHandler, ImageTextButton ib, int textRes, String folderName) {
        int unread;
        int count;
        if (folderName.equals("INBOX.Star")) {
            List<MailList> starmailList = MailCenterCacheData.getAllStarMailList(context);
            unread = MailCenterCacheData.getUnreadStarMailCount(starmailList);
            count = starmailList.size();
        } else {
            unread = MailCenterCacheData.getAllUnreadMailCountByFolderName(folderName);
            count = MailCenterCacheData.getAllMailCountByFolderName(folderName);
        }
        ib.setText(context.getText(textRes) + ZzyUtil.getKuangString("" + unread, "" + count));
    }

    /**
     * Composes from the first configured account, whereas longTuchEnterWriteMail uses the name
     * held in MailCenter.selectname.
     */
    public static void enterWriteMail(MailCenter context) {
        Intent intent = new Intent(context, Send_Mail.class);
        intent.putExtra("username", GlobleData.getAccountByIndex(context, 0).username);
        context.startActivity(intent);
    }

    public static void longTuchEnterWriteMail(MailCenter context) {
        Intent intent = new Intent(context, Send_Mail.class);
        intent.putExtra("username", MailCenter.selectname);
        context.startActivity(intent);
    }


    public static void enterMailSetting(MailCenter context) {
        Intent intent = new Intent(context, Setting.class);
        intent.putExtra("toaccount", true);
        context.startActivity(intent);
    }

    public static void enterAccountSetting(MailCenter context) {
        Intent intent = new Intent(context, SettingAccountManage.class);
        context.startActivity(intent);
    }


    /**
     * Asks before deleting the current account, naming it from m_currentUserAccount. The
     * DelAccountAction is wrapped and stored in context.m_pa when the dialog is built, not when
     * the user confirms; the confirm listener later runs it only if the position is still within
     * the account count, and cancel just dismisses.
     */
    public static void deleteAccount(MailCenter context) {

        AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, context.getText(R.string.mc_delaccount_dia_title_str).toString(),
                context.getText(R.string.mc_delaccount_dia_msg1_str).toString() + context.m_currentUserAccount.username
                        + context.getText(R.string.mc_delaccount_dia_msg2_str).toString());
        // The position is copied into a one-element array at dialog time, so later changes to
        // MailCenter.m_currrentUserPos do not reach the action.
        final int[] cur = new int[]{MailCenter.m_currrentUserPos};
        logger.info("deleteAccount: userPosition:" + cur[0]);
        context.m_pa = new ProgressActionWrapper(context, context.m_progressHandler, new DelAccountAction(cur, context), -354248);
        builder.setPositiveButton(R.string.mc_delaccount_confirm_str, new DelAccountBuilderListener(context, MailCenter.m_currrentUserPos,
                context.m_progressHandler, context.m_pa));
        builder.setNeutralButton(R.string.mc_delaccount_cancel_str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * MailCenterBtnAddUserListener calls this only while fewer than five accounts exist.
     */
    public static void enterCreateAccount(MailCenter context) {
        Intent intent = new Intent(context, CreateAccount.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromsetting", true);
        intent.putExtra("index", -1);
        context.startActivity(intent);
    }

}
