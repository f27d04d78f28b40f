package com.norsavan.client.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.R;
import com.norsavan.client.SmallDialogActivity;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;
import com.norsavan.stub.StubUpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The automatic update check, once at MailService's start while the setting is on (the default). */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtStartTest {

	private static final byte[] PACKAGE = "the package of 1.2.0".getBytes(StandardCharsets.UTF_8);
	private StubMailServer stub;
	private StubUpdateServer updates;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		updates = new StubUpdateServer("1.2.0", PACKAGE);
		updates.start();
		AppRun.pointAtStub();
		GlobleData.UPDATE_HOST = "127.0.0.1";
		DeviceRun.mountSdCard();
	}

	@After
	public void tearDown() {
		updates.stop();
		stub.stop();
	}

	/**
	 * Logged in with the app in front, the check asks for the running version; the newer one is
	 * offered on SmallDialogActivity, whose confirm downloads it to the SD card's WSClient.apk and
	 * hands that to the package installer.
	 */
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		AppRun.appOnTop();
		SmallDialogActivity dialog = AppRun.openNext(SmallDialogActivity.class);
		assertEquals("platform=1&version=1.1.0", updates.checks().get(0));
		assertTrue(((TextView) dialog.findViewById(R.id.sd_tv_content)).getText().toString().contains("1.2.0"));

		dialog.findViewById(R.id.sd_btn_ok).performClick();
		Intent install = AppRun.nextActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "WSClient.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
		assertTrue(dialog.isFinishing());
	}
}
