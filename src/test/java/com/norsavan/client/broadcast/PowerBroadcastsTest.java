package com.norsavan.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.norsavan.client.AppRun;
import com.norsavan.client.DeviceRun;
import com.norsavan.client.MailRun;
import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.service.MailService;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone going down (ShutdownReceiver, ReBootReceiver) and coming up (BootReceiver). */
@RunWith(RobolectricTestRunner.class)
public class PowerBroadcastsTest {

	private static final String ALICE = "alice@team.example";
	private StubMailServer stub;
	private ShowMenu menu;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startStub();
		AppRun.pointAtStub();
		menu = DeviceRun.showMenu(ALICE, "alice-pass");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static void broadcast(String action) {
		AppRun.app().sendBroadcast(new Intent(action));
		AppRun.waitFor(action, () -> true);
	}

	private static String systemProperty(String key) {
		return MailRun.query("select value from system_property where key = ?", key).get(0);
	}

	/**
	 * What only the memory holds (a sequence the server gave again, the reading mode) is written to
	 * system_property, and the app counts as logged out; on a shutdown and on a reboot alike.
	 */
	@Test
	public void shutdownAndRebootSaveTheState() {
		String[] actions = { Intent.ACTION_SHUTDOWN, Intent.ACTION_REBOOT };
		for (int i = 0; i < actions.length; i++) {
			if (i > 0) {
				DeviceRun.showMenu(ALICE, "alice-pass");
			}
			assertTrue(GlobleData.IS_LOGIN && GlobleData.IS_LOGIN_SHOWMENU);
			GlobleData.sequence = stub.store().register(GlobleData.UNIQUE_ID);
			GlobleData.isShort = 1 - i;
			broadcast(actions[i]);
			assertEquals(actions[i], String.valueOf(GlobleData.sequence), systemProperty("system_sequence"));
			assertEquals(actions[i], String.valueOf(1 - i), systemProperty("is_read_short"));
			assertFalse(GlobleData.IS_LOGIN || GlobleData.IS_LOGIN_SHOWMENU);
		}
	}

	/**
	 * With auto start on (the default) the boot shows "starting", loads the app's data, starts
	 * MailService and lets the launcher go straight to the start page; with it turned off in the
	 * system settings the boot leaves the app alone.
	 */
	@Test
	public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
		broadcast(Intent.ACTION_SHUTDOWN);
		GlobleData.IS_START_LOADING_DATA = false;
		shadowOf(AppRun.app()).clearStartedServices();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals("Bossmail手机邮正在启动.....", DeviceRun.notificationText("network", 10000));
		AppRun.waitFor("the data of the app", () -> GlobleData.IS_START_LOADING_DATA);
		// the push service of the earlier start may be started meanwhile too
		assertTrue(startedServices().contains(MailService.class.getName()));
		assertEquals(1, GlobleData.START_PAGE_INDEX);
		AppRun.launch();
		menu = AppRun.openNext(ShowMenu.class);

		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		setting.btnSys.performClick();
		CheckBox autoStart = (CheckBox) setting.settingSys.getView().findViewById(R.id.setting_sys_chkAutoStart);
		assertTrue(autoStart.isChecked());
		autoStart.performClick();
		assertEquals(Arrays.asList("1"), MailRun.query("select value from system_property where key = 'is_auto_start'"));
		broadcast(Intent.ACTION_SHUTDOWN);
		DeviceRun.notifications().cancelAll();
		shadowOf(AppRun.app()).clearStartedServices();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(DeviceRun.notificationText("network", 10000));
		assertFalse(startedServices().contains(MailService.class.getName()));
	}

	/** The services started since the last call. */
	private static List<String> startedServices() {
		List<String> started = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(AppRun.app()).getNextStartedService()) != null) {
			started.add(i.getComponent().getClassName());
		}
		return started;
	}
}
