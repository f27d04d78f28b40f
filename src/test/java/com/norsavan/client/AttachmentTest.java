/*
 * Drives an attachment download from start to finish: a mail with a 1,200,000-byte PDF and a GBK
 * text file is put on the stub, opened through MailCenter, the mail list and ShowMessage, and each
 * attachment's link is clicked. The test checks the block requests the stub logs, the bytes saved
 * at the path in the attachment table, the link labels, the resume after truncation, the viewer
 * intent and Show_txt's encoding cycle. setUp registers the pdf extension with the shadowed
 * MimeTypeMap so it can resolve to application/pdf.
 */
package com.norsavan.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		AppRun.appOnTop();
		DeviceRun.mountSdCard();
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * An attachment of 1.2 MB comes in three blocks of at most 512000 bytes; cut short, as an
	 * interrupted download leaves it, it is resumed after the bytes it has. It then opens in the
	 * viewer of its type; a text attachment opens in Show_txt, whose button goes through its
	 * encodings.
	 */
	@Test
	public void downloadInBlocksResumeAndOpen() throws Exception {
		byte[] report = new byte[1200000];
		for (int i = 0; i < report.length; i++) {
			// Each byte depends on its position and its 512000-byte block, so a block saved at the
			// wrong offset would not match the expected array.
			report[i] = (byte) (i * 31 + i / 512000);
		}
		byte[] notes = "你好，世界".getBytes("GBK");
		long uid = stub.putMail(ALICE, "INBOX", new StubMail("bob@team.example", "Files", "see attached").to(ALICE)
				.attach("report.pdf", "application/pdf", report).attach("notes.txt", "text/plain", notes));
		ShowMessage msg = openTheMail();
		assertEquals("下载", link(msg, 0).getText().toString());
		// 1200000 / 1024 / 1024 = 1.144..., shown with two decimals as 1.14M.
		assertEquals("(1.14M)", ((TextView) row(msg, 0).findViewById(R.id.attach_length)).getText().toString());

		link(msg, 0).performClick();
		AppRun.waitFor("the download", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("附件下载成功：1_report.pdf", ShadowToast.getTextOfLatestToast());
		// Three requests of at most 512000 bytes start at 0, 512000 and 1024000, and the last is
		// 1200000 - 1024000 = 176000 bytes; each entry is uid/part offset+length, and this first
		// attachment is part 1.
		assertEquals(Arrays.asList(uid + "/1 0+512000", uid + "/1 512000+512000", uid + "/1 1024000+176000"),
				stub.attachmentBlocks());
		File file = new File(MailRun.query("select unique_name from attachment where name = 'report.pdf'").get(0));
		assertArrayEquals(report, Files.readAllBytes(file.toPath()));
		assertEquals("已下载", link(msg, 0).getText().toString());

		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// Cutting the file to one block imitates an interrupted download; the label then reads
			// 512000 / 1024 = 500.00K.
			f.setLength(512000);
		}
		assertEquals("已下载：500.00K", link(msg, 0).getText().toString());
		ShadowToast.reset();
		link(msg, 0).performClick();
		assertEquals("存在此文件，重新下载？", shadowOf(MailRun.dialog()).getMessage().toString());
		// Resuming requests only the second and third blocks, which the stub logs at indexes 3 and
		// 4, after the first three.
		MailRun.press(DialogInterface.BUTTON_POSITIVE); // 续传
		AppRun.waitFor("the rest", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Arrays.asList(uid + "/1 512000+512000", uid + "/1 1024000+176000"),
				stub.attachmentBlocks().subList(3, 5));
		assertArrayEquals(report, Files.readAllBytes(file.toPath()));

		// A fully downloaded attachment is opened rather than downloaded: the click sends an
		// ACTION_VIEW intent with the file's URI and MIME type.
		link(msg, 0).performClick();
		Intent view = AppRun.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/pdf", view.getType());

		link(msg, 1).performClick();
		// The text attachment is downloaded by the first click and opened by a second click once
		// its label shows downloaded.
		AppRun.waitFor("the text attachment", () -> link(msg, 1).getText().toString().equals("已下载"));
		link(msg, 1).performClick();
		Show_txt txt = AppRun.openNext(Show_txt.class);
		File saved = new File(MailRun.query("select unique_name from attachment where name = 'notes.txt'").get(0));
		assertArrayEquals(notes, Files.readAllBytes(saved.toPath()));
		assertEquals("notes.txt", txt.txt_name.getText().toString());
		assertEquals("file:" + saved.getPath(), shadowOf(txt.txt_content).getLastLoadedUrl());
		// Show_txt starts at gb2312, and each button press steps to utf-8, then gb18030, then back
		// to gb2312.
		assertEquals("gb2312", txt.txt_content.getSettings().getDefaultTextEncodingName());
		txt.set_encode.performClick();
		assertEquals("utf-8", txt.txt_content.getSettings().getDefaultTextEncodingName());
		txt.set_encode.performClick();
		assertEquals("gb18030", txt.txt_content.getSettings().getDefaultTextEncodingName());
		txt.set_encode.performClick();
		assertEquals("gb2312", txt.txt_content.getSettings().getDefaultTextEncodingName());
	}

	private ShowMessage openTheMail() {
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 1);
		list.m_lv.performItemClick(null, 1, 1);
		return AppRun.openNext(ShowMessage.class);
	}

	/** The attachment's row as the list binds it now. */
	private static View row(ShowMessage msg, int index) {
		// Binds a new row from the adapter on each call, so label checks see the attachment's
		// current state.
		return msg.getListAdapter().getView(index, null, msg.m_lv);
	}

	private static TextView link(ShowMessage msg, int index) {
		return (TextView) row(msg, index).findViewById(R.id.button_attach_download);
	}
}
