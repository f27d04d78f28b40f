package com.norsavan.client;

import android.net.TrafficStats;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The kernel's count of the bytes the app received, which Robolectric reports as unsupported (-1):
 * it grows by {@link #step} each time the app reads it, so each request the app counts
 * (SocketService: a read before, a read after) adds about one step.
 */
@Implements(TrafficStats.class)
public class ShadowUidTraffic extends ShadowTrafficStats {

	public static volatile long step;
	private static final AtomicLong received = new AtomicLong();

	@Implementation
	protected static long getUidRxBytes(int uid) {
		return received.addAndGet(step);
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return 0;
	}
}
