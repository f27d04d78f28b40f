/*
 * Sorts a ContactList's parallel names, email and phone arrays by name. The first count entries
 * are copied into ContactData objects and sorted with ContactListComparator. They are then written
 * into new arrays of length count, so all three arrays stay aligned.
 */
package com.norsavan.client.contact;

import com.norsavan.client.comparator.ContactListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calneno.server.data.ContactData;
import org.calneno.server.data.ContactList;

public class ContactSort {
	public static void sort(ContactList list) {
		List<ContactData> contactList = convertArrayToList(list);
		ContactListComparator contactListComparator = new ContactListComparator();
		// Collections.sort is stable, so contacts with equal names keep their relative order.
		Collections.sort(contactList, contactListComparator);
		convertListToArray(contactList, list);
	}

	private static List<ContactData> convertArrayToList(ContactList list) {
		List<ContactData> contactList = new ArrayList<ContactData>();
		ContactData data;
		// Each array must hold at least count entries.
		for (int i = 0; i < list.count; i++) {
			data = new ContactData();
			data.setEmail(list.email[i]);
			data.setNames(list.names[i]);
			data.setPhone(list.phone[i]);
			contactList.add(data);
		}
		return contactList;
	}

	private static void convertListToArray(List<ContactData> contactList,
			ContactList list) {
		// With count zero or below, the original arrays are left as they are.
		if(list.count>0){
			list.names = new String[list.count];
			list.email = new String[list.count];
			list.phone = new String[list.count];
			ContactData data=null;
			for (int i = 0; i < contactList.size(); i++) {
				data = contactList.get(i);
				list.names[i] = data.getNames();
				list.email[i] = data.getEmail();
				list.phone[i] = data.getPhone();
			}
		}
	}
}
