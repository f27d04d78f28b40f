package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norsavan.client.update.UpdateBtnConfirmListener;
import com.norsavan.client.update.UpdateProcessHandlerCallback;

import org.apache.log4j.Logger;

public class SmallDialogActivity extends Activity{

	private static final Logger logger = Logger.getLogger(SmallDialogActivity.class);
	private TextView m_tv_title;
	private TextView m_tv_content;
	private Button m_btn_ok;
	private Button m_btn_cancel;
	private int dialogType;
	/**
	 * Public and created when the activity object is constructed, so it exists before onCreate
	 * runs.
	 */
	public Handler progressHandler = new Handler(new UpdateProcessHandlerCallback(this));	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.small_dialog);
		//获取控件
		m_tv_title = (TextView)findViewById(R.id.sd_tv_title);
		m_tv_content = (TextView)findViewById(R.id.sd_tv_content);
		m_btn_ok = (Button)findViewById(R.id.sd_btn_ok);
		m_btn_cancel = (Button)findViewById(R.id.sd_btn_cancel2);		
		//获取传递过来的参数
		Intent intent = getIntent();
		// A missing extra means 0, the plain message dialog.
		dialogType = intent.getIntExtra("dialogType", 0);
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		logger.info("dialogType:"+dialogType);
		//初始化界面各个元素
		switch (dialogType) {
		case 0:
			m_tv_title.setText(title);
			m_tv_content.setText(msg);
			m_btn_ok.setText(R.string.sd_btn_ok_common);			
			m_btn_ok.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
				}				
			});
			m_btn_cancel.setText(R.string.sd_btn_cancel_common);			
			m_btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			break;
		case 1:
			String newVersion = intent.getStringExtra("newVersion");
			// A null version gets a fixed placeholder text, so the message below never shows the
			// word null.
			if(newVersion == null){
				newVersion = "错误版本！";
			}
			m_tv_title.setText(R.string.sd_text_title_update);
			// The message is built from two resource strings with the version between them.
			m_tv_content.setText(getText(R.string.sd_text_content1_update)+newVersion+getText(R.string.sd_text_content2_update));
			m_btn_ok.setText(R.string.sd_btn_ok_update);
			m_btn_cancel.setText(R.string.sd_btn_cancel_update);
			
			String updateURL = intent.getStringExtra("url");
			m_btn_ok.setOnClickListener(new UpdateBtnConfirmListener(this, updateURL));			
			m_btn_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {	
					finish();
				}
			});
			break;			
		// Any other type keeps the layout's own texts and leaves both buttons without listeners.
		default:
			break;
		}
		logger.info("end onCreate");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}
}
