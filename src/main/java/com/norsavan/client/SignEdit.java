package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Signature;
import com.norsavan.client.sign.SignHandler;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;

import java.util.Date;

import org.apache.log4j.Logger;

public class SignEdit extends Activity{
	
	private static final Logger logger = Logger.getLogger(SignEdit.class);
	/**
	 * 返回按钮
	 */
	Button btnCancel;
	/**
	 * 保存按钮
	 */
	Button btnSave;
	
	public EditText edtName,edtContent;
	
	/**
	 * True when no Signature came with the intent; it decides between insert and update and which
	 * duplicate-name check runs.
	 */
	public boolean isAdd;
	//原始的签名Bean用来修改的记录
	private Signature sign;
	/**
	 * Name before editing, so an edit that keeps the same name skips the duplicate check.
	 */
	private String beforename;
	private long accountId;
	private int size;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_edit);
        
        beforename=null;
        Intent intent=getIntent();
        if(intent.getExtras() != null)
        {
		    sign = (Signature) intent.getExtras().get("signature"); 
        }
        if(sign != null)
		{
			beforename=sign.getName();
		}
        // Missing extras fall back to account 1 and a list size of -1; -1 is not 0, so a signature
        // added that way is not made the default.
        accountId=intent.getLongExtra("accountId", 1);
        size=intent.getIntExtra("size", -1);
        
        initViews();
		logger.info("end onCreate");
    }	
	
	/**
	 * 初始化界面元素
	 */
	private void initViews() {
		edtName = (EditText)findViewById(R.id.sign_edit_name);
		edtContent = (EditText)findViewById(R.id.sign_edit_content);
		btnSave = (Button)findViewById(R.id.sign_edit_save);
		btnCancel = (Button)findViewById(R.id.sign_edit_cancel);
		if(sign == null){
			isAdd = true;
			TextView tv_title = (TextView)findViewById(R.id.titlebar_textView_text);
			tv_title.setText(R.string.sign_edit_title_new_str);
		}else{
			TextView tv_title = (TextView)findViewById(R.id.titlebar_textView_text);
			tv_title.setText(R.string.sign_edit_title_modify_str);
			isAdd = false;
			edtName.setText(sign.getName());
			edtContent.setText(sign.getContent());
		}
		
		btnSave.setOnClickListener(new SignEditBtnSaveListener());
		btnCancel.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * 保存签名按钮点击监听
	 */
	private class SignEditBtnSaveListener implements OnClickListener {

		public void onClick(View v) {
			logger.info("SignEditBtnSaveListener");
			String name = edtName.getText().toString().trim();
			String content = edtContent.getText().toString().trim();
			// Checks run in order on trimmed text: empty name, then empty content, then name
			// length. Each failing case stops here without touching the database.
			if(name.length() == 0) {
				ZzyUtil.showToast(SignEdit.this, R.string.sign_text_input_sign_name, true);
				edtName.requestFocus();
			}else if(content.length() == 0){
				ZzyUtil.showToast(SignEdit.this, R.string.sign_text_input_sign_content, true);
				edtContent.requestFocus();
			}else if(name.length() >20){
				// A name over 20 characters is cut to 20 and shown back rather than saved, so the
				// user must press save again; a 25-character name keeps its first 20.
				edtName.setText(name.substring(0, 20));
				edtName.requestFocus();
			}else{				
				DatabaseHelper dbHandler = null;
				SQLiteDatabase textDb = null ;
				try{
					dbHandler = DatabaseHelper.getDatabaseHelper(getApplicationContext());
					textDb = dbHandler.getWritableDatabase();
					textDb.beginTransaction();
					if (isAdd && SignHandler.existSign(SignEdit.this, name, accountId, 0, textDb)) {
						ErrorDefine.handleError(SignEdit.this, -354273, null);
						edtName.requestFocus();
						// Returning here skips setTransactionSuccessful, so the finally block ends
						// the transaction without committing. finish is not reached, which leaves
						// the form open.
						return;
					} else if (!isAdd && !beforename.equals(name) && SignHandler.existSign(SignEdit.this, name, accountId, 0, textDb)) {
						ErrorDefine.handleError(SignEdit.this, -354273, null);
						edtName.requestFocus();
						return;
					}					
					//保存
					if(isAdd){
						sign = new Signature();
						sign.setAccountId(accountId);
						sign.setName(name);
						// Content is stored as typed, untrimmed, although only the trimmed text
						// was checked for being empty.
						sign.setContent(edtContent.getText().toString());
						// A list size of 0 means this is the account's first signature, and it
						// becomes the default.
						sign.setDefault(size == 0 ? true : false);
						sign.setAddTime(new Date());
						SignHandler.insertSign(sign, SignEdit.this, textDb);
					}else{
						sign.setName(name);
						sign.setContent(edtContent.getText().toString());
						SignHandler.updateSign(sign, SignEdit.this, textDb);
					}
					textDb.setTransactionSuccessful(); 
				}catch(Exception e){
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					ErrorDefine.handleDbError(SignEdit.this);
				}finally{
					if(textDb != null)
						textDb.endTransaction();
					ZzyUtil.closeDatabase(dbHandler, textDb);
				}
				// Reached after the finally block both on success and after a caught database
				// error, so the screen closes either way.
				finish();
				logger.info("end SignEditBtnSaveListener");
			}
		}
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}
	
}
