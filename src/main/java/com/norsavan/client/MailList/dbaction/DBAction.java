/*
 * Base class for background database jobs. Each subclass sets title and text, implements
 * doDBAction against a supplied database, and reports to the UI through the shared Handler;
 * MailListObjectWrapper runs the steps in order.
 */
package com.norsavan.client.MailList.dbaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 数据库操作类
 * @see <br>
 *      务必先生成DBAction的实例，然后调用MailListObjectWarpper的GUIAction方法， <br>
 */
public abstract class DBAction {
	protected Context context;			// 上下文
	protected Handler handler;			// 句柄
	public String m_msg="正在加载数据...";
	/**
	 * MailListObjectWrapper.initProgress reads title and text for the wait dialog, and each
	 * subclass sets both in its constructor.
	 */
	public String title;
	public String text;
	/**
	 * 构造方法
	 * @param _context
	 * @param _handler
	 */
	public DBAction(Context _context, Handler _handler) {
		this.handler = _handler;
		this.context = _context;
	}
	public void doBeforeDBAction() {
		
	}
	public void doAfterDBAction() {
		
	}
	public abstract void doDBAction(SQLiteDatabase db) ;

	public void sendEmptyMessage(int what){
		handler.sendEmptyMessage(what);
	}
	/**
	 * Unlike the one-argument form, this puts the string in the message's data Bundle under the
	 * key mess. obtainMessage ties the message to this handler, so sendToTarget delivers it there.
	 */
	public void sendEmptyMessage(int what,String mess){
		Message msg = handler.obtainMessage();
		Bundle b=new Bundle();
		b.putString("mess", mess);
		msg.what = what;
		msg.setData(b);
		msg.sendToTarget();
	}
}
