/*
 * Holds the name, size and delete-button views of one attachment row.
 */
package com.norsavan.client.SendMail;

import android.widget.ImageButton;
import android.widget.TextView;

public class SendMailViewHolder {
	TextView attach_name_single;// 附件名
	TextView attach_length;// 附件大小
	ImageButton attach_del;// 删除当前附件
}
