/*
 * Binds a list of attachments to rows of the attach_add layout, showing each name, a readable size
 * and a delete button. Rows are recycled through a SendMailViewHolder kept in the view tag. Each
 * delete button gets a fresh SendMailDelAttListener holding the current position and this same
 * list object, so a deletion changes the list the adapter reads.
 */
package com.norsavan.client.SendMail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.dbpojo.Attachment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SendMailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Send_Mail context;
	private List<Attachment> attachList;

	public SendMailAdapter(Send_Mail _context, List<Attachment> _attachList) {
		mInflater = LayoutInflater.from(_context);
		this.context = _context;
		// A null list becomes an empty one so getCount returns 0 instead of failing.
		if (_attachList == null) {
			attachList = new ArrayList<Attachment>();
		} else {
			attachList = _attachList;
		}
	}

	public int getCount() {
		return attachList.size();
	}

	/**
	 * Returns the position itself, not the Attachment.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SendMailViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.attach_add, null);
			holder = new SendMailViewHolder();
			holder.attach_name_single = (TextView) convertView
					.findViewById(R.id.attach_name);
			holder.attach_length = (TextView) convertView
					.findViewById(R.id.attach_length);
			holder.attach_del = (ImageButton) convertView
					.findViewById(R.id.del_attach);
			convertView.setTag(holder);
		}

		else {
			holder = (SendMailViewHolder) convertView.getTag();
		}

		holder.attach_name_single.setText(attachList.get(position).getName());
		int size = attachList.get(position).getSize();
		// Size is in bytes: 2048 gives 2.0 and prints "2.00K"; 3145728 gives 3072, which is not
		// under 1024, so it is divided again and prints "3.00M".
		double fsize = size / 1024.0;
		String sSize;
		if (fsize < 1024) {
			sSize = new DecimalFormat("0.00").format(fsize) + "K";
		} else {
			sSize = new DecimalFormat("#.00").format(fsize / 1024) + "M";
		}
		holder.attach_length.setText("(" + sSize + ")");
		holder.attach_del.setOnClickListener(new SendMailDelAttListener(
				context, position, attachList));
		return convertView;
	}

	public void setAttachList(List<Attachment> attachList) {
		this.attachList = attachList;
	}

}
