/*
 * Shows a tool menu whose two rows open other screens: the traffic row starts TrafficStatus and
 * the space row starts SpaceArrange. Both are launched through explicit Intents whose click
 * handlers onCreate attaches once the layout is inflated.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.log4j.Logger;

/**
 * 工具页面上的列表，转跳流量统计和空间整理
 */
public class Tool extends Activity
{
	private static final Logger logger = Logger.getLogger(Tool.class);
	
	/**
	 * 空间整理
	 */
	RelativeLayout space;

	/**
	 * RelativeLayout型布局，流量统计
	 */
	RelativeLayout traffic;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tool);

		((TextView) findViewById(R.id.titlebar_textView_text)).setText(R.string.tool_title_str);

		// 流量统计页面转跳事件
		traffic = (RelativeLayout)findViewById(R.id.tool_traffic);
		traffic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Tool.this, TrafficStatus.class);
				startActivity(intent);
			}
		});
		
		// 空间整理页面转跳事件
		space = (RelativeLayout)findViewById(R.id.tool_spance);
		space.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Tool.this, SpaceArrange.class);
				startActivity(intent);
			}
		});
		logger.info("end onCreate");

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Every key is reported as handled; only Back acts, by finishing the activity.
		return true;
	}
}
