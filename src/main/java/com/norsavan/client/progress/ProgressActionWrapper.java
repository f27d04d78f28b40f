package com.norsavan.client.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorCodeException;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.NetworkUnavailableException;
import com.norsavan.data.OfflineException;
import com.norsavan.data.OutOfTrafficException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs a ProgressAction on a worker thread behind a modal spinner and posts exactly one message
 * to the handler when the action ends: the code given to the constructor on success, or an
 * ErrorDefine code on failure. The handler is expected to call doneProgress for that message.
 */
public class ProgressActionWrapper {
	private static final Logger logger = Logger.getLogger(ProgressActionWrapper.class);
	private Context context;
	private Handler handler;
	protected ProgressAction action;
	private int code;
	private ProgressDialog progressDialog;

	/**
	 * @param code the what sent to handler when doAction returns normally
	 */
	public ProgressActionWrapper(Context context, Handler handler, ProgressAction action, int code) {
		this.context = context;
		this.handler = handler;
		this.action = action;
		this.code = code;
	}

	/**
	 * Reports to the action's own handler (the one given to its constructor, possibly none).
	 */
	public ProgressActionWrapper(Context context, ProgressAction action, int code) {
		this(context, action.handler, action, code);
	}

	private void initProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(action.getTitle());
		progressDialog.setMessage(action.getText());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void doneProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void GUIAction() {
		initProgress();
		Thread t = new Thread() {
			@Override
			public void run() {
				int what;
				try {
					action.doAction();
					what = code;
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(ZzyUtil.dumpThrowable(e));
					what = getErrorCode(e);
				}
				if (handler != null)
					handler.sendEmptyMessage(what);
			}
		};
		t.start();
	}

	/**
	 * The code a failed action reports. IOException covers the connect and timeout errors of the
	 * socket layer; anything not listed is FAIL (-1).
	 */
	private static int getErrorCode(Exception e) {
		if (e instanceof ErrorCodeException)
			return ((ErrorCodeException) e).code;
		if (e instanceof OutOfTrafficException)
			return ErrorDefine.OUT_OF_TRAFFIC;
		if (e instanceof OfflineException)
			return ErrorDefine.OFFLINE_MODE;
		if (e instanceof NetworkUnavailableException)
			return ErrorDefine.NETWORK_UNAVAILABLE;
		if (e instanceof IOException)
			return ErrorDefine.SOCKET_UNREACHABLE;
		return ErrorDefine.FAIL;
	}
}
