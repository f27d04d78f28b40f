/*
 * Sets a local password through the settings screens of a freshly logged-in account and checks
 * that it is stored in encoded form. It then restarts the app and drives the LocalLogin gate with
 * an empty password, a wrong one and the right one. setLocalPassword and storedLocalPassword are
 * package-visible static helpers, so other tests in the package can reuse them. A directory stub
 * server runs around each test.
 */
package com.norsavan.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A local password set in the system settings guards the next start; LocalLogin unlocks
 * with it and refuses another one or none. (Changing and removing it: SettingSysTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startDirectoryStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** ShowMenu → settings → system tab → local password: on, typed twice, saved. */
	static void setLocalPassword(ShowMenu menu, String localPassword) {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		// Grid position 3, with id 3, is the settings entry of the main menu; openNext fails
		// unless Setting is what the click started.
		Setting setting = AppRun.openNext(Setting.class);
		// The system tab holds the local-password row, so it is selected before that row is
		// clicked.
		setting.btnSys.performClick();
		setting.findViewById(R.id.setting_sys_localPass).performClick();
		SettingSysLocalpass screen = AppRun.openNext(SettingSysLocalpass.class);
		screen.chkLocalpass.setChecked(true);
		screen.txtPass1.setText(localPassword);
		screen.txtPass2.setText(localPassword);
		screen.btnSave.performClick();
		// Saving comes back to Setting, and openNext checks that this is the activity started
		// next.
		AppRun.openNext(Setting.class);
	}

	/**
	 * Returns the stored value of the system property named system_password, as kept in the
	 * database, without decoding it.
	 */
	static String storedLocalPassword() {
		return new SystemPropertyDB(DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase())
				.findSystemPropertyByName("system_password");
	}

	@Test
	public void localPasswordFromTheSettingsGuardsTheNextStart() {
		setLocalPassword(AppRun.loginFirstAccount("alice@team.example", "alice-pass"), "1234");
		// The expected value goes through the same encodeFun on the bytes of "1234", because the
		// property holds the encoded form rather than the typed text.
		assertEquals(ZzyUtil.encodeFun("1234".getBytes()), storedLocalPassword());

		// After the restart the stored local password sends the app to LocalLogin before any other
		// screen.
		AppRun.restart();
		LocalLogin gate = AppRun.openNext(LocalLogin.class);
		EditText password = (EditText) gate.findViewById(R.id.editText_local_login_password);
		password.setText("");
		gate.findViewById(R.id.local_login_button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		password.setText("4321");
		gate.findViewById(R.id.local_login_button).performClick();
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A wrong password clears the field, and the gate starts no activity.
		assertEquals("", password.getText().toString());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

		password.setText("1234");
		gate.findViewById(R.id.local_login_button).performClick();
		AppRun.openNext(ShowMenu.class);
		// The account is read back from the database after the restart, so its username and push
		// folders prove the account survived the restart.
		UserAccount alice = GlobleData.getAccountByIndex(gate, 0);
		assertEquals("alice@team.example", alice.username);
		assertArrayEquals(new String[] { "INBOX" }, alice.pushFolder); // read back from account_property
	}
}
