package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsavan.client.service.MailService;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;
import com.norsavan.stub.StubMailServer;

import java.nio.file.Paths;

import org.calneno.server.data.GlobalData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server address and port saved on the server setting screen are kept over a restart
 * and the first login goes there. The stub's directory server listens on a free port, which the
 * user types in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingRestartTest {

	private StubMailServer stub;

	@Before
	public void setUp() throws Exception {
		stub = new StubMailServer(Paths.get("stubs/accounts.txt"), "127.0.0.1", 0, 0);
		stub.start();
		AppRun.pointAtStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void savedServerSurvivesARestartAndTheLoginUsesIt() {
		AppRun.launch();
		CreateAccount create = AppRun.openNext(CreateAccount.class);
		ServerSettingActivity screen = ServerSettingActivityTest.openFromCreateAccount(create, "alice@team.example");
		ServerSettingActivityTest.type(screen, "127.0.0.1", "" + stub.directoryPort());
		screen.findViewById(R.id.serverSettingSaveBtn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(stub.directoryPort(), GlobalData.SOCKET_SERVER_PORT_IHOST);

		// a new process starts from the built-in server until the start reads the saved one
		GlobleData.IHOST = ServerSetting.getInstance().getServerAddByName("");
		GlobalData.SOCKET_SERVER_PORT_IHOST = StubMailServer.DIRECTORY_PORT;
		AppRun.restart();
		create = AppRun.openNext(CreateAccount.class);
		assertEquals("127.0.0.1", GlobleData.IHOST);
		assertEquals(stub.directoryPort(), GlobalData.SOCKET_SERVER_PORT_IHOST);
		screen = ServerSettingActivityTest.openFromCreateAccount(create, "alice@team.example");
		assertEquals("" + stub.directoryPort(), ServerSettingActivityTest.shown(screen, R.id.editServerPortEt));
		screen.findViewById(R.id.serverSettingCancelBtn).performClick();

		AppRun.startNextService(MailService.class);
		create.account_password.setText("alice-pass");
		create.findViewById(R.id.loginBtn).performClick();
		AppRun.openNext(ShowMenu.class);
		assertTrue(stub.store().isPushRegistered("alice@team.example"));
	}
}
