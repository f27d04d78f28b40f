package com.norsavan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.calneno.server.data.GlobalData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	/** The initial values of GlobleData.IHOST and GlobalData.SOCKET_SERVER_PORT_IHOST. */
	private static final String DEFAULT_HOST = "192.168.148.77";
	private static final int DEFAULT_PORT = 6665;

	private Application app;
	private ServerSetting ss;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ss = ServerSetting.getInstance();
		ss.readServerSetting(app);
		ss.recoverServerSetting();
	}

	/** A restart starts from the initial statics; readServerSetting must bring back what was set. */
	private void restart() {
		GlobleData.IHOST = DEFAULT_HOST;
		GlobalData.SOCKET_SERVER_PORT_IHOST = DEFAULT_PORT;
		ServerSetting.getInstance().readServerSetting(app);
	}

	@Test
	public void setAddressAndPortAreInUseAtOnceAndSurviveARestart() {
		ss.setServerAdd("mail.own.example");
		ss.setServerPort(7001);
		assertEquals("mail.own.example", GlobleData.IHOST);
		assertEquals(7001, GlobalData.SOCKET_SERVER_PORT_IHOST);

		restart();
		assertEquals("mail.own.example", GlobleData.IHOST);
		assertEquals(7001, GlobalData.SOCKET_SERVER_PORT_IHOST);
	}

	@Test
	public void recoverRestoresTheDefaultsAndForgetsTheStoredServer() {
		ss.setServerAdd("mail.own.example");
		ss.setServerPort(7001);

		ss.recoverServerSetting();
		assertEquals(DEFAULT_HOST, GlobleData.IHOST);
		assertEquals(DEFAULT_PORT, GlobalData.SOCKET_SERVER_PORT_IHOST);

		restart();
		assertEquals(DEFAULT_HOST, GlobleData.IHOST);
		assertEquals(DEFAULT_PORT, GlobalData.SOCKET_SERVER_PORT_IHOST);
	}

	/**
	 * Before login CreateAccount sets the server from getServerAdd(name): the central host for a
	 * system mailbox address, the initial host for others, and an own server once one was entered.
	 */
	@Test
	public void serverForANameFollowsItsDomainUntilAnOwnServerIsSet() {
		assertTrue(ss.isZzyAccount("User9@Mail.Example"));
		assertFalse(ss.isZzyAccount("bob@other.example"));
		assertFalse(ss.isZzyAccount("mail.example"));

		assertEquals("central.mail.example", ss.getServerAdd("user9@mail.example"));
		assertEquals(DEFAULT_HOST, ss.getServerAdd("bob@other.example"));
		assertEquals(DEFAULT_PORT, ss.getServerPort("bob@other.example"));

		// the central host is a built-in choice, so another name still gets its own default
		ss.setServerAdd(ss.getServerAdd("user9@mail.example"));
		assertEquals(DEFAULT_HOST, ss.getServerAdd("bob@other.example"));

		ss.setServerAdd("mail.own.example");
		ss.setServerPort(7001);
		assertEquals("mail.own.example", ss.getServerAdd("user9@mail.example"));
		assertEquals(7001, ss.getServerPort("bob@other.example"));
		// the restore button still offers the built-in values
		assertEquals("central.mail.example", ss.getServerAddByName("user9@mail.example"));
		assertEquals(DEFAULT_PORT, ss.getServerPortByName("user9@mail.example"));
	}
}
