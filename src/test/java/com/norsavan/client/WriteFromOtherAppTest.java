package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMail;
import com.norsavan.stub.StubMailServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Another app hands the client a mailto: link or files to share;
 * WSClientActivity opens Send_Mail with them, through LocalLogin while a local password locks the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteFromOtherAppTest {

	private static final String ALICE = "alice@team.example", BOB = "bob@team.example";
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = WriteRun.newProcessAndStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** What Android starts for another app's intent: the client's WSClientActivity. */
	private static Intent toClient(Intent intent) {
		return intent.setClassName(AppRun.app(), WSClientActivity.class.getName());
	}

	private static Intent share(Uri... files) {
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
		send.setType("*/*");
		send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(files)));
		return toClient(send);
	}

	/** A mailto: link tapped in another app while the client runs: Send_Mail to that address. */
	@Test
	public void mailtoLinkOpensTheComposerToThatAddress() {
		AppRun.loginFirstAccount(ALICE, "alice-pass");
		AppRun.open(toClient(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + BOB))));
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals(BOB + ";", write.send_to.getText().toString());
		write.send_subject.setText("From a link");
		write.findViewById(R.id.button_send).performClick();
		assertEquals(ALICE, WriteRun.arrived(stub, BOB, "INBOX", "From a link").from);
	}

	/**
	 * Files shared at the next start of a client locked with a local password: LocalLogin first,
	 * then Send_Mail with both files attached; they reach bob.
	 */
	@Test
	public void sharedFilesGoThroughTheLocalPasswordIntoTheMail() throws Exception {
		ShowMenu menu = AppRun.loginFirstAccount(ALICE, "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		setting.btnSys.performClick();
		setting.findViewById(R.id.setting_sys_localPass).performClick();
		SettingSysLocalpass lock = AppRun.openNext(SettingSysLocalpass.class);
		lock.chkLocalpass.setChecked(true);
		lock.txtPass1.setText("1234");
		lock.txtPass2.setText("1234");
		lock.btnSave.performClick();
		AppRun.openNext(Setting.class);

		// the next start of the app, in a new process, is another app's share
		GlobleData.IS_LOGIN = false;
		GlobleData.IS_LOGIN_SHOWMENU = false;
		GlobleData.localPass = "";
		AppRun.open(share(Uri.fromFile(WriteRun.file("photo.jpg", "jpeg bytes")),
				Uri.fromFile(WriteRun.file("list.txt", "a list"))));
		LocalLogin gate = AppRun.openNext(LocalLogin.class);
		((EditText) gate.findViewById(R.id.editText_local_login_password)).setText("1234");
		gate.findViewById(R.id.local_login_button).performClick();
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals(2, write.mail.getAttachList().size());
		assertTrue(write.send_to.hasFocus());
		write.send_to.setText(BOB);
		write.send_subject.setText("Shared");
		write.findViewById(R.id.button_send).performClick();

		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "Shared");
		assertEquals(Arrays.asList("photo.jpg=jpeg bytes", "list.txt=a list"), WriteRun.attachments(got));
		assertEquals("image/jpeg", got.attachments.get(0).type);
	}

	/**
	 * Shared files are taken as they are; sending refuses an empty one, then more than 5 MB
	 * together, and goes out once the user removed them.
	 */
	@Test
	public void sendingRefusesSharedFilesThatAreEmptyOrTooBig() throws Exception {
		AppRun.loginFirstAccount(ALICE, "alice-pass");
		AppRun.open(share(Uri.fromFile(WriteRun.file("empty.txt", new byte[0])),
				Uri.fromFile(WriteRun.file("big1.bin", new byte[3 << 20])),
				Uri.fromFile(WriteRun.file("big2.bin", new byte[3 << 20]))));
		Send_Mail write = AppRun.openNext(Send_Mail.class);
		assertEquals(3, write.mail.getAttachList().size());
		write.send_to.setText(BOB);
		write.send_subject.setText("Sizes");
		write.findViewById(R.id.button_send).performClick();
		assertEquals("附件大小不能为0!", ShadowToast.getTextOfLatestToast());
		write.la.getView(0, null, write.listView_attach_add).findViewById(R.id.del_attach).performClick();
		write.findViewById(R.id.button_send).performClick();
		assertEquals("附件不能大于5M！", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.mails(BOB, "INBOX").isEmpty());

		write.la.getView(1, null, write.listView_attach_add).findViewById(R.id.del_attach).performClick();
		write.findViewById(R.id.button_send).performClick();
		StubMail got = WriteRun.arrived(stub, BOB, "INBOX", "Sizes");
		assertEquals(1, got.attachments.size());
		assertEquals("big1.bin", got.attachments.get(0).name);
		assertEquals(3 << 20, got.attachments.get(0).data.length);
	}
}
