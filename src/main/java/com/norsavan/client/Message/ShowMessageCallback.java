/*
 * Turns status codes posted to a Handler into UI updates on a ShowMessage screen for one mail.
 * Every message first hides the progress panel, shows the message view and refreshes m_la, then a
 * switch on msg.what picks the reaction. Most cases close some progress indicator and report an
 * error: the callback's own dialog m_pd, the static dialog held by ShowMessageDoHandle, or the
 * attachment progress on m_downatt. The picture-loaded case writes the mail's HTML to a temp file
 * under GlobleData.getPath_Space() and points the web view at that file. m_pd persists between
 * calls, so a dialog shown by one message is cancelled by a later one.
 */
package com.norsavan.client.Message;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Shares state with ShowMessage by writing its public fields directly; the view changes below need
 * the Handler to run on the main looper.
 */
public class ShowMessageCallback implements Handler.Callback
{
    private static final Logger logger = Logger.getLogger(ShowMessageCallback.class);

    /**
     * Mail whose type, non-picture attachments and HTML content are read by the cases below; set
     * once by the constructor.
     */
    private Mail m_mail;
    private ShowMessage context;
    /**
     * Most recent dialog created by cases -354287 or -101; null until one of them runs, and later
     * cases can cancel it only through this reference.
     */
    private ProgressDialog m_pd;

    public ShowMessageCallback(ShowMessage _context, Mail mail)
    {
        context = _context;
        m_mail = mail;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Runs before the switch for every code, so the loading panel is hidden whether the result
        // is success or error.
        context.linearLayout_progress_info_messageView.setVisibility(View.GONE);
        context.linearLayout_messageView.setVisibility(View.VISIBLE);

        context.m_la.notifyDataSetChanged();
        // Writes the code to standard output and to the log4j logger.
        System.out.println("ShowMessageCallback------>>>msg.what------>>>" + msg.what);
        logger.info("handle message:" + msg);
        // Codes are bare negative literals; each case ends in break, and any code not listed here
        // reaches default.
        switch (msg.what)
        {
            // mail deleted
            case -354285:
                ErrorDefine.handleDelSucc(context);
                break;
            // mail delete failed
            case -45326:
                ErrorDefine.handleDelFail(context);
                break;
            // star state changed
            case -45323:
                // Type 0 shows star_h, and any other type shows star; for example, getType()
                // returning 1 gives the plain star.
                if (m_mail.getType() == 0)
                {
                    context.m_ib_star.setImageResource(R.drawable.star_h);
                }
                else {
                    context.m_ib_star.setImageResource(R.drawable.star);
                }
                break;
            // loading preview
            case -354287:
                // Replaces m_pd without cancelling a dialog it may already hold.
                m_pd = ZzyDoHandle.getProcessDialog(context,
                        "请稍等，正在加载预览内容...", false);
                m_pd.show();
                break;
            // html content loaded
            case -342342:
                Bundle bundle = msg.getData();
                // getBoolean returns false when the key is absent, so a bundle without "isOpen" is
                // treated as a failure.
                boolean isOpen = bundle.getBoolean("isOpen");
                if (!isOpen) {
                    // The sender must put "msgStr" whenever isOpen is false; otherwise toString()
                    // on the missing value throws NullPointerException.
                    String msgStr = bundle.get("msgStr").toString();
                    ErrorDefine.handleError(context, -342342, msgStr);
                }
                // The attachment list is rebuilt and the page reloaded even after the error above
                // is reported.
                context.setListAdapter(new MessageAdapter(context, m_mail.getNotPictureAttach()));
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                context.m_wv_htmlContent.reload();
                break;
            // pictures loaded: write the html to a temp file and show it
            case -342344:

                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                // A null storage path is reported as out of storage, and the break skips writing
                // the file and loading the page.
                if (GlobleData.getPath_Space() == null)
                {
                    ErrorDefine.handleOutOfStorage(context);
                    break;
                }
                // The file name is fixed, so each load overwrites the previous one; a space path
                // of "/sdcard/app" gives "/sdcard/app/temp.html".
                String fileStr = GlobleData.getPath_Space() + "/temp.html";

                FileWriter fWriter = null;
                try {
                    // FileWriter encodes the HTML with the platform default charset.
                    fWriter = new FileWriter(fileStr);
                    fWriter.write(m_mail.getMailContent().getHtmlContent());
                    fWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the picture state is still updated; the finally block
                    // closes the writer before break skips loadUrl.
                    ErrorDefine.handleOutOfStorage(context);
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                    break;
                } finally {
                    if (fWriter != null) {
                        try {
                            fWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Prefixing "file:" to the absolute path makes a URL such as
                // "file:/sdcard/app/temp.html" for the web view.
                context.m_wv_htmlContent.loadUrl("file:" + fileStr);
                ShowMessageDoHandle.updateShowPicState(context, m_mail);
                break;
            // Updates the picture state only when the shared dialog was open, unlike the
            // write-failure path above.
            case -342345:
                ErrorDefine.handleError(context, -342345, null);
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                }
                break;
            case -342343:
                // When the shared dialog was open, updateShowPicState runs twice here: once inside
                // the check and once after it.
                ErrorDefine.handleError(context, -342343, null);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                }
                ShowMessageDoHandle.updateShowPicState(context, m_mail);
                break;
            // attachment download error with a file name
            case -354235:
                // The attachment name comes from the bundle key "name" and is passed as the error
                // detail.
                ErrorDefine.handleError(context, -354235, msg.getData().getString("name"));
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                break;
            // attachment download started
            case -354234:
                // Unlike every other case, m_downatt is not checked for null, so it must be set
                // before this code is sent.
                context.m_downatt.initProgress();
                break;
            // sdcard not mounted
            case -454237:
                // From here on, most error cases close the same three indicators; only their order
                // and the report differ.
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                ErrorDefine.handleSdcardIsNotAmount(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // sdcard out of space
            case -454236:
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                ErrorDefine.handleSdcardOutOfStorage(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // attachment length is zero
            case -563244:
                ErrorDefine.handleAttLenIsZero(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // storage out of space
            case -354236:
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                ErrorDefine.handleOutOfStorage(context);

                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // attachment does not exist
            case -454238:
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                ErrorDefine.handleAttachmentIsNotExist(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // attachment too long
            case -563242:
                // Reports through a string resource toast rather than ErrorDefine.
                ZzyUtil.showToast(context, R.string.attach_out_of_length, false);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // socket unreachable
            case -32234:
                // Does not close the shared ShowMessageDoHandle dialog or update the picture
                // state, unlike -3221 below.
                ErrorDefine.handleSocketUnreachable(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // Same report as -32234, but it also closes the shared dialog and always updates the
            // picture state.
            case -3221:
                ErrorDefine.handleSocketUnreachable(context);
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                ShowMessageDoHandle.updateShowPicState(context, m_mail);
                break;
            // attachment removed
            case -454239:
                ErrorDefine.handleAttachmentIsRemove(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;

            // offline, attachment not fetched
            case -23523:
                // Shows a literal message text with the third showToast argument set to true,
                // where -563242 passes false.
                ZzyUtil.showToast(context, "目前处于离线状态，附件收取失败！", true);
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // traffic limit reached
            case -1234:
                ZzyUtil.showToast(context, "使用流量已达到上限，附件收取失败！", true);
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                }
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            case -13:
                // The picture state is updated only when the shared dialog was open.
                ErrorDefine.handleWilOverFlow(context);
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            case -1213:
                // Builds the toast with createToast and shows it directly, instead of calling
                // showToast.
                ZzyUtil.createToast(context, R.string.send_mail_over_flow, false).show();

                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            // downloading
            case -101:
                // Like -354287, replaces m_pd with a new dialog without cancelling an earlier one.
                m_pd = ZzyDoHandle.getProcessDialog(context, "正在下载...", false);
                m_pd.show();
                break;
            // download cancelled
            case -102:
                // Only cancels m_pd; the other progress indicators and the error reporting are
                // left unchanged.
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                break;
            default:
                // For unknown codes, every indicator is cleaned up before the raw code is passed
                // to ErrorDefine.handleError with no detail text.
                if (context.m_downatt != null)
                {
                    context.m_downatt.doneProgress();
                }
                if (m_pd != null)
                {
                    m_pd.cancel();
                }
                if (ShowMessageDoHandle.m_progressDialog != null)
                {
                    ShowMessageDoHandle.closeProgress();
                    ShowMessageDoHandle.updateShowPicState(context, m_mail);
                }
                ErrorDefine.handleError(context, msg.what, null);
        }
        return false;
    }
}
