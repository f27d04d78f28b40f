/*
 * Handles update-check messages: logs each one, and for what -1 or -2 shows a dialog with the
 * update title and a connect-fail or update-error text. Other codes are only logged.
 */
package com.norsavan.client.update;

import android.os.Handler;
import android.os.Message;

import com.norsavan.client.R;
import com.norsavan.client.SmallDialogActivity;
import com.norsavan.client.util.ZzyDoHandle;

import org.apache.log4j.Logger;

public class UpdateProcessHandlerCallback implements Handler.Callback {
    private static final Logger logger = Logger.getLogger(UpdateProcessHandlerCallback.class);
    private SmallDialogActivity context;

    public UpdateProcessHandlerCallback(SmallDialogActivity context) {
        this.context = context;
    }

    @Override
    public boolean handleMessage(Message msg) {
        logger.info("handle message:" + msg);

        if (msg.what == -1) {
            ZzyDoHandle.showSpacialDialog(context, R.string.globle_builder_check_update_title_str,
                    R.string.globle_builder_check_update_connectfail_msg_str);
        }
        else if (msg.what == -2) {
            ZzyDoHandle.showSpacialDialog(context, R.string.globle_builder_check_update_title_str,
                    R.string.sd_text_content_update_error);
        }

        // Returning false lets the owning Handler's own handleMessage also process the message.
        return false;
    }
}
