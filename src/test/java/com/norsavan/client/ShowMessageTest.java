package com.norsavan.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageTest {
	private static final String ALICE = "alice@team.example";
	/**
	 * Arbitrary bytes the stub serves as the attachment; they are only compared byte for byte
	 * after the fetch.
	 */
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5 };
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
		DeviceRun.mountSdCard();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * A mail opened from the list: its HTML body is written to temp.html and loaded from there,
	 * with the embedded picture pointing at where it will be; "show pictures" fetches it and
	 * points the body at the file. Next and previous walk the list; the header switches from
	 * short to full ("more" lists every Cc), and the choice is stored. Both mails are then read.
	 */
	@Test
	public void readMails() throws Exception {
		StubMail plain = new StubMail("bob@team.example", "Plain one", "plain body").to(ALICE).cc("carol@other.example", "audit@far.example");
		plain.sentDate = plain.recvDate = "2024-01-01 10:01:00";
		stub.putMail(ALICE, "INBOX", plain);
		StubMail html = new StubMail("bob@team.example", "Html one", "Hello").to(ALICE)
				.attach("logo.png", "image/png", PICTURE);
		// The img's cid must equal the attachment's cid (set below) for the reader to map it to
		// logo.png.
		html.htmlContent = "<p>Hello <img src=\"cid:logo1\"></p>";
		html.attachments.get(0).cid = "logo1";
		// The later time makes this the newest mail, first in the list.
		html.sentDate = html.recvDate = "2024-01-01 10:02:00";
		stub.putMail(ALICE, "INBOX", html);

		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 2 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 2);
		list.m_lv.performItemClick(null, 1, 1); // the first mail, after the pull-down header
		ShowMessage msg = AppRun.openNext(ShowMessage.class);
		assertEquals("Html one", msg.m_tv_subject.getText().toString());
		assertEquals(View.VISIBLE, msg.m_wv_htmlContent.getVisibility());
		File temp = new File(GlobleData.getPath_Space(), "temp.html");
		// The web view loads the staged file by URL, not the body as a string.
		assertEquals("file:" + temp.getPath(), shadowOf(msg.m_wv_htmlContent).getLastLoadedUrl());
		String picture = GlobleData.getAttachPath_NoSpace() + "/1/logo.png"; // where the picture will be
		assertEquals("<p>Hello <img src=\"file://" + picture + "\"></p>", read(temp));

		assertEquals(View.VISIBLE, msg.show_picture.getVisibility());
		msg.show_picture.performClick();
		AppRun.waitFor("the picture", () -> msg.show_picture.getVisibility() == View.GONE);
		// The saved path comes from the attachment table, and the rewritten body must point at
		// exactly that file.
		String saved = MailRun.query("select unique_name from attachment where name = 'logo.png'").get(0);
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(saved).toPath()));
		assertEquals("<p>Hello <img src=\"file://" + saved + "\"></p>", read(temp));

		// Next goes to the older mail, the plain one.
		msg.m_ib_next.performClick();
		assertEquals("Plain one", msg.m_tv_subject.getText().toString());
		assertEquals(View.GONE, msg.m_wv_htmlContent.getVisibility());
		assertEquals("plain body", msg.m_tv_content.getText().toString());
		assertEquals(View.INVISIBLE, msg.m_ib_next.getVisibility()); // the last mail
		assertEquals(View.VISIBLE, msg.m_tv_short.getVisibility()); // short header at first
		// The short line keeps only the part before the @ of the sender and of every To and Cc
		// address, and drops the year from the sent time.
		assertEquals("bob于01-01 10:01:00发给alice,carol,audit。", msg.m_tv_short.getText().toString());
		assertEquals(View.GONE, msg.m_layout_full.getVisibility());
		msg.m_tv_changeShowMode.performClick();
		assertEquals(View.GONE, msg.m_tv_short.getVisibility());
		assertEquals(View.VISIBLE, msg.m_layout_full.getVisibility());
		// Until "more" is tapped, the full header shows only the first Cc.
		assertEquals("carol <carol@other.example>", msg.m_tv_cc.getText().toString());
		msg.m_tv_clickForMore_cc.performClick(); // the whole Cc list
		assertEquals("carol <carol@other.example>;\naudit <audit@far.example>;", msg.m_tv_cc.getText().toString());
		// The header mode is written to system_property after the switch, so it is polled.
		AppRun.waitFor("the stored mode", () -> MailRun.query(
				"select value from system_property where key = 'is_read_short'").equals(Arrays.asList("1")));

		msg.m_ib_previous.performClick();
		assertEquals("Html one", msg.m_tv_subject.getText().toString());
		// The first mail of the list hides previous, as the last one hides next.
		assertEquals(View.INVISIBLE, msg.m_ib_previous.getVisibility());
		// Both mails have been opened, so both rows are seen.
		assertEquals(Arrays.asList("Html one|1", "Plain one|1"), MailRun.query("select subject, seen from mail_list order by subject"));
	}

	private static String read(File f) throws Exception {
		// Files are written and compared as UTF-8 text.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
