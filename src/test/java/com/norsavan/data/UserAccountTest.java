package com.norsavan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.norsavan.client.dbpojo.Folder;

import java.util.List;

import org.junit.Test;

public class UserAccountTest {

	private static Folder folder(long id, String fullName, int total, int unread, int mailNum) {
		Folder f = new Folder();
		f.setId(id);
		f.setName(fullName);
		f.setFullname(fullName);
		f.setTotalCount(total);
		f.setUnReadCount(unread);
		f.setMailNum(mailNum);
		return f;
	}

	private static UserAccount account() {
		UserAccount ua = new UserAccount();
		ua.username = "alice@mail.example";
		ua.m_folderList.add(folder(5, "INBOX", 10, 3, 30));
		ua.m_folderList.add(folder(6, "INBOX.Sent", 4, 1, 30));
		ua.m_folderList.add(folder(7, "INBOX.Work", 2, 2, 0));
		ua.m_folderList.add(folder(8, "INBOX.Fax", 1, 0, 10));
		return ua;
	}

	/** Callers dereference the result at once, so a missing folder must come back as an empty one. */
	@Test
	public void folderLookupsFindTheAccountsFolderOrGiveAnEmptyOneNeverNull() {
		UserAccount ua = account();
		assertSame(ua.m_folderList.get(1), ua.getFolderByFullName("INBOX.Sent"));
		assertSame(ua.m_folderList.get(0), ua.getFolderById(5));

		Folder missingByName = ua.getFolderByFullName("INBOX.Trash");
		assertNotNull(missingByName);
		assertEquals(0, missingByName.getId());
		Folder missingById = ua.getFolderById(99);
		assertNotNull(missingById);
		assertEquals(0, missingById.getId());

		// a copy of a null account (GlobleData.getAccountByIndex with a bad index) has no folders
		UserAccount empty = new UserAccount(null);
		assertEquals(0, empty.getFolderByFullName("INBOX").getId());
		assertEquals(0, empty.getFolderById(5).getId());
	}

	@Test
	public void countersAreSummedFromTheFolders() {
		UserAccount ua = account();
		assertEquals(17, ua.getUserTotalCount());
		assertEquals(10, ua.getMailCount("INBOX"));
		assertEquals(3, ua.getUnreadMailCount("INBOX"));
		assertEquals(1, ua.getUnreadMailCount("INBOX.Sent"));
		// a folder the account lacks counts 0
		assertEquals(0, ua.getMailCount("INBOX.Star"));
		assertEquals(0, ua.getUnreadMailCount("INBOX.Star"));

		ua.getFolderByFullName("INBOX").addMailCount(2, 5);
		assertEquals(22, ua.getUserTotalCount());
		assertEquals(5, ua.getUnreadMailCount("INBOX"));
	}

	/** Local-only folders (Sent) and folders with a receive count of 0 are not fetched. */
	@Test
	public void fetchFoldersAreServerFoldersWithAReceiveCount() {
		List<Folder> fetch = account().getAllFetchMailFolders();
		assertEquals(2, fetch.size());
		assertEquals("INBOX", fetch.get(0).getFullname());
		assertEquals("INBOX.Fax", fetch.get(1).getFullname());
	}

	/** The copy keeps its own folder list: deleting from the live account leaves the copy alone. */
	@Test
	public void deleteFolderRemovesItFromThisAccountOnly() {
		UserAccount live = account();
		UserAccount copy = new UserAccount(live);

		live.deleteFolder(7);
		assertEquals(3, live.m_folderList.size());
		assertEquals(0, live.getFolderById(7).getId());
		assertEquals(15, live.getUserTotalCount());

		assertEquals(4, copy.m_folderList.size());
		assertEquals(7, copy.getFolderById(7).getId());
	}
}
