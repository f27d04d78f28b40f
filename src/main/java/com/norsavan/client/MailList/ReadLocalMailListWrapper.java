/*
 * Progress wrapper whose GUI step runs the wrapped action directly, printing and swallowing any
 * exception so the caller carries on; the constructor passes everything to ProgressActionWrapper.
 */
package com.norsavan.client.MailList;

import android.content.Context;

import com.norsavan.client.progress.ProgressAction;
import com.norsavan.client.progress.ProgressActionWrapper;

public class ReadLocalMailListWrapper extends ProgressActionWrapper {

    public ReadLocalMailListWrapper(Context context, ProgressAction action, int progress_dialog_id) {
        super(context, action, progress_dialog_id);
    }

    @Override
    public void GUIAction() {
        try {
            action.doAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
