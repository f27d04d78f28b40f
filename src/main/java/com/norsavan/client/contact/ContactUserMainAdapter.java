/*
 * Adapter for the account rows of ContactUserMain. It keeps one built row view per position in
 * items and shares a single row click listener built from the current data. Data must be swapped
 * through setData, which resizes the cache and rebuilds the listener before notifying the list.
 * getView either returns a cached row or adopts the recycled view for the new position, and in
 * both cases binds the row's holder to that position's data.
 */
package com.norsavan.client.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.ContactUserMain;
import com.norsavan.client.R;

import java.util.List;
import java.util.Map;

public class ContactUserMainAdapter extends BaseAdapter{
	private List<Map<String,Object>> data= null;
	private LayoutInflater mInflater = null;
	private int size;
	ContactUserMain context;
	ContactMainViewRowClickListener rowClick;
	View[] items;
	public ContactUserMainAdapter(ContactUserMain context,List<Map<String,Object>> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		size = data.size();
		setData(data);
	}
	
	public void setData(List<Map<String,Object>> data){
		this.data = data;
		rowClick = new ContactMainViewRowClickListener(context,data);
		items = new View[data.size()];
		this.notifyDataSetChanged();
	}
	public List<Map<String,Object>> getData(){
		return this.data;
	}
	@Override
	public int getCount() {
		return data.size(); 
	}
	
	@Override
	public Object getItem(int position) {
		return _getItem(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * If the recycled view belonged to this position or to one 10 or more rows away, the cached
	 * view for this position is returned instead. For a nearer one, say a view from row 3 asked
	 * for row 5, row 3 gets a fresh view and row 5 takes over the recycled one. The finally block
	 * binds the holder even on the early returns.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;
		try{
			if(convertView==null){
				item = makeItemView(position);
				items[position] = item;
				return item;
			}
			
			ContactAccountHolder holder = (ContactAccountHolder)convertView.getTag();
			if(holder.index==position||Math.abs(holder.index-position)>=10){
				item = _getItem(position);
			}else{
				// the recycled view now shows this position; rebuild a view for its old one
				if(holder.index>=0 && holder.index < items.length)
					items[holder.index] = makeItemView(holder.index);
				items[position] = convertView;
				item = items[position];
				return item;
			}
		}finally{
			((ContactAccountHolder)item.getTag()).setValue(position,data.get(position),item);
		}
		return item;
	}
	
	/**
	 * A row whose alias is exactly "手机通讯录" uses the phone layout, which has no username view;
	 * every row gets a minimum height of 70 and the shared click listener.
	 */
	private View makeItemView(int position){
		ContactAccountHolder holder = new ContactAccountHolder();
		View convertView = null; 
		if(((String)data.get(position).get("alias")).equals("手机通讯录")) {
			convertView = mInflater.inflate(R.layout.contact_user_phone_item, null);
			holder.index = position;
			holder.head = (ImageView) convertView.findViewById(R.id.setting_account_manage_image);
			holder.alias = (TextView) convertView.findViewById(R.id.setting_account_manage_alias);
		}else {
			convertView= mInflater.inflate(R.layout.contact_user_userlistitem, null); 
			holder.index = position;
			holder.head = (ImageView) convertView.findViewById(R.id.setting_account_manage_image);
			holder.alias = (TextView) convertView.findViewById(R.id.setting_account_manage_alias);
			holder.name = (TextView) convertView.findViewById(R.id.setting_account_manage_username);
		}
		convertView.setMinimumHeight(30 + 40);

	    convertView.setTag(holder);
	    convertView.setOnClickListener(rowClick);
		return convertView;
	}
	
	private View _getItem(int position) {
		if(items[position]==null){
			items[position] = makeItemView(position);
		}
		return items[position];
	}
}
