package org.calneno.server.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FolderListTest {

	@Test
	public void folderListRoundTrips() throws Exception {
		FolderList fl = new FolderList();
		fl.ReturnCode = -7;
		fl.folders = new String[] { "INBOX", "INBOX.工作", "INBOX.Work.Sub" };
		fl.count = fl.folders.length;

		FolderList ret = new FolderList().fromBytes(fl.convertToBytes());
		assertEquals(-7, ret.ReturnCode);
		assertEquals(3, ret.count);
		assertArrayEquals(fl.folders, ret.folders);
	}
}
