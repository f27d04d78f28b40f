/*
 * Holds the views of one account row and fills them from a row map built by
 * ContactDoHandler.fetchData. It also keeps the row index and account name for click handling.
 */
package com.norsavan.client.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class ContactAccountHolder {
	public ImageView head;
	public TextView alias;
	public TextView name;
	public int index;

	public String nameText;

	public void setValue(int index, Map<String, Object> item, View parent) {
		this.index = index;
		String aliastext = (String) item.get("alias");
		// The name view may be absent from the bound layout, so it is set only when present.
		if(name != null){
			name.setText((String) item.get(ContactHolder.NAME));
		}
		// A row without an alias shows its account name instead.
		if (aliastext == null || aliastext.equals("")) {
			alias.setText((String) item.get("name"));
		} else if (aliastext.equals("手机通讯录")) {
			if (aliastext.equals("手机通讯录")) {
				alias.setText((String) item.get("alias"));
			}
		} else {
			alias.setText((String) item.get("alias"));
		}
		nameText = (String) item.get("name");
	}
}
