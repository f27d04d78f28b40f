package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals on the first-login screen: by the server, and before any request. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

	private StubMailServer stub;
	private CreateAccount create;

	@Before
	public void setUp() throws Exception {
		stub = AppRun.startDirectoryStub();
		GlobleData.IS_LOGIN = false; // each test is a first start
		AppRun.launch();
		create = AppRun.openNext(CreateAccount.class);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private void login(String user, String password) {
		ShadowToast.reset();
		create.account_user.setText(user);
		create.account_password.setText(password);
		create.findViewById(R.id.loginBtn).performClick();
	}

	private void assertNoAccountStored() {
		assertEquals(0, GlobleData.getAccountSize());
		try (Cursor c = DatabaseHelper.getDatabaseHelper(AppRun.app()).getReadableDatabase()
				.rawQuery("select count(*) from account", null)) {
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
		}
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	/**
	 * A wrong password, an address unknown on a served domain, a locked account and a domain the
	 * server does not serve are each refused with the app's message, and so is a login while the
	 * server is down; nothing is stored.
	 */
	@Test
	public void refusedLoginsShowTheAppsMessageAndStoreNothing() {
		AppRun.startNextService(MailService.class); // it finds the network up
		stub.store().setLocked("bob@team.example", true);
		String[][] cases = {
				{ "alice@team.example", "wrong-pass", "邮箱地址或密码错误！" },
				{ "carol@team.example", "carol-pass", "邮箱地址或密码错误！" },
				{ "bob@team.example", "bob-pass", "邮箱帐户被登录限制！" },
				{ "dave@other.example", "dave-pass", "非Bossmail邮箱帐户！创建失败。" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			AppRun.waitFor("the answer for " + c[0], () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(create.pd.isShowing());
		}
		stub.stop();
		login("alice@team.example", "alice-pass");
		AppRun.waitFor("the server to be found down", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("连接服务器失败，请检查网络连接是否正常！ ", ShadowToast.getTextOfLatestToast());
		assertNoAccountStored();
	}

	/**
	 * An empty or malformed address, an empty password and one shorter than 6 characters are
	 * refused on the spot: no progress dialog, no request.
	 */
	@Test
	public void malformedInputIsRefusedBeforeAnyRequest() {
		String[][] cases = {
				{ " ", "alice-pass", "请输入邮箱地址！" },
				{ "alice", "alice-pass", "邮箱地址格式错误！" },
				{ "alice@mail", "alice-pass", "邮箱地址格式错误！" },
				{ "alice@team.example.", "alice-pass", "邮箱地址格式错误！" },
				{ "alice@team.example", "", "请输入密码！" },
				{ "alice@team.example", "alice", "邮箱密码格式错误，请输入6-25个字符！" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(create.pd);
		assertNoAccountStored();
	}
}
