package com.norsavan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner of the mail list layout (show_mail_list).
 */
public class MyProgress extends ProgressBar {

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
