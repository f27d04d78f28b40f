/*
 * Holds the image and text views of one folder-list row as public fields, so they can be kept and
 * reused together.
 */
package com.norsavan.client.FolderList.Data;

import android.widget.ImageView;
import android.widget.TextView;

public class FolderListViewHolder {
	public ImageView codeColor;
	public ImageView iconImageView;
	public TextView text;
	public TextView text_blank;
	public ImageView  expand;
	public TextView unreadText;
	public ImageView addSelf;

}
