package com.norsavan.client.mailCenter;

import com.norsavan.client.MailCenter;
import com.norsavan.client.MailList.MailListDoHandle;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * Manual fetch from the mail center (MailCenterDoHandle.mailFetch). Each account is handed to
 * MailListDoHandle.receiveMail, which queues its folders in the receive queue; the progress and
 * failure messages go to MailCenter.m_progressHandler.
 */
public class MailCenterListManageThread extends Thread {
    private static final Logger logger = Logger.getLogger(MailCenterListManageThread.class);

    private MailCenter context;
    /** Position of the account in GlobleData, or -1 for every account. */
    private int accountPosition;

    public MailCenterListManageThread(MailCenter context, int accountPosition) {
        this.context = context;
        this.accountPosition = accountPosition;
    }

    /**
     * With -1 every account is fetched in list order, whatever its receive interval, since this
     * is the manual fetch. That run stops handing over accounts once MailCenter.m_thread_id no
     * longer holds this thread's id (the back key and the context menu set it to -1).
     */
    @Override
    public void run() {
        if (accountPosition < 0) {
            int size = GlobleData.getAccountSize();
            for (int i = 0; i < size; i++) {
                if (MailCenter.m_thread_id != getId()) {
                    logger.info("fetch of all accounts stopped before account " + i);
                    break;
                }
                fetch(i);
            }
        } else {
            fetch(accountPosition);
        }
    }

    /**
     * An account deleted in the meantime is skipped.
     */
    private void fetch(int position) {
        if (GlobleData.getAccountByIndex(context, position) == null) {
            logger.warn("no account at position " + position + ", not fetched");
            return;
        }
        logger.info("fetch mail of account " + position);
        MailListDoHandle.receiveMail(context, position, context.m_progressHandler);
    }
}
