package com.norsavan.client.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountHolderTest {

	/** The account row of the app's own layout, bound as AccountAdapter binds it. */
	@Test
	public void accountRowShowsNameWhenAliasIsEmptyAndMarksTheFirstRowDefault() {
		View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.setting_account_row, null);
		AccountHolder holder = new AccountHolder();
		holder.head = (ImageView) row.findViewById(R.id.setting_account_image);
		holder.name = (TextView) row.findViewById(R.id.setting_account_username);
		holder.alias = (TextView) row.findViewById(R.id.setting_account_alias);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "alice@team.example");
		map.put("alias", "");
		map.put("check", Boolean.FALSE);
		holder.setValue(0, map, row);
		assertEquals("alice@team.example", holder.alias.getText().toString());
		assertEquals(R.drawable.contact_default, shadowOf(holder.head.getBackground()).getCreatedFromResId());

		map.put("alias", "work");
		holder.setValue(1, map, row);
		assertEquals("work", holder.alias.getText().toString());
		assertEquals(R.drawable.avator_icon, shadowOf(holder.head.getBackground()).getCreatedFromResId());
	}
}
