package com.norsavan.client.mailCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norsavan.client.CreateAccount;
import com.norsavan.client.MailCenter;
import com.norsavan.client.MailList.dbaction.MailCenterReadCacheDataAction;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.R;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * Handles MailCenter.m_progressHandler: the receiving state (-101/-102, also sent by MailCenter
 * itself), the cache load run through MailListObjectWrapper (-45324/-45325/-45320), the account
 * deletion run through MailCenter.m_pa (-354248, or an error code), and the failure code that
 * MailListReceiveAction posts during a fetch (-232352).
 */
public class MailCenterProgressHandlerCallBack implements Handler.Callback {
    private static final Logger logger = Logger.getLogger(MailCenterProgressHandlerCallBack.class);
    private MailCenter context;

    public MailCenterProgressHandlerCallBack(MailCenter context) {
        this.context = context;
    }

    /**
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    public boolean handleMessage(Message msg) {
        logger.info("handle message:" + msg);
        if (-101 == msg.what) {
            // some account is receiving
            context.m_progressBar_title_bar.setVisibility(View.VISIBLE);
        } else if (-102 == msg.what) {
            // The counts are refreshed by doReceivingMail for every received batch, so only the bar
            // is hidden here.
            context.m_progressBar_title_bar.setVisibility(View.GONE);
        } else if (-45324 == msg.what) {
            // The wrapper sends arg1 1 with the texts only when it was asked to show the dialog.
            Bundle bundle = msg.getData();
            if (msg.arg1 == 1 && null != bundle && !context.isFinishing()) {
                context.m_progressDialog.setTitle(bundle.getString("title"));
                context.m_progressDialog.setMessage(bundle.getString("text"));
                context.m_progressDialog.show();
            }
        } else if (-45325 == msg.what) {
            // The cache is loaded (or failed, -45320 came first): the buttons and rows are redrawn
            // from it.
            if (context.m_progressDialog.isShowing()) {
                context.m_progressDialog.dismiss();
            }
            context.refreshViewShow();
        } else if (-45320 == msg.what) {
            // The wrapper has already reported the database error, and -45325 follows.
            logger.warn("read cache data fail...");
        } else if (-354248 == msg.what) {
            doAfterDelAccount();
        } else if (-354255 == msg.what) {
            // The position was no longer valid when the deletion was confirmed.
            ZzyUtil.showToast(context, R.string.sam_delaccount_fail_str, false);
        } else if (msg.what < 0) {
            // Other errors: the failed fetch (-232352), or the error code of a failed deletion,
            // whose dialog must be closed as well.
            if (context.m_pa != null) {
                context.m_pa.doneProgress();
            }
            ErrorDefine.handleError(context, msg.what, null);
            context.m_progressBar_title_bar.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * After the last account is gone, the create-account screen is opened. Otherwise the selection
     * goes back to the first account, since the positions have moved, and the cache is reloaded
     * without the deleted account's mail; -45325 then redraws the list.
     */
    private void doAfterDelAccount() {
        if (context.m_pa != null) {
            context.m_pa.doneProgress();
        }
        if (GlobleData.getAccountSize() == 0) {
            Intent intent = new Intent(context, CreateAccount.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        MailCenterDoHandle.setCurAccount(context, 0);
        MailListObjectWrapper wrapper = new MailListObjectWrapper(new MailCenterReadCacheDataAction(context, context.m_progressHandler), false);
        wrapper.GUIAction();
    }
}
