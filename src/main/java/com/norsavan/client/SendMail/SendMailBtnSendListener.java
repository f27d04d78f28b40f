/*
 * Validates recipients, attachments and size limits when Send is pressed, then starts a
 * SendMailThread. A failed check shows a toast and returns early. The checks run in order: To, Cc
 * and Bcc addresses, traffic, missing local attachments, zero-size attachments, the attachment
 * limit, and last the overflow check, which may add a confirmation dialog. Before any thread
 * starts, the mail is passed to SendMailDoHandle.setLocalMail with true. The method field set in
 * onClick is read later by startSendMail, possibly from a dialog callback.
 */
package com.norsavan.client.SendMail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;

public class SendMailBtnSendListener implements View.OnClickListener {

	private static final Logger logger = Logger
			.getLogger(SendMailBtnSendListener.class);

	private Send_Mail context;

	private Handler handler;

	/**
	 * 2 when forwarding, 0 otherwise; kept as a field so dialog callbacks that call startSendMail
	 * see the value chosen in onClick.
	 */
	private int method = 0;

	public SendMailBtnSendListener(Send_Mail _context, Handler _handler) {
		this.context = _context;
		this.handler = _handler;
	}

	public void onClick(View view) {
		logger.info("start send mail check...");
		// 检测邮件地址是否合法
		if ((!context.send_to.getText().toString().trim().equals(""))
				&& (!context.send_to.getText().toString().trim().equals(";"))) {
			String addrtt = context.send_to.getText().toString().trim()
					.replaceAll(",", ";");
			context.send_to.setText(addrtt);
			String[] to_temp = addrtt.toLowerCase().split(";");
			if (to_temp != null && to_temp.length > 0) {
				for (int i = 0; i < to_temp.length; i++) {
					if (!MailUtil.isNameAdressFormat(DataUtils
							.getEmailAddress(to_temp[i]))) {
						ZzyUtil.showToast(context, "某些邮箱格式不正确！", true);
						return;
					}
				}
			} else {
				ZzyUtil.showToast(context, "请至少添加一个收件人！", true);
				return;
			}

			// Unlike To, Cc and Bcc may be empty; entries go through FilterStringArry and blank
			// ones are skipped rather than rejected.
			addrtt = context.send_cc.getText().toString().replaceAll(",", ";");
			context.send_cc.setText(addrtt);
			String[] cc_temp = ZzyUtil.FilterStringArry(addrtt.toLowerCase()
					.split(";"));
			for (int i = 0; i < cc_temp.length; i++) {
				if (!cc_temp[i].equals("")) {
					if (!MailUtil.isNameAdressFormat(DataUtils
							.getEmailAddress(cc_temp[i]))) {
						ZzyUtil.showToast(context, "某些邮箱格式不正确！", true);
						return;
					}
				}
			}
			addrtt = context.send_bcc.getText().toString().replaceAll(",", ";");
			context.send_bcc.setText(addrtt);
			String[] bcc_temp = ZzyUtil.FilterStringArry(addrtt.toLowerCase()
					.split(";"));
			for (int i = 0; i < bcc_temp.length; i++) {
				if (!bcc_temp[i].equals("")) {
					if (!MailUtil.isNameAdressFormat(DataUtils
							.getEmailAddress(bcc_temp[i]))) {
						ZzyUtil.showToast(context, "某些邮箱格式不正确！", true);
						return;
					}
				}
			}

			// check traffic
			if (TrafficHelper.isOutOfTraffic(context)) {
				ZzyUtil.createToast(context, R.string.send_mail_over_flow,
						false).show();
				return;
			}

			// A forward with no attachments is treated as a new mail, so it gets method 0 and the
			// missing-attachment check below.
			if (context.mail.getAttachList().size() <= 0) {
				context.isForword = false;
			}

			if (context.isForword) {
				method = 2;
			} else {
				method = 0;
				String attachStr = context.mail.getUnExistLocalAttachName();
				// Missing attachment names longer than 64 characters keep their first 65 plus
				// "...", so a 100-character list shows as 68 characters.
				if (attachStr.length() > 64) {
					attachStr = attachStr.substring(0, 65);
					attachStr += "...";
				}
				if (attachStr != null && attachStr.length() > 0) {
					ZzyUtil.showToast(context, "附件\"" + attachStr + "\"不存在!",
							false);
					return;
				}
			}

			long attachSize = 0;
			List<Attachment> attList = context.mail.getAttachList();
			// Any attachment of size 0 or less aborts the send; otherwise sizes are summed, e.g.
			// 1000 and 2000 bytes give 3000.
			for (int i = 0; i < attList.size(); i++) {
				int size = attList.get(i).getSize();
				if (size <= 0) {
					Toast.makeText(context, "附件大小不能为0!", Toast.LENGTH_LONG).show();
					return;
				}
				attachSize += size;
			}

			// Forwarded mails skip this limit; only new mails are held to
			// GlobleData.MAX_ATT_LENGTH.
			if ((!context.isForword)
					&& (attachSize > GlobleData.MAX_ATT_LENGTH)) {
				ZzyUtil.showToast(context, "附件不能大于5M！", true);
				return;
			}

			// 加上邮件本身的大小
			attachSize += context.mail.toString().getBytes().length;
			// The total tested here includes the mail's string byte length, so 3000 attachment
			// bytes plus a 500-byte mail string checks 3500.
			if (ZzyUtil.isOverFlow(attachSize, context)) {
				AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
						R.string.sd_text_titile_over_winning,
						R.string.sd_text_notic_common);
				builder.setIcon(R.drawable.warning);
				builder.setPositiveButton(R.string.sd_btn_goon,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// Accepting the overflow warning still runs the full-mailbox
								// check, so a second dialog may appear before sending.
								if (GlobleData.isAllUserMailFull()) {
									Log.i("SendMail", "邮件已经超过8K封");
									logger.warn("SentFolder is full...");
									AlertDialog.Builder builder = ZzyUtil
											.createADBuilder(context,
													R.string.globle_builder_warning,
													R.string.sendmail_mail_over_count);
									builder
											.setPositiveButton(
													R.string.ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															SendMailDoHandle
																	.setLocalMail(
																			context,
																			context.mail,
																			true);
															dialog.dismiss();
															// isOverCount is true only on paths where
															// isAllUserMailFull returned true; the other path
															// passes false.
															startSendMail(true);
														}
													});
									builder
											.setNegativeButton(
													R.string.sm_button_cancel_str,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									builder.show();
								} else {
									SendMailDoHandle.setLocalMail(context,
											context.mail, true);
									startSendMail(false);
								}
							}
						});
				builder.setNegativeButton(R.string.sm_button_cancel_str,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();

			} else {
				// Without an overflow warning the same branching runs directly: confirm and send
				// with true, or save and send with false.
				if (GlobleData.isAllUserMailFull()) {
					Log.i("SendMail", "邮件已经超过8K封");
					logger.warn("SentFolder is full...");
					AlertDialog.Builder builder = ZzyUtil.createADBuilder(
							context, R.string.sd_title_send_nsave,
							R.string.sendmail_mail_over_count);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SendMailDoHandle.setLocalMail(context,
											context.mail, true);
									dialog.dismiss();
									startSendMail(true);
								}
							});
					builder.setNegativeButton(R.string.sm_button_cancel_str,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					SendMailDoHandle.setLocalMail(context, context.mail, true);
					startSendMail(false);
				}
			}
		} else {
			ZzyUtil.showToast(context, "请至少添加一个收件人！", true);
			return;
		}
	}

	private void startSendMail(boolean isOverCount) {
		new SendMailThread(context, handler, method, isOverCount).start();
	}

}
