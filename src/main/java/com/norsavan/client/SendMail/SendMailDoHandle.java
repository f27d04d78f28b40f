/*
 * Static helpers that run the Send_Mail compose screen by reading and writing its public fields
 * directly; they keep no state of their own. handleFromIntent fills the screen from the launching
 * Intent (mail, account, signature, recipients, subject, body and attachments), and marks an
 * opened unread mail as seen in the database. Attachments arrive through handlerOnActivityResultOK
 * or through handlerSendFile and setAttachFromUri, and each change is followed by setListHeight so
 * the list shows every row. setLocalMail, setAttach_cache and setForward_cache turn the edited
 * screen back into a Mail or cache objects, and the dialog helpers build the progress, confirm and
 * back-key prompts.
 */
package com.norsavan.client.SendMail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailContent;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ForwardMail_cache;
import com.norsavan.data.GlobleData;
import com.norsavan.data.MailAttachment_cache;
import com.norsavan.data.SendMail_cache;
import com.norsavan.data.UserAccount;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SendMailDoHandle {

	private static final Logger logger = Logger.getLogger(SendMailDoHandle.class) ;
	
	

	/**
	 * context.mail must already exist. With no extras, only an empty attachment list is installed
	 * and the other fields stay untouched. Otherwise the order matters: the account is selected
	 * before initUserAccount and the signature lookup, and the signature is read before the body
	 * is composed from content plus signature.
	 */
	public static void handleFromIntent(Send_Mail context) {
		logger.info("start handleFromIntent...");
		Intent intent = context.getIntent();
		if (intent.getExtras() == null) {
			context.mail.setAttachList(new ArrayList<Attachment>());
		} else {
			context.isForword = intent.getBooleanExtra("isForword", false);
			if (intent.getSerializableExtra("mail") != null) {
				context.mail.setMail((Mail) intent.getSerializableExtra("mail"));
				// Only an unread mail that is not being forwarded is marked seen. The database
				// flag, in-memory flag, cached unseen state and folder count change inside one
				// transaction, so an exception rolls back the database write and is only logged.
				if (!context.mail.isSeen() && !context.isForword) {
					DatabaseHelper dbHelper = null;
					SQLiteDatabase db = null;
					try {
						dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
						db = dbHelper.getWritableDatabase();
						db.beginTransaction();
					
						DBUtil.setSeen(context, context.mail.getMailListId(),
								true, db);
						context.mail.setSeen(true);
						Folder folder = GlobleData.getAccountById(
								context.mail.getAccountId()).getFolderById(
								context.mail.getFolderId());
						MailCenterCacheData.updateMailListUnSeen(context,
								context.mail.getAccountId(),
								folder.getFullname(), folder.getId(),
								context.mail.getMailListId(), true);
						folder.addMailCount(-1, 0);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(ZzyUtil.dumpThrowable(e));
					} finally{
						// endTransaction has to run before the database is closed; if
						// setTransactionSuccessful was not reached, the write is rolled back.
						if (db != null)
							db.endTransaction();
						ZzyUtil.closeDatabase(dbHelper, db);
					}
				}
									
				// oldMail is copied after the seen flag is set, so it holds the mail as loaded,
				// before any editing on this screen.
				context.oldMail = new Mail();
				context.oldMail.setMail(context.mail);
			}

			// A non-empty username extra selects the matching account; otherwise the first account
			// is used.
			String defUser = intent.getStringExtra("username");
			if (defUser != null && defUser.length() > 0) {
				SendMailDoHandle.setCurrentUser(defUser, context);
			} else {
				SendMailDoHandle.setDefaultUser(context);
			}
			context.initUserAccount();

			// The signature is included by default. A found, non-empty signature gets
			// Send_Mail.SIGN_MARK in front, while a missing or empty one stays unmarked.
			context.isShowSign = intent.getBooleanExtra("isShowSign", true);
			if (context.isShowSign) {
				context.signcontent = SendMailDoHandle.getDefaultSignContent(context);
				if (context.signcontent != null && context.signcontent.length()>0) {
					context.signcontent = Send_Mail.SIGN_MARK + context.signcontent;
				}
			}

			String to = intent.getStringExtra("to");
			if (to != null && to.length() > 0) {
				if (!to.endsWith(";")) {
					to = to + ";";
				}
				context.send_to.setText(to);
				context.send_to.setSelection(to.length());
			}

			String cc = intent.getStringExtra("cc");
			if (cc != null && cc.length() > 0) {
				if (!cc.endsWith(";")) {
					cc = cc + ";";
				}
				// The cc and bcc rows become visible only when they receive text; the showCc extra
				// "1" below can also reveal the cc row.
				context.send_cc.setText(cc);
				context.send_cc.setSelection(cc.length());
				context.RL_Send_cc.setVisibility(View.VISIBLE);
			}

			String bcc = intent.getStringExtra("bcc");
			if (bcc != null && bcc.length() > 0) {
				if (!bcc.endsWith(";")) {
					bcc = bcc + ";";
				}
				context.send_bcc.setText(bcc);
				context.send_bcc.setSelection(bcc.length());
				context.RL_Send_bcc.setVisibility(View.VISIBLE);
			}

			context.send_subject.setText(intent.getStringExtra("subject"));

			// A missing content extra becomes "", so the field and the later composition get an
			// empty string instead of null.
			context.mmcontent = intent.getStringExtra("content");
			if (context.mmcontent == null) {
				context.mmcontent = "";
			}
			context.send_content.setText(context.mmcontent);

			// Attachments already on the passed mail take priority; the attachList extra is read
			// only when the mail has none.
			ArrayList<Attachment> attachList = (ArrayList<Attachment>) context.mail.getAttachList();
			if ((attachList == null || attachList.size() < 1) && intent.getExtras()!= null) {
				attachList = (ArrayList<Attachment>) intent.getExtras().get("attachList");
			}
			// Picture attachments are left out, so only non-picture attachments reach the list
			// shown on screen.
			List<Attachment> attList = new ArrayList<Attachment>();
			if (attachList != null && attachList.size() >= 0) {
				int size = attachList.size();
				for (int i = 0; i < size; i++) {
					if (attachList.get(i).isPictureAttach() == false) {
						attList.add(attachList.get(i));
					}
				}
			}
			context.mail.setAttachList(attList);
			// 设置显示附件的ListView
			SendMailDoHandle.setAttachFromLoacl(context.mo, context);

			// Unless fromSuggest, trimmed, is exactly "fromSuggest", the body is replaced by the
			// content merged with the signature; in the suggest case the plain content set above
			// stays.
			context.isFromSuggest = intent.getStringExtra("fromSuggest");
			if (context.isFromSuggest== null || !context.isFromSuggest.trim().equals("fromSuggest")) {
				context.send_content.setText(MailUtil.makeContentText(context.mmcontent,context.signcontent));
			}
			// The server uid goes into the static Send_Mail.uid, shared by all instances, and is
			// copied to original_uid and the mail; a missing extra gives 0.
			Send_Mail.uid = intent.getLongExtra("mailServerId", 0);
			
			context.original_uid = Send_Mail.uid;
			context.mail.setServerUID(Send_Mail.uid);
			String showCc = intent.getStringExtra("showCc");
			if (showCc != null && (showCc.compareTo("1") == 0)) {
				context.RL_Send_cc.setVisibility(View.VISIBLE);
			}

			// mailId defaults to 0; the focus string is kept so setFocusView can apply it later.
			context.mail.setId(intent.getLongExtra("mailId", 0));
			
			context.focusStr = intent.getStringExtra("focus");
			
			logger.info("end handleFromIntent");
		}
	}
	
	/**
	 * Moves input focus by key: "content" also puts the cursor at the start of the body, while
	 * "receiver" and "subject" only take focus; null or any other key does nothing.
	 */
	public static void setFocusView(Send_Mail context,String focus) {
		if (focus == null || focus == ""){
			return;
		}
		
		if (focus.equals("content")) {
			context.send_content.requestFocus();
			context.send_content.setSelection(0);
		} else if (focus.equals("receiver")) {
			context.send_to.requestFocus();
		} else if (focus.equals("subject")) {
			context.send_subject.requestFocus();
		}
		
	}
	// 在intent中设置了username，转到用该用户发送邮件
	public static void setCurrentUser(String useranme, Send_Mail context) {
		// Accounts are scanned in order and the first whose username matches sets both the spinner
		// and the signature index to its position; if none matches, both keep their previous
		// values.
		for (int i = 0; i < GlobleData.getAccountSize(); i++) {
			if (GlobleData.getAccountByIndex(context, i).username
					.equals(useranme)) {
				context.accountSpinner.setSelection(i);
				context.signUserIdx = i;
				break;
			}
		}
	}


	// 设置默认账户和默认签名
	public static void setDefaultUser(Send_Mail context) {
		// Always index 0 for both the spinner and the signature.
		context.accountSpinner.setSelection(0);
		context.signUserIdx = 0;
	}

	/**
	 * The adapter is created once, over the mail's attachment list; the list is shown and sized
	 * only when it has at least one entry.
	 */
	public static void  setAttachFromLoacl(MailListDownloadMailData mo,Send_Mail context) {
		//加入显示附件itemlist
		if (context.la== null) {
			context.la = new SendMailAdapter(context,context.mail.getAttachList());
			context.setListAdapter(context.la);
		}
		if (context.mail.getAttachList() != null && context.mail.getAttachList().size() >0) {
			context.listView_attach_add.setVisibility(View.VISIBLE);
			SendMailDoHandle.setListHeight(context);
		}
	}

	/**
	 * Sizes the attachment ListView to hold all rows: each row view is built and measured
	 * unconstrained, the heights are summed, and a divider is added between each pair of rows. The
	 * adapter is refreshed even when the list is empty.
	 */
	public static void setListHeight(Send_Mail context) {
		context.la.setAttachList(context.mail.getAttachList());
		// 在每次添加附件时，重新计算附件的高度
		if (context.mail.getAttachList() != null && context.mail.getAttachList().size() > 0) {
			if (context.la == null) {
				return;
			}
			int totalHeight = 0;
			int len = context.la.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = context.la.getView(i, null, context.listView_attach_add);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = context.listView_attach_add.getLayoutParams();
			// Example: three 60px rows with a 2px divider give 180 + 2 * 2 = 184.
			layoutParams.height = totalHeight + context.listView_attach_add.getDividerHeight() * (context.la.getCount() - 1);
			context.listView_attach_add.setLayoutParams(layoutParams);
		}
		context.la.notifyDataSetChanged();
	}

	/**
	 * Builds a SendMail_cache holding the signature, the mail in server form, and one
	 * MailAttachment_cache per attachment with its unique name (the local path for files added in
	 * this class), size and type; with no attachments, attachs is left unset.
	 */
	public static SendMail_cache setAttach_cache(UserAccount ua, Send_Mail context) {
		SendMail_cache sm = new SendMail_cache();
		sm.sign = context.signcontent;
		sm.mail = context.mail.convertToServerMail();
		if (context.mail.getAttachList()!= null) {
			int size = context.mail.getAttachList().size();
			if (size > 0) {
				sm.attachs = new MailAttachment_cache[size];
				int[] lenths = new int[size];
				for (int i = 0; i < size; i++) {
					Attachment att = context.mail.getAttachList().get(i);
					sm.attachs[i] = new MailAttachment_cache();
					sm.attachs[i].file = att.getUniqueName();
					lenths[i] = att.getSize();
					sm.attachs[i].AttachLen = lenths[i];
					sm.attachs[i].type = att.getType();
				}
			}
		}
		return sm;
	}

	/**
	 * Wraps the send cache with the source folder name and the mail's server uid for a forward. It
	 * also replaces mo.m_mailList with a new MailList carrying the static uid, and every holder of
	 * that mo sees the change.
	 */
	public static ForwardMail_cache setForward_cache(MailListDownloadMailData mo, Send_Mail context) {
		ForwardMail_cache fmc = new ForwardMail_cache();
		fmc.smail = SendMailDoHandle.setAttach_cache(mo.m_mlgid, context);
		fmc.folder = mo.m_mlgid.m_folder.getFullname();
		fmc.uid = context.mail.getServerUID();
		mo.m_mailList = new MailList();
		mo.m_mailList.setServerUID(Send_Mail.uid);
		return fmc;
	}
	
	/**
	 * Copies the screen into the given mail: marks it seen, stamps the send date with the current
	 * time, and sets recipients, subject, sender, account and body. A null mail is only logged.
	 */
	public static void setLocalMail(Send_Mail context, Mail mail,
			boolean fromSendMail) {
		if (mail == null) {
			Log.e("SendMailDoHandle", "mail is null!!!!");
		} else {
			logger.info("setLocalMail in memory...mailId:" + mail.getId());
			mail.setSeen(true);
			Date date = new Date();
			mail.setSendDate(date);
			String receiver = context.send_to.getText().toString();
			if (receiver != null && receiver.endsWith(";")) {
				receiver = receiver.substring(0, receiver.length() - 1);
			}
			if (receiver != null && receiver.startsWith("<")
					&& receiver.endsWith(">")) {
				receiver = receiver.substring(1, receiver.length() - 1);
			}
			mail.setReceiver(receiver);

			if (receiver == null || receiver.equals("")) {
				mail.setToCount(0);
			} else {
				mail.setToCount(receiver.split(";").length);
			}

			mail.setSubject(context.send_subject.getText().toString());

			// Same cleanup and counting as the receiver, but whitespace is trimmed first; bcc
			// below follows the same steps.
			String cc = context.send_cc.getText().toString().trim();
			if (cc != null && cc.endsWith(";")) {
				cc = cc.substring(0, cc.length() - 1);
			}
			if (cc != null && cc.startsWith("<") && cc.endsWith(">")) {
				cc = cc.substring(1, cc.length() - 1);
			}
			mail.setCc(cc);
			if (cc == null || cc.equals("")) {
				mail.setCcCount(0);
			} else {
				mail.setCcCount(cc.split(";").length);
			}

			String bcc = context.send_bcc.getText().toString().trim();
			if (bcc != null && bcc.endsWith(";")) {
				bcc = bcc.substring(0, bcc.length() - 1);
			}
			if (bcc != null && bcc.startsWith("<") && bcc.endsWith(">")) {
				bcc = bcc.substring(1, bcc.length() - 1);
			}
			mail.setBcc(bcc);
			if (bcc == null || bcc.equals("")) {
				mail.setBccCount(0);
			} else {
				mail.setBccCount(bcc.split(";").length);
			}
			mail.setFwd(context.isForword);

			mail.setServerUID(Send_Mail.uid);
			// The sending account is the one at the spinner's current position; its nickname, when
			// non-empty, becomes the display name, otherwise the username does.
			UserAccount ua = GlobleData.getAccountByIndex(context, context.accountSpinner.getSelectedItemPosition());
			mail.setAccountId(ua.accountId);
			mail.setSender(ua.username);
			if (ua.nickname != null && ua.nickname.length()>0) {
				mail.setName(ua.nickname);
			} else {
				mail.setName(ua.username);
			}
			
			// A mail without content gets a new MailContent before the body text is written into
			// it.
			MailContent mailContent = mail.getMailContent();
			if (mailContent == null) {
				mailContent = new MailContent();
				mail.setMailContent(mailContent);
			}
			
			String t = context.send_content.getText().toString();
			mailContent.setContent(t);
			Log.i("mail", mail.toString());
	
		}
	}


	/**
	 * Refreshes the adapter, sets the list's visibility by attachment count, then recomputes its
	 * height; nothing happens when the attachment list is null.
	 */
	public static void updateAttList(Send_Mail context) {
		if (context.mail.getAttachList() != null
				) {
			SendMailDoHandle.reloadAttList(context,context.mail.getAttachList().size());
			SendMailDoHandle.setListHeight(context);
		}
	}

	// 刷新list列表
	public static void reloadAttList(Send_Mail context, int size) {
		// A positive size shows the list; zero makes it GONE, so it takes no space.
		context.la.notifyDataSetChanged();
		if (size > 0) {
			context.listView_attach_add.setVisibility(View.VISIBLE);
		} else {
			context.listView_attach_add.setVisibility(View.GONE);
		}
	}


	/**
	 * Handles a file picked in another app: the returned Uri is resolved to a path, the file is
	 * checked, and it is appended as an attachment to the current mail before the list is
	 * refreshed. Any exception is printed and the file is not added.
	 */
	public static void handlerOnActivityResultOK(Send_Mail context, Intent data) {
		Attachment att = new Attachment();
		try {
			Uri uri = data.getData();
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			String path = null;
			File f;
			if (cursor == null) {
				String s = data.getDataString().replace("file://", "");
				try {
					path = URLDecoder.decode(s);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else {
				try {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						path = cursor.getString(i);
						if (path != null) {
							f = new File(path);
							if (f.exists()) {
								break;
							}
						}
					}
				} finally {
					// Closing in finally releases the cursor even when a column read throws.
					cursor.close();
				}
			}
		
			if (path != null) {
				f= new File(path);
				// A missing file, or one inside the app's own data directory, is refused with a
				// toast.
				if (!f.exists() || isInAppDataDir(context, f)) {
					ZzyUtil.showToast(context, " 添加附件失败,请从其他程序中添加！", true);
					return ;
				} 
				// Sums the sizes of listed attachments with a non-empty unique name and rejects
				// the new file when that total plus its length exceeds GlobleData.MAX_ATT_LENGTH.
				// The limit check runs before the empty-file and duplicate checks.
				int len = 0;
				List<Attachment> attList = context.mail.getAttachList();
				if (attList != null) {
					// 统计附件的总和
					int size = context.mail.getAttachList().size();
					for (int i = 0; i < size; i++) {
						if (attList.get(i).getUniqueName() != null && attList.get(i).getUniqueName().equals("") == false) {
							len += attList.get(i).getSize();
						}
					}
					if ((int) (len + f.length()) > GlobleData.MAX_ATT_LENGTH) {
						ZzyUtil.showToast(context, "附件不能大于5M！", true);
						return;
					}
					if (f.length() == 0) {
						ZzyUtil.showToast(context, "附件大小不能为0M!", true);
						return;
					}
					// 判断该文件是否已经添加过
					for (int i = 0; i < size; i++) {
						if (attList.get(i).getUniqueName() != null && attList.get(i).getUniqueName().equals(path)) {
							ZzyUtil.showToast(context, " 相同附件，添加失败!", true);
							return;
						}
					}
					// The name is the text after the last "/", e.g. "/sdcard/a/report.pdf" gives
					// "report.pdf". A length above Integer.MAX_VALUE makes parseInt throw, and the
					// outer catch absorbs it.
					String name = path.substring(path.lastIndexOf("/") + 1, path.length());
					att.setName(name);
					att.setUniqueName(path);
					att.setSize(Integer.parseInt(String.valueOf(f.length())));
					att.setType(FileUtil.getMIMEType(f));
					att.setAttachSections("");
					att.setAccountId(context.mail.getAccountId());
					context.mail.addAttachment(att);
	
					logger.info("handlerOnActivityResultOK: addAttach->path:" + path);
				}
				// When the mail's list is null, none of the checks or the add run, but the list is
				// still refreshed and shown.
				context.la.notifyDataSetChanged();
				context.listView_attach_add.setVisibility(View.VISIBLE);
				setListHeight(context);
			} else {
				// 操作失败
				ZzyUtil.showToast(context, " 添加附件失败,请从其他程序中添加！", true);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Resolves the path the same way as handlerOnActivityResultOK, but from uri.getPath(). The
	 * file is added to the given list without the size-limit, empty-file or duplicate checks and
	 * without an account id. Each failure is only printed.
	 */
	public static void setAttachFromUri(Context context, Uri uri,ArrayList<Attachment> attachList) {
		Attachment att = new Attachment();
		try {
			System.out.println("uri:" + uri);
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			String path = null;
			File f;
			// 判断是否是这个地址，如果是的话cursor是null
			if (cursor == null) {
				String s = uri.getPath().replace("file://", "");
				try {
					path = URLDecoder.decode(s);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				System.out.println("cursoris null");
			} else {
				try {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						path = cursor.getString(i);
						if (path != null) {
							f = new File(path);
							if (f.exists()) {
								break;
							}
						}
					}
				} finally {
					cursor.close();
				}
			}

			if (path != null) {
				f = new File(path);
				if (!f.exists()) {
					System.out.println("file is not exist");
					return;
				} else if (isInAppDataDir(context, f)) {
					System.out.println("file is in application data directory");
					return;
				} else {
					String name = path.substring(path.lastIndexOf("/") + 1,path.length());
					att.setName(name);
					att.setUniqueName(path);
					att.setSize(Integer.parseInt(String.valueOf(f.length())));
					att.setType(FileUtil.getMIMEType(f));
					att.setAttachSections("");
					attachList.add(att);

					logger.info("handlerOnActivityResultOK: addAttach->path:" + path);
				}
			} else {
				System.out.println("path is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the canonical path is the data directory itself or lies under it; canonical paths
	 * resolve ".." and symbolic links, and the appended separator stops a sibling such as base +
	 * "x" from matching. An IOException reaches the callers' catch blocks, and the file is not
	 * added.
	 */
	private static boolean isInAppDataDir(Context context, File f) throws IOException {
		String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
		String target = f.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	public static void handlerSendFile(Context context,
			ArrayList<Attachment> attachList, Intent fileIntent) {
		// ACTION_SEND carries one EXTRA_STREAM Uri and ACTION_SEND_MULTIPLE a list of them; each
		// non-null Uri goes through setAttachFromUri into attachList, and other actions are
		// ignored.
		if ("android.intent.action.SEND".equals(fileIntent.getAction())) {
			Uri stream = (Uri) fileIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (stream != null) {
				SendMailDoHandle.setAttachFromUri(context, stream, attachList);
			}
		} else if ("android.intent.action.SEND_MULTIPLE".equals(fileIntent.getAction())) {
			ArrayList<Parcelable> list = fileIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (list != null) {
				for (Parcelable parcelable : list) {
					Uri stream = (Uri) parcelable;
					if (stream != null) {
						SendMailDoHandle.setAttachFromUri(context, stream, attachList);
					}
				}
			}
		}
	}

	/**
	 * Merges the contact string from the picker into the to field (requestCode 1), cc (2), or bcc
	 * for any other code. An empty field takes the contact as it is; otherwise a contact other
	 * than "" or ";" is merged through ZzyUtil.deleteSameMail. A result over 1023 characters is
	 * refused with a toast and the field keeps its text. A field left as just ";" is cleared, and
	 * the cursor moves to the end only for text longer than one character.
	 */
	public static void handleOnActivityResultAddContact(Send_Mail context, Intent data, int requestCode) {
		String contact = data.getStringExtra("responseForContact");
		if (1 == requestCode) {
			String temp = context.send_to.getText().toString().trim();
			if (temp.equals("")) {
				temp += contact;
			} else if (!contact.equals("")) {
				if (temp.endsWith(";") && contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				} else if (contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				}
			}
			if (temp.length() > 1023) {
				ZzyUtil.showToast(context, "您添加的联系人过长!",false);
			} else {
				context.send_to.setText(temp);
				if (temp.length()>1)
				{
					context.send_to.setSelection(temp.length());
				}
			}
			if (context.send_to.getText().toString().equals(";")) {
				context.send_to.setText("");
			}
		} else if (2 == requestCode) {
			String temp = context.send_cc.getText().toString().trim();
			if (temp.equals("")) {
				temp += contact;
			} else if (!contact.equals("")) {
				if (temp.endsWith(";") && contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				} else if (contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				}
			}
			if (temp.length() > 1023) {
				ZzyUtil.showToast(context, "您添加的联系人过长!",false);
			} else {
				context.send_cc.setText(temp);
				if (temp.length()>1)
				{
					context.send_cc.setSelection(temp.length());
				}
			}
			if (context.send_cc.getText().toString().equals(";")) {
				context.send_cc.setText("");
			}
		} else {
			String temp = context.send_bcc.getText().toString().trim();
			if (temp.equals("")) {
				temp += contact;
			} else if (!contact.equals("")) {
				if (temp.endsWith(";") && contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				} else if (contact.equals(";") == false) {
					temp = ZzyUtil.deleteSameMail(temp, contact);
				}
			}
			if (temp.length() > 1023) {
				ZzyUtil.showToast(context, "您添加的联系人过长!",false);
			} else {
				context.send_bcc.setText(temp);
				if (temp.length()>1)
				{
					context.send_bcc.setSelection(temp.length());
				}
			}
			if (context.send_bcc.getText().toString().equals(";")) {
				context.send_bcc.setText("");
			}
		}
	}



	public static String getDefaultSignContent(Send_Mail context) {
		// Looks up the signature cached for the account id in context.mo.m_mlgid; handleFromIntent
		// treats a null or empty result as no signature.
		return MailCenterCacheData.getDefaultSignCacheMap(context).get(
				context.mo.m_mlgid.accountId);

	}

	/**
	 * Confirms cancelling while the progress dialog is up: the positive button dismisses
	 * context.pd as well as the prompt, and the neutral button closes only the prompt.
	 */
	public static void handleBackKeyPdShowing(final Send_Mail context) {
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, "警告！", "确认取消发送？");
		builder.setPositiveButton(R.string.globle_builder_check_traff_btn_ok_str,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.pd.dismiss();
					dialog.dismiss();
				}
			});
		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		builder.show();
	}

	/**
	 * Asks whether to save a draft: yes simulates a tap on the store button; no closes the prompt
	 * and sends message code -354249 to the given handler, which decides what follows.
	 */
	public static void handleBackKeyContentChanged(final Send_Mail context, final Handler handler) {
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, "警告！", "是否保存草稿？");
		builder.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.store.performClick();
					dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.sendEmptyMessage(-354249);
					}
		});
		builder.show();

	}

	/**
	 * Returns an indeterminate spinner dialog with the preparing-send text, not yet shown.
	 */
	public static ProgressDialog initDialog(Send_Mail context) {
		// 初始化ProgressDialog，挡住屏幕
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setMessage(context.getString(R.string.send_mail_prepareing_send));
		pd.setTitle(context.getString(R.string.please_wait_str));
		return pd;
	}

	/**
	 * Creates the shared confirmation dialog with one OK button whose listener adds nothing to the
	 * default dismissal; showAttachOverAd and showUserMailOverAd overwrite its title and message
	 * before showing it.
	 */
	public static AlertDialog initComfirmPd(Send_Mail context){
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(context.getString(R.string.send_mail_forward_attach_oversize_msg))
				.create();
		ad.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return ad;
	}
	
	/**
	 * Reuses context.comfirmAd for the oversize-attachment warning and shows it only when it is
	 * not already visible, so repeated calls do not stack.
	 */
	public static void showAttachOverAd(Send_Mail context) {
		context.comfirmAd.setTitle("提示");
		context.comfirmAd
				.setMessage(context.getString(R.string.send_mail_forward_attach_oversize_msg));
		if (context.comfirmAd != null && !context.comfirmAd.isShowing()) {
			context.comfirmAd.show();
		}
	}
	
	/**
	 * Same reused dialog, with the account-full title and message.
	 */
	public static void showUserMailOverAd(Send_Mail context){
		context.comfirmAd.setTitle(context.getString(R.string.globle_builder_check_traff_title_str));	
		context.comfirmAd
				.setMessage(context.getString(R.string.send_mail_account_mail_full));
		if (context.comfirmAd != null && !context.comfirmAd.isShowing()) {
			context.comfirmAd.show();
		}
	}
}
