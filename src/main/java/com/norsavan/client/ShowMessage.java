package com.norsavan.client;

import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.Message.Data.MessageAttData;
import com.norsavan.client.Message.DownAttAction;
import com.norsavan.client.Message.MessageAdapter;
import com.norsavan.client.Message.MessageChangeShowModeListener;
import com.norsavan.client.Message.MessageDelListener;
import com.norsavan.client.Message.MessageDownAttThreadWrappe;
import com.norsavan.client.Message.MessageNextListener;
import com.norsavan.client.Message.MessagePreviousListener;
import com.norsavan.client.Message.MessageSetStarListener;
import com.norsavan.client.Message.ShowMessageCallback;
import com.norsavan.client.Message.ShowMessageDoHandle;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.Download_Attach_Object;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

public class ShowMessage extends ListActivity {

	/**
	 * Static and shared; refleshActivity reads entry m_position of m_mailList, so both must be
	 * valid before it runs.
	 */
	public static MailList_Object m_mailList;
	public static int m_position;
	private static final Logger logger = Logger.getLogger(ShowMessage.class);
	/**
	 * Used as a monitor; it is a separate Boolean instance rather than Boolean.FALSE, so code
	 * locking that shared constant does not contend with it.
	 */
	public static Boolean Lock = new Boolean(false);

	public Button reply;

	public Button replay_all;

	public Button delete;

	public ImageButton attach_pos;

	public ImageButton m_ib_previous;
	public ImageButton m_ib_next;

	public boolean m_isInSameFolder = true;

	public MessageDownAttThreadWrappe m_downatt = null;

	public DownAttAction m_daa = null;

	/**
	 * Evaluated once when the activity is constructed; true when GlobleData.isShort is 0.
	 */
	public boolean m_isShort = GlobleData.isShort == 0;

	public Button show_picture;
	public Button show_htmlcontent;

	public MessageAttData m_ma;

	public boolean isDownLoaded = false;

	public Mail m_currentMail;

	public Handler m_progressHandler;

	public LinearLayout m_layout_full;

	public ImageView m_ib_star;

	public TextView m_tv_from;

	public TextView m_tv_date;

	public TextView m_tv_to;

	public TextView m_tv_clickForMore;

	public TextView m_tv_cc;

	public TextView m_tv_clickForMore_cc;

	public TextView m_tv_subject;

	public TextView m_tv_content;

	public WebView m_wv_htmlContent;

	public ListView m_lv;

	public MessageAdapter m_la;

	public LinearLayout linearLayout_messageView, linearLayout_progress_info_messageView;

	public TextView m_tv_short, m_tv_changeShowMode;

	public String m_senderToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		// Same account check as in onStart; setup below continues while the thread runs.
		if (GlobleData.getAccountSize() == 0) {
			new Thread() {
				@Override
				public void run() {
					if (GlobleData.getAccountSize() == 0) {
						SQLiteDatabase db = DatabaseHelper
								.getDatabaseHelper(getApplicationContext())
								.getWritableDatabase();
						ZzyUtil.restartSystem(ShowMessage.this, db);
					}
				}
			}.start();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messageview);
		((TextView) findViewById(R.id.titlebar_textView_text))
				.setText(R.string.showm_title_str);
		m_ib_previous = (ImageButton) findViewById(R.id.titlebar_previous);
		m_ib_next = (ImageButton) findViewById(R.id.titlebar_next);
		m_ib_previous.setVisibility(View.VISIBLE);
		m_ib_next.setVisibility(View.VISIBLE);
		ZzyDoHandle.changeDipToPx(this);

		m_currentMail = new Mail();
		// The callback and the star listener hold this same Mail object, so later loads fill it
		// through setMail instead of replacing m_currentMail.
		m_progressHandler = new Handler(new ShowMessageCallback(this, m_currentMail));

		m_ma = new MessageAttData();
		m_ma.mao = new Download_Attach_Object();
		m_ma.mldlmd = new MailListDownloadMailData();

		m_lv = (ListView) findViewById(android.R.id.list);

		m_lv.setFastScrollEnabled(true);
		m_lv.setDividerHeight(0);

		linearLayout_messageView = (LinearLayout) findViewById(R.id.linearLayout_messageView);
		linearLayout_progress_info_messageView = (LinearLayout) findViewById(R.id.linearLayout_progress_info_messageView);
		linearLayout_progress_info_messageView.setVisibility(View.GONE);
		// 拦截触摸，防止点穿
		linearLayout_progress_info_messageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		m_layout_full = (LinearLayout) findViewById(R.id.showm_layout_full);
		attach_pos = (ImageButton) findViewById(R.id.attach_pos2);

		m_tv_from = (TextView) findViewById(R.id.from);
		m_tv_date = (TextView) findViewById(R.id.date);
		m_tv_to = (TextView) findViewById(R.id.to);
		m_tv_clickForMore = (TextView) findViewById(R.id.click_for_more);
		m_tv_cc = (TextView) findViewById(R.id.cc);
		m_tv_clickForMore_cc = (TextView) findViewById(R.id.click_for_more_cc);
		m_tv_subject = (TextView) findViewById(R.id.showm_subject);
		m_tv_content = (TextView) findViewById(R.id.showm_content);
		m_wv_htmlContent = (WebView) findViewById(R.id.showm_html_content);
		reply = (Button) findViewById(R.id.reply);
		replay_all = (Button) findViewById(R.id.reply_all);
		delete = (Button) findViewById(R.id.delete);
		show_picture = (Button) findViewById(R.id.button_show_picture);
		show_htmlcontent = (Button) findViewById(R.id.button_show_htmlcontent);

		m_ib_star = (ImageView) findViewById(R.id.showm_imageview_star);
		m_tv_short = (TextView) findViewById(R.id.showm_short);
		m_tv_changeShowMode = (TextView) findViewById(R.id.showm_textview_changeshowmode);
		// setFlags replaces every paint flag, so anti-aliasing has to be turned on again after it.
		m_tv_changeShowMode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		m_tv_changeShowMode.getPaint().setAntiAlias(true);

		m_tv_changeShowMode
				.setOnClickListener(new MessageChangeShowModeListener(this));
		m_ib_star.setOnClickListener(new MessageSetStarListener(this,
				m_currentMail, m_progressHandler));
		show_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GlobleData.isOnline) {
					Toast.makeText(ShowMessage.this,
							R.string.showm_is_not_online, Toast.LENGTH_LONG)
							.show();
				} else if (!ZzyUtil.isConnected(ShowMessage.this)) {
					Toast.makeText(
							ShowMessage.this,
							R.string.mc_toast_recieve_fail_net,
							Toast.LENGTH_LONG).show();
				} else {
					// Total of the picture attachment sizes; pictures of 10000, 20000 and 5000
					// give the overflow check 35000.
					int size = 0;

					if (m_currentMail.getAttachList() != null) {
						for (int i = 0; i < m_currentMail.getPictureAttach()
								.size(); i++) {
							size += m_currentMail.getPictureAttach().get(i)
									.getSize();
						}
					}

					// 判断是否对流量监控
					if (ZzyUtil.isTrafficOver()) {
						ErrorDefine.handleError(ShowMessage.this, -1234, "");
					} else if (ZzyUtil.isOverFlow(size, ShowMessage.this)) {
						// 判断是否容量溢出
						ErrorDefine.handleWilOverFlow(ShowMessage.this);
					} else {
						// 进行下载图片的请求
						ShowMessageDoHandle.doDownPicAction(ShowMessage.this,
								m_currentMail.getAttachList(),
								m_progressHandler);
					}
				}
			}
		});
		m_ib_previous.setOnClickListener(new MessagePreviousListener(this));
		m_ib_next.setOnClickListener(new MessageNextListener(this));
		reply.setOnClickListener(new ShowMessageOnClickListener());
		replay_all.setOnClickListener(new ShowMessageOnClickListener());
		delete.setOnClickListener(new MessageDelListener(this));
		m_tv_from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZzyUtil.showToast(ShowMessage.this, m_senderToastText,false);
			}
		});
		m_tv_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZzyUtil.showToast(ShowMessage.this, m_currentMail.getReceiver(),false);
			}
		});
		
		m_tv_subject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZzyUtil.showToast(ShowMessage.this,
						m_tv_subject.getText().toString(), false);

			}
		});

		m_tv_clickForMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_tv_clickForMore.setVisibility(View.GONE);
				// The link is hidden first, so the full receiver list can be expanded only once.
				m_tv_to.setText(Html.fromHtml(m_currentMail.getReceiverDealName2()));
			}
		});
		m_tv_cc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZzyUtil.showToast(ShowMessage.this, m_currentMail.getCc(),
						false);

			}
		});

		m_tv_clickForMore_cc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_tv_clickForMore_cc.setVisibility(View.GONE);
				m_tv_cc.setText(Html.fromHtml(m_currentMail.getCcDeal()));
			}
		});

		// Applies the short or full display mode before any mail is loaded.
		ShowMessageDoHandle.setChangeMode(this, m_isShort, false);
		
		Intent intent;
		// After recreation the intent comes from the bundle saved under "intentData" in
		// onSaveInstanceState, so both keys must stay the same.
		if (savedInstanceState != null) {
			intent = (Intent) savedInstanceState.getParcelable("intentData");
		}else {
			intent = getIntent();
		}
		ShowMessageDoHandle.handleIntent(this, intent);
		// Must run before checkAutoDownPic, which reads the attachment list this load puts into
		// m_currentMail.
		refleshActivity();
		ShowMessageDoHandle.checkAutoDownPic(this, m_currentMail.getAttachList(),
				m_progressHandler);
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (GlobleData.getAccountSize() == 0) {
			new Thread() {
				@Override
				public void run() {
					if (GlobleData.getAccountSize() == 0) {
						SQLiteDatabase db = DatabaseHelper
								.getDatabaseHelper(getApplicationContext())
								.getWritableDatabase();
						ZzyUtil.restartSystem(ShowMessage.this, db);
					}
				}
			}.start();
		}
		// Set on every start so the global context points at the visible message screen.
		GlobleData.currentContext = this;
		NotificationHelper.setNotification(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("intentData", getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only when no attachment download thread is alive does going back set m_isSetPosition
			// and wait on Lock; m_isBack and clearing the mail at m_position happen either way.
			if (m_downatt == null || m_downatt.t == null
					|| !m_downatt.t.isAlive()) {
				ShowMailList.m_isSetPosition = true;
				// Entering the empty block waits until any other holder of Lock releases it.
				synchronized (Lock) {
				}
			}
			ShowMailList.m_isBack = true;
			m_mailList.clearMail(m_position);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty string when the mail has no content object.
	 */
	public String get_reply_content() {
		return m_currentMail.getMailContent() == null ? "" : m_currentMail
				.getMailContent().getContent();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes getAttachList directly, so list rows must follow the same order.
		ZzyUtil.showToast(ShowMessage.this,
				m_currentMail.getAttachList().get(position).getName(), true);
	}

	public void refleshActivity() {
		logger.info("refleshActivity");
		// Without a storage path the out-of-storage error is shown and no mail is loaded.
		if (GlobleData.getPath_Space() == null) {
			ErrorDefine.handleOutOfStorage(ShowMessage.this);
		} else {
			final ScrollView scrollView_message_view = (ScrollView) findViewById(R.id.scrollView_message_view);
			scrollView_message_view.setSmoothScrollingEnabled(true);
			scrollView_message_view.smoothScrollTo(0, 0);

			// Shows the first mail of the entry at m_position; the entry's type is copied
			// alongside.
			m_currentMail.setMail(m_mailList.m_mailListList.get(m_position)
					.getMailList().get(0));
			m_currentMail
					.setType(m_mailList.m_mailListList.get(m_position).getType());
			DatabaseHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
				db = dbHelper.getWritableDatabase();
				// setShowMail's writes commit only when no exception occurs; endTransaction in
				// finally rolls them back otherwise, and the database is closed either way.
				db.beginTransaction();
				ShowMessageDoHandle.setShowMail(this, m_currentMail, db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
				ErrorDefine.handleDbError(ShowMessage.this);
			}finally{
				if (db != null)
					db.endTransaction();
				ZzyUtil.closeDatabase(dbHelper, db);
			}
			ShowMessageDoHandle.setListHeightAndShow(this, m_currentMail);
			ShowMessageDoHandle.setPreAndNex(this);
			logger.info("end refleshData");
		}
	}

	/**
	 * One listener class serves both reply buttons; the view id picks reply or reply-all.
	 */
	public class ShowMessageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logger.info("ShowMessageOnClickListener:" + v.getId());
			switch (v.getId()) {
			case R.id.reply:
				MailUtil.replyMail(ShowMessage.this, m_currentMail, false);
				break;
			case R.id.reply_all:
				MailUtil.replyMail(ShowMessage.this, m_currentMail, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.show_message_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logger.info("onOptionsItemSelected:" + item.getItemId());
		switch (item.getItemId()) {
		case R.id.showm_menu_forward:
			MailUtil.forwardMail(this, m_currentMail);
			break;
		case R.id.showm_menu_setunread:
			MailList ml = m_mailList.m_mailListList.get(m_position);
			// Only a seen mail is marked unread, inside its own transaction.
			if (ml.isSeen()) {
				DatabaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try {
					dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
					db = dbHelper.getWritableDatabase();
					db.beginTransaction();
					m_mailList.setSeen(ml.getId(), false, db);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorDefine.handleDbError(ShowMessage.this);
				}finally{
					if (db != null)
						db.endTransaction();
					ZzyUtil.closeDatabase(dbHelper, db);
				}
			}
			break;
		}
		
		// Every item, handled or not, also goes through the superclass.
		return super.onOptionsItemSelected(item);
	}
	
}
