/*
 * Shows a text file in a WebView by loading its path as a file: URL, with the file's display name
 * centred above it, and lets the user cycle the encoding the WebView uses to decode it. The intent
 * supplies the name under "txt_name" and the path under "path". The button handler and the encode
 * counter share state, so each press picks the next encoding and reloads the same file.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.apache.log4j.Logger;

public class Show_txt extends Activity
{
	private static final Logger logger = Logger.getLogger(Show_txt.class);
    WebView txt_content;
    TextView txt_name;
    Button  set_encode;
    File file;
    /**
     * Position in the encoding cycle: it is 1 after onCreate (gb2312), then 2 after utf-8 is
     * chosen and 3 after gb18030, after which the default branch goes back to gb2312 and 1.
     */
    int encode = 0;  
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	logger.info("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_txt);
        txt_content = (WebView)findViewById(R.id.WebView_txt_content);
        txt_name = (TextView)findViewById(R.id.TextView_txt_name);
        set_encode = (Button)findViewById(R.id.button_set_encode);
        txt_content.getSettings().setJavaScriptEnabled(true);
        txt_content.getSettings().setDefaultTextEncodingName("utf-8"); 
        
        
        //获得文件的目录及文件名字
        Intent intent = getIntent();
        String name = intent.getStringExtra("txt_name");
        String path = intent.getStringExtra("path");
        txt_name.setGravity(Gravity.CENTER);
        txt_name.setText(name);        
        file = new File(path);
        txt_content.getSettings().setDefaultTextEncodingName("gb2312");  
        txt_content.loadUrl("file:"+file);
        encode++;
        //设置字符集
        set_encode.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Worked cycle: gb2312 at start, then one press gives utf-8, a second gives
				// gb18030, and a third returns to gb2312.
				switch(encode){
				 case 1:   
				     txt_content.getSettings().setDefaultTextEncodingName("utf-8");  
				     encode++;
				     break;	
				 case 2: 
					txt_content.getSettings().setDefaultTextEncodingName("gb18030"); 
					encode++;
					break;
				 default:
					txt_content.getSettings().setDefaultTextEncodingName("gb2312");
					encode = 1;
					break;
				}
				// setDefaultTextEncodingName only changes the setting, and the reload makes the
				// WebView decode the file again with it.
				txt_content.reload();
			} 
        });
        
        
        logger.info("end onCreate");
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}

}
