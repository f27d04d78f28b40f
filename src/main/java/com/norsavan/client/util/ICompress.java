/*
 * Declares one operation: compress a byte array, possibly throwing IOException.
 */
package com.norsavan.client.util;

import java.io.IOException;

public interface ICompress {
	public byte[] compress(byte[] bytes) throws IOException;
}
