/*
 * View holder for one contact row, kept as the row view's tag by ContactUserAdapter. The constants
 * are the keys of each row map. setValue copies a map into the views and into text fields that are
 * read when the row opens the detail screen.
 */
package com.norsavan.client.contact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public final class ContactHolder {
	public static final String IMAGE = "img";
	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String CHECK = "check";
	public static final String VISIBLE = "visible";
	public ImageView img;
	public TextView name;
	public TextView email;
	public CheckBox check;
	public RelativeLayout check_layout;
	public int index;
	public View parent;
	public boolean visible = true;

	public String nameText;// used to detail
	public String emailText;// used to detail
	public String phoneText;// used to detail
	public String imgText;// used to detail
	public String checkText;// used to detail

	public void setValue(int index, Map<String, Object> item, View parent) {
		this.index = index;
		this.parent = parent;
		this.name.setText((String) item.get("name"));
		// Only the first of ';'-separated addresses is shown, e.g. "a@x;b@y" shows "a@x", while
		// emailText keeps the whole string.
		String email_fur = item.get("email").toString().split(";")[0];
		this.email.setText(email_fur);
		// The check entry must be a Boolean, since it is cast and unboxed here.
		this.check.setChecked((Boolean) item.get("check"));

		this.nameText = (String) item.get(NAME);
		this.emailText = (String) item.get(EMAIL);
		this.phoneText = (String) item.get(PHONE);
		this.checkText = item.get(CHECK).toString();
	}
}
