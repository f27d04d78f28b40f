package com.norsavan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.norsavan.data.GlobleData;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

	/** ApplicationHandler's -5 always clears ISALL; it must get there on the main looper. */
	@Test
	public void messagesAreHandledByTheApplicationHandlerOnTheMainLooper() {
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		GlobleData.ERRORCONLLECTION = "";

		GlobleData.ISALL = true;
		Message msg = new Message();
		msg.what = -5;
		app.sendMessage(msg);
		assertTrue(GlobleData.ISALL);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GlobleData.ISALL);

		GlobleData.ISALL = true;
		app.sendShowToastMessage(-5, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GlobleData.ISALL);
	}

	@Test
	public void anUncaughtExceptionIsLoggedForTheZipAndHandedToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] passedOn = new Throwable[1];
		try {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					passedOn[0] = e;
				}
			});
			// Installs the crash handler on top of the recording one.
			RuntimeEnvironment.getApplication().onCreate();

			assertFalse("no crash yet, so no zip", new File(CrashApplication.getZipLogFilePath()).exists());

			final RuntimeException crash = new RuntimeException("boom in worker");
			Thread worker = new Thread("crashing-worker") {
				@Override
				public void run() {
					throw crash;
				}
			};
			worker.start();
			worker.join();
			assertSame(crash, passedOn[0]);

			File zipFile = new File(CrashApplication.getZipLogFilePath());
			assertTrue(zipFile.exists());
			assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), zipFile.getParentFile());
			ZipFile zip = new ZipFile(zipFile);
			try {
				ZipEntry entry = zip.entries().nextElement();
				InputStream in = zip.getInputStream(entry);
				String log = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				assertTrue(log, log.contains("crashing-worker"));
				assertTrue(log, log.contains("java.lang.RuntimeException: boom in worker"));
			} finally {
				zip.close();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
