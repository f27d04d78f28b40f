/*
 * Opens the contact screen for a clicked account row, reading the row index from the row's
 * ContactAccountHolder tag.
 */
package com.norsavan.client.contact;

import android.view.View;

import com.norsavan.client.ContactUserMain;

import java.util.List;
import java.util.Map;

public class ContactMainViewRowClickListener implements View.OnClickListener {

	ContactUserMain context;
	List<Map<String, Object>> data;

	public ContactMainViewRowClickListener(ContactUserMain context,
			List<Map<String, Object>> data) {

		this.context = context;
		this.data = data;
	}

	@Override
	public void onClick(View view) {
		ContactAccountHolder holder = (ContactAccountHolder) view.getTag();
		int index = holder.index;
		// The last row is the phone-contacts entry added by fetchData, so it is sent as index -1.
		if(index==data.size()-1){
			index=-1;
		}
		ContactDoHandler.doTurn(index, context);
	}
}
