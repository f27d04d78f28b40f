/*
 * Click handler for one account row, fixed at construction, that selects that account and then
 * opens its folder list.
 */
package com.norsavan.client.mailCenter;

import android.view.View;

import com.norsavan.client.MailCenter;

public class MailCenterBtnOpenFolderListener implements View.OnClickListener {
    private int position;

    private MailCenter context;

    public MailCenterBtnOpenFolderListener(MailCenter context, int position) {
        this.context = context;
        this.position = position;
    }

    public void onClick(View v) {
        // Must run before enterFolderList, which reads MailCenter.m_currrentUserPos for the
        // UserPos extra.
        MailCenterDoHandle.setCurAccount(context, position);
        MailCenterDoHandle.enterFolderList(context);
    }
}
