/*
 * Shows the bundled help.html asset in a WebView with single-column layout, under a title bar
 * reading 帮助. The notification is refreshed on every start.
 */
package com.norsavan.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.apache.log4j.Logger;

public class HelpActivity extends Activity {
	
	private final static Logger logger = Logger.getLogger(HelpActivity.class);

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		webView = (WebView) findViewById(R.id.webview);
		// SINGLE_COLUMN makes the WebView lay the help page out in one column at the view's width,
		// so the user needs no sideways scrolling.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		((TextView) this.findViewById(R.id.titlebar_textView_text))
		.setText("帮助");
		
		webView.loadUrl("file:///android_asset/help.html ");
		
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}

}
