package com.norsavan.client.mailCenter;

import android.content.DialogInterface;
import android.os.Handler;

import com.norsavan.client.MailCenter;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.data.GlobleData;

public class DelAccountBuilderListener implements DialogInterface.OnClickListener {


    Handler progressHandler;
    int currrentUserPos;
    MailCenter context;
    ProgressActionWrapper pa;

    public DelAccountBuilderListener(MailCenter mailcenter, int position, Handler progressHandler, ProgressActionWrapper pa) {
        this.context = mailcenter;
        this.currrentUserPos = position;
        this.progressHandler = progressHandler;
        this.pa = pa;
    }

    /**
     * The position is checked against the account count at click time, not when the dialog was
     * built; the wrapped action runs only when the check passes.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        if (currrentUserPos < 0 || currrentUserPos >= GlobleData.getAccountSize()) {
            progressHandler.sendEmptyMessage(-354255);
            return;
        }
        pa.GUIAction();
    }
}
