/*
 * Shows the app version and closes when its confirm button is pressed. onStart refreshes the
 * notification through NotificationHelper each time the screen becomes visible.
 */
package com.norsavan.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class About extends Activity {
	private static final Logger logger = Logger.getLogger(About.class);
	Button confirm;
	TextView tv;
	private TextView titleTv;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		// The no-title feature has to be requested before setContentView installs the layout, or
		// Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		tv = (TextView) findViewById(R.id.VerInfo);
		// The version text is the two GlobleData fields joined with no separator.
		tv.setText(GlobleData.verStr + GlobleData.ver);

		titleTv = (TextView) findViewById(R.id.titlebar_textView_text);
		titleTv.setText(R.string.about_title_str);
		confirm = (Button) findViewById(R.id.about_btn_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here returns the user to the screen that started this one.
				About.this.finish();
			}
		});
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
}
