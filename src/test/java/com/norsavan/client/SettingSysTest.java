/*
 * Drives the system settings tab and the local password screen under Robolectric, checking that
 * each change lands in system_property at once and that SettingsRun.restart loads it back into
 * GlobleData and the widgets. Each test logs in through systemTab, changes settings, reads stored
 * values with systemProperty, then restarts and checks which activity the start leads to. setUp
 * calls SettingsRun.newProcess before starting the directory stub, and tearDown stops the stub
 * after every test.
 */
package com.norsavan.client;

import static com.norsavan.client.SettingsRun.choose;
import static com.norsavan.client.SettingsRun.systemProperty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import com.norsavan.client.util.ZzyUtil;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.norsavan.client.setting.RingManager;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The system settings page of the hub (SettingSys) and the local password screen it opens
 * (SettingSysLocalpass).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSysTest {

	/**
	 * Held only so tearDown can stop it.
	 */
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		SettingsRun.newProcess();
		stub = AppRun.startDirectoryStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** ShowMenu's "settings", then the system tab. */
	private static Setting systemTab() {
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		// The grid click started Setting, which opens on the mail tab, so btnSys is clicked to put
		// the system page up before returning.
		Setting setting = AppRun.openNext(Setting.class);
		setting.btnSys.performClick();
		return setting;
	}

	private static CheckBox check(View page, int id) {
		return (CheckBox) page.findViewById(id);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Each check box and the subject prefix are written to system_property as soon as they change;
	 * the next start reads them back into GlobleData and onto the page.
	 */
	@Test
	public void everySystemSettingIsSavedAtOnceAndReadBackAtTheNextStart() {
		View page = systemTab().settingSys.getView();
		// The boxes pair by index with first, their state on a fresh start; each is clicked once
		// so every box flips.
		int[] boxes = { R.id.setting_sys_chkAutoUpdate, R.id.setting_sys_chkAutoStart, R.id.setting_new_mail_virber_chk,
				R.id.setting_auto_loading_more_chk, R.id.setting_fast_scroll_chk };
		boolean[] first = { true, true, false, false, true };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(first[i], check(page, boxes[i]).isChecked());
			check(page, boxes[i]).performClick();
		}
		// Each key has its own expected string after one click; is_auto_checkupdate's is -1, and
		// the restart below must read the same numbers into GlobleData.
		assertEquals("-1", systemProperty("is_auto_checkupdate"));
		assertEquals("1", systemProperty("is_auto_start"));
		assertEquals("0", systemProperty("newmail_is_vibrate"));
		assertEquals("1", systemProperty("is_load_more"));
		assertEquals("1", systemProperty("is_open_drag"));

		// The prefix row opens a choice dialog; choose(1) picks the second entry, which must show
		// its label and store 1 as email_subject_prefix.
		page.findViewById(R.id.setting_sys_prefix_layout).performClick();
		choose(1);
		assertEquals("英文格式", text(page, R.id.setting_sys_prefix));
		assertEquals("1", systemProperty("email_subject_prefix"));

		// restart returns the first screen's intent; with no local password it is ShowMenu.
		assertEquals(ShowMenu.class.getName(), SettingsRun.restart().getComponent().getClassName());
		assertEquals(-1, GlobleData.autoUpdate);
		assertEquals(1, GlobleData.autoStart);
		assertEquals(0, GlobleData.newVibrate);
		assertEquals(1, GlobleData.loadMoreMail);
		assertEquals(1, GlobleData.fastDrag);
		assertEquals(1, GlobleData.prefix);
		// The tosys extra opens the hub straight on the system tab; every box must now be the
		// opposite of its first state.
		Intent tosys = new Intent(AppRun.app(), Setting.class).putExtra("tosys", true);
		View again = ((Setting) AppRun.open(tosys)).settingSys.getView();
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(!first[i], check(again, boxes[i]).isChecked());
		}
		assertEquals("英文格式", text(again, R.id.setting_sys_prefix));
	}

	/**
	 * The new-mail ring row offers silent, the default sound and the notification sounds, the saved
	 * one checked; OK stores the choice (RingManager position) in newmail_ring and shows its name;
	 * the next start reads it.
	 */
	@Test
	public void newMailRingChoiceIsSavedAndReadBack() {
		View page = systemTab().settingSys.getView();
		page.findViewById(R.id.setting_new_mail_video_layout).performClick();
		// The list puts silent at 0 and the default sound at 1, and on a fresh start position 1 is
		// checked.
		AlertDialog ring = SettingsRun.dialog();
		assertEquals(RingManager.SILENT_RING_NAME, ring.getListView().getAdapter().getItem(0));
		assertEquals(RingManager.DEFAULT_RING_NAME, ring.getListView().getAdapter().getItem(1));
		assertEquals(1, ring.getListView().getCheckedItemPosition());
		// Confirming the already checked default only sets the tip text; the second round picks
		// silent.
		choose(1);
		SettingsRun.ok();
		assertEquals(RingManager.DEFAULT_RING_NAME, text(page, R.id.setting_new_mail_video_tip));

		page.findViewById(R.id.setting_new_mail_video_layout).performClick();
		choose(0);
		SettingsRun.ok();
		assertEquals(RingManager.SILENT_RING_NAME, text(page, R.id.setting_new_mail_video_tip));
		// Silent is kept as RingManager.NO_SOUND in GlobleData.newVoicePos and as its decimal
		// string in newmail_ring.
		assertEquals(RingManager.NO_SOUND, GlobleData.newVoicePos);
		assertEquals(String.valueOf(RingManager.NO_SOUND), systemProperty("newmail_ring"));

		// After the restart newmail_ring must be turned back into both the position and the shown
		// name.
		SettingsRun.restart();
		assertEquals(RingManager.NO_SOUND, GlobleData.newVoicePos);
		assertEquals(RingManager.SILENT_RING_NAME, GlobleData.newVoiceName);
	}

	/**
	 * The local password row opens SettingSysLocalpass; a password typed twice is stored Base64 in
	 * system_password and the screen returns to the system tab; the next start asks for it
	 * (LocalLogin). It can be changed (a mismatch saves nothing) and removed.
	 */
	@Test
	public void localPasswordIsSetChangedAndRemoved() {
		Setting setting = systemTab();
		setting.settingSys.getView().findViewById(R.id.setting_sys_localPass).performClick();
		SettingSysLocalpass pass = AppRun.openNext(SettingSysLocalpass.class);
		assertFalse(pass.chkLocalpass.isChecked());
		pass.chkLocalpass.performClick();
		// Checking the box alone leaves Save disabled.
		assertFalse(pass.btnSave.isEnabled());
		pass.txtPass1.setText("1234");
		pass.txtPass2.setText("1234");
		pass.btnSave.performClick();
		// The stored form is ZzyUtil.encodeFun of the typed bytes, so the test compares against
		// the same encoding rather than a literal.
		assertEquals(ZzyUtil.encodeFun("1234".getBytes()), systemProperty("system_password"));
		Intent back = AppRun.nextActivity();
		assertTrue(back.getBooleanExtra("tosys", false));
		Setting sys = AppRun.open(back);
		assertSame(sys.settingSys.getView(), sys.content.getChildAt(0));

		// With a password stored, a fresh start goes to LocalLogin instead of ShowMenu.
		assertEquals(LocalLogin.class.getName(), SettingsRun.restart().getComponent().getClassName());

		pass = AppRun.open(new Intent(AppRun.app(), SettingSysLocalpass.class));
		assertTrue(pass.chkLocalpass.isChecked());
		assertEquals("1234", pass.txtPass1.getText().toString());
		pass.txtPass1.setText("5678");
		// The fields differ by one digit, so Save must leave the stored 1234 untouched; only once
		// the second field matches is 5678 stored.
		pass.txtPass2.setText("5679");
		pass.btnSave.performClick();
		assertEquals(ZzyUtil.encodeFun("1234".getBytes()), systemProperty("system_password"));
		pass.txtPass2.setText("5678");
		pass.btnSave.performClick();
		assertEquals(ZzyUtil.encodeFun("5678".getBytes()), systemProperty("system_password"));
		AppRun.nextActivity();

		pass = AppRun.open(new Intent(AppRun.app(), SettingSysLocalpass.class));
		// Unchecking and saving clears the password: system_password and GlobleData.localPass
		// become empty and a restart goes straight to ShowMenu.
		pass.chkLocalpass.performClick();
		pass.btnSave.performClick();
		assertEquals("", systemProperty("system_password"));
		assertEquals("", GlobleData.localPass);
		assertEquals(ShowMenu.class.getName(), SettingsRun.restart().getComponent().getClassName());
	}
}
