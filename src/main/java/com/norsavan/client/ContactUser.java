/*
 * Lets the user browse and multi-select contacts and start a mail to them. With an "index" extra
 * of -1 it shows a single page of phone contacts; otherwise a ViewPager holds three list pages
 * (self, share, phone) switched by the guide-bar tabs, with scrollflag tracking the current page
 * as 0, 1 or 2. Contact rows are maps built by setData, and each row's "check" flag records
 * selection. onSelect toggles all flags on the current page, isSelectAll reads them back through
 * the adapter, and setPopMenuStatus shows or hides the write/select bar from the combined
 * selection. Fetching contacts and the handler's messages go through ContactUserDoHandler and
 * ContactHandlerCallBack.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.contact.ContactHandlerCallBack;
import com.norsavan.client.contact.ContactSearchTextWatcher;
import com.norsavan.client.contact.ContactUserAdapter;
import com.norsavan.client.contact.ContactUserDoHandler;
import com.norsavan.client.contact.ContactViewPagerAdatper;
import com.norsavan.client.contact.ViewPagerChangeListener;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calneno.server.data.ContactList;

public class ContactUser extends Activity {
	private static final Logger logger = Logger.getLogger(ContactUser.class);
	public static final int MSG_CLICK_CONTACT = 1;
	public static final int MSG_GET_CONTACT_FROM_NET = 2;
	public static final int MSG_GET_CONTACT_FROM_LOACL = 3;
	public Button btnSelect;
	public Button btnCancel;
	Bundle bundle;
	public ListView lvself;
	public ListView lvshare;
	public ListView lvphone;
	public EditText txtSearch;
	public List<Map<String, Object>> data_self;
	public List<Map<String, Object>> data_share;
	public List<Map<String, Object>> data_phone;
	public ProgressActionWrapper wrapper;
	public TextView phone_hasData;
	public TextView self_hasData;
	public TextView share_hasData;
	public TextView search_result;
	/**
	 * Every message posted to this handler is processed by a ContactHandlerCallBack that is given
	 * this activity.
	 */
	public Handler handler = new Handler(new ContactHandlerCallBack(this));
	/**
	 * Mode from the launching intent: -1 means phone-contacts-only mode with one page; any other
	 * value opens the three-page view and is passed on to enterMailContact.
	 */
	public int index;
	public Button btnWrite;
	public RelativeLayout toSelfContact = null;
	public RelativeLayout toShareContact = null;
	public RelativeLayout toPhoneContact = null;
	/**
	 * Current page: 0 self, 1 share, 2 phone. It is set by the tab clicks and stays 0 in
	 * phone-only mode, where lvphone sits on the only page.
	 */
	public int scrollflag;
	public HorizontalScrollView scroll;
	public LinearLayout contact_user_pop_menu;
	public ViewPager myViewPager;
	public List<View> mContextViews;
	public LayoutInflater mInflater;
	public View selfContactListLayout = null;
	public View shareContactListLayout = null;
	public View phoneContactListLayout = null;
	public ContactViewPagerAdatper ViewPagerAdapter;
	public TextView TitleName;
	public LinearLayout guideBar;
	/**
	 * Cleared at the end of onCreate, so it is true only while onCreate runs.
	 */
	public boolean is_first = true;
	public ContactSearchTextWatcher search_share;
	public ContactSearchTextWatcher search_self;
	public ContactSearchTextWatcher search_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_user_layout);
		bundle = savedInstanceState;

		Intent intent = getIntent();
		// Read before initView, because initView chooses between the one-page and the three-page
		// layout from index.
		index = intent.getIntExtra("index", 0);

		initView();
		txtSearch = (EditText) findViewById(R.id.edtSearchContact);
		contact_user_pop_menu = (LinearLayout) findViewById(R.id.contact_user_pop_menu);
		btnWrite = (Button) findViewById(R.id.contact_pop_write);
		btnSelect = (Button) findViewById(R.id.contact_pop_select);
		btnCancel = (Button) findViewById(R.id.contact_pop_select_none);
		btnWrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Joins the selections of all three lists, then drops the last character of the
				// combined string before handing it to sendMail.
				String send_to = ContactUserDoHandler
						.getSelectContact(lvself);
				send_to += ContactUserDoHandler
						.getSelectContact(lvshare);
				send_to += ContactUserDoHandler
						.getSelectContact(lvphone);
				ContactUserDoHandler.sendMail(
						send_to.substring(0, send_to.length() - 1),
						ContactUser.this);
			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Select and cancel both call onSelect, which flips the whole current page between
				// all selected and none selected.
				onSelect();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSelect();
			}
		});

		// One watcher per list, built from whatever lists the data fields refer to at this point;
		// only the watcher matching the mode is attached to the search box.
		search_share = new ContactSearchTextWatcher(this, txtSearch, data_share);
		search_self = new ContactSearchTextWatcher(this, txtSearch, data_self);
		search_phone = new ContactSearchTextWatcher(this, txtSearch, data_phone);
		if(index == -1){
			txtSearch.addTextChangedListener(search_phone);
		}else {
			txtSearch.addTextChangedListener(search_self);
		}
		ContactUserDoHandler.askForContact(this);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the search box is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		logger.info("end onCreate");
		
		if(index == -1)
		{
			ContactUserDoHandler.enterPhoneContact(this);
		} else {
			ContactUserDoHandler.enterMailContact(this, index);
		}
		
		is_first = false;
	}

	private void initView() {
		TitleName = (TextView) findViewById(R.id.titlebar_textView_text);
		if (index == -1) {
			TitleName.setText("手机通讯录");
		} else {
			findViewById(R.id.contact_title).setVisibility(View.GONE);
		}
		guideBar = (LinearLayout) findViewById(R.id.contact_guide_bar);
		mInflater = getLayoutInflater();
		mContextViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		// Phone-only mode: the guide bar is hidden and a single list page is inflated, so lvself
		// and lvshare stay null.
		if (index == -1) {
			guideBar.setVisibility(View.GONE);
			phoneContactListLayout = mInflater.inflate(
					R.layout.contact_user_listview, null);
			mContextViews.add(phoneContactListLayout);
			search_result = (TextView) phoneContactListLayout
					.findViewById(R.id.contact_user_listview_search_result);
			phone_hasData = (TextView) phoneContactListLayout
					.findViewById(R.id.contact_user_listview_has_no_data);
			lvphone = (ListView) phoneContactListLayout
					.findViewById(R.id.contact_listView);
			// Fast scroll is enabled only when GlobleData.fastDrag is 0.
			lvphone.setFastScrollEnabled((GlobleData.fastDrag == 0 ? true : false));
			myViewPager = (ViewPager) findViewById(R.id.contact_user_viewpager);
			ViewPagerAdapter = new ContactViewPagerAdatper(mContextViews);
			myViewPager.setAdapter(ViewPagerAdapter);
		} else {
			// Mail mode inflates the same list layout three times; the page order in mContextViews
			// (self, share, phone) must match the 0, 1 and 2 used by the tabs and scrollflag.
			selfContactListLayout = mInflater.inflate(
					R.layout.contact_user_listview, null);
			shareContactListLayout = mInflater.inflate(
					R.layout.contact_user_listview, null);
			phoneContactListLayout = mInflater.inflate(
					R.layout.contact_user_listview, null);
			self_hasData = (TextView) selfContactListLayout
					.findViewById(R.id.contact_user_listview_has_no_data);
			share_hasData = (TextView) shareContactListLayout
					.findViewById(R.id.contact_user_listview_has_no_data);
			phone_hasData = (TextView) phoneContactListLayout
					.findViewById(R.id.contact_user_listview_has_no_data);
			// In this mode search_result is taken from the self page only.
			search_result = (TextView) selfContactListLayout
					.findViewById(R.id.contact_user_listview_search_result);
			toSelfContact = (RelativeLayout) findViewById(R.id.contact_user_selfContact);
			toShareContact = (RelativeLayout) findViewById(R.id.contact_user_shareContact);
			toPhoneContact = (RelativeLayout) findViewById(R.id.contact_user_phoneContact);
			mContextViews.add(selfContactListLayout);
			mContextViews.add(shareContactListLayout);
			mContextViews.add(phoneContactListLayout);
			ViewPagerAdapter = new ContactViewPagerAdatper(mContextViews);
			myViewPager = (ViewPager) findViewById(R.id.contact_user_viewpager);
			myViewPager.setAdapter(ViewPagerAdapter);
			// Starts on the self page with its tab highlighted, matching scrollflag 0.
			myViewPager.setCurrentItem(0);
			scrollflag = 0;
			toSelfContact
					.setBackgroundResource(R.drawable.topbar_select);
			lvself = (ListView) selfContactListLayout
					.findViewById(R.id.contact_listView);
			lvself.setFastScrollEnabled((GlobleData.fastDrag == 0 ? true : false));
			lvphone = (ListView) phoneContactListLayout
					.findViewById(R.id.contact_listView);
			lvphone.setFastScrollEnabled((GlobleData.fastDrag == 0 ? true : false));
			lvshare = (ListView) shareContactListLayout
					.findViewById(R.id.contact_listView);
			lvshare.setFastScrollEnabled((GlobleData.fastDrag == 0 ? true : false));
			toSelfContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tab hides the keyboard, switches the pager and records the page in
					// scrollflag.
					closeEditer();
					myViewPager.setCurrentItem(0);
					scrollflag = 0;
				}
			});
			toShareContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeEditer();
					myViewPager.setCurrentItem(1);
					scrollflag = 1;
				}
			});
			toPhoneContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeEditer();
					myViewPager.setCurrentItem(2);
					scrollflag = 2;
				}
			});
			// Swipes between pages are handled by a ViewPagerChangeListener that receives this
			// activity.
			myViewPager
					.setOnPageChangeListener(new ViewPagerChangeListener(this));
		}
	}

	/**
	 * Converts a ContactList into row maps that start unchecked and visible, and stores them as
	 * the self list (which 0), the share list (which 1) or the phone list (any other which). A
	 * null contact still stores an empty list, so the chosen field is not null after a call. The
	 * names, email and phone arrays are read at indices 0 to count-1, so a count of 2 gives two
	 * rows.
	 */
	public void setData(ContactList contact, int which) {
		logger.info("setData");
		List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
		if (contact != null) {
			for (int i = 0; i < contact.count; i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("img", R.drawable.address);
				map.put("name", contact.names[i]);
				map.put("email", contact.email[i]);
				map.put("phone", contact.phone[i]);
				map.put("check", false);
				map.put("visible", true);
				data1.add(map);
			}
			if (which == 0) {
				data_self = data1;
				return;
			} else if (which == 1) {
				data_share = data1;
				return;
			} else {
				data_phone = data1;
				return;
			}
		} else {
			if (which == 0) {
				data_self = data1;
			} else if (which == 1) {
				data_share = data1;
			} else {
				data_phone = data1;
			}
		}
		logger.info("end setData"+data1.size());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		closeEditer();
		int count = 0;
		// Item 0 is always enabled; the last item is relabelled for phone contacts or for mail
		// contacts depending on the page and mode.
		menu.getItem(0).setEnabled(true);
		if (this.scrollflag == 2 || index == -1) {
			menu.getItem(menu.size() - 1).setTitle("复制手机联系人");
		} else {
			menu.getItem(menu.size() - 1).setTitle("下载邮件联系人");
		}
		// Item 1 is the select-all toggle: it is disabled when the current page's data has been
		// loaded and its list shows no rows, and count feeds the title choice below.
		if (scrollflag == 0) {
			if ((data_self != null) && (lvself.getCount() == 0))
				menu.getItem(1).setEnabled(false);
			else
				menu.getItem(1).setEnabled(true);
			// In phone-only mode scrollflag stays 0, so the count comes from lvphone instead of
			// the null lvself.
			if(index == -1){
				count = lvphone.getCount();
			}else {
				count = lvself.getCount();
			}
		} else if (scrollflag == 1) {
			if ((data_share != null) && (lvshare.getCount() == 0))
				menu.getItem(1).setEnabled(false);
			else
				menu.getItem(1).setEnabled(true);
			count = lvshare.getCount();
		} else if (scrollflag == 2) {
			if ((data_phone != null) && (lvphone.getCount() == 0))
				menu.getItem(1).setEnabled(false);
			else
				menu.getItem(1).setEnabled(true);
			count = lvphone.getCount();
		}
		boolean is_all = isSelectAll();
		// Shows the cancel title and icon only when every row is checked and the list has rows;
		// otherwise it shows the select-all title and icon.
		if (is_all && count != 0) {
			menu.getItem(1).setTitle(R.string.contact_menu_cansel_title_str);
			menu.getItem(1).setIcon(R.drawable.inbox_bar_unsel_all);
		} else {
			menu.getItem(1).setTitle(R.string.contact_menu_selall_title_str);
			menu.getItem(1).setIcon(R.drawable.inbox_bar_sel_all);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		if (result == true) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.contact_menu, menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.contact_write:
			// The write handler's return value is passed back, while update falls through with
			// false.
			result = ContactUserDoHandler.contactWrite(ContactUser.this);
			break;
		case R.id.contact_selectall:
			onSelect();
			result = true;
			break;
		case R.id.contact_update:
			ContactUserDoHandler.contactUpdate(this);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Toggles selection on the current page: if isSelectAll reports every row checked, all check
	 * flags become false, otherwise all become true. For example, checks [true, false] make
	 * isSelectAll false, so both rows become true. It writes into the data_* list while
	 * isSelectAll reads the adapter's list, and it refreshes the pop menu before notifying the
	 * adapter.
	 */
	private void onSelect() {
		if (this.scrollflag == 2 || index == -1) {
			if (lvphone.getAdapter() != null) {
				
				int len = data_phone.size();
				boolean s = isSelectAll();
				selectall = !s ? true : false;
				for (int i = 0; i < len; ++i) {
					((HashMap<String, Object>) data_phone.get(i)).put("check", selectall);
				}
				setPopMenuStatus();
				
				((BaseAdapter) lvphone.getAdapter()).notifyDataSetChanged();
			}
		} else if (scrollflag == 1) {
			if (lvshare.getAdapter() != null) {
				int len = data_share.size();
				boolean s = isSelectAll();
				selectall = !s ? true : false;
				for (int i = 0; i < len; ++i) {
					((HashMap<String, Object>) data_share.get(i)).put("check", selectall);
				}
				setPopMenuStatus();
				((BaseAdapter) lvshare.getAdapter()).notifyDataSetChanged();
			}
		} else if (scrollflag == 0) {
			if (lvself.getAdapter() != null) {
				int len = data_self.size();
				boolean s = isSelectAll();
				selectall = !s ? true : false;
				for (int i = 0; i < len; ++i) {
					((HashMap<String, Object>) data_self.get(i)).put("check", selectall);
				}
				setPopMenuStatus();
				((BaseAdapter) lvself.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds the value written by the most recent onSelect.
	 */
	boolean selectall = false;

	/**
	 * Checks the current page through its ContactUserAdapter's data, choosing the phone list in
	 * phone-only mode or on page 2. Null or empty data counts as not all selected; otherwise it
	 * returns true only if every row's check value parses as true, stopping at the first row that
	 * does not.
	 */
	private boolean isSelectAll() {
		List<Map<String, Object>> data;
		if (this.scrollflag == 2 || index == -1) {
			ContactUserAdapter u = (ContactUserAdapter) lvphone.getAdapter();
			data = u.getData();
		} else if(scrollflag==0){
			ContactUserAdapter u = (ContactUserAdapter) lvself.getAdapter();
			data = u.getData();
		}else{
			ContactUserAdapter u = (ContactUserAdapter) lvshare.getAdapter();
			data = u.getData();
		}
		if (data == null){
			return false;
		}
		if (data.size() == 0){
			return false;
		}
		boolean selected = true;
		for (int i = 0; i < data.size(); ++i) {
			selected = selected
					&& (Boolean.parseBoolean(data.get(i).get("check")
							.toString()));
			if (!selected) {
				return false;
			}
		}
		return true;
	}

	public void setPopMenuStatus() {
		// requestForContact defaults to -1 when the extra is absent; a value of 0 keeps the bar
		// hidden even when contacts are selected.
		int askForContact = this.getIntent().getIntExtra("requestForContact", -1);
		// A non-empty combined selection from all three lists means at least one contact is
		// chosen.
		String send_to = ContactUserDoHandler.getSelectContact(lvself);
		send_to += ContactUserDoHandler
				.getSelectContact(lvshare);
		send_to += ContactUserDoHandler
				.getSelectContact(lvphone);
		if (send_to.length() > 0 && askForContact != 0) {
			contact_user_pop_menu.setVisibility(View.VISIBLE);
			btnWrite.setVisibility(View.VISIBLE);
			// Offers cancel when the page is fully selected and select otherwise, matching the
			// toggle in onSelect.
			if (isSelectAll()) {
				btnSelect.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
			} else {
				btnSelect.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.GONE);
			}
		} else {
			contact_user_pop_menu.setVisibility(View.GONE);
			btnWrite.setVisibility(View.GONE);
			btnSelect.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}

	}
	/**
	 * Runs on every start of the activity, not only after onCreate.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
	    NotificationHelper.setNotification(this);
	    
	}
	
	/**
	 * Hides the soft keyboard using the window token of whichever view currently has focus.
	 */
	public void closeEditer() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(ContactUser.this
				.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
