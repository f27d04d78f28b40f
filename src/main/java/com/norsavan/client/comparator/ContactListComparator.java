/*
 * Orders ContactData objects by their names through ZzyUtil.compareFixedString; ContactSort uses
 * this order to sort contact lists.
 */
package com.norsavan.client.comparator;

import com.norsavan.client.util.ZzyUtil;

import java.util.Comparator;

import org.calneno.server.data.ContactData;

public class ContactListComparator implements Comparator<ContactData> {


	@Override
	public int compare(ContactData lhs, ContactData rhs) {
		return ZzyUtil.compareFixedString(lhs.getNames(), rhs.getNames());
	}

}
