/*
 * Reacts to the message codes that the send worker posts, on the main looper of the compose screen
 * it was built with, so it can safely touch that screen's dialog, toasts and finish(). Every
 * message first cancels the screen's progress dialog if one exists, and then its code picks the
 * reaction: report an error and refresh attachments, close the screen, toast a missing attachment,
 * or show the attachment over-limit prompt.
 */
package com.norsavan.client.SendMail;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsavan.client.Send_Mail;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import org.apache.log4j.Logger;

public class SendMailHandler extends Handler {

    private static final Logger logger = Logger.getLogger(SendMailHandler.class);
    private Send_Mail context;

    public SendMailHandler(Send_Mail _context) {
        super(_context.getMainLooper());
        context = _context;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i("SendMailHandler:", msg.toString());
        logger.info("handle message:" + msg);
        if (context.pd != null) {
            context.pd.cancel();
        }
        switch (msg.what) {
            case -354244:

                ErrorDefine.handleError(context, -354244, null);

                // After the error is reported, the mail's attachment list goes to delServerAtt and
                // the screen's attachment list is rebuilt through updateAttList.
                MailUtil.delServerAtt(context.mail.getAttachList());
                SendMailDoHandle.updateAttList(context);
                break;
            case -354249:
                context.finish();
                break;
            case -354230: {
                // The sender puts the attachment name in msg.obj, already cut to 65 characters
                // plus "..." when longer.
                String unExistAttach = msg.obj.toString();

                ZzyUtil.showToast(context, "附件\"" + unExistAttach + "\"不存在!",
                        false);
                break;
            }
            case -354232: {
                SendMailDoHandle.showAttachOverAd(context);
                break;
            }
        }
    }
}
