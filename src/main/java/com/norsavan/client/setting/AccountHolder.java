/*
 * Holds the views of one account row and fills them from a row map in setValue. It also records
 * the row position and parent view, which click listeners read back from the tag. The alias text
 * falls back to the name when the alias is missing or empty. A checked row or position 0 gets the
 * contact_default avatar; every other row gets avator_icon.
 */
package com.norsavan.client.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.R;

import java.util.Map;

public class AccountHolder {
	public ImageView head;
	public TextView alias;
	public TextView name;
	public CheckBox check;
	public int index;
	public View parent;
	public TextView isMoren; 
	public String nameText;
	private final String defaultStr = "[<span style=\"text-color:#00ff00\">默认</span>]";
	
	public void setValue(int index, Map<String, Object> map, View view) {
		this.index = index;
		parent = view;

		String s = (String) map.get("alias");
		if(s == null || s.equals("")){
			this.alias.setText((String) map.get("name"));
		}else{
			this.alias.setText((String) map.get("alias"));
		}
		this.name.setText((String) map.get("name"));
		if (null != this.check) {
			this.check.setChecked(Boolean.parseBoolean(map.get("check").toString()));
		}
		
		this.nameText = (String) map.get("name");
		// "check" must be present and a Boolean here, because it is unboxed directly.
		if ((Boolean) map.get("check")) {
			head.setBackgroundResource(R.drawable.contact_default);
		} else {
			// Position 0 also shows isMoren when the layout provides one.
			if (index == 0) {
				head.setBackgroundResource(R.drawable.contact_default);
				this.name.setText(this.name.getText());
				if(this.isMoren != null)
					this.isMoren.setVisibility(View.VISIBLE);
			} else {
				head.setBackgroundResource(R.drawable.avator_icon);
			}
		}
	}
}
