package com.norsavan.client.progress;

import android.os.Handler;
import android.os.Message;

import com.norsavan.data.GlobleData;

/**
 * Work that a wrapper (ProgressActionWrapper, CheckBoxThreadWrappe) runs on a worker thread behind
 * a progress dialog. The dialog shows getTitle() and getText(); subclasses override getText() or
 * set the text in their constructor.
 */
public abstract class ProgressAction {
	protected Handler handler;
	private String title = GlobleData.PROGRESS_ACTION_TITLE;
	private String text = GlobleData.PROGRESS_ACTION_TEXT;

	public ProgressAction() {
	}

	/**
	 * @param handler receives what the action posts through sendMessage
	 */
	public ProgressAction(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Runs on a worker thread. What it throws is reported by the wrapper that runs it.
	 */
	public abstract void doAction() throws Exception;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Posts what and obj to the handler given to the constructor; does nothing when the action was
	 * built without one.
	 */
	public void sendMessage(int what, Object obj) {
		if (handler == null)
			return;
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
}
