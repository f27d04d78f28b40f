/*
 * Click handler that opens the drafts list (box index 3) for the activity's current account,
 * leaving intent building to MailCenterDoHandle.enterMailList.
 */
package com.norsavan.client.mailCenter;

import android.view.View;

import com.norsavan.client.MailCenter;

public class MailCenterBtnDraftListener implements View.OnClickListener {

    private MailCenter context;

    public MailCenterBtnDraftListener(MailCenter context) {
        this.context = context;
    }

    public void onClick(View v) {
        MailCenterDoHandle.enterMailList(context, 3, context.m_currentUserAccount);
    }
}
