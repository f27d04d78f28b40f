package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.norsavan.client.SendMail.ProgressBarThread;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A new mail written in Send_Mail and sent with
 * SendMail4Ex, its refusals on the screen, recipients picked from the contacts, the feedback mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = WriteRun.newProcessAndStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The mail center's menu "write": Send_Mail for the first account. */
	private Send_Mail write(ShowMenu menu) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter mc = AppRun.openNext(MailCenter.class);
		shadowOf(mc).clickMenuItem(R.id.mc_send);
		return AppRun.openNext(Send_Mail.class);
	}

	/** A signature made on SignUser/SignEdit, reached from the account's mail settings. */
	private void addSignature(ShowMenu menu, int account, String content) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		setting.settingAccount.list.getAdapter().getView(account, null, setting.settingAccount.list).performClick();
		setting.findViewById(R.id.setting_mail_sign_layout).performClick();
		SignUser signs = AppRun.openNext(SignUser.class);
		shadowOf(signs).clickMenuItem(R.id.sign_new);
		SignEdit edit = AppRun.open(shadowOf(signs).getNextStartedActivityForResult().intent);
		((EditText) edit.findViewById(R.id.sign_edit_name)).setText("mine");
		((EditText) edit.findViewById(R.id.sign_edit_content)).setText(content);
		edit.findViewById(R.id.sign_edit_save).performClick();
		assertTrue(edit.isFinishing());
	}

	/**
	 * The sender chosen in the spinner swaps its default signature for the first
	 * account's; to, cc (menu "add cc/bcc") and bcc; two files attached, one removed. SendMail4Ex
	 * delivers it to the stub accounts among the recipients (bcc hidden), the app moves it from
	 * ToBeSent to Sent, reports success in the "sendmail" notification and leaves no temp file.
	 */
	@Test
	public void sendsNewMailFromTheChosenAccountWithItsSignatureCcBccAndAttachment() throws Exception {
		stub.store().addAccount("dave@corp.example", "dave-pass");
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		SettingsRun.addAccount("dave@corp.example", "dave-pass");
		addSignature(menu, 0, "Alice Example");
		addSignature(menu, 1, "Dave Corp");

		Send_Mail write = write(menu);
		assertTrue(write.send_content.getText().toString(), write.send_content.getText().toString().contains(Send_Mail.SIGN_MARK + "Alice Example"));
		write.accountSpinner.setSelection(1, false);
		AppRun.waitFor("the spinner's choice", () -> write.signUserIdx == 1);
		assertTrue(write.send_content.getText().toString().contains(Send_Mail.SIGN_MARK + "Dave Corp"));
		assertFalse(write.send_content.getText().toString().contains("Alice Example"));

		WriteRun.menuItem(write, 0);
		assertTrue(write.RL_Send_cc.isShown() && write.RL_Send_bcc.isShown());
		write.send_to.setText("Alice <alice@team.example>");
		write.send_cc.setText("carol@other.example");
		write.send_bcc.setText("bob@team.example");
		write.send_subject.setText("Plans");
		write.send_content.getText().insert(0, "See the notes.");
		WriteRun.attach(write, WriteRun.file("notes.txt", "the notes"));
		WriteRun.attach(write, WriteRun.file("old.txt", "not this one"));
		write.la.getView(1, null, write.listView_attach_add).findViewById(R.id.del_attach).performClick();
		write.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, ALICE, "INBOX", "Plans");
		assertEquals("dave@corp.example", got.from);
		assertEquals(Collections.singletonList("carol@other.example"), got.cc);
		assertTrue(got.bcc.isEmpty());
		assertTrue(got.content, got.content.startsWith("See the notes.") && got.content.endsWith("Dave Corp\n"));
		assertEquals(Collections.singletonList("notes.txt=the notes"), WriteRun.attachments(got));
		assertEquals(1, stub.mails("bob@team.example", "INBOX").size());
		assertEquals(1, stub.mails("dave@corp.example", "INBOX.Sent").size());

		Notification done = WriteRun.sendResult();
		assertEquals(write.getString(R.string.send_mail_nitifi_do_succ), done.tickerText.toString());
		assertEquals(write.getString(R.string.send_mail_nitifi_do_succnotice), WriteRun.text(done));
		assertFalse(ProgressBarThread.tag);
		assertTrue(write.isFinishing());
		assertEquals(1, GlobleData.getAccountByIndex(write, 1).getMailCount("INBOX.Sent"));
		assertEquals(0, GlobleData.getAccountByIndex(write, 1).getMailCount("INBOX.ToBeSent"));
		assertEquals(Collections.emptyList(), WriteRun.tempFiles());
	}

	/**
	 * The checks before anything is stored or sent: a malformed to or cc, an empty file, files
	 * over 5 MB together, an attachment whose file is gone by the time of sending.
	 */
	@Test
	public void refusesBadAddressesAndAttachments() throws Exception {
		Send_Mail write = write(AppRun.loginFirstAccount(ALICE, "alice-pass"));
		write.send_subject.setText("Refused");
		write.send_to.setText("bob@team.example;bob at team.example");
		write.findViewById(R.id.button_send).performClick();
		assertEquals("某些邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
		write.send_to.setText("bob@team.example");
		write.send_cc.setText("carol@");
		write.findViewById(R.id.button_send).performClick();
		assertEquals("某些邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
		write.send_cc.setText("");

		WriteRun.attach(write, WriteRun.file("empty.txt", new byte[0]));
		assertEquals("附件大小不能为0M!", ShadowToast.getTextOfLatestToast());
		WriteRun.attach(write, WriteRun.file("big1.bin", new byte[3 * 1024 * 1024]));
		WriteRun.attach(write, WriteRun.file("big2.bin", new byte[3 * 1024 * 1024]));
		assertEquals("附件不能大于5M！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, write.mail.getAttachList().size());

		File gone = WriteRun.file("gone.txt", "soon gone");
		WriteRun.attach(write, gone);
		assertTrue(gone.delete());
		write.findViewById(R.id.button_send).performClick();
		assertEquals("附件\"gone.txt\"不存在!", ShadowToast.getTextOfLatestToast());

		assertFalse(write.isFinishing());
		assertTrue(stub.mails("bob@team.example", "INBOX").isEmpty());
		assertEquals(0, GlobleData.getAccountByIndex(write, 0).getMailCount("INBOX.ToBeSent"));
	}

	/**
	 * The add-contact buttons open ContactUser in pick mode; the checked contacts come back
	 * into the field the button belongs to, and the mail goes to them.
	 */
	@Test
	public void picksRecipientsFromTheContacts() throws Exception {
		Send_Mail write = write(AppRun.loginFirstAccount(ALICE, "alice-pass"));
		write.findViewById(R.id.add_contactors).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(0, pick.getIntExtra("requestForContact", -1));
		ContactUser book = AppRun.open(pick);
		shadowOf(book).setCurrentFocus(book.getWindow().getCurrentFocus());
		assertTrue(book.findViewById(R.id.ask_for_contack).isShown());
		book.toShareContact.performClick();
		WriteRun.menuItem(book, R.id.contact_update);
		AppRun.waitFor("the shared contacts", () -> book.lvshare.getCount() == 2);
		ContactRun.row(book.lvshare, "Bob Example").findViewById(R.id.contactChk).performClick();
		book.findViewById(R.id.contact_submit).performClick();
		assertTrue(book.isFinishing());
		assertEquals(GlobleData.AddContactResultCode, shadowOf(book).getResultCode());
		shadowOf(write).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("Bob Example<bob@team.example>;", write.send_to.getText().toString());

		write.send_subject.setText("Picked");
		write.findViewById(R.id.button_send).performClick();
		assertEquals(1, WriteRun.arrived(stub, "bob@team.example", "INBOX", "Picked").to.size());
	}

	/**
	 * ShowMenu's menu "feedback" writes to the vendor with the version and device in the
	 * body and the zipped crash log and the app's log attached; sent, it is in the sender's Sent on
	 * the server with both files.
	 */
	@Test
	public void feedbackMailCarriesTheLogs() throws Exception {
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("an earlier crash");
		});
		crash.start();
		crash.join();

		WriteRun.menuItem(menu, R.id.mailfeeback);
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals("feedback@mailclient.example;", write.send_to.getText().toString());
		String subject = write.getString(R.string.sm_mailfeeback_subject_str);
		assertEquals(subject, write.send_subject.getText().toString());
		assertTrue(write.send_content.getText().toString().contains(android.os.Build.MODEL));
		write.findViewById(R.id.button_send).performClick();

		StubMail sent = WriteRun.arrived(stub, ALICE, "INBOX.Sent", subject);
		assertEquals(Arrays.asList("crash_log.zip", "Bossmail.log"),
				Arrays.asList(sent.attachments.get(0).name, sent.attachments.get(1).name));
		assertTrue(sent.attachments.get(1).data.length > 0);
	}
}
