/*
 * Implements ICompress by passing the input to DataUtils.Convert with 12; a
 * NotSupportConvertException yields an empty array.
 */
package com.norsavan.client.util;

import java.io.IOException;

import org.calneno.server.data.DataUtils;
import org.calneno.server.data.NotSupportConvertException;

public class SevenZipDesAndComAdapter implements ICompress {

	@Override
	public byte[] compress(byte[] intput) throws IOException {
		byte[] tmp;
		try {
			tmp = DataUtils.Convert(intput, 12);
		} catch (NotSupportConvertException e) {
			e.printStackTrace();
			tmp = new byte[0];
		}
		return tmp;
	}

}
