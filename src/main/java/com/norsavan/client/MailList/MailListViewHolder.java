/*
 * Groups references to the widgets of one mail-list row. The fields are package-private, so only
 * this package reads or sets them.
 */
package com.norsavan.client.MailList;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MailListViewHolder {
	TextView date;
	TextView from;
	TextView subject;
	CheckBox cb;
	ImageView attach;
	ImageView star;
	ImageView colorCode;
	RelativeLayout star_layout;
	RelativeLayout cb_layout;
}
