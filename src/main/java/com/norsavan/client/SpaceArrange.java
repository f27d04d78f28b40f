/*
 * Lets the user pick any of five cleanup jobs with checkboxes and runs the chosen ones in a
 * background task behind a horizontal progress dialog. onCreate wires the views, builds the
 * storage paths and progress captions, and the arrange button then starts SpaceArrangeTask. The
 * task runs the three mail jobs against one writable database and closes it, then runs the file
 * jobs on both the external and the internal path. Each job reports progress through the task's
 * IUpdateProgress callback and returns an error string. The strings collected in errorText decide
 * whether a success toast or the error text is shown.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.space.DeleteApkFileAction;
import com.norsavan.client.space.DeleteAttachAction;
import com.norsavan.client.space.DeleteOneMonthMailAction;
import com.norsavan.client.space.DeleteSelfFolderMailAction;
import com.norsavan.client.space.DeleteTrashMailAction;
import com.norsavan.client.space.IUpdateProgress;
import com.norsavan.client.util.DateUtil;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.io.File;

import org.apache.log4j.Logger;

public class SpaceArrange extends Activity
{

	private static final Logger logger = Logger.getLogger(SpaceArrange.class);

	// -------------复选框-----------

	// 删除一个月前邮件
	CheckBox deleteMonthMailCheck = null;
	RelativeLayout deleteMonthMailCheck_layout = null;

	// 清空已删除邮件
	CheckBox emptyDeletedMailCheck = null;
	RelativeLayout emptyDeletedMailCheck_layout = null;

	// 清空自定义文件夹
	CheckBox emptySelfDefineCheck = null;
	RelativeLayout emptySelfDefineCheck_layout = null;

	// 清空附件
	CheckBox emptyFolderCheck = null;
	RelativeLayout emptyFolderCheck_layout = null;

	// 删除自动更新的临时文件
	CheckBox deleteAutoUpdateCheck = null;
	RelativeLayout deleteAutoUpdateCheck_layout = null;

	/**
	 * Shown under the attachment checkbox by findViewById; the paths actually deleted are built in
	 * initData from GlobleData.FOLDER_ADDRESS_PATH instead.
	 */
	String folderAddress = GlobleData.FOLDER_ADDRESS;
	TextView folderAddressTextView = null;

	File externalStorageDirectory;
	File internalStorageDirectory = GlobleData.internalPath;

	/**
	 * These stay empty when the matching storage root is null, since initData fills them only when
	 * a root exists.
	 */
	String deleteExternalFolderPath = "";
	String deleteInternalFolderPath = "";

	String deleteAutoUpdateExternalFolderPath = "";
	String deleteAutoUpdateInternalFolderPath = "";

	// 整理按钮
	Button arrangeBtn = null;
	/**
	 * Progress captions indexed by the action number each job is created with: 0 month mail, 1
	 * trash, 2 custom folders, 3 attachments, 4 update package. Filled in initData and read in
	 * onProgressUpdate, so the order must match those numbers.
	 */
	public static String[] msgs;

	ProgressDialog progressDialog = null;
	/**
	 * Shared by doInBackground, which clears it and appends to it, and onPostExecute, which shows
	 * it; empty after a run means every job returned no error.
	 */
	StringBuffer errorText = new StringBuffer("");

	Context context = null;

	/**
	 * Set on each run to DateUtil.getPrevOrNextMonthTime(-1) and passed to
	 * DeleteOneMonthMailAction.
	 */
	String time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.spacearrange);
		// Stored before initData, which reads string resources through it.
		context = this.getApplicationContext();

		findViewById();
		initData();
		// Built with the activity rather than the application context, since a dialog needs the
		// activity's window.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading_message));

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		// This later call overrides setCancelable(false) above, so the dialog ends up cancelable.
		progressDialog.setCancelable(true);
		// Values sent with UPDATE_PROGRESS are measured against this maximum, so 50 fills half the
		// bar.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		logger.info("end onCreate");
	}
	
	private void initData() {
		externalStorageDirectory = FileUtil.getExternalStorageDirectory();
		// Example: with an external root of /sdcard the package path becomes /sdcard/WSClient.apk.
		if (externalStorageDirectory != null) {
			deleteExternalFolderPath = externalStorageDirectory
					+ GlobleData.FOLDER_ADDRESS_PATH;

			deleteAutoUpdateExternalFolderPath = externalStorageDirectory
					+ "/WSClient.apk";
		}
		if (internalStorageDirectory != null) {
			deleteInternalFolderPath = internalStorageDirectory
					+ GlobleData.FOLDER_ADDRESS_PATH;
			deleteAutoUpdateInternalFolderPath = internalStorageDirectory
					+ "/WSClient.apk";
		}

		msgs = new String[5];
		msgs[0] = context.getString(R.string.delete_month_mail_text);
		msgs[1] = context.getString(R.string.empty_deleted_mail_text);
		msgs[2] = context.getString(R.string.empty_self_define_mail_text);
		msgs[3] = context.getString(R.string.empty_folder_text);
		msgs[4] = context.getString(R.string.delete_update_temp_text);
	}

	public void findViewById()
	{ 
		((TextView)findViewById(R.id.textView_title_text)).setText(R.string.space_title_str);
		deleteMonthMailCheck = ((CheckBox) findViewById(R.id.delete_month_mail_chk));
		deleteMonthMailCheck_layout = (RelativeLayout) findViewById(R.id.delete_month_mail_rel);

		deleteMonthMailCheck.setOnCheckedChangeListener(changeLiseter);
		// Tapping the whole row toggles the box through performClick, which also fires
		// changeLiseter; the setButtonStatue call after it recomputes the same state.
		deleteMonthMailCheck_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteMonthMailCheck.performClick();
				setButtonStatue();
			}
		});

		// The trash, custom-folder, attachment and update-package rows below use the same
		// row-and-checkbox wiring.
		emptyDeletedMailCheck = ((CheckBox) findViewById(R.id.empty_deleted_mail_chk));
		emptyDeletedMailCheck.setOnCheckedChangeListener(changeLiseter);
		emptyDeletedMailCheck_layout = (RelativeLayout) findViewById(R.id.empty_deleted_mail_rel);
		emptyDeletedMailCheck_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				emptyDeletedMailCheck.performClick();
				setButtonStatue();
			}
		});

		emptySelfDefineCheck = ((CheckBox) findViewById(R.id.empty_self_define_chk));
		emptySelfDefineCheck.setOnCheckedChangeListener(changeLiseter);
		emptySelfDefineCheck_layout = (RelativeLayout) findViewById(R.id.empty_self_define_rel);
		emptySelfDefineCheck_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				emptySelfDefineCheck.performClick();
				setButtonStatue();
			}
		});

		emptyFolderCheck = ((CheckBox) findViewById(R.id.empty_folder_chk));
		emptyFolderCheck.setOnCheckedChangeListener(changeLiseter);
		emptyFolderCheck_layout = (RelativeLayout) findViewById(R.id.empty_folder_rel);
		emptyFolderCheck_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				emptyFolderCheck.performClick();
				setButtonStatue();
			}
		});

		folderAddressTextView = (TextView) findViewById(R.id.empty_folder_tip_textview);
		folderAddressTextView.setText(folderAddress);

		deleteAutoUpdateCheck = (CheckBox) findViewById(R.id.delete_update_temp_chk);
		deleteAutoUpdateCheck.setOnCheckedChangeListener(changeLiseter);
		deleteAutoUpdateCheck_layout = (RelativeLayout) findViewById(R.id.delete_update_temp_rel);
		deleteAutoUpdateCheck_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteAutoUpdateCheck.performClick();
				setButtonStatue();
			}
		});

		arrangeBtn = (Button) findViewById(R.id.space_arrange_btn);
		// Turning off clicks right after starting the task keeps a second tap from launching a
		// parallel run; onPostExecute makes the button clickable again.
		arrangeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				new SpaceArrangeTask().execute("");
				arrangeBtn.setClickable(false);
			}
		});

	}

	/**
	 * Enables the arrange button with the active background when at least one of the five boxes is
	 * checked, otherwise disables it with the dimmed background. Example: unchecking the last
	 * checked box disables it.
	 */
	public void setButtonStatue()
	{
		if (deleteMonthMailCheck.isChecked() || emptyDeletedMailCheck.isChecked() || emptySelfDefineCheck.isChecked() || emptyFolderCheck.isChecked()
				|| deleteAutoUpdateCheck.isChecked())
		{
			arrangeBtn.setEnabled(true);
			arrangeBtn.setClickable(true);
			arrangeBtn.setBackgroundResource(R.drawable.button_send);
		}
		else
		{
			arrangeBtn.setEnabled(false);
			arrangeBtn.setClickable(false);
			arrangeBtn.setBackgroundResource(R.drawable.button_spackarry_unable);
		}
	}

	/**
	 * 监听CheckBox的状态改变时监听事件
	 */
	CompoundButton.OnCheckedChangeListener changeLiseter = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			setButtonStatue();
		}
	};

	/**
	 * 整理过程的后台线程
	 */
	public class SpaceArrangeTask extends AsyncTask<Object, Integer, Object> implements IUpdateProgress
	{
		/**
		 * Values for the first argument of updateProgressDialog: with UPDATE_MESSAGE the second
		 * argument indexes msgs, with UPDATE_PROGRESS it is the bar position.
		 */
		public static final int UPDATE_MESSAGE = 1;
		public static final int UPDATE_PROGRESS = 2;

		@Override
		protected Object doInBackground(Object... params)
		{
			logger.info("SpaceArrangeTask");
			// Cleared first so text left from a previous run cannot make this run count as failed.
			errorText.setLength(0);
			
			time = DateUtil.getPrevOrNextMonthTime(-1);
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try
			{

				// All three mail jobs share this one writable handle, which the finally block
				// closes before any file job runs.
				dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				db = dbHelper.getWritableDatabase();

				// 删除一月前的邮件
				if (deleteMonthMailCheck.isChecked())
				{
					logger.info("in deleteMonthMailCheck");
					// Each job receives this task as its progress callback plus the action number
					// that selects its caption in msgs.
					DeleteOneMonthMailAction action = new DeleteOneMonthMailAction(this, 0, db, SpaceArrange.this, time);
					final String singalErrorText = action.action();
					errorText.append(singalErrorText);
				}

				// 清空已删除箱
				if (emptyDeletedMailCheck.isChecked())
				{
					logger.info("in emptyDeletedMailCheck");
					DeleteTrashMailAction action = new DeleteTrashMailAction(this, 1, db, SpaceArrange.this);
					final String singalErrorText = action.action();
					errorText.append(singalErrorText);
				}
				// 清空自定义文件夹
				if (emptySelfDefineCheck.isChecked())
				{
					logger.info("in emptySelfDefineCheck");
					DeleteSelfFolderMailAction action = new DeleteSelfFolderMailAction(this, 2, db, SpaceArrange.this);
					final String singalErrorText = action.action();
					errorText.append(singalErrorText);
				}
				
				// Runs after the mail jobs on every run, even when no mail box is checked, but is
				// skipped if an earlier job throws.
				XMLReader.readUserFolderData(context, db);
			} catch (Exception e) {
				// The exception text goes into errorText so the run counts as failed, and
				// ErrorDefine.handleDbError is given the application context.
				errorText.append(e.toString());
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(context);
			} finally {
				ZzyUtil.closeDatabase(dbHelper, db);
			}

			// 清空附件目录
			if (emptyFolderCheck.isChecked())
			{
				// The file jobs sit outside the try block, so they still run when the database
				// part failed.
				logger.info("in emptyFolderCheck");
				// Runs once per storage root, external then internal, and appends each returned
				// error string.
				DeleteAttachAction action = new DeleteAttachAction(this, 3, deleteExternalFolderPath);
				final String singalErrorText = action.action();
				errorText.append(singalErrorText);

				action = new DeleteAttachAction(this, 3, deleteInternalFolderPath);
				final String internalErrorText = action.action();
				errorText.append(internalErrorText);
			}

			// 清空自动更新带的临时文件目录
			if (deleteAutoUpdateCheck.isChecked() )
			{
				logger.info("in deleteAutoUpdateCheck");
				// Same two-root pattern for the update package file, with action number 4.
				DeleteApkFileAction action = new DeleteApkFileAction(this, 4,
						deleteAutoUpdateExternalFolderPath);
				final String updateErrorText = action.action();
				errorText.append(updateErrorText);
				
				action = new DeleteApkFileAction(this, 4,
						deleteAutoUpdateInternalFolderPath);
				final String updateErrorText2 = action.action();
				errorText.append(updateErrorText2);
			}
			logger.info("errorText:" + errorText);

			// Example: if every job returns an empty string, errorText stays empty and result is
			// 1; any non-empty return or caught exception makes it 0.
			int result;
			if (errorText.toString().equals(""))
			{
				result = 1;
			}
			else
			{
				result = 0;
			}
			return result;

		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			// Unboxes the Integer returned by doInBackground; 1 shows the success string, anything
			// else shows the collected errors.
			if ((Integer) result == 1)
			{
				Toast.makeText(context, context.getResources().getString(R.string.success_message), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
			}
			// Restores the clicks turned off when the task was started.
			arrangeBtn.setClickable(true);
			
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The isShowing check avoids showing the same dialog twice if it is still up.
			if (progressDialog != null && !progressDialog.isShowing())
			{
				progressDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// Values arrive as the pair published by updateProgressDialog. Example:
			// (UPDATE_MESSAGE, 2) shows msgs[2], while (UPDATE_PROGRESS, 50) moves the bar to 50
			// of 100.
			Integer what = values[0];
			Integer arg = values[1];
			System.out.println("what:" + what + " arg" + arg);
			if (what == UPDATE_MESSAGE)
			{
				progressDialog.setMessage(msgs[arg]);
			}
			else if (what == UPDATE_PROGRESS)
			{
				progressDialog.setProgress(arg);
			}
		}

		@Override
		public void updateProgressDialog(int what, int arg)
		{
			// Called by the jobs on the background thread; publishProgress hands the pair to
			// onProgressUpdate on the UI thread, where the dialog may be changed.
			publishProgress(what, arg);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Returning true marks every key as handled, so Back finishes the activity and other keys
		// do nothing here.
		return true;
	}
}
