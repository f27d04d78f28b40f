/*
 * Drives the menu's update check against a local StubUpdateServer, which reports version 1.1.0 and
 * records every check it receives. setUp logs in, brings the app to the front and waits until the
 * automatic check at start has finished. That way each test's own check is counted separately from
 * the start's. Results are read from the latest toast and from whether an activity was started.
 */
package com.norsavan.client.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.R;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.SmallDialogActivity;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;
import com.norsavan.stub.StubUpdateServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check of ShowMenu's menu ("mailupdate"), after the automatic one of the start; a newer
 * version goes the way UpdateAtStartTest follows.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private StubMailServer stub;
	private StubUpdateServer updates;
	private ShowMenu menu;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		// The server's version is the same 1.1.0 the app sends, and the package is empty.
		updates = new StubUpdateServer("1.1.0", new byte[0]);
		updates.start();
		AppRun.pointAtStub();
		// The loopback host sends the update check to the stub.
		GlobleData.UPDATE_HOST = "127.0.0.1";
		menu = DeviceRun.showMenu("alice@team.example", "alice-pass");
		AppRun.appOnTop();
		// The start's check is over once isChecked is set and isUpdating is cleared.
		AppRun.waitFor("the automatic check of the start", () -> GlobleData.isChecked && !GlobleData.isUpdating);
	}

	@After
	public void tearDown() {
		updates.stop();
		stub.stop();
	}

	private void checkFromTheMenu() {
		// The count is taken before the click, so the wait ends only on a check beyond those
		// already made.
		int asked = updates.checks().size();
		shadowOf(menu).clickMenuItem(R.id.mailupdate);
		AppRun.waitFor("the version check", () -> updates.checks().size() > asked && !GlobleData.isUpdating);
	}

	@Test
	public void upToDateIsToldOnTheScreen() {
		checkFromTheMenu();
		AppRun.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您正在使用的已是最新版本！", ShadowToast.getTextOfLatestToast());
		// No activity was started, so no update offer opened for a version equal to the running
		// one.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	/**
	 * Confirming the offered version (SmallDialogActivity as versionUpdate opens it) without an SD
	 * card: nothing is downloaded or installed, the user is told, the dialog closes.
	 */
	@Test
	public void withoutAnSdCardTheUpdateIsRefused() {
		// release makes the stub offer 1.2.0 together with a package to download.
		updates.release("1.2.0", "the package of 1.2.0".getBytes(StandardCharsets.UTF_8));
		// The extras dialogType 1, newVersion and url build the offer directly. No SD card is
		// mounted in this test.
		Intent offer = new Intent(AppRun.app(), SmallDialogActivity.class).putExtra("dialogType", 1)
				.putExtra("newVersion", "1.2.0").putExtra("url", updates.packageUrl());
		SmallDialogActivity dialog = AppRun.open(offer);
		dialog.findViewById(R.id.sd_btn_ok).performClick();
		AppRun.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未发现SD卡，无法升级！", ShadowToast.getTextOfLatestToast());
		// The dialog finishes asynchronously after the toast, so the test polls isFinishing.
		AppRun.waitFor("the dialog to close", dialog::isFinishing);
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void unreachableServerIsAFailedCheck() {
		// With the update server stopped before the click, the check cannot connect.
		updates.stop();
		shadowOf(menu).clickMenuItem(R.id.mailupdate);
		AppRun.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("升级失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}
}
