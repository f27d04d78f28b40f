/*
 * Renders the folder rows of ShowFolderList's list view. It reads the activity's m_data list,
 * m_currentUserAccount and m_isExpanded flag directly and keeps no copy of its own. Because
 * getCount follows m_data's size, callers must replace or edit m_data and then call
 * notifyDataSetChanged to change the rows. getView reuses row views through a view holder and maps
 * a fixed set of folder names to localized labels and icons. It treats the "self_define" row as
 * the expand/collapse header and hides every other folder row unless the group is expanded.
 */
package com.norsavan.client.FolderList;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.FolderList.Data.FolderListViewHolder;
import com.norsavan.client.R;
import com.norsavan.client.ShowFolderList;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;

public class FolderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ShowFolderList context;

	private Handler handler;

	public FolderListAdapter(ShowFolderList c, Handler handler) {
		mInflater = LayoutInflater.from(c);
		context = c;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return context.m_data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Folder; a caller that needs the folder
		// must read context.m_data at that position.
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderListViewHolder holder;
		// A new row is inflated and its child views are looked up once, then cached in the tag; a
		// recycled row gets its holder back from the tag. Every field set below must be reset for
		// each position, because a recycled row still shows the folder it held before.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.folderlist, null);
			holder = new FolderListViewHolder();
			holder.codeColor = (ImageView) convertView
					.findViewById(R.id.folderlist_colorcode);

			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.icon);

			holder.text_blank = (TextView) convertView
					.findViewById(R.id.fl_item_text_blank);
			holder.text = (TextView) convertView.findViewById(R.id.fl_item_text);
			holder.unreadText = (TextView) convertView
					.findViewById(R.id.fl_item_textView_unreadCount);
			holder.expand = (ImageView) convertView
					.findViewById(R.id.fl_item_ib_expand);
			convertView.setTag(holder);
		} else {
			holder = (FolderListViewHolder) convertView.getTag();
		}
		// Visibility is reset because a recycled view may have been set to GONE by the
		// collapsed-group branch for an earlier position.
		convertView.setVisibility(View.VISIBLE);
		Folder folder = context.m_data.get(position);
		// Counter label in the form [unread/total]; for example, 3 unread of 120 gives "[3/120]".
		String append = "[" + folder.getUnReadCount() + "/"
				+ folder.getTotalCount() + "]";
		holder.codeColor.setBackgroundResource(ZzyUtil
				.getResByColorCode(context.m_currentUserAccount.colorCode));

		// The indent text and the arrow are reset on every call, since only the self_define row
		// and user folders change them below. The arrow is made non-focusable and non-clickable so
		// that taps go to the list row rather than to it.
		holder.text_blank.setText("");
		holder.expand.setBackgroundResource(R.drawable.right_arrow);
		holder.expand.setFocusable(false);
		holder.expand.setClickable(false);

		String curFolderName = folder.getName();
		// compareTo returning 0 means an exact, case-sensitive match, so a folder named "Inbox"
		// falls through to the user-folder branch.
		if (curFolderName.compareTo("INBOX") == 0) {
			holder.text.setText(R.string.sfl_folder_inbox_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.inbox);
		} else if (curFolderName
				.compareTo("INBOX.ToBeSent") == 0) {
			holder.text.setText(R.string.sfl_folder_tobesent_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.inbox_tobesend);
		} else if (curFolderName.compareTo("INBOX.Sent") == 0) {
			holder.text.setText(R.string.sfl_folder_sent_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.inbox_send);
		} else if (curFolderName.compareTo("INBOX.Drafts") == 0) {
			holder.text.setText(R.string.sfl_folder_draft_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.reback_icon);
		} else if (curFolderName.compareTo("INBOX.Spam") == 0) {
			holder.text.setText(R.string.sfl_folder_spam_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.garbage);
		} else if (curFolderName
				.compareTo("INBOX.Fax") == 0) {
			holder.text.setText(R.string.sfl_folder_fax_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.fax);
		} else if (curFolderName
				.compareTo("INBOX.Trash") == 0) {
			holder.text.setText(R.string.sfl_folder_trash_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText(append);
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.no_use);
		} else if (curFolderName.compareTo("self_define") == 0) {
			// The "self_define" entry is the header row for user folders: it shows no counter, and
			// its arrow points down only while m_isExpanded is true.
			holder.text.setText(R.string.sfl_folder_seldef_text_str);
			holder.text.setTextColor(Color.BLACK);

			holder.unreadText.setText("");
			holder.unreadText.setTextColor(Color.BLACK);

			holder.iconImageView.setBackgroundResource(R.drawable.openmailbox);
			if (true == context.m_isExpanded) {
				holder.expand.setBackgroundResource(R.drawable.arrow_down);
			} else {
				holder.expand.setBackgroundResource(R.drawable.right_arrow);
			}
		} else {

			// user-defined folders are only shown while the group is expanded
			if (true == context.m_isExpanded) {

				holder.iconImageView.setBackgroundResource(R.drawable.openmailbox);
				// The folder name is capped at half the screen width; for example, a display 1080
				// pixels wide limits the name to 540 pixels.
				int screenWidth = context.getWindowManager()
						.getDefaultDisplay().getWidth();
				holder.unreadText.setText(append);

				holder.unreadText.setTextColor(Color.BLACK);
				holder.text.setMaxWidth(screenWidth / 2);
				holder.text.setText(curFolderName);
				// A depth-based mark from FolderUtil goes into the separate blank text view in
				// front of the name, so nested folders show their depth.
				holder.text_blank.setText(FolderUtil
						.getSplitMarkByDepth(folder.getDepth()));

				// Folders whose type is 1 get their name drawn in light red (255, 128, 128); all
				// other user folders are drawn in black.
				if (1 == folder.getType()) {
					holder.text.setTextColor(Color.rgb(255, 128, 128));
				} else {
					holder.text.setTextColor(Color.BLACK);
				}
			} else {
				// When collapsed, the row still counts in getCount but is drawn GONE, so hidden
				// user folders keep their positions in m_data.
				convertView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
