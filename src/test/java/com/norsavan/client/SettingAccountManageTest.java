package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;
import com.norsavan.stub.StubMailStore.PushRegistration;

import java.util.ArrayList;
import java.util.List;

import org.calneno.server.data.GlobalData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Account management (SettingAccountManage, CreateAccount from settings, DelAccountAction), opened
 * from ShowMenu's "account management".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountManageTest {

	private StubMailServer stub;
	private ShowMenu menu;

	@Before
	public void setUp() throws Exception {
		SettingsRun.newProcess();
		stub = AppRun.startDirectoryStub();
		menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private SettingAccountManage accounts() {
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		return AppRun.openNext(SettingAccountManage.class);
	}

	private static View row(SettingAccountManage m, int i) {
		ListView list = (ListView) m.findViewById(R.id.setting_account_manage_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String isDefault(String user) {
		return SettingsRun.query("select isdefault from account where name = ?", user);
	}

	private List<String> pushes(String user, int action) {
		List<String> l = new ArrayList<String>();
		for (PushRegistration p : stub.store().pushRegistrations()) {
			if (p.account.equals(user) && p.action == action) {
				l.add(p.toString());
			}
		}
		return l;
	}

	/**
	 * "Add" opens CreateAccount for a new account; it is validated and registered for push on the
	 * server, stored with its folders, and the app goes on to the mail center.
	 */
	@Test
	public void addsAnAccount() {
		SettingAccountManage m = accounts();
		assertEquals(1, SettingAccountManage.data.size());
		assertEquals(View.VISIBLE, row(m, 0).findViewById(R.id.setting_account_manage_is_moren).getVisibility());
		m.findViewById(R.id.setting_account_manage_btnAdd).performClick();
		assertTrue(m.isFinishing());
		CreateAccount create = AppRun.openNext(CreateAccount.class);
		assertEquals(-1, create.getIntent().getIntExtra("index", 0));
		create.account_user.setText("Bob@team.example");
		create.account_password.setText("bob-pass");
		create.findViewById(R.id.button_create_account_submit).performClick();

		assertEquals(MailCenter.class.getName(), AppRun.nextActivity().getComponent().getClassName());
		assertEquals(2, GlobleData.getAccountSize());
		assertEquals("bob@team.example", GlobleData.getAccountByIndex(menu, 1).username);
		assertEquals("0", isDefault("bob@team.example"));
		assertEquals(ZzyUtil.encodeFun("bob-pass".getBytes()),
				SettingsRun.query("select password from account where name = ?", "bob@team.example"));
		assertEquals("7", SettingsRun.query("select count(*) from folder f join account a on f.account_id = a._id where a.name = ?",
				"bob@team.example"));
		assertTrue(stub.store().isPushRegistered("bob@team.example"));
	}

	/**
	 * Adding is refused, before any server call, for a name already added, for a central-domain
	 * name next to an own-server account (the host rule), and beyond five accounts.
	 */
	@Test
	public void addingFollowsTheDuplicateHostAndFiveAccountRules() {
		SettingAccountManage m = accounts();
		m.findViewById(R.id.setting_account_manage_btnAdd).performClick();
		CreateAccount create = AppRun.openNext(CreateAccount.class);
		create.account_user.setText("alice@team.example");
		create.account_password.setText("alice-pass");
		create.findViewById(R.id.button_create_account_submit).performClick();
		assertEquals("邮箱帐户alice@team.example已使用！", ShadowToast.getTextOfLatestToast());

		create.account_user.setText("user9@mail.example");
		create.account_password.setText("user9-pass");
		create.findViewById(R.id.button_create_account_submit).performClick();
		assertEquals(create.getString(R.string.ca_custom_is_exist), ShadowToast.getTextOfLatestToast());
		assertNull(create.pd);

		for (int i = 1; i <= 4; i++) {
			stub.store().addAccount("user" + i + "@other.example", "pass-" + i);
			SettingsRun.addAccount("user" + i + "@other.example", "pass-" + i);
		}
		assertEquals(5, GlobleData.getAccountSize());
		m = accounts();
		m.findViewById(R.id.setting_account_manage_btnAdd).performClick();
		assertEquals(m.getString(R.string.sam_exceed_maxcount_str), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		assertFalse(m.isFinishing());
	}

	/**
	 * A row tap edits that account: the name is fixed; alias, nickname, a password changed on the
	 * server and "default" are validated and saved; the account becomes the first one.
	 */
	@Test
	public void editsAliasNicknamePasswordAndDefault() {
		SettingsRun.addAccount("bob@team.example", "bob-pass");
		SettingAccountManage m = accounts();
		row(m, 1).performClick();
		CreateAccount edit = AppRun.openNext(CreateAccount.class);
		assertEquals("bob@team.example", edit.account_user.getText().toString());
		assertFalse(edit.account_user.isEnabled());
		assertEquals(View.VISIBLE, edit.set_default_account.getVisibility());

		stub.store().setPassword("bob@team.example", "bob-new");
		edit.account_alias.setText("Bob");
		edit.account_name.setText("B. Team");
		edit.account_password.setText("bob-new");
		edit.set_default_account.setChecked(true);
		edit.findViewById(R.id.button_create_account_submit).performClick();

		assertEquals(SettingAccountManage.class.getName(), AppRun.nextActivity().getComponent().getClassName());
		assertEquals("bob@team.example", GlobleData.getAccountByIndex(menu, 0).username);
		assertEquals("1", isDefault("bob@team.example"));
		assertEquals("0", isDefault("alice@team.example"));
		assertEquals(ZzyUtil.encodeFun("bob-new".getBytes()),
				SettingsRun.query("select password from account where name = ?", "bob@team.example"));
		assertEquals("Bob", SettingsRun.accountProperty("bob@team.example", "account_alias"));
		assertEquals("B. Team", SettingsRun.accountProperty("bob@team.example", "account_nickname"));

		SettingsRun.restart();
		assertEquals("bob@team.example", GlobleData.getAccountByIndex(menu, 0).username);
		assertEquals("Bob", GlobleData.getAccountByIndex(menu, 0).alias);
		assertEquals("bob-new", GlobleData.getAccountByIndex(menu, 0).password);
	}

	/**
	 * Checking rows shows the delete bar with the count; deleting unregisters the account's push on
	 * the server (PushRegister action 1) and removes it with its data; when the default goes, the
	 * one left becomes the default.
	 */
	@Test
	public void deletesTheCheckedAccountAndMakesTheOtherTheDefault() {
		SettingsRun.addAccount("bob@team.example", "bob-pass");
		SettingAccountManage m = accounts();
		((CheckBox) row(m, 0).findViewById(R.id.setting_account_manage_check)).performClick();
		assertEquals(View.VISIBLE, m.pop_menu.getVisibility());
		assertEquals("已选：1个", m.slectedCount.getText().toString());
		m.findViewById(R.id.setting_account_manage_btnDel).performClick();
		SettingsRun.ok();

		assertEquals(SettingAccountManage.class.getName(), AppRun.nextActivity().getComponent().getClassName());
		assertEquals(1, pushes("alice@team.example", 1).size());
		assertEquals(1, GlobleData.getAccountSize());
		assertEquals("bob@team.example", GlobleData.getAccountByIndex(menu, 0).username);
		assertNull(isDefault("alice@team.example"));
		assertEquals("1", isDefault("bob@team.example"));
		assertEquals("0", SettingsRun.query("select count(*) from folder f where f.account_id not in (select _id from account)"));
		assertEquals("0", SettingsRun.query("select count(*) from account_property p where p.account_id not in (select _id from account)"));
	}

	/**
	 * Deleting the last account clears the local password and the server setting (back to the
	 * built-in directory address) and leads back to CreateAccount. The user then sets the server
	 * again on the server setting screen, before anything could talk to the built-in address (with
	 * no account the app's background threads do not), and logs in again.
	 */
	@Test
	public void deletingTheLastAccountLeadsBackToCreateAccount() {
		SettingSysLocalpass pass = AppRun.open(new Intent(AppRun.app(), SettingSysLocalpass.class));
		pass.chkLocalpass.performClick();
		pass.txtPass1.setText("1234");
		pass.txtPass2.setText("1234");
		pass.btnSave.performClick();
		AppRun.nextActivity();

		SettingAccountManage m = accounts();
		((CheckBox) row(m, 0).findViewById(R.id.setting_account_manage_check)).performClick();
		m.findViewById(R.id.setting_account_manage_btnDel).performClick();
		SettingsRun.ok();
		Intent next = AppRun.nextActivity();

		assertEquals("192.168.148.77", GlobleData.IHOST);
		assertEquals(CreateAccount.class.getName(), next.getComponent().getClassName());
		assertEquals(0, GlobleData.getAccountSize());
		assertEquals("", SettingsRun.systemProperty("system_password"));
		assertEquals(1, pushes("alice@team.example", 1).size());

		CreateAccount create = AppRun.open(next);
		create.findViewById(R.id.serverSettingBtn).performClick();
		ServerSettingActivity server = AppRun.openNext(ServerSettingActivity.class);
		((TextView) server.findViewById(R.id.editServerAddEt)).setText("127.0.0.1");
		((TextView) server.findViewById(R.id.editServerPortEt)).setText(String.valueOf(stub.directoryPort()));
		server.findViewById(R.id.serverSettingSaveBtn).performClick();
		assertEquals("127.0.0.1", GlobleData.IHOST);
		assertEquals(stub.directoryPort(), GlobalData.SOCKET_SERVER_PORT_IHOST);

		create.account_user.setText("bob@team.example");
		create.account_password.setText("bob-pass");
		create.findViewById(R.id.loginBtn).performClick();
		assertEquals(ShowMenu.class.getName(), AppRun.nextActivity().getComponent().getClassName());
		assertEquals("127.0.0.1", GlobleData.IHOST);
		assertEquals("bob@team.example", GlobleData.getAccountByIndex(menu, 0).username);
	}
}
