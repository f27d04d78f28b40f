/*
 * Backs a list of an account's folders with one row per map in data. Each map holds a Folder under
 * "folder", plus the "name" and "fetch" values that FolderHolder.setValue shows. Row views are
 * cached in items by position and bound through FolderHolder, whose index tracks the position a
 * view currently shows. Tapping a row's fetch area opens a single-choice dialog of
 * GlobleData.customFetchCountStr. The chosen count is written into the Folder, the map, the global
 * account at index and ua, and into the folder table only when isFirstSet is false.
 */
package com.norsavan.client.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.List;
import java.util.Map;

/**
 * 文件夹适配器类，完成显示文件夹及设置各文件夹拉取邮件数
 * 
 */
public class FolderAdapter extends BaseAdapter {
	Context context;
	String foldername = "";
	private LayoutInflater mInflater;
	private List<Map<String, Object>> data;
	/**
	 * Caches one inflated row per data position, sized in setData; a null entry means that row has
	 * not been built yet.
	 */
	View items[];
	int index;// 记录需要设置默认拉取的账号索引
	UserAccount ua;// 新构建的账号，配合isFirstSet参数使用
	boolean isFirstSet = true;// 如果为第一次设置该列表，则为true；否则为false

	public FolderAdapter(Context context, List<Map<String, Object>> data,
			int index, UserAccount ua, boolean isFirstSet) {
		this.index = index;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.ua = ua;
		this.isFirstSet = isFirstSet;
		setData(data);
	}

	/**
	 * Replacing data allocates a new items array of the new size, dropping all cached rows; a null
	 * list leaves the previous items array in place.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
		if (data != null) {
			items = new View[data.size()];
		}
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return _getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns cached rows instead of plainly recycling. With no convertView, a fresh row is built.
	 * If the recycled view belongs to a position within 10 of the requested one, that old
	 * position's slot is rebuilt and the recycled view is reused for the requested position.
	 * Otherwise the cached or newly built row is returned. For example, convertView from position
	 * 3 asked for position 8 rebuilds items[3] and stores the view as items[8].
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		// The finally block binds whichever row is returned to data at position through setValue,
		// which also sets its holder index to position.
		try {
			if (convertView == null) {
				items[position] = makeItemView(position);
				ret = items[position];
			} else {
				FolderHolder _holder = (FolderHolder) convertView.getTag();
				if (_holder.index != position) {
					if (Math.abs(_holder.index - position) < 10) {
						items[_holder.index] = makeItemView(_holder.index);
						items[position] = convertView;
						ret = items[position];
					} else {
						ret = _getItem(position);
					}
				} else {
					ret = _getItem(position);
				}
			}
		} finally {
			((FolderHolder) ret.getTag()).setValue(position,
					data.get(position), ret);
		}
		return ret;
	}

	/**
	 * Inflates a row, indents its label with the split mark for the folder's depth, and attaches
	 * the fetch-count click handler. The handler reads holder.index at click time, so after a view
	 * is reused for another position, the dialog acts on the folder it now shows.
	 */
	private View makeItemView(int position) {
		Folder folder = (Folder) data.get(position)
				.get("folder");
		final FolderHolder holder = new FolderHolder();
		View convertView = mInflater.inflate(
				R.layout.setting_custom_folder_row, null);
		holder.index = position;
		holder.name = (TextView) convertView
				.findViewById(R.id.setting_custom_folder_txtFolder_label);
		holder.fetch = (TextView) convertView
				.findViewById(R.id.setting_custom_folder_txtFolder);
		holder.fetchImg = (ImageView) convertView
				.findViewById(R.id.setting_custom_folder_imgFolder);

		RelativeLayout fetchLayout = (RelativeLayout) convertView
				.findViewById(R.id.relativeLayout1);
		holder.blankText = (TextView) convertView
				.findViewById(R.id.fl_item_text_blank);
		holder.blankText.setText(FolderUtil.getSplitMarkByDepth(folder
				.getDepth()));

		View.OnClickListener fetchListener = new View.OnClickListener() {
			public void onClick(View v) {

				foldername = ((Folder) data.get(holder.index).get("folder"))
						.getName();
				AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
						foldername);
				Folder f = ((Folder) data.get(holder.index).get("folder"));
				int value = f.getMailNum();
				// The preselected choice is the position of the folder's current mail count in
				// customFetchCountInt, as found by SettingMail.locArray.
				builder.setSingleChoiceItems(GlobleData.customFetchCountStr,
						SettingMail.locArray(GlobleData.customFetchCountInt,
								value),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// This local index shadows the field; the global account lookup
								// below reaches the field through FolderAdapter.this.index.
								int index = holder.index;
								Folder folder = ((Folder) data.get(index)
										.get("folder"));
								folder.setMailNum(GlobleData.customFetchCountInt[which]);
								data.get(index).put("fetch",
										GlobleData.customFetchCountInt[which]);
								// While isFirstSet is true, the new count stays in memory only;
								// otherwise the folder row is updated by id at once with its own
								// database handle.
								if (!isFirstSet) {
									DatabaseHelper databaseHelper = null;
									SQLiteDatabase db = null;
									try {
										databaseHelper = DatabaseHelper
												.getDatabaseHelper(context
														.getApplicationContext());
										db = databaseHelper
												.getWritableDatabase();
										FolderDB folderDB = new FolderDB(db);
										folderDB.updateFolderById(folder,
												folder.getId());
									} catch (Exception e) {
										e.printStackTrace();
										ErrorDefine.handleDbError(context);
									} finally {
										ZzyUtil.closeDatabase(databaseHelper,
												db);
									}
								}
								holder.fetch
										.setText(GlobleData.customFetchCountStr[which]);
								// 修正用户对象
								GlobleData.getAccountByIndex(context, FolderAdapter.this.index)
										.getFolderById(folder.getId())
										.setMailNum(
												GlobleData.customFetchCountInt[which]);
								// The global account and ua each receive the new count through
								// getFolderById, so both must hold a folder with this id.
								ua.getFolderById(folder.getId()).setMailNum(
										GlobleData.customFetchCountInt[which]);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}

		};
		fetchLayout.setOnClickListener(fetchListener);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns the cached row for a position, building and storing it on first use.
	 */
	private View _getItem(int position) {
		if (items[position] == null) {
			items[position] = makeItemView(position);
		}
		return items[position];
	}
}
