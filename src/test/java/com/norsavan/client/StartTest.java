/*
 * Tests the app's first launch with no stored account against a stub mail server, which is started
 * before each test and stopped after it. The launch opens CreateAccount. Logging in opens
 * ShowMenu, and the started MailService then registers the device on the stub.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norsavan.client.service.MailService;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * First start with no account opens CreateAccount; logging in the first account validates it
	 * on the server, stores it and opens ShowMenu; MailService then registers the device.
	 */
	@Test
	public void firstStartLogsInTheFirstAccountAndRegistersTheDevice() {
		AppRun.launch();
		CreateAccount create = AppRun.openNext(CreateAccount.class);
		assertEquals(View.VISIBLE, create.findViewById(R.id.firstLoginLayout).getVisibility());
		// Runs the MailService that the launch queued, so its device registration can follow the
		// login.
		AppRun.startNextService(MailService.class);

		// Typed with a capital letter; the assert below expects the stored username in lower case.
		create.account_user.setText("Alice@team.example");
		create.account_password.setText("alice-pass");
		create.findViewById(R.id.loginBtn).performClick();
		AppRun.openNext(ShowMenu.class);

		assertEquals(1, GlobleData.getAccountSize());
		assertEquals("alice@team.example", GlobleData.getAccountByIndex(AppRun.app(), 0).username);
		assertTrue(stub.store().isPushRegistered("alice@team.example"));
		// Registration happens asynchronously, so the test waits for a positive sequence and the
		// stub's loopback host before it counts devices.
		AppRun.waitFor("device registration", () -> GlobleData.sequence > 0 && "127.0.0.1".equals(GlobleData.IHOST2));
		assertEquals(1, stub.store().devices().size());
	}
}
