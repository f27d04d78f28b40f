package com.norsavan.client.dbpojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.norsavan.client.database.AccountDB;
import com.norsavan.client.database.ContactDB;
import com.norsavan.client.database.ContactGroupDB;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.MailContentDB;
import com.norsavan.client.database.SignatureDB;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each pojo is written and read back through the DB class that maps it, on the schema
 * DatabaseHelper creates, so a getter or setter bound to the wrong column fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class DbPojoRoundTripTest {

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db = helper.getWritableDatabase();
	}

	@After
	public void tearDown() {
		helper.close();
	}

	@Test
	public void accountRoundTrip() {
		AccountDB accountDB = new AccountDB(db);
		Account a = new Account();
		a.setName("alice@mail.example");
		a.setPassword("c2VjcmV0MQ==");
		a.setDefault(true);
		a.setAddTime(new Date(1300000000123L));
		long id = accountDB.addAccount(a);
		assertTrue(id > 0);

		Account back = accountDB.findAccountById(id);
		assertEquals(id, back.getId());
		assertEquals("alice@mail.example", back.getName());
		assertEquals("c2VjcmV0MQ==", back.getPassword());
		assertTrue(back.isDefault());
		assertEquals(1300000000123L, back.getAddTime().getTime());

		a.setDefault(false);
		accountDB.updateAccountById(a, id);
		assertFalse(accountDB.findAccountByName("alice@mail.example").isDefault());
	}

	@Test
	public void signatureRoundTrip() {
		SignatureDB signatureDB = new SignatureDB(db);
		Signature s = new Signature();
		s.setAccountId(4);
		s.setName("work");
		s.setContent("Regards, Alice");
		s.setDefault(true);
		s.setAddTime(new Date(1300000000456L));
		long id = signatureDB.addSignature(s);

		Signature back = signatureDB.findSignatureById(id);
		assertEquals(id, back.getId());
		assertEquals(4, back.getAccountId());
		assertEquals("work", back.getName());
		assertEquals("Regards, Alice", back.getContent());
		assertTrue(back.isDefault());
		assertEquals(1300000000456L, back.getAddTime().getTime());
		assertEquals(id, signatureDB.getDefaultSignature(4).getId());
	}

	@Test
	public void mailContentRoundTrip() {
		MailContentDB mailContentDB = new MailContentDB(db);
		MailContent c = new MailContent();
		c.setContent("plain body");
		c.setHtmlContent("<p>html body</p>");
		long id = mailContentDB.addMailContent(c, 12, 4);

		MailContent back = mailContentDB.findAccountByMailId(12);
		assertEquals(id, back.getId());
		assertEquals(12, back.getMailId());
		assertEquals(4, back.getAccountId());
		assertEquals("plain body", back.getContent());
		assertEquals("<p>html body</p>", back.getHtmlContent());
	}

	@Test
	public void contactGroupAndContactRoundTrip() {
		ContactGroupDB groupDB = new ContactGroupDB(db);
		ContactGroup g = new ContactGroup();
		g.setParentId(2);
		g.setServerId(31);
		g.setServerParentId(30);
		g.setAccountId(4);
		g.setName("friends");
		g.setDepth((short) 1);
		g.setType((short) 5);
		long groupId = groupDB.addContactGroup(g);

		ContactGroup gBack = groupDB.findContactGroupById(groupId);
		assertEquals(2, gBack.getParentId());
		assertEquals(31, gBack.getServerId());
		assertEquals(30, gBack.getServerParentId());
		assertEquals(4, gBack.getAccountId());
		assertEquals("friends", gBack.getName());
		assertEquals(1, gBack.getDepth());
		assertEquals(5, gBack.getType());
		assertEquals(groupId, groupDB.findContactGroupIdByAccountId(4, 5));

		ContactDB contactDB = new ContactDB(db);
		Contact c = new Contact();
		c.setGroupId(groupId);
		c.setServerId(77);
		c.setName("Bob");
		c.setEmail("bob@other.example");
		c.setPhone("555-0100");
		c.setCallNumber(3);
		c.setCallTime(new Date(1300000000789L));
		c.setAccountId(4);
		long contactId = contactDB.addContact(c);

		Contact cBack = contactDB.findContactById(contactId);
		assertEquals(groupId, cBack.getGroupId());
		assertEquals(77, cBack.getServerId());
		assertEquals("Bob", cBack.getName());
		assertEquals("bob@other.example", cBack.getEmail());
		assertEquals("555-0100", cBack.getPhone());
		assertEquals(3, cBack.getCallNumber());
		assertEquals(1300000000789L, cBack.getCallTime().getTime());
		assertEquals(4, cBack.getAccountId());
		assertEquals("Bob", contactDB.findContactNameByEmail("bob@other"));
	}
}
