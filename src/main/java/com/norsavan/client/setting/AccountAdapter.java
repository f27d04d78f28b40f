/*
 * Supplies the rows of the account list on the Setting screen, one row per map in data, reading
 * the keys "alias", "name" and "check". It caches built row views in an array indexed by position,
 * and recreates that array whenever setData swaps the list. Before getView returns, the row's
 * AccountHolder is refilled from the map at that position. All rows share one
 * AccountViewRowClickListener, which reads the holder's index to open the matching account.
 */
package com.norsavan.client.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;

import java.util.List;
import java.util.Map;

public class AccountAdapter extends BaseAdapter {

	List<Map<String, Object>> data;

	AccountViewRowClickListener rowClick;
	
	private LayoutInflater mInflater;
	
	SettingAccount settingAccount = null;
	
	/**
	 * Built row views by position. setData sizes this array to data.size(), so setData must run
	 * again whenever the list length changes.
	 */
	View[] items;
	Setting context;
	
	public AccountAdapter(Setting context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		setData(data);
	}

	public void setData(List<Map<String, Object>> data){
		this.data = data;
		// The listener is rebuilt here so that it holds the same list the adapter now shows.
		this.rowClick = new AccountViewRowClickListener(context, data);
		items = new View[data.size()];
		notifyDataSetChanged();
	}
	
	public List<Map<String, Object>> getData(){
		return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	public Object getItem(int pos) {
		return _getItem(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View ret = null;
		// The finally block runs on every return path and fills the chosen view's holder from data
		// at position. The branches below only decide which view is returned.
		try {
			if (null == convertView) {
				items[position] = this.makeItemView(position);
				ret = items[position];
				return ret;
			} else {
				AccountHolder holder = (AccountHolder) convertView.getTag();
				// A recycled view that belonged to a nearby row (less than 10 positions away) is
				// moved to this position, and its old slot gets a freshly built view. For example,
				// holder.index 3 and position 12 are 9 apart, so row 3 is rebuilt and the recycled
				// view now serves row 12.
				if(holder.index != position && Math.abs(holder.index - position) < 10){
					items[holder.index] = this.makeItemView(holder.index);
					items[position] = convertView;
					ret = items[position];
					return ret;
				}
				
				// Otherwise the recycled view is ignored and the cached view for position is
				// returned, built on first use.
				ret = this._getItem(position);
				
				return ret;
			}
		} finally {
			AccountHolder holder = (AccountHolder) ret.getTag();
			holder.setValue(position, data.get(position), ret);
		}

	}

	private View makeItemView(int position) {

		AccountHolder holder = new AccountHolder();
		View convertView = mInflater.inflate(R.layout.setting_account_row, null);

		// Records the position the view was built for; setValue overwrites it each time the view
		// is handed out.
		holder.index = position;
		holder.head = (ImageView) convertView.findViewById(R.id.setting_account_image);
		holder.name = (TextView) convertView.findViewById(R.id.setting_account_username);
		holder.alias = (TextView) convertView.findViewById(R.id.setting_account_alias);
		
		convertView.setTag(holder);
		convertView.setOnClickListener(this.rowClick);
		
		return convertView;

	}


	private View _getItem(int position){
			if(items[position]==null){
				items[position] = this.makeItemView(position);
			}
			return items[position];
	}
}
