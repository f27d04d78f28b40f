/*
 * Loads the mail center caches from the database: the inbox mail list cache and the default
 * signature data. Both are filled through static MailCenterCacheData setters.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.norsavan.client.R;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

/**
 * 信件中心读取缓存数据
 *
 */
public class MailCenterReadCacheDataAction extends DBAction {

	public MailCenterReadCacheDataAction(Context _context, Handler _handler) {
		super(_context, _handler);
		// Unlike the mail list actions, title holds the generic wait string here and text holds
		// the cache-loading message.
		title = _context.getText(R.string.please_wait_str).toString();
		text  = _context.getText(R.string.load_cachedata_str).toString();
	}

	@Override
	public void doDBAction(SQLiteDatabase db) {
		if(GlobleData.getAccountSize()==0){ //当从账号设置start方法启动时,直接跳转到信件中心,此时,没有cache数据,所以应该重启系统
			ZzyUtil.restartSystem(context,db);
		}
		MailCenterCacheData.setMaillistCacheMap(db);		// 读取收件箱缓存邮件列表
		MailCenterCacheData.setDefaultSignCacheMap(db);// 读取默认的sign数据
	}
}
