/*
 * Builds the mail account list page for the Setting screen. It inflates the page layout and turns
 * each stored account into a row map holding its alias, its username and an unchecked flag, then
 * passes the rows to an AccountAdapter. getView rebuilds the rows on every call, so accounts added
 * or removed since the last visit show up.
 */
package com.norsavan.client.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingAccount {
	Setting context ;
	LayoutInflater mInflater ;
	View view;
	public ListView list;
	public List<Map<String, Object>> data ;
	public SettingAccount(Setting _context){
		context = _context;
		mInflater = LayoutInflater.from(_context);
		view = mInflater.inflate(R.layout.setting_account, null) ;
		list = (ListView) view.findViewById(R.id.setting_list_account) ;
		list.setFastScrollEnabled(true) ;
		// Must run before setAdapter, because data stays null until fetchData fills it.
		fetchData() ;
		list.setAdapter(new AccountAdapter(context,data));
		
	}
	
	private void fetchData(){
		int len=GlobleData.getAccountSize() ;
		data= new ArrayList<Map<String, Object>>() ;
		for(int i=0;i<len;i++){
			Map<String, Object> map = new HashMap<String, Object>()  ;
			// Row i takes its alias and username from the account at index i, so row order follows
			// GlobleData's account order.
			map.put("alias", GlobleData.getAccountByIndex(context, i).alias) ;
			map.put("name", GlobleData.getAccountByIndex(context, i).username) ;
			// Every row starts unchecked, and any check state is lost whenever the list is
			// rebuilt.
			map.put("check", false) ;
			data.add(map) ;
		}
		
	}
	/**
	 * Reloads the account list and returns the account setting view.
	 * @return the account setting view
	 */
	public View getView(){
		fetchData() ;
		((AccountAdapter)list.getAdapter()).setData(data) ;
		return view ;
	}
	


}
