/*
 * Shows the contact list screen without a title bar. Each time the activity starts, it finds the
 * list view and calls ContactDoHandler.fetchData with this activity. It then wraps the data field
 * in a ContactUserMainAdapter, attaches that adapter to the list and refreshes the notification.
 */
package com.norsavan.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.contact.ContactDoHandler;
import com.norsavan.client.contact.ContactUserMainAdapter;
import com.norsavan.client.progress.ProgressActionWrapper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactUserMain extends Activity {
	private static final Logger logger = Logger
			.getLogger(ContactUserMain.class);
	public ListView list;
	/** contact data **/
	public List<Map<String, Object>> data = null;
	public ContactUserMainAdapter amAdapter;
	/** progress wrapper **/
	public ProgressActionWrapper pa;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView installs the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_user2);
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
	
		((TextView) this.findViewById(R.id.titlebar_textView_text))
		.setText(R.string.contact_title_str);
		
		list = (ListView) findViewById(R.id.contactListView);

		list.setFastScrollEnabled(true);
		
		// This call must stay before the adapter is built, because the adapter takes whatever data
		// holds at that moment.
		ContactDoHandler.fetchData(this);
		
		amAdapter = new ContactUserMainAdapter(this, data);

		list.setAdapter(amAdapter);
		
		NotificationHelper.setNotification(this);
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing after the default back handling makes sure this screen is destroyed rather
		// than kept.
		finish();
	}

}
