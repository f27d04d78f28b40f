package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drafts saved from Send_Mail (the button, or back
 * with changes) and continued from the drafts list; a mail the server refused stays in the outbox
 * and is sent again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailDraftTest {

	private static final String ALICE = "alice@team.example", BOB = "bob@team.example";
	private StubMailServer stub;
	private MailCenter mc;

	@Before
	public void setUp() throws Exception {
		stub = WriteRun.newProcessAndStub();
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		mc = AppRun.openNext(MailCenter.class);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private Send_Mail write() {
		shadowOf(mc).clickMenuItem(R.id.mc_send);
		return AppRun.openNext(Send_Mail.class);
	}

	private static UserAccount alice() {
		return GlobleData.getAccountByIndex(AppRun.app(), 0);
	}

	/** Taps the first mail of the list (row 0 is the list's header). */
	private static Send_Mail openFirst(ShowMailList list) {
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() > 0);
		ListView lv = list.m_lv;
		lv.performItemClick(null, 1, 1);
		return AppRun.openNext(Send_Mail.class);
	}

	/**
	 * "save to drafts" stores the mail locally only (to, subject, text, attachment);
	 * the mail center's drafts button lists it, a tap opens it filled in, and sent it reaches bob
	 * and leaves the drafts for Sent.
	 */
	@Test
	public void draftSavedWithTheButtonIsContinuedAndSent() throws Exception {
		Send_Mail write = write();
		write.send_to.setText(BOB);
		write.send_subject.setText("Draft one");
		write.send_content.setText("first words");
		WriteRun.attach(write, WriteRun.file("plan.txt", "the plan"));
		write.store.performClick();
		assertTrue(write.isFinishing());
		assertEquals(1, alice().getMailCount("INBOX.Drafts"));
		assertTrue(stub.mails(ALICE, "INBOX.Drafts").isEmpty());

		mc.findViewById(R.id.mailcenter_btn_draft).findViewById(R.id.imageTextButton_button).performClick();
		Send_Mail again = openFirst(AppRun.openNext(ShowMailList.class));
		assertEquals(BOB + ";", again.send_to.getText().toString());
		assertEquals("Draft one", again.send_subject.getText().toString());
		assertTrue(again.send_content.getText().toString().startsWith("first words"));
		assertEquals(1, again.mail.getAttachList().size());
		again.send_subject.setText("Draft one, final");
		again.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "Draft one, final");
		assertEquals(Collections.singletonList("plan.txt=the plan"), WriteRun.attachments(got));
		WriteRun.sendResult();
		assertEquals(0, alice().getMailCount("INBOX.Drafts"));
		assertEquals(1, alice().getMailCount("INBOX.Sent"));
	}

	/**
	 * Back without changes closes the screen; with changes it asks whether to save the
	 * draft: "no" closes without saving, "yes" saves.
	 */
	@Test
	public void backWithChangesAsksWhetherToSaveTheDraft() {
		Send_Mail unchanged = write();
		ShadowDialog.reset();
		unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unchanged.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		Send_Mail dropped = write();
		dropped.send_subject.setText("Dropped");
		dropped.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存草稿？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppRun.waitFor("the screen to close", dropped::isFinishing);
		assertEquals(0, alice().getMailCount("INBOX.Drafts"));

		Send_Mail kept = write();
		kept.send_to.setText(BOB);
		kept.send_subject.setText("Kept");
		kept.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the screen to close", kept::isFinishing);
		assertEquals(1, alice().getMailCount("INBOX.Drafts"));
	}

	/**
	 * The server refuses an unknown address of its domain (-16): the notification names
	 * it and the mail stays in ToBeSent. Opened from that folder, corrected and sent again, it
	 * reaches bob and moves to Sent.
	 */
	@Test
	public void refusedMailStaysInTheOutboxAndIsSentAgainFromThere() {
		Send_Mail write = write();
		write.send_to.setText("nobody@team.example");
		write.send_subject.setText("Outbox");
		write.send_content.setText("try again");
		write.findViewById(R.id.button_send).performClick();
		assertEquals("<nobody@team.example>地址不存在!", WriteRun.text(WriteRun.sendResult()));
		assertEquals(1, alice().getMailCount("INBOX.ToBeSent"));
		assertTrue(stub.mails(ALICE, "INBOX.Sent").isEmpty());

		View row = mc.getListView().getAdapter().getView(0, null, mc.getListView());
		row.findViewById(R.id.mc_item_btn_openfolder).performClick();
		ShowFolderList folders = AppRun.openNext(ShowFolderList.class);
		int outbox = -1;
		for (int i = 0; i < folders.m_data.size(); i++) {
			if ("INBOX.ToBeSent".equals(folders.m_data.get(i).getFullname())) {
				outbox = i;
			}
		}
		folders.m_lv.performItemClick(null, outbox, outbox);
		Send_Mail again = openFirst(AppRun.openNext(ShowMailList.class));
		assertEquals("nobody@team.example;", again.send_to.getText().toString());
		again.send_to.setText(BOB);
		DeviceRun.notifications().cancelAll();
		again.findViewById(R.id.button_send).performClick();

		assertEquals("try again", WriteRun.arrived(stub, BOB, "INBOX", "Outbox").content.trim());
		assertEquals(R.drawable.noticepos1, WriteRun.sendResult().icon);
		assertEquals(0, alice().getMailCount("INBOX.ToBeSent"));
		assertEquals(1, alice().getMailCount("INBOX.Sent"));
	}

	/**
	 * The mail server unreachable: the notification says the connection failed and the
	 * mail waits in ToBeSent.
	 */
	@Test
	public void unreachableServerIsReportedAndTheMailWaitsInTheOutbox() {
		Send_Mail write = write();
		write.send_to.setText(BOB);
		write.send_subject.setText("Later");
		stub.stop();
		write.findViewById(R.id.button_send).performClick();
		assertEquals(write.getString(R.string.send_mail_nitifi_do_connect_fail), WriteRun.text(WriteRun.sendResult()));
		assertEquals(1, alice().getMailCount("INBOX.ToBeSent"));
		assertEquals(0, alice().getMailCount("INBOX.Sent"));
	}
}
