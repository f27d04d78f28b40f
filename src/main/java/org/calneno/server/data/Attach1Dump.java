package org.calneno.server.data;

/**
 * Sample attachment bytes for the manual compression test in SevenZipHelper.main.
 */
public class Attach1Dump {
	public static byte[] attach1 = ("Attach1Dump sample attachment. "
			+ "Attach1Dump sample attachment. "
			+ "Attach1Dump sample attachment.\n").getBytes();
}
