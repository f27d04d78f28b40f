/*
 * List adapter that shows rows of contact maps through ContactHolder and routes clicks back to the
 * ContactUser screen. A click on the body of a phone-contact row opens ContactDetail with that
 * row's name, email and phone. Any other click, including on the checkbox, on its layout or on a
 * self or share row, flips the row's check flag. It then redraws the current tab's list and
 * updates the pop menu.
 */
package com.norsavan.client.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.ContactDetail;
import com.norsavan.client.ContactUser;
import com.norsavan.client.R;

import java.util.List;
import java.util.Map;

public class ContactUserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> data;

	/**
	 * The holder is shared across getView calls and reflects only the row bound last.
	 */
	ContactHolder holder;
	ContactUser context;

	public ContactUserAdapter(ContactUser context,
			List<Map<String, Object>> data) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		setData(data);
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view stores its holder as the tag, and a reused view returns
		// it. setValue then rebinds it to this position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_row, null);
			holder = new ContactHolder();
			holder.index = position;
			holder.name = ((TextView) convertView
					.findViewById(R.id.contactName));
			holder.email = ((TextView) convertView
					.findViewById(R.id.contactEmail));
			holder.check = ((CheckBox) convertView
					.findViewById(R.id.contactChk));
			holder.check_layout = ((RelativeLayout) convertView.findViewById(R.id.contact_checkbox_layout));
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}

		holder.setValue(position, data.get(position), convertView);
		// A new listener is set on each bind, so clicks use the current position rather than the
		// position the view was first built for.
		ContactUserClickListener click=new ContactUserClickListener(position);
		holder.check.setOnClickListener(click);
		holder.check_layout.setOnClickListener(click);
		convertView.setOnClickListener(click);
		return convertView;
	}

	private class ContactUserClickListener implements View.OnClickListener {

		private int position;

		public ContactUserClickListener(int _position) {
			position = _position;
		}

		public void onClick(View v) {
			if ((v.getId() != R.id.contactChk) && (v.getId() != R.id.contact_checkbox_layout)
					&& ((context.index == -1) || (context.scrollflag == 2))) {
				// row click on a phone contact opens its details
				if ((context.index == -1) || (context.scrollflag == 2)) {
					Intent intent = new Intent(context,
							ContactDetail.class);
					intent.addFlags(67108864);
					Bundle bundle = new Bundle();

					// The text comes from the clicked view's tag, which is the row view, because
					// checkbox clicks take the other branch.
					ContactHolder h = (ContactHolder) v.getTag();
					bundle.putString("name", h.nameText);
					bundle.putString("email", h.emailText);
					bundle.putString("phone", h.phoneText);
					// The value is -1 on the phone screen; otherwise it is the account index while
					// the phone tab is shown.
					bundle.putInt("isphone", context.index);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			} else {
				// The check value must be a Boolean, and the flipped value is written back into
				// the shared row map that the adapter reads.
				Boolean isChecked=(Boolean)data.get(position).get("check");
				isChecked=!isChecked;
				data.get(position).put("check", isChecked);
				if ((context.index == -1) || (context.scrollflag == 2)) {
					((ContactUserAdapter) context.lvphone.getAdapter())
							.notifyDataSetChanged();
				} else {
					if (context.scrollflag == 0)
						((ContactUserAdapter) context.lvself.getAdapter())
								.notifyDataSetChanged();
					else if (context.scrollflag == 1) {
						((ContactUserAdapter) context.lvshare.getAdapter())
								.notifyDataSetChanged();
					}
				}
				context.setPopMenuStatus();
			}
		}
	}
}
