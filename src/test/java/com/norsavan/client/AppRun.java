package com.norsavan.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;
import com.norsavan.stub.StubMailServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as Android would, under Robolectric, against the stub mail server on loopback:
 * activities and services that the app starts are built from the intents it sends.
 */
public class AppRun {

	public static StubMailServer startStub() throws Exception {
		StubMailServer stub = new StubMailServer(Paths.get("stubs/accounts.txt"));
		stub.start();
		return stub;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * What the user does on the server setting screen before the first login: the directory
	 * server, and the update server, are this machine. Also grants the manifest's permissions, as an install does for
	 * targetSdkVersion 22.
	 */
	public static void pointAtStub() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ServerSetting ss = ServerSetting.getInstance();
		ss.readServerSetting(app());
		ss.setServerAdd("127.0.0.1");
		ss.setServerPort(StubMailServer.DIRECTORY_PORT);
		GlobleData.UPDATE_HOST = "127.0.0.1";
	}

	/**
	 * For tests whose jobs use only the directory server (login, device registration, server
	 * list, push registration): a stub on free ports, so it can run beside other stubs, and the
	 * server setting pointed at its directory port as pointAtStub() does. Mail calls still go to
	 * port 6666 of the listed host.
	 */
	public static StubMailServer startDirectoryStub() throws Exception {
		StubMailServer stub = new StubMailServer(Paths.get("stubs/accounts.txt"), "127.0.0.1", 0, 0);
		stub.start();
		pointAtStub();
		ServerSetting.getInstance().setServerPort(stub.directoryPort());
		return stub;
	}

	/**
	 * What ActivityManager reports while the user has the app in front: its activity tops the
	 * running tasks (ZzyUtil.isClientRunTop), so app-wide toasts and dialogs are shown.
	 */
	public static void appOnTop() {
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		top.topActivity = new android.content.ComponentName(app(), ShowMenu.class);
		shadowOf((android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(top));
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts, waiting for it. */
	public static Intent nextActivity() {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity of the intent as Android would, up to resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the next activity the app starts, checking its class. */
	public static <T extends Activity> T openNext(Class<T> expected) {
		Intent intent = nextActivity();
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but the app started " + intent.getComponent().getClassName());
		}
		return open(intent);
	}

	/** Creates and starts the next service the app starts, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T startNextService(Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " to be started", () -> {
			Intent i = shadowOf(app()).getNextStartedService();
			if (i != null && expected.getName().equals(i.getComponent().getClassName())) {
				next[0] = i;
			}
			return next[0] != null;
		});
		return Robolectric.buildService(expected, next[0]).create().startCommand(0, 1).get();
	}

	/**
	 * What StartTest does: the app's first start, the login of the account on CreateAccount, up to
	 * ShowMenu, with MailService started and the device registered (GlobleData.IHOST2 known).
	 */
	public static ShowMenu loginFirstAccount(String user, String password) {
		launch();
		CreateAccount create = openNext(CreateAccount.class);
		startNextService(com.norsavan.client.service.MailService.class);
		create.account_user.setText(user);
		create.account_password.setText(password);
		create.findViewById(R.id.loginBtn).performClick();
		ShowMenu menu = openNext(ShowMenu.class);
		waitFor("device registration", () -> com.norsavan.data.GlobleData.sequence > 0
				&& "127.0.0.1".equals(com.norsavan.data.GlobleData.IHOST2));
		return menu;
	}

	/**
	 * The app started again in a new process, as far as the start reads it: the login flags and
	 * the local password are back at their initial values, so the launcher reads the DB, the
	 * system properties and the server setting again and routes from them. The server address
	 * statics are left as they are, since the test's MailService threads go on running.
	 */
	public static WSClientActivity restart() {
		com.norsavan.data.GlobleData.IS_LOGIN = false;
		com.norsavan.data.GlobleData.IS_LOGIN_SHOWMENU = false;
		com.norsavan.data.GlobleData.localPass = "";
		return launch();
	}

	/** The launcher's intent: the app's start. */
	public static WSClientActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app(), WSClientActivity.class.getName());
		WSClientActivity a = Robolectric.buildActivity(WSClientActivity.class, intent).setup().get();
		assertNotNull(a);
		return a;
	}
}
