/*
 * Checks that the message screen refuses two attachment downloads without asking the server for
 * data: one attachment because it is over 5 MB, the other because external storage reports
 * removed. setUp starts the stub server, points the app at it, puts the app in front so its toasts
 * show, and mounts the SD card; tearDown stops the stub.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachmentRefusedTest {
	private static final String ALICE = "alice@team.example";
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
	 * An attachment over 5 MB is refused with the app's message, and so is any attachment while
	 * the SD card is not mounted; the server is asked for no block.
	 */
	@Test
	public void tooLargeOrNoStorageIsRefused() {
		// The first attachment is one byte over 5 * 1024 * 1024, and the second is tiny, so only
		// missing storage can refuse it.
		stub.putMail(ALICE, "INBOX", new StubMail("bob@team.example", "Files", "see attached").to(ALICE)
				.attach("film.mp4", "video/mp4", new byte[5 * 1024 * 1024 + 1]).attach("small.txt", "text/plain", "hi".getBytes()));
		MailCenter mc = MailRun.openMailCenter(ALICE, "alice-pass");
		UserAccount alice = GlobleData.getAccountByIndex(mc, 0);
		// The mail list is opened only after the one mail is stored and the fetch has finished.
		AppRun.waitFor("the first fetch", () -> alice.getMailCount("INBOX") == 1 && !alice.isReceivingMail);
		ListView accounts = mc.getListView();
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		ShowMailList list = AppRun.openNext(ShowMailList.class);
		AppRun.waitFor("the list", () -> list.m_mailListObject.m_mailListList.size() == 1);
		list.m_lv.performItemClick(null, 1, 1);
		ShowMessage msg = AppRun.openNext(ShowMessage.class);

		link(msg, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("附件过大，无法下载", ShadowToast.getTextOfLatestToast());

		// Storage is unmounted only after the first click, so the size refusal is checked while
		// the card is present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		link(msg, 1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("无法将附件保存到SD卡。 ", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server: the stub logged no attachment block request.
		assertTrue(stub.attachmentBlocks().isEmpty());
	}

	private static TextView link(ShowMessage msg, int index) {
		return (TextView) msg.getListAdapter().getView(index, null, msg.m_lv).findViewById(R.id.button_attach_download);
	}
}
