/*
 * Tests the settings hub Setting: which page it shows in its content frame for each starter and
 * each account count, how Back moves between the account list and one account's page, and what the
 * per-account mail page stores. setUp starts a full mail stub and points the app at it; every test
 * then logs in alice first. Stored values are read back through SettingsRun queries and again
 * after SettingsRun.restart, and the last test stops the stub mid-run to reach the error path.
 */
package com.norsavan.client;

import static com.norsavan.client.SettingsRun.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.client.setting.SettingAccount;
import com.norsavan.data.GlobleData;
import com.norsavan.stub.StubMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings hub (Setting), its starters, and the per-account mail settings page (SettingMail). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Also used mid-test: the folder test stops it to make the server unreachable, and tearDown
	 * stops it again.
	 */
	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		SettingsRun.newProcess();
		stub = AppRun.startStub();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * The title bar names the shown account, or the system page when that tab is up.
	 */
	private static String title(Setting s) {
		return ((TextView) s.findViewById(R.id.textView_title_text)).getText().toString();
	}

	/**
	 * Checks that exactly one page is in the content frame before returning it, so a tab switch
	 * that adds a page without removing the old one fails here.
	 */
	private static View page(Setting s) {
		assertEquals(1, s.content.getChildCount());
		return s.content.getChildAt(0);
	}

	/**
	 * ShowMenu's "settings" opens the hub on the mail tab; with one account that is the account's
	 * own page. The tabs switch between it and the system page.
	 */
	@Test
	public void hubFromShowMenuShowsTheOnlyAccountsPageAndSwitchesTabs() {
		// With only alice, grid position 3 opens Setting directly on settingMail[0], with no
		// account list in between.
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);

		assertEquals("邮箱帐户：  alice@team.example", title(setting));
		assertSame(setting.settingMail[0].getView(), page(setting));
		assertEquals(View.VISIBLE, setting.accountLayout.getVisibility());

		// The active tab's label turns white, and the account bar is hidden while the system page
		// is up.
		setting.btnSys.performClick();
		assertSame(setting.settingSys.getView(), page(setting));
		assertEquals(setting.getString(R.string.setting_system_setting_str), title(setting));
		assertEquals(Color.WHITE, setting.btnSys.getCurrentTextColor());
		assertEquals(View.GONE, setting.accountLayout.getVisibility());

		setting.btnMail.performClick();
		assertSame(setting.settingMail[0].getView(), page(setting));
		assertEquals(Color.WHITE, setting.btnMail.getCurrentTextColor());
	}

	/**
	 * With two accounts the mail tab lists them and Back on an account's page returns to the list;
	 * opened for one account from its folder list (tosetting, index, isFromMc) Back leaves the hub.
	 * The mail center's menu opens the list; the account's mail list opens its page.
	 */
	@Test
	public void withTwoAccountsTheStartersOpenTheListOrOneAccountsPage() {
		// Dave must exist on the stub before SettingsRun.addAccount adds him locally; two accounts
		// make the mail tab show the list.
		stub.store().addAccount("dave@other.example", "dave-pass");
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		SettingsRun.addAccount("dave@other.example", "dave-pass");

		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		SettingAccount list = setting.settingAccount;
		assertSame(list.getView(), page(setting));
		assertEquals(2, list.list.getAdapter().getCount());
		// Tapping row 1 shows dave's page and sets settingMailIndex to 1; the first Back returns
		// to the list, the second finishes the hub.
		list.list.getAdapter().getView(1, null, list.list).performClick();
		assertEquals("邮箱帐户：  dave@other.example", title(setting));
		assertEquals(1, setting.settingMailIndex);
		setting.onBackPressed();
		assertSame(list.getView(), page(setting));
		assertFalse(setting.isFinishing());
		setting.onBackPressed();
		assertTrue(setting.isFinishing());

		MailCenter mc = AppRun.open(new Intent(AppRun.app(), MailCenter.class));
		// MailCenter's settings item starts Setting with toaccount true, the list rather than one
		// account.
		shadowOf(mc).clickMenuItem(R.id.mc_mailsetting);
		Intent toAccount = AppRun.nextActivity();
		assertEquals(Setting.class.getName(), toAccount.getComponent().getClassName());
		assertTrue(toAccount.getBooleanExtra("toaccount", false));

		ListView accounts = mc.getListView();
		// Row 1's open-folder button leads to dave's ShowFolderList; its settings item opens the
		// hub for index 1, where a single Back finishes it because there is no list to return to.
		accounts.getAdapter().getView(1, null, accounts).findViewById(R.id.mc_item_btn_openfolder).performClick();
		ShowFolderList folders = AppRun.openNext(ShowFolderList.class);
		shadowOf(folders).clickMenuItem(R.id.sfl_item_setmail);
		Setting forDave = AppRun.openNext(Setting.class);
		assertEquals("邮箱帐户：  dave@other.example", title(forDave));
		assertSame(forDave.settingMail[1].getView(), page(forDave));
		forDave.onBackPressed();
		assertTrue(forDave.isFinishing());

		// INBOX's position in m_data is found by name rather than assumed; the loop relies on
		// INBOX being present.
		int inbox = 0;
		while (!"INBOX".equals(folders.m_data.get(inbox).getFullname())) {
			inbox++;
		}
		folders.m_lv.performItemClick(null, inbox, inbox);
		ShowMailList mails = AppRun.openNext(ShowMailList.class);
		// ShowMailList's settings item starts Setting with index 1 and both tosetting and isFromMc
		// true, the extras that make Back leave the hub.
		shadowOf(mails).clickMenuItem(R.id.sml_menu_setting);
		Intent fromMails = AppRun.nextActivity();
		assertEquals(Setting.class.getName(), fromMails.getComponent().getClassName());
		assertEquals(1, fromMails.getIntExtra("index", -1));
		assertTrue(fromMails.getBooleanExtra("tosetting", false) && fromMails.getBooleanExtra("isFromMc", false));
	}

	/**
	 * The mail page saves the receive frequency to account_property and the INBOX and fax fetch
	 * counts to folder at once; the next start reads them back. Its signature row opens SignUser
	 * for the account.
	 */
	@Test
	public void mailPageSavesFrequencyAndFetchCountsAndOpensTheSignatures() {
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		View page = page(setting);

		// Each row opens a choice dialog: frequency choice 1 stores 5 in mail_rec_freq, inbox
		// choice 3 stores 50 for INBOX and fax choice 1 stores 10 for INBOX.Fax, and each row text
		// shows its choice.
		page.findViewById(R.id.setting_mail_fre_layout).performClick();
		choose(1);
		page.findViewById(R.id.setting_mail_inbox_layout).performClick();
		choose(3);
		page.findViewById(R.id.setting_mail_fax_layout).performClick();
		choose(1);
		assertEquals("每5分钟", ((TextView) page.findViewById(R.id.setting_mail_txtFre)).getText().toString());
		assertEquals("最近50封", ((TextView) page.findViewById(R.id.setting_mail_txtInbox)).getText().toString());
		assertEquals("最近10封", ((TextView) page.findViewById(R.id.setting_mail_txtFax)).getText().toString());
		assertEquals("5", SettingsRun.accountProperty("alice@team.example", "mail_rec_freq"));
		assertEquals(50, SettingsRun.mailNum("alice@team.example", "INBOX"));
		assertEquals(10, SettingsRun.mailNum("alice@team.example", "INBOX.Fax"));

		// The signature row starts SignUser with SIGN_EDIT_INDEX set to the account's index, 0
		// here.
		page.findViewById(R.id.setting_mail_sign_layout).performClick();
		Intent sign = AppRun.nextActivity();
		assertEquals(SignUser.class.getName(), sign.getComponent().getClassName());
		assertEquals(0, sign.getIntExtra(SignUser.SIGN_EDIT_INDEX, -1));

		// After the restart recvTime and the INBOX count come from the stored rows, and a hub
		// opened with toaccount shows alice's page with the same texts, as she is the only
		// account.
		SettingsRun.restart();
		assertEquals(5, GlobleData.getAccountByIndex(AppRun.app(), 0).recvTime);
		assertEquals(50, GlobleData.getAccountByIndex(AppRun.app(), 0).getFolderByFullName("INBOX").getMailNum());
		View again = page(AppRun.open(new Intent(AppRun.app(), Setting.class).putExtra("toaccount", true)));
		assertEquals("每5分钟", ((TextView) again.findViewById(R.id.setting_mail_txtFre)).getText().toString());
		assertEquals("最近10封", ((TextView) again.findViewById(R.id.setting_mail_txtFax)).getText().toString());
	}

	/**
	 * Opening the self-defined folders asks the server for the folder list (FolderListEx), stores
	 * the new folders and lists them; a folder's fetch count is saved to folder at once. With the
	 * server unreachable the list stays closed and the error is shown.
	 */
	@Test
	public void selfDefinedFoldersComeFromTheServerAndTheirFetchCountIsSaved() {
		ShowMenu menu = AppRun.loginFirstAccount("alice@team.example", "alice-pass");
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		Setting setting = AppRun.openNext(Setting.class);
		View page = page(setting);
		ListView folders = (ListView) page.findViewById(R.id.setting_mail_listFolder);

		// Expanding the self-defined folders row fetches the list off the calling thread, so the
		// test waits for the list to become visible; the stub supplies two folders, Work first.
		page.findViewById(R.id.setting_mail_custom_layout).performClick();
		AppRun.waitFor("the folder list", () -> folders.getVisibility() == View.VISIBLE);
		assertEquals(2, folders.getAdapter().getCount());
		View work = folders.getAdapter().getView(0, null, folders);
		assertEquals("Work", ((TextView) work.findViewById(R.id.setting_custom_folder_txtFolder_label)).getText().toString());
		// Choice 2 on a folder row stores 30 in folder for INBOX.Work and updates the in-memory
		// folder as well.
		work.findViewById(R.id.relativeLayout1).performClick();
		choose(2);
		assertEquals("最近30封", ((TextView) work.findViewById(R.id.setting_custom_folder_txtFolder)).getText().toString());
		assertEquals(30, SettingsRun.mailNum("alice@team.example", "INBOX.Work"));
		assertEquals(30, GlobleData.getAccountByIndex(setting, 0).getFolderByFullName("INBOX.Work").getMailNum());

		// A second tap collapses the expanded list.
		page.findViewById(R.id.setting_mail_custom_layout).performClick();
		assertEquals(View.GONE, folders.getVisibility());

		// With the stub stopped, expanding again must fail: the toast text is matched exactly,
		// trailing space included, and the list stays hidden.
		stub.stop();
		page.findViewById(R.id.setting_mail_custom_layout).performClick();
		AppRun.waitFor("the error", () -> "连接服务器失败，请检查网络连接是否正常！ ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, folders.getVisibility());
	}
}
