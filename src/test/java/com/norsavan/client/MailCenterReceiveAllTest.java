/*
 * Logs alice in, adds bob through the mail center's add row, and lets each account's first fetch
 * finish. It then puts new mail for both accounts and changes alice's password on the stub only,
 * so the next receive-all is refused for alice and succeeds for bob. The test checks the error
 * dialog, which mails were stored, and the combined inbox list. Receiving runs on app threads, so
 * every check after an action polls with waitFor until the flags and counts settle.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.norsavan.client.dbpojo.MailList;
import com.norsavan.custom.ImageTextButton;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailCenterReceiveAllTest {
	private static final String ALICE = "alice@team.example";
	private static final String BOB = "bob@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Receiving all accounts from the mail center's menu goes on past an account the server now
	 * refuses, and then names that account in the "cannot receive" dialog. The inbox button then
	 * counts and lists the inboxes of both accounts.
	 */
	@Test
	public void receiveAllAccountsReportsTheAccountThatFailed() {
		// One mail before the first login gives alice's first fetch exactly one mail, which is the
		// count of 1 the next wait looks for.
		stub.putMail(ALICE, "INBOX", new StubMail("carol@other.example", "Earlier for alice", "e").to(ALICE));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		// Waiting on both the count and isReceivingMail makes sure the fetch has fully ended, not
		// just stored the mail.
		AppRun.waitFor("alice's first fetch", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);
		ListView lv = mc.getListView();
		// populateItems lays out the rows so getChildAt returns real children: child 0 is alice's
		// row and child 1 is the add row.
		shadowOf(lv).populateItems();
		lv.getChildAt(1).performClick(); // the add row
		CreateAccount create = AppRun.openNext(CreateAccount.class);
		create.account_user.setText(BOB);
		create.account_password.setText("bob-pass");
		// Adding an account submits through button_create_account_submit, not through the loginBtn
		// of the first-login screen.
		create.findViewById(R.id.button_create_account_submit).performClick();
		// Adding the account leads to a new MailCenter, so mc is replaced; the old reference would
		// show stale state.
		mc = AppRun.openNext(MailCenter.class);
		UserAccount bob = GlobleData.getAccountByIndex(mc, 1);
		// Bob has no mail on the server yet, so his first fetch is awaited through isFirstFetch
		// rather than a mail count.
		AppRun.waitFor("bob's first fetch", () -> !bob.isFirstFetch && !bob.isReceivingMail);

		stub.putMail(ALICE, "INBOX", new StubMail("carol@other.example", "For alice", "a").to(ALICE));
		stub.putMail(BOB, "INBOX", new StubMail("carol@other.example", "For bob", "d").to(BOB));
		// Only the stub's copy of the password changes, so the app's receive for alice sends the
		// old password and is refused.
		stub.store().setPassword(ALICE, "changed-on-the-server");
		// The reset makes the latest dialog the one this receive shows.
		ShadowDialog.reset();
		shadowOf(mc).clickMenuItem(R.id.mc_mailfetch);
		AppRun.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowAlertDialog dialog = shadowOf(MailRun.dialog());
		assertEquals("无法收取邮件", dialog.getTitle().toString());
		assertEquals("“alice@team.example”邮箱地址或密码错误！\n", dialog.getMessage().toString());
		// Bob's mail still arrives after alice's refusal, which shows that receive-all went on
		// past the failing account.
		AppRun.waitFor("bob's mail", () -> bob.getMailCount("INBOX") == 1 && !bob.isReceivingMail);
		// Alice's "For alice" is missing because her fetch was refused; the list holds her earlier
		// mail and bob's new one.
		assertEquals(Arrays.asList("Earlier for alice", "For bob"), MailRun.subjects("INBOX"));

		// the inbox button: every account's inbox
		assertEquals("收件箱[2/2]", ((ImageTextButton) mc.findViewById(R.id.mailcenter_btn_showinbox)).getText());
		mc.findViewById(R.id.mailcenter_btn_showinbox).findViewById(R.id.imageTextButton_button).performClick();
		ShowMailList all = AppRun.openNext(ShowMailList.class);
		// The list fills in the background, so its size is polled before it is read.
		AppRun.waitFor("all inboxes", () -> all.m_mailListObject.m_mailListList.size() == 2);
		List<String> accounts = new ArrayList<String>();
		for (MailList ml : all.m_mailListObject.m_mailListList) {
			accounts.add(GlobleData.getAccountById(ml.getAccountId()).username + ":" + ml.getSubject());
		}
		// Sorting makes the comparison independent of the order in which the list returns the two
		// accounts' mails.
		Collections.sort(accounts);
		assertEquals(Arrays.asList(ALICE + ":Earlier for alice", BOB + ":For bob"), accounts);
	}
}
