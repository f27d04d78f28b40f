/*
 * Records a snapshot of the compose screen (account, recipients, subject, body and attachments)
 * with setStatusContent. isModifiedForStatusContent then compares that snapshot with the screen's
 * current values to tell whether anything was edited. Take the snapshot first, because until then
 * the saved fields are null.
 */
package com.norsavan.client.SendMail;

import com.norsavan.client.Send_Mail;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;

public class StatusContent {
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String content;
    /**
     * This is a separate list, so later changes to the mail's own list show up as differences.
     */
    ArrayList<Attachment> attach_list = new ArrayList<Attachment>();
    private Send_Mail context;

    public StatusContent(Send_Mail context) {
        super();
        this.context = context;
    }

    public void setStatusContent() {
        from = context.accountSpinner.getSelectedItem().toString();
        to = context.send_to.getText().toString();
        cc = context.send_cc.getText().toString();
        bcc = context.send_bcc.getText().toString();
        subject = context.send_subject.getText().toString();
        content = context.send_content.getText().toString();
        // The list is cleared first, so taking the snapshot again replaces the old one instead of
        // adding to it.
        attach_list.clear();
        if (context.mail.getAttachList() != null)
            attach_list.addAll(context.mail.getAttachList());
    }

    public boolean isModifiedForStatusContent() {
        if (!ZzyUtil.stringEquals(from, context.accountSpinner.getSelectedItem().toString())
                || !ZzyUtil.stringEquals(to, context.send_to.getText().toString())
                || !ZzyUtil.stringEquals(cc, context.send_cc.getText().toString())
                || !ZzyUtil.stringEquals(bcc, context.send_bcc.getText().toString())
                || !ZzyUtil.stringEquals(subject, context.send_subject.getText().toString())
                || !ZzyUtil.stringEquals(content, context.send_content.getText().toString())) {
            return true;
        }
        // Any difference in attachment count counts as a change. This check is skipped when the
        // mail's list is null.
        if (attach_list != null && context.mail.getAttachList() != null
                && attach_list.size() != context.mail.getAttachList().size()) {
            return true;
        }
        // Pairs are compared in order with equals, so the same attachments in a different order,
        // such as [a, b] against [b, a], count as modified.
        for (int i = 0; i < attach_list.size(); i++) {
            Attachment o1 = attach_list.get(i);
            Attachment o2 = context.mail.getAttachList().get(i);
            if (!o1.equals(o2)) {
                return true;
            }
        }
        return false;
    }
}
