/*
 * Drives the reset screen reached from LocalLogin's forget button. It submits three wrong sets of
 * account details and then the right one, checking the toast each produces. It checks that the
 * stored local password stays unchanged until the right pair is submitted and is empty afterwards,
 * so that both the next screen and a later restart land on ShowMenu.
 */
package com.norsavan.client;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A forgotten local password is reset from LocalLogin with an account's name and password
 * (checked against the stored account, no server call); the next start then needs no password.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startDirectoryStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static void submit(ResetPassword screen, String user, String password) {
		// Cleared first so that the toast read after this call can only come from this submit.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.editText_reset_password_username)).setText(user);
		((EditText) screen.findViewById(R.id.EditText_reset_password_password)).setText(password);
		screen.findViewById(R.id.button_reset_password_submit).performClick();
		// The check runs behind the progress dialog pd, so reading the toast before pd is gone or
		// hidden could find no toast yet.
		AppRun.waitFor("the check of " + user, () -> screen.pd == null || !screen.pd.isShowing());
	}

	@Test
	public void forgottenLocalPasswordIsResetWithTheAccountPassword() {
		LocalLoginTest.setLocalPassword(AppRun.loginFirstAccount("alice@team.example", "alice-pass"), "1234");
		AppRun.restart();
		LocalLogin gate = AppRun.openNext(LocalLogin.class);
		gate.findViewById(R.id.button_local_login_forget).performClick();
		ResetPassword reset = AppRun.openNext(ResetPassword.class);

		submit(reset, "alice", "alice-pass");
		assertEquals("邮箱地址格式错误！", ShadowToast.getTextOfLatestToast());
		submit(reset, "bob@team.example", "bob-pass");
		assertEquals("请使用已创建Bossmail邮箱帐户！", ShadowToast.getTextOfLatestToast());
		// The capitalised address gets a different refusal from bob's, so it is matched to alice's
		// account and only the password fails.
		submit(reset, "Alice@team.example", "bob-pass");
		assertEquals("邮箱地址或密码错误！", ShadowToast.getTextOfLatestToast());
		// None of the refused submits has changed the stored local password.
		assertEquals(ZzyUtil.encodeFun("1234".getBytes()), LocalLoginTest.storedLocalPassword());

		submit(reset, "Alice@team.example", "alice-pass");
		AppRun.openNext(ShowMenu.class);
		assertEquals("", LocalLoginTest.storedLocalPassword());
		AppRun.restart();
		AppRun.openNext(ShowMenu.class);
	}
}
