/*
 * Fills the mail-reading screen from a Mail object and handles the actions around it: reading the
 * mail passed in the launching intent, marking it seen, showing attachments, downloading inline
 * pictures and switching between the short and full header views. Every method is static and works
 * directly on the fields of the ShowMessage activity passed in. setShowMail does the main
 * rendering and ends by calling updateShowPicState. updateShowPicState decides whether the
 * show-picture button stays visible. checkAutoDownPic and doDownPicAction start the picture
 * download behind the shared progress dialog. setChangeMode stores the chosen header mode globally
 * and can persist it on a background thread.
 */
package com.norsavan.client.Message;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.R;
import com.norsavan.client.ShowMailList;
import com.norsavan.client.ShowMessage;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.data.UserAccount;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.DataUtils;

public class ShowMessageDoHandle
{
	private static final Logger logger = Logger
			.getLogger(ShowMessageDoHandle.class);

	/**
	 * One dialog shared by showProgress, the back-key listener and closeProgress, so only one
	 * download progress dialog is tracked at a time; each showProgress call replaces the
	 * reference.
	 */
	public static ProgressDialog m_progressDialog = null;

	/**
	 * Expects the mail under the "Mail_Object" extra as a MailListDownloadMailData; if there are
	 * no extras or that key is absent, the activity is closed instead of rendering nothing.
	 */
	public static void handleIntent(ShowMessage context, Intent intent)
	{
		Object object = null;

		if (intent.getExtras() != null)
		{
			object = intent.getExtras().get("Mail_Object");
		}

		if (object != null)
		{
			context.m_ma.mldlmd = (MailListDownloadMailData) object;
		}
		else
		{
			context.finish();
		}
	}

	/**
	 * Renders sender, body, subject, To, Cc, the short summary line and the star, marks the mail
	 * seen when its list entry is unseen, and builds the attachment list. The db handle is only
	 * used for the seen update, so the caller owns opening and closing it.
	 */
	public static void setShowMail(ShowMessage context, Mail mail,
			SQLiteDatabase db)
	{

		context.m_tv_date.setText(ZzyUtil.formatDateForShowMessage(
				mail.getSendDate(), false));

		context.m_senderToastText = ZzyUtil.getEmailPersonName(
				mail.getSender(), false, mail.getName());
		// t is the sender in the same form as m_senderToastText; name2 is its bare display name
		// with newlines removed, used below to cut out the address part.
		String t = ZzyUtil.getEmailPersonName(mail.getSender(), false,
				mail.getName());

		String name2 = ZzyUtil.getEmailPersonName(t, true, null).replace("\n",
				"");
		String email_from = "";
		// Without a display name, the whole string is shown as an address in angle brackets. With
		// a name, the address is whatever follows the name: e.g. if name2 has 3 characters,
		// email_from is t from index 3 to the end.
		if (!ZzyUtil.isEmailHasName(t))
		{
			email_from = "<" + t + ">";
		}
		else
		{
			if (t != null && name2 != null && t.length() > name2.length())
			{
				email_from = t.substring(name2.length(), t.length());
			}
		}
		// Angle brackets are escaped because the result goes through Html.fromHtml, which would
		// otherwise swallow "<addr>" as a tag.
		email_from = email_from.replace("<", "&lt;").replace(">", "&gt;");

		name2 = name2.replace("<", "&lt;").replace(">", "&gt;");
		t = "<font color ='#000000'>" + name2
				+ " </font><font color ='#757575'>" + email_from + "</font>";
		context.m_tv_from.setText(Html.fromHtml(t));

		// Both body views are hidden first, so at most one of them becomes visible: the WebView
		// when there is HTML, otherwise the TextView when plain text exists.
		context.m_tv_content.setVisibility(View.GONE);
		context.m_wv_htmlContent.setVisibility(View.GONE);
		if (mail.getMailContent() != null)
		{
			String content = mail.getMailContent().getContent();
			String htmlContent = mail.getMailContent().getHtmlContent();

			if (htmlContent != null && htmlContent.length() > 0)
			{
				context.m_wv_htmlContent.setVisibility(View.VISIBLE);
				// JavaScript stays off for mail HTML; clearCache(false) drops only the in-memory
				// cache, so a previous mail's rendering is not reused.
				context.m_wv_htmlContent.getSettings().setJavaScriptEnabled(
						false);
				context.m_wv_htmlContent.getSettings().setDefaultTextEncodingName("utf-8");
				context.m_wv_htmlContent.getSettings()
						.setLoadsImagesAutomatically(true);
				context.m_wv_htmlContent.clearCache(false);
				// Every HTML body is written to the same temp.html and then loaded from that file.
				// A failed write is logged, and the body is then loaded directly instead of from the file.
				String file = GlobleData.getPath_Space() + "/temp.html";

				FileWriter fWriter = null;
				try
				{
					fWriter = new FileWriter(file);
					fWriter.write(htmlContent);
					fWriter.flush();
					fWriter.close();
					// Nulling the writer after a successful close keeps the finally block from
					// closing it a second time.
					fWriter = null;
					context.m_wv_htmlContent.loadUrl("file:" + file);
				}
				catch (IOException e)
				{
					logger.error(ZzyUtil.dumpThrowable(e));
					e.printStackTrace();
					context.m_wv_htmlContent.loadDataWithBaseURL(null,
							htmlContent, "text/html", "utf-8", null);
				}
				finally
				{
					if (fWriter != null)
					{
						try
						{
							fWriter.close();
						}
						catch (IOException e)
						{
							logger.error(ZzyUtil.dumpThrowable(e));
						}
					}
				}
			}
			else
			{
				if (content != null)
				{
					context.m_tv_content.setVisibility(View.VISIBLE);
					context.m_tv_content.setText(content);
				}
			}
		}

		// A blank or whitespace-only subject shows a fixed placeholder text; otherwise newlines
		// are removed so the subject stays on one line.
		if (mail.getSubject().trim().length() == 0)
		{
			context.m_tv_subject.setText("无主题");
		}
		else
		{
			context.m_tv_subject.setText(mail.getSubject().replace("\n", ""));
		}

		String to = "";
		String[] to_names = new String[]
		{ "" };

		// A null or blank receiver leaves m_tv_to and its click-for-more view untouched.
		if (mail.getReceiver() == null || "".equals(mail.getReceiver().trim()))
		{

		}
		else
		{
			// The receiver string is split on ";" only when getToCount reports more than one;
			// otherwise the whole string is one entry, even if it contains semicolons.
			if (mail.getToCount() > 1)
			{
				to_names = mail.getReceiver().split(";");
			}
			else
			{
				to_names[0] = mail.getReceiver();
			}

			// to is the ";"-joined list of person names, e.g. two entries give "nameA;nameB"; it
			// is only displayed in the single-receiver branch.
			for (int i = 0; i < to_names.length; i++)
			{

				to = to + ZzyUtil.getEmailPersonName(to_names[i], false, null);
				if (i < to_names.length - 1)
				{
					to += ";";
				}
			}

			// With several receivers, only the first is shown in full; both branches below render
			// it the same way and reveal the click-for-more view.
			if (to_names.length > 1)
			{
				if (to_names[0].length() > 1)
				{
					String name = ZzyUtil.getEmailPersonName(to_names[0],
							true, null).replace("\n", "");
					String email = "";
					if (!ZzyUtil.isEmailHasName(to_names[0]))
					{
						email = "<" + to_names[0] + ">";

					}
					else
					{
						if (name != null
								&& to_names[0].length() > name.length())
						{
							email = to_names[0].substring(name.length(),
									to_names[0].length());
						}
					}
					email = email.replace("<", "&lt;").replace(">", "&gt;");
					name = name.replace("<", "&lt;").replace(">", "&gt;");
					context.m_tv_to.setText(Html.fromHtml("<font color ='#000000'>"
							+ name
							+ " </font><font color ='#757575'>"
							+ email
							+ "</font>"));
					context.m_tv_clickForMore.setVisibility(View.VISIBLE);
				}
				else
				{
					String name = ZzyUtil.getEmailPersonName(to_names[0],
							true, null).replace("\n", "");
					String email = "";
					if (!ZzyUtil.isEmailHasName(to_names[0]))
					{
						email = "<" + to_names[0] + ">";

					}
					else
					{
						if (name != null
								&& to_names[0].length() > name.length())
						{
							email = to_names[0].substring(name.length(),
									to_names[0].length());
						}
					}
					email = email.replace("<", "&lt;").replace(">", "&gt;");
					name = name.replace("<", "&lt;").replace(">", "&gt;");
					context.m_tv_to.setText(Html.fromHtml("<font color ='#000000'>"
							+ name
							+ " </font><font color ='#757575'>"
							+ email
							+ "</font>"));
					context.m_tv_clickForMore.setVisibility(View.VISIBLE);
				}

			}
			else
			{
				// With a single receiver the joined string is the receiver itself, so the
				// click-for-more view is hidden.
				String name = ZzyUtil
						.getEmailPersonName(to, true, null).replace("\n", "");
				String email = "";
				if (!ZzyUtil.isEmailHasName(to))
				{
					email = "<" + to + ">";
				}
				else
				{
					if (to.length() > name.length())
					{
						email = to.substring(name.length(), to.length());
					}
				}
				email = email.replace("<", "&lt;").replace(">", "&gt;");
				name = name.replace("<", "&lt;").replace(">", "&gt;");
				context.m_tv_to.setText(Html.fromHtml("<font color ='#000000'>"
						+ name + " </font><font color ='#757575'>" + email
						+ "</font>"));
				context.m_tv_clickForMore.setVisibility(View.GONE);
			}
		}

		String ccStr = mail.getCc();
		RelativeLayout cc_container = (RelativeLayout) context
				.findViewById(R.id.cc_container);
		// The Cc row is hidden when the Cc string is null or blank.
		if (ccStr == null || "".equals(ccStr.trim()) || ccStr.length() <= 0)
		{
			cc_container.setVisibility(View.GONE);
		}
		else
		{
			cc_container.setVisibility(View.VISIBLE);

			String[] cc =
			{ "" };
			// Cc entries follow the same rules as the receivers: split on ";" only when getCcCount
			// exceeds one, first entry shown with click-for-more when there are several.
			if (mail.getCcCount() > 1)
			{
				cc = mail.getCc().split(";");
			}
			else
			{
				cc[0] = mail.getCc();
			}

			String cc_temp = "";
			for (int i = 0; i < cc.length; i++)
			{

				cc_temp = cc_temp
						+ ZzyUtil.getEmailPersonName(cc[i], false, null);
				if (i < cc.length - 1)
				{
					cc_temp += ";";
				}
			}

			if (cc.length > 1)
			{

				String name_cc = ZzyUtil.getEmailPersonName(cc[0], true, null)
						.replace("\n", "");

				String email_cc = "";
				if (!ZzyUtil.isEmailHasName(cc[0]))
				{
					email_cc = "<" + cc[0] + ">";
				}
				else
				{
					if (cc[0].length() > name_cc.length())
					{
						email_cc = cc[0].substring(name_cc.length(),
								cc[0].length());
					}
				}

				email_cc = email_cc.replace("<", "&lt;").replace(">", "&gt;");
				name_cc = name_cc.replace("<", "&lt;").replace(">", "&gt;");
				context.m_tv_cc.setText(Html.fromHtml("<font color ='#000000'>"
						+ name_cc + " </font><font color ='#757575'>"
						+ email_cc + "</font>"));

				context.m_tv_clickForMore_cc.setVisibility(View.VISIBLE);

			}
			else
			{
				String name_cc = ZzyUtil.getEmailPersonName(cc_temp, true, null)
						.replace("\n", "");
				String email_cc = "";
				if (!ZzyUtil.isEmailHasName(cc_temp))
				{
					email_cc = "<" + cc_temp + ">";
				}
				else
				{
					if (cc_temp.length() > name_cc.length())
					{
						email_cc = cc_temp.substring(name_cc.length(),
								cc_temp.length());
					}
				}

				email_cc = email_cc.replace("<", "&lt;").replace(">", "&gt;");
				name_cc = name_cc.replace("<", "&lt;").replace(">", "&gt;");
				context.m_tv_cc.setText(Html.fromHtml("<font color ='#000000'>"
						+ name_cc + " </font><font color ='#757575'>"
						+ email_cc + "</font>"));
				context.m_tv_clickForMore_cc.setVisibility(View.GONE);
			}

		}

		// The short-mode line reads as sender name, the date in short format, then the simple
		// receiver summary with a full stop appended, all escaped for Html.fromHtml.
		StringBuffer recvName = new StringBuffer(mail.getSimpleModeRecvStr());
		recvName.append("。");

		String head_text = ZzyUtil.getEmailPersonName(
				context.m_senderToastText, true, null).replace("\n", "")
				+ "于"
				+ ZzyUtil.formatDateForShowMessage(mail.getSendDate(), true);
		head_text = head_text.replace("<", "&lt;").replace(">", "&gt;");
		String names_short = recvName.toString().toString()
				.replace("<", "&lt;").replace(">", "&gt;");
		String shortStr = "<font color = '#757575'>" + head_text
				+ "发给</font><font color = '#000000'>" + names_short
				+ "</font>";
		context.m_tv_short.setText(Html.fromHtml(shortStr));

		// Type 0 shows the highlighted star drawable; any other type shows the plain star.
		if (mail.getType() == 0)
		{
			context.m_ib_star.setImageResource(R.drawable.star_h);
		}
		else
		{
			context.m_ib_star.setImageResource(R.drawable.star);
		}

		// The position is range-checked against the static mail list before indexing, so a stale
		// position skips the seen update instead of throwing.
		if (ShowMessage.m_mailList.m_mailListList != null
				&& ShowMessage.m_position <= ShowMessage.m_mailList.m_mailListList
						.size() - 1)
		{
			MailList mailList = ShowMessage.m_mailList.m_mailListList
					.get(ShowMessage.m_position);
			if (!mailList.isSeen())
			{
				// The seen flag is updated in the database, in the mail, in the list entry and its
				// first mail, and in the cache, so that every copy agrees. The folder count is
				// then adjusted through addMailCount(-1, 0) for the account and folder of this
				// entry.
				DBUtil.setSeen(context, mail.getMailListId(), true, db);
				mail.setSeen(true);
				mailList.setSeen(true);
				mailList.getMailList().get(0).setSeen(true);
				MailCenterCacheData.updateMailListUnSeen(context,
						mailList.getAccountId(),
						ShowMailList.m_curFolder.getFullname(),
						mailList.getFolderId(), mailList.getId(), true);

				UserAccount ua = GlobleData.getAccountById(mailList
						.getAccountId());

				Folder folder = ua.getFolderById(mailList.getFolderId());
				folder.addMailCount(-1, 0);
			}
		}

		if (mail.getAttachList() != null)
		{
			List<Attachment> attList = new ArrayList<Attachment>();
			// Picture attachments are left out of the list adapter; they are handled by the
			// show-picture button instead.
			for (Attachment att : mail.getAttachList())
			{
				if (!att.isPictureAttach())
				{
					attList.add(att);
				}
			}
			context.m_la = new MessageAdapter(context, attList);
			context.setListAdapter(context.m_la);
		}
		else
		{
			// A null attachment list is replaced with an empty one so updateShowPicState can call
			// size on it.
			mail.setAttachList(new ArrayList<Attachment>());
		}
		updateShowPicState(context, mail);
	}

	/**
	 * Shows the enabled show-picture button as soon as one saved picture attachment (id > 0) is
	 * missing on disk, differs in file size from getSize, has no unique name, or cannot be sized.
	 * The button is hidden only when none of them fails these checks.
	 */
	public static void updateShowPicState(ShowMessage context, Mail mail)
	{
		List<Attachment> attachList = mail.getAttachList();
		int attachCount = mail.getAttachList().size();
		for (int i = 0; i < attachCount; i++)
		{
			Attachment attach = attachList.get(i);

			if (attach.getId() > 0 && attach.isPictureAttach())
			{
				File dir = new File(GloblePathFunction.getAttach_path(attach));
				try
				{
					if (!dir.exists()
							|| DataUtils.getFileSize(dir) != attach.getSize())
					{
						context.show_picture.setVisibility(View.VISIBLE);
						context.show_picture.setText("显示图片");
						context.show_picture.setEnabled(true);
						return;
					}
					else
					{
						if (attach.getUniqueName() == null)
						{
							context.show_picture.setVisibility(View.VISIBLE);
							context.show_picture.setText("显示图片");
							context.show_picture.setEnabled(true);
							return;
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					context.show_picture.setVisibility(View.VISIBLE);
					context.show_picture.setText("显示图片");
					context.show_picture.setEnabled(true);
					return;
				}
			}

		}

		context.show_picture.setVisibility(View.GONE);
	}

	/**
	 * The dialog cannot be cancelled by touch; the key listener returns true for every key, so
	 * only BACK on key-down has an effect: it dismisses the dialog and sets threadStop to 1 for
	 * the download thread to read.
	 */
	public static void showProgress(final ShowMessage context)
	{
		m_progressDialog = new ProgressDialog(context);
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		m_progressDialog.setTitle("请稍等");
		m_progressDialog.setMessage("正在下载图片...");
		m_progressDialog.setIndeterminate(true);
		m_progressDialog.setCancelable(false);
		m_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN)
				{
					m_progressDialog.dismiss();
					context.m_ma.threadStop = 1;
				}

				return true;
			}
		});
		m_progressDialog.show();
	}

	/**
	 * Cancels the dialog created by the latest showProgress call.
	 */
	public static void closeProgress()
	{
		m_progressDialog.cancel();
	}

	/**
	 * A download starts only when FileUtil reports more than zero bytes of external storage.
	 * Otherwise, one of two negative message codes goes to progressHandler, depending on whether
	 * the SD card is mounted.
	 */
	public static void doDownPicAction(final ShowMessage context,
			List<Attachment> attachList, final Handler progressHandler)
	{
		if (FileUtil.getExternalStorageSize() > 0)
		{
			// The button is disabled and relabelled before the thread starts, so a second tap
			// cannot start a parallel download.
			context.show_picture.setText("正在下载图片...");
			context.show_picture.setEnabled(false);
			showProgress(context);
			(new MessageDownPictureThread(context, context.m_ma, attachList))
					.start();
		}
		else
		{
			if (!FileUtil.isSDCardMounted())
			{
				progressHandler.sendEmptyMessage(-454237);

			}
			else
			{
				progressHandler.sendEmptyMessage(-454236);
			}
		}
	}

	/**
	 * Next is shown unless the position is the last index and previous unless it is 0; INVISIBLE
	 * keeps their layout space so the other controls do not shift.
	 */
	public static void setPreAndNex(ShowMessage context)
	{
		if (ShowMessage.m_position < ShowMessage.m_mailList.m_mailListList
				.size() - 1)
		{
			context.m_ib_next.setVisibility(View.VISIBLE);
		}
		else
		{
			context.m_ib_next.setVisibility(View.INVISIBLE);
		}
		if (ShowMessage.m_position > 0)
		{
			context.m_ib_previous.setVisibility(View.VISIBLE);
		}
		else
		{
			context.m_ib_previous.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	public static void setListHeightAndShow(final ShowMessage context, Mail mail)
	{
		if (mail.getAttachmentCount() > 0)
		{
			context.m_lv.setVisibility(View.VISIBLE);
			context.attach_pos.setVisibility(View.VISIBLE);

			ListAdapter listAdapter = context.m_lv.getAdapter();
			if (listAdapter != null)
			{
				int totalHeight = 0;
				int len = listAdapter.getCount();
				for (int i = 0; i < len; i++)
				{
					View listItem = listAdapter.getView(i, null, context.m_lv);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams layoutParams = context.m_lv.getLayoutParams();
				layoutParams.height = totalHeight
						+ (context.m_lv.getDividerHeight() * Math.max(
								listAdapter.getCount() - 1, 0));
				context.m_lv.setLayoutParams(layoutParams);
				// The mail can report attachments while the adapter is empty, e.g. when all of
				// them are pictures filtered out in setShowMail; the list and its jump button are
				// then hidden again.
				if (len == 0)
				{
					context.m_lv.setVisibility(View.GONE);
					context.attach_pos.setVisibility(View.GONE);
				}
			}

			// The attachment jump button scrolls the message ScrollView so the top of the list is
			// at the top of the view.
			context.attach_pos.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					ScrollView scrollView_message_view = (ScrollView) context
							.findViewById(R.id.scrollView_message_view);
					scrollView_message_view.setSmoothScrollingEnabled(true);
					scrollView_message_view
							.scrollTo(0, context.m_lv.getTop());
				}
			});
		}
		else
		{
			context.m_lv.setVisibility(View.GONE);
			context.attach_pos.setVisibility(View.GONE);
		}
	}

	/**
	 * Auto-download runs only for an account whose showPic is 0, and only for picture attachments
	 * under 1024 * 1024 = 1048576 bytes. For example, three attachments of which two are small
	 * pictures download those two and leave the button visible. The button is hidden only when
	 * every attachment qualifies.
	 */
	public static void checkAutoDownPic(final ShowMessage context,
			List<Attachment> attachList, final Handler progressHandler)
	{
		UserAccount ua = GlobleData
				.getAccount(context.m_ma.mldlmd.m_mlgid.username);
		if (ua != null && ua.showPic == 0)
		{
			List<Attachment> attList = new ArrayList<Attachment>();
			if (attachList != null && attachList.size() > 0)
			{
				int size = attachList.size();
				for (int i = 0; i < size; i++)
				{
					if (attachList.get(i).getSize() < 1024 * 1024
							&& attachList.get(i).isPictureAttach())
					{
						attList.add(attachList.get(i));
					}
				}

				if (attList.size() == attachList.size())
				{
					context.show_picture.setVisibility(View.GONE);
				}
			}

			if (attList.size() > 0)
			{
				doDownPicAction(context, attList, progressHandler);
			}
		}

	}

	/**
	 * GlobleData.isShort stores the mode inverted: 0 means short mode and 1 means full mode.
	 */
	public static void setChangeMode(final ShowMessage context, boolean isShort,
			boolean needUpdate)
	{
		logger.info("setChangeMode: isShortMode:" + isShort);
		if (!isShort)
		{
			context.m_tv_short.setVisibility(View.GONE);
			context.m_layout_full.setVisibility(View.VISIBLE);

			context.m_tv_changeShowMode.setBackgroundResource(R.drawable.message_little);

		}
		else
		{
			context.m_tv_short.setVisibility(View.VISIBLE);
			context.m_layout_full.setVisibility(View.GONE);

			context.m_tv_changeShowMode.setBackgroundResource(R.drawable.message_all);

		}
		context.m_isShort = isShort;

		if (isShort)
		{
			GlobleData.isShort = 0;
		}
		else
		{
			GlobleData.isShort = 1;
		}

		// When needUpdate is set, the mode is saved as the "is_read_short" system property on a
		// new thread, keeping the database write off the caller's thread. A failure is only
		// printed, and the helper and database are closed in finally either way.
		if (needUpdate)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					DatabaseHelper dbHelper = null;
					SQLiteDatabase db = null;
					try
					{
						dbHelper = DatabaseHelper.getDatabaseHelper(context
								.getApplicationContext());

						db = dbHelper.getWritableDatabase();

						DBUtil.insertOrUpdateOneSystemProperty(context,
								"is_read_short",
								String.valueOf(GlobleData.isShort), db);
					}
					catch (Exception e)
					{

						e.printStackTrace();
						return;
					}
					finally
					{
						ZzyUtil.closeDatabase(dbHelper, db);
					}
				}
			}).start();
		}
	}
}
