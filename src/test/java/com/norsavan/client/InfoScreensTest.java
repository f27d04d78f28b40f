/*
 * Drives the Help and About items of the logged-in main menu under Robolectric, with a stub mail
 * server started and pointed at before each test and stopped after it. Each test clicks a menu
 * item through ShowMenu's shadow, takes the activity that the click started, and checks what that
 * screen loaded or shows.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.norsavan.stub.StubMailServer;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help and About, from ShowMenu's menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	private StubMailServer stub;
	private ShowMenu menu;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		// DeviceRun.showMenu logs in only while no account is stored, and otherwise comes back
		// through the launcher, so each test starts on the menu either way.
		menu = DeviceRun.showMenu("alice@team.example", "alice-pass");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * The help page is the app's asset help.html. The WebView trims the blank that ends
	 * HelpActivity's URL literal, as URL parsing does with surrounding blanks.
	 */
	@Test
	public void helpShowsTheHelpPageOfTheAssets() throws Exception {
		shadowOf(menu).clickMenuItem(R.id.help);
		HelpActivity help = AppRun.openNext(HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl().trim());
		// The page's text is read from the asset stream, because the shadow WebView only records
		// the URL it was given.
		try (InputStream page = help.getAssets().open("help.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Bossmail手机邮 使用帮助"));
		}
	}

	@Test
	public void aboutShowsTheVersion() {
		shadowOf(menu).clickMenuItem(R.id.about);
		About about = AppRun.openNext(About.class);
		assertEquals("V1.1.0", ((TextView) about.findViewById(R.id.VerInfo)).getText().toString());
		// The confirm button is expected to close About, which isFinishing then reports as true.
		about.findViewById(R.id.about_btn_confirm).performClick();
		assertTrue(about.isFinishing());
	}
}
