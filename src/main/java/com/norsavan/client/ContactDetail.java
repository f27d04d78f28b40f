/*
 * Shows one contact's card: the name, home, mobile and work phone numbers, and a list of typed
 * email addresses, all read from the Android contacts provider using the id passed in the
 * launching intent. onCreate reads the name, email and id extras, then initView binds the views.
 * It fills the phone fields through getPhonesData and getTypeNumber, and the email list through
 * getEmailData and getTypeEmail, which append rows to the shared email_Data list behind the
 * SimpleAdapter. The Send button addresses every listed email, while tapping a row addresses only
 * that row's addresses; both open Send_Mail with a "to" extra and ask it to focus the subject.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactDetail extends Activity {
	private static final Logger logger = Logger.getLogger(ContactDetail.class);
	
	TextView detail_Name;
	ListView lv_Emails;
	Button Send;
	String name;
	String email_Intent;
	TextView phones_mobile;
	TextView phones_home;
	TextView phones_work;
	Context context;
	/**
	 * Contact id used as the selection argument in every provider query; it comes from the "phone"
	 * extra with semicolons turned into newlines.
	 */
	String Contact_ID;

	public SimpleAdapter email_Adapter;

	public List<Map<String, Object>> email_Data;

	/**
	 * Keys of each email row map; Type and Email are also the SimpleAdapter's from-columns, bound
	 * in that order to the type and email text views.
	 */
	public final String Type = "Type";
	public final String Number = "Number";
	public final String Email = "Email";

	public SimpleAdapter phone_Adapter;

	public List<Map<String, Object>> phone_Data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_detail);
		context = this;
		// Without extras, name, email_Intent and Contact_ID keep their null defaults.
		if (getIntent().getExtras() != null) {
			name = getIntent().getExtras().get("name").toString();
			email_Intent = getIntent().getExtras().getString("email").toString();
			Contact_ID = getIntent().getExtras().getString("phone").replaceAll(";", "\n");
		}
		initView();
		logger.info("end onCreate");
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		Send = (Button) findViewById(R.id.contact_detail_Send);
		detail_Name = (TextView) findViewById(R.id.contact_detail_name);
		detail_Name.setText("姓名: " + name);
		TextView titleText = (TextView) findViewById(R.id.titlebar_textView_text);
		titleText.setText("联系人卡片");
		lv_Emails = (ListView) findViewById(R.id.contact_detail_emails);
		phones_mobile = (TextView) findViewById(R.id.contact_detail_phone1);
		phones_home = (TextView) findViewById(R.id.contact_detail_phone2);
		phones_work = (TextView) findViewById(R.id.contact_detail_phone3);
		getPhonesData();
		// Must be created before getEmailData, because getTypeEmail appends rows to this list
		// rather than creating it.
		email_Data = new ArrayList<Map<String, Object>>();
		getEmailData();
		email_Adapter = new SimpleAdapter(
				context,
				email_Data,
				R.layout.contact_detail_emails_item,
				new String[] { Type, Email },
				new int[] { R.id.contact_detail_emails_item_type,
						R.id.contact_detail_emails_item_email });
		lv_Emails.setAdapter(email_Adapter);
		Send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds one name<address>; entry for each address in every row, after removing
				// newlines and splitting the row's value on semicolons; e.g. name Ann and a row
				// "a@x;b@y" give Ann<a@x>;Ann<b@y>;.
				String emails = "";
				for (int i = 0; i < email_Data.size(); i++) {
					String[] es = email_Data.get(i).get(Email).toString().replace("\n", "").split(";");
					for (int j = 0; j < es.length; j++) {
						emails = emails + name + "<" + es[j] + ">" + ";";
					}
				}
				Intent intent = new Intent(context, Send_Mail.class);
				// An empty result reports an error through ErrorDefine, and a trimmed result over
				// 1023 characters shows a toast; only a result between these limits opens the
				// composer.
				if (emails.trim().length() == 0) {
					ErrorDefine.handleError(ContactDetail.this, -354258, null);
				}else if(emails.trim().length()>1023){
					ZzyUtil.showToast(ContactDetail.this, "您添加的联系人过长!", true);
				} else {
					intent.putExtra("to", emails);
					intent.putExtra("focus", "subject");
					context.startActivity(intent);
				}
			}
		});
		lv_Emails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike Send, the name appears once before all of this row's addresses, e.g.
				// Ann<a@x>;<b@y>;, and no length limit is checked.
				String emails = "";
				emails += name ;
				String[] es = email_Data.get(position).get(Email).toString().replace("\n", "").split(";");
				for (int i = 0; i < es.length; i++) {
					emails = emails + "<" + es[i] + ">" + ";";
				}
				Intent intent = new Intent(context, Send_Mail.class);
				if (emails.trim().length() == 0) {
					ErrorDefine.handleError(ContactDetail.this, -354258, null);
				} else {
					intent.putExtra("to", emails);
					intent.putExtra("focus", "subject");
					context.startActivity(intent);
				}
			}

		});
	}

	public void getPhonesData() {

		// Types 1, 2 and 3 are the provider's home, mobile and work phone types.
		String number_home = getTypeNumber(1);
		String number_mobile = getTypeNumber(2);
		String number_work = getTypeNumber(3);
		if (!number_mobile.equals("")) {
			phones_mobile.setText("手机: " + number_mobile);
		} else {
			phones_mobile.setText("手机: ");
		}
		if (!number_home.equals("")) {
			phones_home.setText("住宅: " + number_home);
		} else {
			phones_home.setText("住宅: ");
		}
		if (!number_work.equals("")) {
			phones_work.setText("单位: " + number_work);
		} else {
			phones_work.setText("单位: " + number_work);
		}
	}

	/**
	 * Queries the email types home (1), mobile (4), work (2), custom (0) and other (3), so rows
	 * appear in the list in that order, each labelled with the prefix passed alongside.
	 */
	public void getEmailData() {
		int type = 1;
		getTypeEmail(type, "家庭: ");
		type = 4;
		getTypeEmail(type, "手机: ");
		type = 2;
		getTypeEmail(type, "工作: ");
		type = 0;
		getTypeEmail(type, "自定义: ");
		type = 3;
		getTypeEmail(type, "其他: ");
	}

	/**
	 * Returns every number of the given type for Contact_ID, each with spaces removed and followed
	 * by "; ", e.g. "138 0000" and "139" give "1380000; 139; ". It returns an empty string when no
	 * row matches or the cursor is null; data2 holds the type and data1 the number.
	 */
	public String getTypeNumber(int type) {
		String number = "";
		String sql_Search = "contact_id" + "=?"
				+ " AND " + "data2" + "=?";
		Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, sql_Search, new String[] { Contact_ID, String.valueOf(type) }, null);
		if (phone != null) {
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					String phoneNumber = phone.getString(phone
							.getColumnIndex("data1"));
					phoneNumber = phoneNumber.trim().replace(" ", "");
					{
						number = number + phoneNumber + "; ";
					}
				}
			}
		}
		if (phone != null&&!phone.isClosed()) {
			phone.close();
		}
		return number;
	}

	/**
	 * Appends one row per email address of the given type for Contact_ID, with data1 as the
	 * address and type_name as the label; it adds nothing when no row matches.
	 */
	public void getTypeEmail(int type, String type_name) {
		String sql_Search = "contact_id" + "=?"
				+ " AND " + "data2" + "=?";
		Cursor Email1 = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null, sql_Search, new String[] { Contact_ID, String.valueOf(type) }, null);
		if (Email1 != null) {
			if (Email1.moveToFirst()) {
				for (; !Email1.isAfterLast(); Email1.moveToNext()) {
					String email = Email1.getString(Email1
							.getColumnIndex("data1"));
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(Type, type_name);
						map.put(Email, email);
						email_Data.add(map);
					}
				}
			}
		}
		if (Email1 != null&&!Email1.isClosed()) {
			Email1.close();
		}
	}

	@Override
	protected void onStart()
	{
	    super.onStart();
	    NotificationHelper.setNotification(this);
	}
}
