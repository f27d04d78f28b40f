/*
 * Click handler that opens the starred list across all accounts (box index 4); the current account
 * is passed but used only for logging in enterMailList.
 */
package com.norsavan.client.mailCenter;

import android.view.View;

import com.norsavan.client.MailCenter;

public class MailCenterBtnMyStarListener implements View.OnClickListener {

    private MailCenter context;

    public MailCenterBtnMyStarListener(MailCenter context) {
        this.context = context;
    }

    public void onClick(View v) {
        MailCenterDoHandle.enterMailList(context, 4, context.m_currentUserAccount);
    }
}
