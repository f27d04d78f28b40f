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
	 * server is this machine. Also grants the manifest's permissions, as an install does for
	 * targetSdkVersion 22.
	 */
	public static void pointAtStub() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ServerSetting ss = ServerSetting.getInstance();
		ss.readServerSetting(app());
		ss.setServerAdd("127.0.0.1");
		ss.setServerPort(StubMailServer.DIRECTORY_PORT);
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
