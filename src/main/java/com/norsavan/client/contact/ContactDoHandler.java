/*
 * Static helpers for the account list screen: build one row map per account plus a trailing
 * phone-contacts row, open the contact screen for a chosen row, and redraw the list.
 */
package com.norsavan.client.contact;

import android.content.Intent;

import com.norsavan.client.ContactUser;
import com.norsavan.client.ContactUserMain;
import com.norsavan.client.R;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactDoHandler {
	public static void fetchData(ContactUserMain context) {

		int len = GlobleData.getAccountSize();
		context.data = new ArrayList<Map<String, Object>>();
		context.data.clear();
		for (int i = 0; i < len; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("alias", GlobleData.getAccountByIndex(context, i).alias);
			map.put("name",
					GlobleData.getAccountByIndex(context, i).username);
			context.data.add(map);
		}
		
		// This extra last row carries only an alias, and ContactMainViewRowClickListener turns a
		// click on it into index -1.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("alias", context.getString(R.string.contact_phoneman_text_str));
		context.data.add(map);
	}

	public static void doTurn(int index, ContactUserMain context) {
		Intent intent = new Intent(context, ContactUser.class);
		// For the phone-contacts row the index passed here is -1.
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	public static void refreshViewShow(ContactUserMain context) {
		context.amAdapter.notifyDataSetChanged();
	}
}
