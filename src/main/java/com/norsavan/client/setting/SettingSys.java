/*
 * Builds the system settings page from the setting_sys layout, fills its widgets from GlobleData
 * and wires each control. Five check boxes share one CheckChangedListener that writes the matching
 * system property row at once and mirrors the value into GlobleData, and the prefix dialog does
 * the same for email_subject_prefix. The sound row gets a SettingSysVoiceClickListener, and the
 * local-password and server rows start other activities. The Setting activity is held in a static
 * field shared by the instance code and the inner listener, so the most recently constructed
 * SettingSys decides which activity they all use.
 */
package com.norsavan.client.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.ServerSettingActivity;
import com.norsavan.client.Setting;
import com.norsavan.client.SettingSysLocalpass;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class SettingSys {
	private static final Logger logger = Logger
			.getLogger(SettingSys.class);
	
	LayoutInflater mInflater;
	View view;
	Context mContext; 
	
	private RelativeLayout serverSettingLayout = null;
	
	RelativeLayout newMail;
	RelativeLayout localPass;
	 
	TextView prefix;
	ImageView prefixImg;//前缀箭头
	RelativeLayout prefixLayout = null;//前缀设置
	
	CheckBox chkAutoStart = null;
	CheckBox chkAutoUpdate;
	ImageView settingVideoImageView = null;//新邮件提醒铃声选择箭头
	public TextView settingVideoTipTextView = null;//提醒提示
	RelativeLayout settingVideoLayout = null;//新邮件提醒铃声选择
	CheckBox settingVirberChk = null;//新邮件震动提醒
	CheckBox autoLoadmoreChk = null;//自动加载更多邮件
	CheckBox fastScrollChk = null;//快速滚动条
	
	/**
	 * Static so that CheckChangedListener can read it as SettingSys.context; each new SettingSys
	 * overwrites it.
	 */
	static Setting context;
	
	public SettingSys(Setting context) {
		SettingSys.context = context;
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.setting_sys, null);
		mContext = context.getApplicationContext();
		
		chkAutoUpdate = (CheckBox)view.findViewById(R.id.setting_sys_chkAutoUpdate);
		chkAutoStart = (CheckBox)view.findViewById(R.id.setting_sys_chkAutoStart);
		settingVideoImageView = (ImageView)view.findViewById(R.id.setting_new_mail_video_img);
		// Both the arrow image and the whole row get a listener, so a tap on either reacts; each
		// gets its own instance.
		settingVideoImageView.setOnClickListener(new SettingSysVoiceClickListener(context));
		settingVideoTipTextView = (TextView)view.findViewById(R.id.setting_new_mail_video_tip);
		settingVideoLayout = (RelativeLayout)view.findViewById(R.id.setting_new_mail_video_layout);
		settingVideoLayout.setOnClickListener(new SettingSysVoiceClickListener(context));

		settingVirberChk = (CheckBox)view.findViewById(R.id.setting_new_mail_virber_chk);
		autoLoadmoreChk = (CheckBox)view.findViewById(R.id.setting_auto_loading_more_chk);
		fastScrollChk = (CheckBox)view.findViewById(R.id.setting_fast_scroll_chk);
		
		newMail = (RelativeLayout)view.findViewById(R.id.setting_sys_newMail);
		localPass = (RelativeLayout)view.findViewById(R.id.setting_sys_localPass);
		prefix = (TextView) view.findViewById(R.id.setting_sys_prefix);
		prefixImg = (ImageView) view.findViewById(R.id.setting_sys_prefiximg);
		prefixLayout = (RelativeLayout) view.findViewById(R.id.setting_sys_prefix_layout);
		
		serverSettingLayout = (RelativeLayout) view.findViewById(R.id.setting_sys_server);

		// One listener serves both the prefix arrow and the prefix row, and the dialog preselects
		// GlobleData.prefix as an index into strPrefix.
		View.OnClickListener prefixListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ZzyUtil.createADBuilder(context, R.string.setting_pre_format)
				.setSingleChoiceItems(GlobleData.strPrefix, GlobleData.prefix, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// GlobleData.prefix is set before the database write, so it changes
							// even when the write fails; choosing the second item stores "1".
							GlobleData.prefix = which;
							DatabaseHelper dbHelper = null;
							SQLiteDatabase db = null;
							try{
								dbHelper = DatabaseHelper
								.getDatabaseHelper(context.getApplicationContext());
								db = dbHelper.getWritableDatabase();
								saveSysProperty("email_subject_prefix", which+"", db);
					
					}catch(Exception e){
						e.printStackTrace();
						logger.error(ZzyUtil.dumpThrowable(e));
						ErrorDefine.handleDbError(context);
					}finally{
						// The database is closed on both paths, and afterwards the labels are
						// reloaded and the dialog dismissed whether or not the write succeeded.
						ZzyUtil.closeDatabase(dbHelper, db);
					}
							// Reloading also reapplies every box's state, but setChecked with an
							// unchanged value does not fire the check listeners, so no extra
							// writes happen.
							SettingSysDoHandle.loadSetting(SettingSys.this);
							dialog.dismiss();
						}
					})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
		};
		prefixImg.setOnClickListener(prefixListener);
		prefixLayout.setOnClickListener(prefixListener);

		// Widgets are filled before the check listeners are attached below, so setting their
		// initial states writes nothing back to the database.
		SettingSysDoHandle.loadSetting(this);
		this.localPass.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				settingLocalpass();
			}});
		
		CheckChangedListener ccListener = new CheckChangedListener();
		settingVirberChk.setOnCheckedChangeListener(ccListener);
		autoLoadmoreChk.setOnCheckedChangeListener(ccListener);
		fastScrollChk.setOnCheckedChangeListener(ccListener);
		chkAutoUpdate.setOnCheckedChangeListener(ccListener);
		chkAutoStart.setOnCheckedChangeListener(ccListener);
		
		// 服务器设置
		this.serverSettingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ServerSettingActivity.class);
				intent.putExtra("is_first_create", false);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 返回字符串数组中指定字符串的索引，找不到时返回0
	 * @param array 字符串数组
	 * @param val 字符串内容
	 * @return
	 */
	public static int locArray(String[] array,String val){
		// Linear scan from the front, so with duplicates the earliest index wins; a null element
		// throws NullPointerException when reached, while a null val simply matches nothing.
		for (int i=0; i<array.length; i++){
			if(array[i].equals(val)){
				return i;
			}
		}
		// 0 is shared by no match and a match at index 0: {"a","b"} gives 1 for "b" but 0 for both
		// "a" and "c", and an empty array gives 0.
		return 0;
	}
		
	public View getView(){
		return view;
	}

	private void settingLocalpass(){
		Intent intent = new Intent(context,SettingSysLocalpass.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //加入，用于清除前面的activity
		context.startActivity(intent);
	}
	/**
	 * Writes one system property row by name; the caller opens and closes db.
	 */
	private static void saveSysProperty(String strName, String strValue, SQLiteDatabase db){
		SystemPropertyDB sysDb = new SystemPropertyDB(db);
		sysDb.updateOneSystemProperty(strName, strValue);
	}
	
	/**
	 * One listener for the five check boxes, dispatched on the view id. The checked state is
	 * encoded as 0 for every box except auto-load-more, where it is 1, matching the comparisons in
	 * SettingSysDoHandle.loadSetting. Each change opens its own writable database and closes it in
	 * the finally block.
	 */
	public class CheckChangedListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try{
				dbHelper = DatabaseHelper
				.getDatabaseHelper(SettingSys.context.getApplicationContext());
				db = dbHelper.getWritableDatabase();
				SystemPropertyDB sysDb = new SystemPropertyDB(db);
                
                // In each case the row is written before GlobleData, so if the update throws, the
                // GlobleData assignment is skipped, the error is logged and handleDbError is
                // called. A view with any other id opens and closes the database without writing.
                switch (buttonView.getId()){
                case R.id.setting_sys_chkAutoUpdate:                    
                	sysDb.updateOneSystemProperty("is_auto_checkupdate", String
        				.valueOf(isChecked ? 0 : -1));// 手动更新-1 自动更新0
        		    GlobleData.autoUpdate = isChecked ? 0 : -1;
                	break;
                case R.id.setting_sys_chkAutoStart:
                	sysDb.updateOneSystemProperty("is_auto_start", String
        				.valueOf(isChecked ? 0: 1));// 不自动启动1 自动启动0
        		    GlobleData.autoStart = isChecked ? 0 : 1;
                	break;
                case R.id.setting_new_mail_virber_chk:
                	sysDb.updateOneSystemProperty("newmail_is_vibrate", String
                			.valueOf(isChecked ? 0 : -1));//0为震动，-1为不震动
                	GlobleData.newVibrate = isChecked ? 0 : -1;
                	break;
                case R.id.setting_auto_loading_more_chk:
                	sysDb.updateOneSystemProperty("is_load_more", String
        				//0为不自动加载，1为自动加载
        				.valueOf(isChecked ? 1 : 0));
                	GlobleData.loadMoreMail = isChecked ? 1 : 0;
                	break;
                case R.id.setting_fast_scroll_chk:
                	sysDb.updateOneSystemProperty("is_open_drag", String
        				//0为开启快速滚动条，1为不开启快速滚动条
        				.valueOf(isChecked ? 0 : 1));
                	GlobleData.fastDrag = isChecked ? 0 : 1;
                	break;
                default:
                	break;
                }
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(context);
			}finally{
				ZzyUtil.closeDatabase(dbHelper, db);
			}
        }
	}
}
