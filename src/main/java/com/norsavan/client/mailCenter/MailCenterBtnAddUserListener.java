/*
 * Click handler for the add-account button: it checks the configured account count and either
 * shows a limit toast or opens account creation through MailCenterDoHandle.
 */
package com.norsavan.client.mailCenter;

import android.view.View;

import com.norsavan.client.MailCenter;
import com.norsavan.client.R;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

public class MailCenterBtnAddUserListener implements View.OnClickListener {

    private MailCenter context;

    public MailCenterBtnAddUserListener(MailCenter context) {
        this.context = context;
    }

    public void onClick(View v) {
        // at most five accounts can be configured
        if (GlobleData.getAccountSize() >= 5) {
            ZzyUtil.showToast(context, R.string.sam_exceed_maxcount_str, false);
        } else {
            // Opens CreateAccount with index -1 and the fromsetting flag set.
            MailCenterDoHandle.enterCreateAccount(context);
        }
    }
}
