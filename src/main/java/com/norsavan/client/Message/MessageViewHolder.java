/*
 * Groups three package-visible TextView references, with no methods or logic.
 */
package com.norsavan.client.Message;

import android.widget.TextView;

public class MessageViewHolder
{
	TextView attach_name_single;
	TextView attach_length;
	TextView attach_download;
}
