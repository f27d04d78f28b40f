/*
 * Builds the rows of the account-management list from a list of maps, inflating a fresh row on
 * every getView call instead of reusing convertView. Each row shows the alias (or the name when
 * the alias is empty), the name, and a check box reflecting "check"; position 0 also shows the
 * isMoren marker and the contact_default image. Toggling the box writes "check" into this
 * adapter's list and the static SettingAccountManage.data, redraws the list and updates the pop
 * menu through AccountDoHandler. Tapping a row opens that account for editing.
 */
package com.norsavan.client.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.SettingAccountManage;

import java.util.List;
import java.util.Map;

public class AccountManageAdapter extends BaseAdapter {

	private SettingAccountManage context;

	private List<Map<String, Object>> data;

	public AccountManageAdapter(final SettingAccountManage context, List<Map<String, Object>> data) {
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, Object> single = data.get(position);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.setting_account_manage_row, null);
		
		TextView alias = (TextView) linearLayout.findViewById(R.id.setting_account_manage_alias);
		TextView name = (TextView) linearLayout.findViewById(R.id.setting_account_manage_username);
		TextView isMoren = (TextView) linearLayout.findViewById(R.id.setting_account_manage_is_moren);
		
		final CheckBox check = (CheckBox) linearLayout.findViewById(R.id.setting_account_manage_check);

		// The background reflects the stored flag: show_mail_list_item_bg when checked,
		// show_mail_list_item_bg2 otherwise.
		if (Boolean.parseBoolean(single.get("check").toString())) {
			check.setChecked(true);
			linearLayout.setBackgroundResource(R.drawable.show_mail_list_item_bg);
		} else {
			check.setChecked(false);
			linearLayout.setBackgroundResource(R.drawable.show_mail_list_item_bg2);
		}
		String s = (String) single.get("alias");
		if(s == null || s.equals("")){
			alias.setText((String) single.get("name"));
		}else{
			alias.setText((String) single.get("alias"));
		}
		name.setText(single.get("name").toString());
		if (position == 0) {
			isMoren.setVisibility(View.VISIBLE);
			ImageView img = (ImageView) linearLayout.findViewById(R.id.setting_account_manage_image);
			img.setBackgroundResource(R.drawable.contact_default);
		} else {
			isMoren.setVisibility(View.GONE);
		}
		// The listener is attached after setChecked, so restoring the stored state above does not
		// fire it.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					// On uncheck the background is chosen by "pati", which must be a Boolean.
					// notifyDataSetChanged below then asks the list to rebuild its rows.
					if ((Boolean) data.get(position).get("pati")) {
						linearLayout.setBackgroundResource(R.drawable.mail_center_folder_bg_l);
					} else {
						linearLayout.setBackgroundResource(R.drawable.mail_center_folder_bg);
					}
				}
				data.get(position).put("check", isChecked);
				AccountManageAdapter.this.notifyDataSetChanged();
				
				// The AccountDoHandler selection helpers read the static list, so the flag is
				// written there as well as into this adapter's own list.
				SettingAccountManage.data.get(position).put("check", isChecked);
				AccountDoHandler.setPopMenuStatus(context);
			}
		});

		linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccountDoHandler.doInfo(position, context);
			}
		});

		return linearLayout;
	}

}
