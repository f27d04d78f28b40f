/*
 * Loads an account's own or shared contact list for the ContactUser screen, either from the server
 * or from the local SQLite cache, and sorts it. Every server load rewrites the cache. Static
 * helpers start the progress-wrapped loaders and decide whether a refresh needs confirmation. They
 * also join the checked rows of the three ListViews into a "name<address>;" string, which is
 * either returned to the calling activity or handed to Send_Mail. Tab state comes from
 * ContactUser's scrollflag (0 own, 1 shared, 2 phone), its index (-1 routes loads to the phone
 * address book) and its data_* lists.
 */
package com.norsavan.client.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.ContactUser;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.database.ContactDB;
import com.norsavan.client.database.ContactGroupDB;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.dbpojo.Contact;
import com.norsavan.client.dbpojo.ContactGroup;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calneno.server.data.ContactList;
import org.calneno.server.data.GroupContact;

@SuppressWarnings("unchecked")
public class ContactUserDoHandler {

	private static final Logger logger = Logger
			.getLogger(ContactUserDoHandler.class);

	/**
	 * Fetches the account's contact list from the server with the stored credentials of the
	 * account at this index. Any nonzero ReturnCode becomes an ErrorCodeException carrying that
	 * code, so callers only receive successful responses.
	 */
	private GroupContact getGroupContactListExByIndexShare(Context context,
			int index, boolean share) throws Exception {
		GroupContact gc = ConnectionManager.GroupContactListEx(context,
				String.valueOf(GlobleData.sequence),
				GlobleData.getAccountByIndex(context, index).username,
				GlobleData.getAccountByIndex(context, index).password, share,
				12);

		if (gc.ReturnCode != 0) {
			throw new ErrorCodeException("", gc.ReturnCode);
		}
		return gc;
	}

	/**
	 * Delegates to getSortedContact, then sorts the result with ContactSort when it has at least
	 * one entry; a null or empty list is returned untouched.
	 */
	public ContactList getSortContact(int index, boolean refresh,
			Context context, SQLiteDatabase db, boolean isShare, int type)
			throws Exception {
		ContactList ret = getSortedContact(index, refresh, context, db,
				isShare, type);
		if (ret != null && ret.count > 0) {
			ContactSort.sort(ret);
		}
		return ret;
	}

	/**
	 * With refresh, the server list replaces the cached group for this account and kind. The old
	 * group and its contacts are deleted before the new rows are written, so a later lookup by
	 * account and type finds only the fresh group. Without refresh, the list is read from the
	 * cache, and type is used only there.
	 */
	private ContactList getSortedContact(int index, boolean refresh,
			Context context, SQLiteDatabase db, boolean isShare, int type)
			throws Exception {

		logger.info("getSortedContact:index:" + index + " refresh" + refresh);
		ContactList sharelist;
		if (refresh) {
			sharelist = getGroupContactListExByIndexShare(context, index,
					isShare).contactList;
			deleteContact(GlobleData.getAccountByIndex(context, index).accountId,
					context, db, isShare);
			dumpContactList(index, sharelist, context, isShare, db);
		} else {
			sharelist = DBUtil.getContactListByAccountId(GlobleData
					.getAccountByIndex(context, index).accountId, context,
					type, db);
		}
		return sharelist;
	}

	/**
	 * Writes one root group (parent 0, depth 0, empty name), typed CONTACT_TYPE_4 for shared or
	 * CONTACT_TYPE_5 for own contacts, then one Contact under it per entry. The ids, names, email
	 * and phone arrays are read in parallel by position, so each must hold at least list.count
	 * items.
	 */
	private void dumpContactList(int index, ContactList list, Context context,
			boolean share, SQLiteDatabase db) {
		ContactGroupDB cgdb = new ContactGroupDB(db);
		ContactGroup group = new ContactGroup();
		group.setParentId(0);
		group.setAccountId(GlobleData.getAccountByIndex(context, index).accountId);
		group.setServerId(0);
		group.setServerParentId(0);
		group.setName("");
		if (share) {
			group.setType((short) GlobleData.CONTACT_TYPE_4);
		} else {
			group.setType((short) GlobleData.CONTACT_TYPE_5);
		}
		group.setDepth((short) 0);
		long group_id = cgdb.addContactGroup(group);
		ContactDB cdb = new ContactDB(db);
		Contact contact;
		for (int i = 0; i < list.count; i++) {
			contact = new Contact();
			contact.setGroupId(group_id);
			contact.setServerId(list.ids[i]);
			contact.setCallNumber(0L);
			contact.setCallTime(new Date());
			contact.setName(list.names[i]);
			contact.setEmail(list.email[i]);
			contact.setPhone(list.phone[i]);
			contact.setAccountId(GlobleData.getAccountByIndex(context, index).accountId);
			cdb.addContact(contact);
		}
	}

	/**
	 * Picker mode is entered only when the launching intent's requestForContact extra is 0; a
	 * missing extra reads as -1 and leaves the screen in normal mode.
	 */
	public static void askForContact(final ContactUser context) {
		int askForContact = context.getIntent().getIntExtra(
				"requestForContact", -1);
		if (askForContact == 0) {
			doAdd(context);
		}
	}

	/**
	 * Shows the submit/cancel bar. Submit returns the checked contacts of all three lists, phone
	 * first, under "responseForContact" with AddContactResultCode. Cancel finishes without setting
	 * a result.
	 */
	private static void doAdd(final ContactUser context) {
		((LinearLayout) context.findViewById(R.id.ask_for_contack))
				.setVisibility(View.VISIBLE);

		Button submit = (Button) context.findViewById(R.id.contact_submit);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String getContact = "";
				getContact += getSelectContact(context.lvphone)
						+ getSelectContact(context.lvshare)
						+ getSelectContact(context.lvself);
				Intent data = new Intent();
				data.putExtra("responseForContact", getContact);
				context.setResult(GlobleData.AddContactResultCode, data);
				context.finish();
			}
		});

		Button cancel = (Button) context.findViewById(R.id.contact_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}

	public static String getSelectContact(ListView lv) {
		String emails = "";
		if (lv == null || lv.getAdapter() == null) {
			return emails;
		}

		List<Map<String, Object>> list = ((ContactUserAdapter) lv.getAdapter())
				.getData();
		if (list == null) {
			return emails;
		}

		int len = list.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// The check flag is compared by its string form, so only values printing as "true" in
			// any case count as checked.
			if (Boolean.valueOf(list.get(i).get("check").toString())) {
				sb.append(list.get(i).get("name"));
				String s = list.get(i).get("email").toString();
				s = s.replace(" ", "");
				String[] es = s.split(";");
				for(int j = 0;j<es.length;j++){
					sb.append("<").append(es[j].trim()).append(">").append(";");
					
				}
			}
		}
		emails = sb.length() > 0 ? sb.toString().substring(0, sb.length()) : "";
		return emails;
	}

	/**
	 * Collects checked contacts from the own, shared and phone lists in that order and passes them
	 * to sendMail, which reports an empty selection itself; the method always returns true.
	 */
	public static boolean contactWrite(final ContactUser context) {
		int askForContact = context.getIntent().getIntExtra(
				"requestForContact", -1);
		String send_to = getSelectContact(context.lvself);
		send_to += getSelectContact(context.lvshare);
		send_to += getSelectContact(context.lvphone);
		if (send_to.length() < 0 && askForContact == -1) {
			Toast.makeText(context, "至少选择一个联系人信息！", Toast.LENGTH_LONG).show();
		} else {
			sendMail(send_to, context);
		}
		return true;
	}

	public static boolean contactSelectAll(final ContactUser context,
			MenuItem item, boolean selectall) {

		return true;
	}

	/**
	 * Returns true only when a network or traffic error was reported. On the own or shared tab
	 * with an account, being offline or over the traffic limit stops here. An empty list on the
	 * current tab is loaded at once; otherwise a dialog asks before a full refresh.
	 */
	public static boolean contactUpdate(final ContactUser context) {
		if (context.scrollflag == 0 || context.scrollflag == 1) {
			if (context.index != -1) {
				if (!GlobleData.isOnline || !ZzyUtil.isConnected(context)) {
					ErrorDefine.handleDownloadContactError(context);
					return true;
				} else if (ZzyUtil.isTrafficOver(context)
						&& context.scrollflag != 2) {
					ErrorDefine.handleTrafficOver(context);

					return true;
				}
			}
		}

		// Own and shared tabs check their own list; the phone tab, or any tab when index is -1,
		// checks data_phone.
		if (context.scrollflag != 2 && context.index != -1) {
			if (context.scrollflag == 1) {
				if (context.data_share.size() == 0) {
					context.txtSearch.setText("");
					context.wrapper = new ProgressActionWrapper(
							context,
							context.handler,
							new ContactUserNetProgress(context,
									context.index, true), 2);
					context.wrapper.GUIAction();
					return false;
				}
			} else if (context.scrollflag == 0) {
				if (context.data_self.size() == 0) {
					context.txtSearch.setText("");
					context.wrapper = new ProgressActionWrapper(
							context,
							context.handler,
							new ContactUserNetProgress(context,
									context.index, true), 2);
					context.wrapper.GUIAction();
					return false;
				}
			}
		} else {// 略过自己的联系人与共享联系人完全获取的提示，当然手机通讯录未获取的时候则直接进入
			if (context.data_phone.size() == 0) {
				context.txtSearch.setText("");
				context.wrapper = new ProgressActionWrapper(context,
						context.handler, new ContactUserNetProgress(
								context, context.index, true), 2);
				context.wrapper.GUIAction();
				return false;
			}
		}
		// Data is already loaded, so the refresh starts only when the user confirms with the
		// neutral button; the negative button just dismisses.
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
				R.string.contact_builder_title_str,
				R.string.contact_builder_msg_str);
		builder.setNeutralButton(R.string.contact_builder_btn_ok_str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						context.txtSearch.setText("");
						context.wrapper = new ProgressActionWrapper(
								context,
								context.handler,
								new ContactUserNetProgress(context,
										context.index, true), 2);
						context.wrapper.GUIAction();
					}
				});
		builder.setNegativeButton(R.string.contact_builder_btn_cancel_str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
		return false;
	}

	public static boolean getPhoneContact(final ContactUser context) {
		context.wrapper = new ProgressActionWrapper(context, context.handler,
				new ContactUserNetProgress(context, context.index, true), 2);
		context.wrapper.GUIAction();
		return false;
	}

	public static void enterPhoneContact(final ContactUser context) {
		context.wrapper = new ProgressActionWrapper(context, context.handler,
				new ContactPhoneProgress(context), 1);
		context.wrapper.GUIAction();
	}

	/**
	 * Ensures both mail lists exist before the non-refreshing loader runs, which reads own, phone
	 * and shared contacts from the cache.
	 */
	public static void enterMailContact(final ContactUser context, int index) {

		if (context.data_share == null) {
			context.data_share = new ArrayList<Map<String, Object>>();
		}
		if (context.data_self == null) {
			context.data_self = new ArrayList<Map<String, Object>>();
		}

		context.wrapper = new ProgressActionWrapper(context, context.handler,
				new ContactUserNetProgress(context, index, false), 3);
		context.wrapper.GUIAction();
	}

	/**
	 * A blank recipient string is reported through ErrorDefine, and one longer than 1023
	 * characters is rejected with a toast. Otherwise a trailing semicolon is ensured, and
	 * Send_Mail opens with the recipients filled in and the subject field focused.
	 */
	public static void sendMail(String to, Activity activity) {
		Intent intent = new Intent(activity, Send_Mail.class);
		if (to.trim().length() == 0) {
			ErrorDefine.handleError(activity, -354258,
					null);
		} else if (to.length() > 1023) {
			ZzyUtil.showToast(activity, "您添加的联系人过长!", true);
		} else {
			if (!to.endsWith(";"))
				to += ";";
			intent.putExtra("to", to);
			intent.putExtra("focus", "subject");
			activity.startActivity(intent);
		}

	}

	/**
	 * Removes the account's cached group of the given kind (CONTACT_TYPE_4 shared, CONTACT_TYPE_5
	 * own) together with every contact carrying that group id.
	 */
	public static void deleteContact(long accountId, Context context,
			SQLiteDatabase db, boolean isShare) {
		ContactGroupDB cgdb = new ContactGroupDB(db);
		ContactDB cdb = new ContactDB(db);
		int type = GlobleData.CONTACT_TYPE_5;
		if (isShare)
			type = GlobleData.CONTACT_TYPE_4;
		long gid = cgdb.findContactGroupIdByAccountId(accountId, type);
		cgdb.deleteContactGroupById(gid);
		cdb.deleteContactByGId(gid);
	}

}
