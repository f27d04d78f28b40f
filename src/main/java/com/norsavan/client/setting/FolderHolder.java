package com.norsavan.client.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.data.GlobleData;

import java.util.Map;

public class FolderHolder {
	public int index;
	public TextView name;// 名称
	public String nameText;
	public TextView fetch;// 封信拉取数量
	public ImageView fetchImg;// 封信拉取数量的图标
	public TextView blankText;// 显示样式标签
	public View parent;
	
	public void setValue(int index, Map<String, Object> f, View parent) {
		this.index = index;

		this.parent = parent;

		// The first six characters are dropped when the name starts with "INBOX.", e.g.
		// "INBOX.Sent" shows as "Sent".
		if (((String) f.get("name")).startsWith("INBOX.")) {
			name.setText(((String) f.get("name")).substring("INBOX.".length()));
		} else {
			name.setText((String) f.get("name"));
		}

		int fetchInt = 0;
		// A missing or non-Integer "fetch" value falls back to 0.
		try {
			fetchInt = (Integer) f.get("fetch");
		} catch (Exception e) {
			e.printStackTrace();
			fetchInt = 0;
		}

		// A count not in the list shows the first label, since locArray returns 0 when nothing
		// matches.
		int fetchTextIndex = locArray(GlobleData.customFetchCountInt, fetchInt);
		fetch.setText(GlobleData.customFetchCountStr[fetchTextIndex]);
		nameText = (String) f.get("name");
	}

	/**
	 * 获取与value相等的数组的下表
	 * 
	 * @param arrays
	 *            数组
	 * @param value
	 *            value
	 * @return 下标，未找到时为0
	 */
	private int locArray(int[] arrays, int value) {
		int loc = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == value) {
				loc = i;
				break;
			}
		}
		return loc;
	}
}
