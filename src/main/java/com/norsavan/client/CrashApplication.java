package com.norsavan.client;

import android.app.Application;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The application object (named in the manifest). It owns the ApplicationHandler that shows the
 * app-wide results of background work, and writes a crash log for uncaught exceptions before the
 * previous default handler ends the process.
 */
public class CrashApplication extends Application {
	private static final String CRASH_LOG_FILE_NAME = "crash.log";
	private static final String CRASH_ZIP_FILE_NAME = "crash_log.zip";

	/** The files dir, known once onCreate has run. */
	private static File logDir;

	private ApplicationHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		logDir = getFilesDir();
		handler = new ApplicationHandler(this);
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeCrashLog(thread, ex);
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}

	/**
	 * Hands msg to the ApplicationHandler, which handles it on the main thread.
	 */
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Sends what with msg as obj to the ApplicationHandler, e.g. (3, null) for "no unread mail".
	 */
	public void sendShowToastMessage(int what, String msg) {
		handler.sendMessage(handler.obtainMessage(what, msg));
	}

	/**
	 * Zips the crash log, if there is one, and returns the zip's path. The file at that path may
	 * be absent (no crash yet), so callers check for it; before onCreate the path is "".
	 */
	public static synchronized String getZipLogFilePath() {
		if (logDir == null)
			return "";
		File log = new File(logDir, CRASH_LOG_FILE_NAME);
		File zip = new File(logDir, CRASH_ZIP_FILE_NAME);
		if (log.exists()) {
			try {
				zipFile(log, zip);
			} catch (IOException e) {
				e.printStackTrace();
				zip.delete();
			}
		}
		return zip.getPath();
	}

	/**
	 * Appends the time, thread and stack trace of ex to the crash log. Never throws, so the
	 * previous handler always runs.
	 */
	private static synchronized void writeCrashLog(Thread thread, Throwable ex) {
		if (logDir == null)
			return;
		File log = new File(logDir, CRASH_LOG_FILE_NAME);
		Writer writer = null;
		try {
			writer = new FileWriter(log, true);
			writer.write(new Date() + " thread:" + thread.getName() + "\n");
			PrintWriter pw = new PrintWriter(writer);
			ex.printStackTrace(pw);
			pw.println();
			pw.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void zipFile(File src, File zip) throws IOException {
		InputStream in = new FileInputStream(src);
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zip));
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buf = new byte[8 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}
}
