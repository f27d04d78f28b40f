package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;

import org.calneno.server.data.GlobalData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The server setting screen opened from the first-login screen: restoring the built-in
 * server, and the input it refuses. No server and no MailService here: once the built-in address
 * is saved nothing may connect.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {

	@Before
	public void setUp() {
		AppRun.pointAtStub();
	}

	/** CreateAccount's "server setting" text button, with a name typed in. */
	static ServerSettingActivity openFromCreateAccount(CreateAccount create, String typedName) {
		create.account_user.setText(typedName);
		create.findViewById(R.id.serverSettingBtn).performClick();
		return AppRun.openNext(ServerSettingActivity.class);
	}

	static void type(ServerSettingActivity screen, String address, String port) {
		((EditText) screen.findViewById(R.id.editServerAddEt)).setText(address);
		((EditText) screen.findViewById(R.id.editServerPortEt)).setText(port);
	}

	static String shown(ServerSettingActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static ServerSettingActivity firstStartServerSetting(String typedName) {
		AppRun.launch();
		return openFromCreateAccount(AppRun.openNext(CreateAccount.class), typedName);
	}

	private static void clickInLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * "Restore initial settings" asks first, then fills in the built-in address and port for the
	 * typed name; only Save stores them.
	 */
	@Test
	public void restoreFillsInTheBuiltInServerAndSaveStoresIt() {
		ServerSettingActivity screen = firstStartServerSetting("Carol@Other.example");
		assertEquals("127.0.0.1", shown(screen, R.id.editServerAddEt));
		assertEquals("6665", shown(screen, R.id.editServerPortEt));
		type(screen, "127.0.0.1", "7001");
		screen.findViewById(R.id.recoverServerSettingBtn).performClick();
		clickInLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("7001", shown(screen, R.id.editServerPortEt));

		screen.findViewById(R.id.recoverServerSettingBtn).performClick();
		clickInLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("192.168.148.77", shown(screen, R.id.editServerAddEt));
		assertEquals("6665", shown(screen, R.id.editServerPortEt));
		assertEquals("127.0.0.1", GlobleData.IHOST);

		screen.findViewById(R.id.serverSettingSaveBtn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("192.168.148.77", GlobleData.IHOST);
		assertEquals(6665, GlobalData.SOCKET_SERVER_PORT_IHOST);
		assertEquals("192.168.148.77", AppRun.app().getSharedPreferences(ServerSetting.PREFS_NAME, 0)
				.getString("server_add", null));
	}

	/**
	 * An empty address or a port outside 1-65535 (also one too long for a number) is refused with a
	 * toast, and nothing is stored.
	 */
	@Test
	public void emptyAddressAndPortOutOfRangeAreRefused() {
		ServerSettingActivity screen = firstStartServerSetting("alice@team.example");
		type(screen, " ", "7001");
		screen.findViewById(R.id.serverSettingSaveBtn).performClick();
		assertEquals("请填写服务器地址！", ShadowToast.getTextOfLatestToast());

		for (String port : new String[] { "0", "70000", "99999999999", "" }) {
			type(screen, "127.0.0.2", port);
			screen.findViewById(R.id.serverSettingSaveBtn).performClick();
			assertEquals("请输入1-65535的端口号！", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		assertEquals("127.0.0.1", GlobleData.IHOST);
		assertEquals(6665, GlobalData.SOCKET_SERVER_PORT_IHOST);
	}
}
