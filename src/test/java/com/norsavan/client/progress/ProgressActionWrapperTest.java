/*
 * Checks ProgressActionWrapper using a plain Activity and a main-looper Handler that records a
 * copy of every message it receives. GUIAction shows a progress dialog, runs the action on another
 * thread and reports one result code to the handler. That code is the wrapper's success code, or,
 * when doAction throws, a code chosen by the exception type. The tests wait by idling the main
 * looper in a loop until enough messages have arrived.
 */
package com.norsavan.client.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OfflineException;
import com.norsavan.data.OutOfTrafficException;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressActionWrapperTest {
	private Activity activity;
	/**
	 * Filled only by handleMessage on the main looper. It is read by the test after the looper has
	 * been idled.
	 */
	private final List<Message> received = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The copy is needed because a Message is recycled once handleMessage returns,
				// which would clear the fields stored in the list.
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		};
	}

	/** An action that fails with the given exception, or succeeds for null. */
	private static class Action extends ProgressAction {
		final Exception failure;
		/**
		 * volatile because the worker thread writes it and the test thread reads it.
		 */
		volatile Thread ranOn;

		Action(Exception failure) {
			this.failure = failure;
			// The text set here becomes the dialog message, which the first test expects to be
			// "working".
			setText("working");
		}

		@Override
		public void doAction() throws Exception {
			ranOn = Thread.currentThread();
			if (failure != null)
				throw failure;
		}
	}

	/**
	 * Polls up to 500 times at 10 ms each, about 5 s, idling the looper on each pass. The final 50
	 * ms sleep and idle let a late extra message arrive, so the size asserts can catch a second
	 * report.
	 */
	private void waitForMessages(int count) throws InterruptedException {
		for (int i = 0; i < 500 && received.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int runAndGetCode(Exception failure) throws InterruptedException {
		received.clear();
		// Each call uses a fresh wrapper with success code 2. Asserting exactly one message shows
		// that a failure sends its error code in place of the success code, not in addition to it.
		new ProgressActionWrapper(activity, handler, new Action(failure), 2).GUIAction();
		waitForMessages(1);
		assertEquals(1, received.size());
		return received.get(0).what;
	}

	@Test
	public void runsTheActionOffTheMainThreadBehindADialogAndSendsTheSuccessCodeOnce() throws Exception {
		Action action = new Action(null);
		// -354248 is the success code handed to the wrapper, and it should come back unchanged.
		ProgressActionWrapper wrapper = new ProgressActionWrapper(activity, handler, action, -354248);
		wrapper.GUIAction();

		// The dialog is already showing right after GUIAction, before any message has been
		// handled.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("working", shadowOf((ProgressDialog) dialog).getMessage().toString());

		waitForMessages(1);
		assertEquals(1, received.size());
		assertEquals(-354248, received.get(0).what);
		// This shows that doAction ran on a thread other than the main looper's.
		assertNotSame(Looper.getMainLooper().getThread(), action.ranOn);

		wrapper.doneProgress();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aFailedActionSendsTheErrorCodeOfItsExceptionInsteadOfTheSuccessCode() throws Exception {
		// Each exception class maps to its own fixed code. ErrorCodeException carries its code
		// with it, and any other exception, such as IllegalStateException, gives -1.
		assertEquals(-1234, runAndGetCode(new OutOfTrafficException("traffic")));
		assertEquals(-23523, runAndGetCode(new OfflineException("offline")));
		assertEquals(-1235, runAndGetCode(new NetworkUnavailableException("net")));
		assertEquals(-32234, runAndGetCode(new ConnectException("refused")));
		assertEquals(-354278, runAndGetCode(new ErrorCodeException("", -354278)));
		assertEquals(-1, runAndGetCode(new IllegalStateException("bug")));
	}

	@Test
	public void anActionBuiltWithAHandlerPostsToItAndTheThreeArgumentWrapperReportsThere() throws Exception {
		// Built with the handler, so sendMessage inside doAction posts straight to it.
		ProgressAction withHandler = new ProgressAction(handler) {
			@Override
			public void doAction() throws Exception {
				sendMessage(-354233, "payload");
			}
		};
		// The three-argument wrapper takes its handler from the action, and 7 is its success code.
		new ProgressActionWrapper(activity, withHandler, 7).GUIAction();
		waitForMessages(2);

		assertEquals(2, received.size());
		// The action's own message arrives first and the success code second, so success is
		// reported only after doAction returns.
		assertEquals(-354233, received.get(0).what);
		assertEquals("payload", received.get(0).obj);
		assertEquals(7, received.get(1).what);
	}
}
