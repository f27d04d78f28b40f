package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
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
 * Reply and reply all from the mail list and the reader,
 * forward with the attachments left on the server (ForwardMailEx) or, the original gone, sent from
 * the downloaded copies (SendMail4Ex).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest {

	private static final String ALICE = "alice@team.example", BOB = "bob@team.example";
	private StubMailServer stub;
	private long uid;
	private ShowMenu menu;
	private ShowMailList inbox;

	@Before
	public void setUp() throws Exception {
		stub = WriteRun.newProcessAndStub();
		uid = stub.putMail(ALICE, "INBOX", new StubMail(BOB, "Hello", "the original words")
				.to(ALICE, "dave@other.example").cc("carol@other.example").attach("a.txt", "text/plain", "attached bytes".getBytes()));
		menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		MailCenter mc = AppRun.openNext(MailCenter.class);
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the fetch", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);
		mc.findViewById(R.id.mailcenter_btn_showinbox).findViewById(R.id.imageTextButton_button).performClick();
		inbox = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the inbox list", () -> inbox.m_mailListObject.m_mailListList.size() == 1);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** The mail in the reader (row 1: row 0 is the list's header). */
	private ShowMessage read() {
		inbox.m_lv.performItemClick(null, 1, 1);
		return AppRun.openNext(ShowMessage.class);
	}

	/**
	 * The list's context item "reply": to the sender, "回复:" (the default prefix), the
	 * original quoted under the mark; it reaches bob.
	 */
	@Test
	public void replyFromTheListQuotesTheOriginal() {
		MailRun.contextItem(inbox.m_lv, 1, R.id.sml_contextmenu_re);
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals("回复:Hello", write.send_subject.getText().toString());
		assertTrue(write.send_to.getText().toString(), write.send_to.getText().toString().contains(BOB));
		assertEquals("", write.send_cc.getText().toString());
		String content = write.send_content.getText().toString();
		assertTrue(content, content.contains(GlobleData.SOURCE_MAIL_MARK) && content.endsWith("the original words"));
		write.send_content.getText().insert(0, "Thanks.");
		write.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "回复:Hello");
		assertTrue(got.content.startsWith("Thanks.") && got.content.contains("the original words"));
		assertTrue(got.cc.isEmpty());
	}

	/**
	 * With the subject prefix set to English on the system settings, the reader's "reply
	 * all" sends "Re:" to the sender with the other recipients and the cc in cc, without alice.
	 */
	@Test
	public void replyAllFromTheReaderLeavesTheOwnAddressOut() {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		setting.btnSys.performClick();
		setting.settingSys.getView().findViewById(R.id.setting_sys_prefix_layout).performClick();
		SettingsRun.choose(1);

		ShowMessage reader = read();
		reader.findViewById(R.id.reply_all).performClick();
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals("Re:Hello", write.send_subject.getText().toString());
		String cc = write.send_cc.getText().toString();
		assertTrue(cc, cc.contains("dave@other.example") && cc.contains("carol@other.example"));
		assertFalse(cc, cc.contains(ALICE));
		write.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "Re:Hello");
		assertEquals(2, got.cc.size());
		assertEquals(1, stub.mails(ALICE, "INBOX").size());
	}

	/**
	 * Forward from the reader's menu with the attachment never downloaded: MailServerExist
	 * finds the original, ForwardMailEx has the server attach it.
	 */
	@Test
	public void forwardLeavesTheAttachmentOnTheServer() {
		ShowMessage reader = read();
		WriteRun.menuItem(reader, R.id.showm_menu_forward);
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertTrue(write.isForword);
		assertEquals("转发:Hello", write.send_subject.getText().toString());
		assertEquals(1, write.mail.getAttachList().size());
		assertFalse(write.mail.getAttachList().get(0).isLocalAttachExist());
		write.send_to.setText(BOB);
		write.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "转发:Hello");
		assertEquals(Collections.singletonList("a.txt=attached bytes"), WriteRun.attachments(got));
		assertEquals(R.drawable.noticepos1, WriteRun.sendResult().icon);
	}

	/**
	 * The original deleted on the server meanwhile: without a local copy the forward stops
	 * with the missing attachment named; with the copy downloaded in the reader it goes out as a new
	 * mail (SendMail4Ex) carrying it.
	 */
	@Test
	public void forwardOfAMailGoneFromTheServerSendsTheDownloadedCopy() throws Exception {
		ShowMessage reader = read();
		ListView atts = reader.m_lv;
		View row = atts.getAdapter().getView(0, null, atts);
		row.findViewById(R.id.button_attach_download).performClick();
		File copy = new File(reader.m_currentMail.getAttachList().get(0).getUniqueName());
		AppRun.waitFor("the download", () -> copy.length() == "attached bytes".length());
		assertTrue(stub.store().removeMail(ALICE, "INBOX", uid));

		WriteRun.menuItem(reader, R.id.showm_menu_forward);
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		write.send_to.setText(BOB);
		File away = new File(copy.getPath() + ".away");
		assertTrue(copy.renameTo(away));
		write.findViewById(R.id.button_send).performClick();
		AppRun.waitFor("the missing copy named", () -> "附件\"a.txt\"不存在!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());

		assertTrue(away.renameTo(copy));
		write.findViewById(R.id.button_send).performClick();
		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "转发:Hello");
		assertEquals(Arrays.asList("a.txt=attached bytes"), WriteRun.attachments(got));
	}
}
