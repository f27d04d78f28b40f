/*
 * Click handler that opens the INBOX list (box index 1) for the first configured account, not the
 * currently selected one, and attaches that account as a serialized extra.
 */
package com.norsavan.client.mailCenter;

import android.view.View;

import com.norsavan.client.MailCenter;
import com.norsavan.data.GlobleData;

public class MailCenterBtnShowInBoxListener implements View.OnClickListener {

    private MailCenter context;

    public MailCenterBtnShowInBoxListener(MailCenter context) {
        this.context = context;
    }

    public void onClick(View v) {
        MailCenterDoHandle.enterMailList(context, 1, GlobleData.getAccountByIndex(context, 0));
    }

}
