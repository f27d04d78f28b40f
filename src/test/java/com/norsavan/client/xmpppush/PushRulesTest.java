/*
 * Checks that a push repeated for a mail already stored does not add a second copy to the app's
 * DB. The test counts rows through PushRun.inInbox, injects a duplicate push by hand, then uses a
 * later mail as a marker that the duplicate was processed.
 */
package com.norsavan.client.xmpppush;

import static org.junit.Assert.assertEquals;

import com.norsavan.client.AppRun;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = PushRun.startStubWithPush();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		PushRun.stop(stub);
	}

	/**
	 * The server pushing a mail again (pushes are handled in order, so the next mail's arrival
	 * shows it was handled) does not store that mail twice.
	 */
	@Test
	public void aMailPushedTwiceIsStoredOnce() {
		AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		PushRun.connectedPushService();

		long uid = stub.putMail("alice@team.example", "INBOX", new StubMail("bob@team.example", "Once", "hi").to("alice@team.example"));
		AppRun.waitFor("the pushed mail", () -> PushRun.inInbox("Once") == 1);
		// Re-sends the push for the first mail's uid straight through the shared sender, without
		// adding any mail to the stub's store.
		PushRun.sender.mailArrived("alice@team.example", "INBOX", uid);
		stub.putMail("alice@team.example", "INBOX", new StubMail("bob@team.example", "Next", "hi").to("alice@team.example"));
		AppRun.waitFor("the next pushed mail", () -> PushRun.inInbox("Next") == 1);
		// Still exactly one row, although the duplicate push was handled before "Next" arrived.
		assertEquals(1, PushRun.inInbox("Once"));
	}
}
