package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Signature;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.sign.SignAdapter;
import com.norsavan.client.sign.SignUserDoHandler;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SignUser extends Activity{

	private static final Logger logger = Logger.getLogger(SignUser.class);
	
	/**
	 * Limit checked by newSignature; at 100 signatures a toast is shown instead of opening the
	 * editor.
	 */
	public static final int MAX_SIGN_COUNT = 100;
	public static final String SIGN_EDIT_ACTION = "ACTION";
	public static final String SIGN_EDIT_UPDATE = "udpate";
	public static final String SIGN_EDIT_VIEW = "view";
	public static final String SIGN_EDIT_NEW = "new";
	public static final String SIGN_EDIT_INDEX = "index";

	public List<Signature> signList;
	public ListView lv;
	private SignUserHandler handler;
	private SignAdapter signAdapter;
	TextView isNoSigns;
	public RelativeLayout sign_pop_menu;
	
	public CheckBox sign_pop_selectAll;
	
	public Button sign_pop_del;
	
	public TextView sign_pop_select_count;
	
	public int index;
	
	public long accountId;
	
	public int width = 320;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_user);    

        WindowManager manage = getWindowManager();        
        Display display = manage.getDefaultDisplay();        
        width = display.getWidth();
        
        //获取下标
        Intent intent = getIntent();
        index = intent.getIntExtra(SIGN_EDIT_INDEX, 0);
        // A missing index extra falls back to index 0.
        accountId = GlobleData.getAccountByIndex(this, index).accountId;
        
        
        initViews();
        
        DatabaseHelper dbHandler = null;
		SQLiteDatabase textDb = null ;
		try{
			dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
			textDb = dbHandler.getWritableDatabase();						
			signList = SignUserDoHandler.readSignListFromDB(this, accountId, textDb); 
		}catch(Exception e){
			// On a read failure the screen still opens, the adapter gets an empty list, and the
			// no-signatures label shows.
			signList = new ArrayList<Signature>();
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(SignUser.this);
		}finally{
			ZzyUtil.closeDatabase(dbHandler, textDb);
		}
				
		// Bound to the main looper, so messages posted during click handling run later on the UI
		// thread.
		handler = new SignUserHandler(getMainLooper());
		signAdapter = new SignAdapter(this,handler,signList);
		lv.setAdapter(signAdapter);
		if(signAdapter.getCount() == 0){
			isNoSigns.setVisibility(View.VISIBLE);			
		}else{
			isNoSigns.setVisibility(View.GONE);
		}
		
		logger.info("end onCreate");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	private void initViews() {
		TextView tv_title = (TextView)findViewById(R.id.titlebar_textView_text);
		tv_title.setText(R.string.sign_title_str);
		
		lv = (ListView)findViewById(R.id.signListView);
		
		sign_pop_menu = (RelativeLayout)findViewById(R.id.sign_pop_menu);
		
		isNoSigns = (TextView)findViewById(R.id.sign_user_no_signs);
		
		sign_pop_select_count = (TextView)findViewById(R.id.sign_pop_select_count);
		
		sign_pop_del = (Button)findViewById(R.id.sign_pop_del);
		
		sign_pop_selectAll = (CheckBox)findViewById(R.id.sign_pop_selectAll);
		
		SignUserClickListener clickListener = new SignUserClickListener();
		
		//删除
		sign_pop_del.setOnClickListener(clickListener);
		//全选
		sign_pop_selectAll.setOnClickListener(clickListener);
	}
	
	/**
	 * Only replaces the field; the adapter sees the new list after refleshSignList.
	 */
	public void setData(List<Signature> sign) {
		this.signList=sign;
	}
	
	/**
	 * Pushes signList into the adapter, redraws, toggles the empty label, then updates the pop-up
	 * bar from the new selection flags.
	 */
	public void refleshSignList()
	{
		this.signAdapter.setSignList(signList);
		this.signAdapter.notifyDataSetChanged();
		
		if(this.signAdapter.getCount() == 0){
			isNoSigns.setVisibility(View.VISIBLE);			
		}else{
			isNoSigns.setVisibility(View.GONE);
		}
		//刷新菜单
		setPopMenuStatus();
	}
	
	/**
	 * 获取默认签名的下标,没有时返回-1
	 */
	private int getDefaultSignatureIndex()
	{
		// Returns the first default found, and any later default is ignored.
		int index = -1;
		int size = this.signList.size();
		for (int i = 0; i < size; i++) {
			if(signList.get(i).isDefault())
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	public void setPopMenuStatus()
	{
		// The bar shows only while something is selected. With 3 of 5 selected it is visible, the
		// select-all box is unchecked and the count reads 3; with 5 of 5 the box is checked.
		List<Integer> selects = SignUserDoHandler.getSelectedIndex(signList);
		int count = selects.size(); 
		if(count < 1){
			sign_pop_menu.setVisibility(View.GONE);
		}else{
			if(count == signList.size()){
				sign_pop_menu.setVisibility(View.VISIBLE);
				sign_pop_selectAll.setChecked(true);		
				sign_pop_select_count.setText(count+"");
			}else{				
				sign_pop_menu.setVisibility(View.VISIBLE);
				sign_pop_selectAll.setChecked(false);
				sign_pop_select_count.setText(count+"");	
			}
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.info("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the request code newSignature uses when starting SignEdit.
		if(requestCode == 1){
			DatabaseHelper dbHandler = null;
			SQLiteDatabase textDb = null ;
			try{
				dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				textDb = dbHandler.getWritableDatabase();						
				signList = SignUserDoHandler.readSignListFromDB(this, accountId, textDb); 
				// SignEdit may have added the first (default) signature or changed the default's
				// content; new mails read the default from this cache.
				MailCenterCacheData.setDefaultSignCacheMap(textDb);
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(SignUser.this);
			}finally{
				ZzyUtil.closeDatabase(dbHandler, textDb);
			}
			// Runs even after a read failure, redrawing whatever signList holds.
			this.refleshSignList();
		}
		logger.info("end onActivityResult");
	}
	/*******************菜单***********************/
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sign_menu, menu);
		return true;	
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean rtn ;
		// Items are addressed by positions 1 to 3 in the inflated sign_menu, so reordering that
		// menu changes which item each rule touches.
		if (!super.onPrepareOptionsMenu(menu)){
			rtn = false;
		}else{		
			//默认的和编辑删除的菜单选项
			List<Integer> selects = SignUserDoHandler.getSelectedIndex(signList);
			int dataLen = selects.size();
			// Position 1 is enabled only while at least one signature is selected.
			if(dataLen > 0){
				menu.getItem(1).setEnabled(true);
			}else{
				menu.getItem(1).setEnabled(false);
			}
			
			// Positions 2 and 3 are never both visible. Position 3 shows only when exactly one
			// signature is selected and it is the default, and every other case shows position 2.
			if(getDefaultSignatureIndex() < 0){//都不是默认的
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(false);
			}else{				
				if(dataLen > 1){//多选,都能设定为默认的,默认并且只能出现设定的选项
					menu.getItem(2).setVisible(true);
					menu.getItem(3).setVisible(false);
				}else if(dataLen == 1){//选中的只有一个 	
					if(signList.get(selects.get(0)).isDefault()){ 						
						//默认并且选中的是默认的那一个,只能出现取消默认的选项
						menu.getItem(2).setVisible(false);
						menu.getItem(3).setVisible(true);
					}else{
						//默认但是选中的不是默认的那一个,只能出现设定为默认选项
						menu.getItem(2).setVisible(true);
						menu.getItem(3).setVisible(false);
					}
				}else{//如果没选中,只能出现设定为默认选项
					menu.getItem(2).setVisible(true);
					menu.getItem(3).setVisible(false);
				}
			}
			
			//设定为默认、取消默认菜单项有效无效设置
			if(dataLen != 1){
				menu.getItem(2).setEnabled(false);
				menu.getItem(3).setEnabled(false);
			}else{
				menu.getItem(2).setEnabled(true);
				menu.getItem(3).setEnabled(true);
			}	
			rtn = true;
		}
		return rtn;
	}	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		DatabaseHelper dbHandler = null;
		SQLiteDatabase textDb = null ;
		logger.info("onOptionsItemSelected:"+item.getItemId());
		switch (item.getItemId())
		{
		case R.id.sign_new:
			//**************新建签名**************
			newSignature();
			break;
		case R.id.sign_del:
			//**************删除签名**************
			try{
				dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				textDb = dbHandler.getWritableDatabase();	
				textDb.beginTransaction();
				// setTransactionSuccessful is reached only if deleteSignature returns normally; if
				// it throws, endTransaction in finally ends the transaction without committing.
				SignUserDoHandler.deleteSignature(this,textDb);
				textDb.setTransactionSuccessful();	
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(SignUser.this);
			}finally{
				if(textDb != null){
					textDb.endTransaction();
				}
				ZzyUtil.closeDatabase(dbHandler, textDb);
			}				
			break;
		case R.id.sign_default:
			//**************设定为默认**************
			try{
				dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				textDb = dbHandler.getWritableDatabase();	
				textDb.beginTransaction();
				SignUserDoHandler.enterSetSignDefault(this,textDb);
				textDb.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(this);
			}finally{
				if(textDb != null)
					textDb.endTransaction();
				ZzyUtil.closeDatabase(dbHandler, textDb);
			}
			// Selection flags are cleared even after a failure, so the pop-up bar hides either
			// way.
			clearCheckState();
			break;
		case R.id.sign_cancel_default:
			//**************取消默认**************
			try{
				dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				textDb = dbHandler.getWritableDatabase();	
				textDb.beginTransaction();
				SignUserDoHandler.enterCancelSignDefault(this,textDb);
				textDb.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(this);
			}finally{
				if(textDb != null)
					textDb.endTransaction();
				ZzyUtil.closeDatabase(dbHandler, textDb);
			}
			clearCheckState();
			break;
		default:
			// Unknown ids return false so the framework keeps handling the item.
			rtn = false;
			break;
		}
		return rtn;
	}
	
	/**
	 * Clears every selection flag, then recomputes the pop-up bar, which hides because nothing is
	 * selected.
	 */
	private void clearCheckState(){
		int size = this.signList.size();
		for (int i = 0; i < size; i++) {			
			signList.get(i).setSelected(false);
		}
		setPopMenuStatus();
	}	

	private void newSignature() {
		if(signList.size() < MAX_SIGN_COUNT){
			Intent addIntent = new Intent(this,SignEdit.class);
			addIntent.putExtra("accountId", accountId);
			// The size is passed so SignEdit can make the first signature the default when the
			// list is empty.
			addIntent.putExtra("size", signList.size());
			startActivityForResult(addIntent, 1);
		}else{
			ZzyUtil.showToast(this, R.string.sign_text_over_max_count, false);
		}
	}
	
	private class SignUserHandler extends Handler{

		public SignUserHandler(Looper loop){
			super(loop);
		}
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -354283 is the code the select-all click posts, and other codes are ignored.
			case -354283:
				setPopMenuStatus();
				break;
			default:
				break;
			}
		}		
	}
	
	private class SignUserClickListener implements View.OnClickListener{

		public void onClick(View v)
		{
			logger.info("SignUserClickListener:"+v.getId());
			switch (v.getId()) {
			case R.id.sign_pop_selectAll:
				// Select-all copies the checkbox state to every signature before the list is
				// redrawn.
				setAllSelectState(sign_pop_selectAll.isChecked());
				refleshSignList();
				//延时更新菜单的选择总数
				Message msg = handler.obtainMessage();
				msg.what = -354283;
				msg.sendToTarget();
			    break;
			case R.id.sign_pop_del:
				DatabaseHelper dbHandler = null;
				SQLiteDatabase textDb = null ;
				try{
					dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
					textDb = dbHandler.getWritableDatabase();	
					textDb.beginTransaction();
					// Same transaction pattern as the sign_del menu entry, so the pop-up delete
					// button and that menu item run the same deletion.
					SignUserDoHandler.deleteSignature(SignUser.this,textDb);
					textDb.setTransactionSuccessful();
				}catch(Exception e){
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					ErrorDefine.handleDbError(SignUser.this);
				}finally{
					if(textDb != null)
						textDb.endTransaction();
					ZzyUtil.closeDatabase(dbHandler, textDb);
				}				
				break;
			}			
		}
		
		private void setAllSelectState(boolean isSelect)
		{
			int size = signList.size();
			for (int i = 0; i < size; i++) {
				signList.get(i).setSelected(isSelect);
			}
		}
	}

}
