/*
 * Shows one folder's mail list for one account and keeps it current as mail is received. onCreate
 * wires the views and listeners, and it resolves the account, folder and folder type from the
 * launching intent or from the intent saved in the state bundle. onStart registers the update
 * receiver, then does one of two things: it loads the folder, or, for a search launch, filters the
 * folder's mail by the last key once. m_tempMailListObject holds the folder contents,
 * m_searchedList holds search hits, and m_mailListObject is the list that the context menu, item
 * clicks and check clearing index by position. Received mail reaches the screen through the
 * IDoUpdateUI callbacks, and numbered messages sent to m_progressHandler drive the progress
 * display.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.client.MailList.BuilderListener;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.MailList.Data.MailList_Object;
import com.norsavan.client.MailList.MailListAdapter;
import com.norsavan.client.MailList.MailListBtnBeginSearchListener;
import com.norsavan.client.MailList.MailListBtnCloseSearchListener;
import com.norsavan.client.MailList.MailListDel2TrashListener;
import com.norsavan.client.MailList.MailListDoHandle;
import com.norsavan.client.MailList.MailListHandlerCallBack;
import com.norsavan.client.MailList.MailListProgressHandlerCallBack;
import com.norsavan.client.MailList.MailListPullListener;
import com.norsavan.client.MailList.MailListReceiveThread;
import com.norsavan.client.MailList.MailListRevertListener;
import com.norsavan.client.MailList.ReadMailListAction;
import com.norsavan.client.MailList.dbaction.DelSingalMailListAction;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.MailList.dbaction.RevertSingalMailListAction;
import com.norsavan.client.MailList.dbaction.SetMailListSeenAction;
import com.norsavan.client.MailList.dbaction.SetSingalMailListSeenAction;
import com.norsavan.client.broadcast.IDoUpdateUI;
import com.norsavan.client.broadcast.UpdateActivityReceiver;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.Mail;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.client.util.FolderUtil;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.custom.MyProgress;
import com.norsavan.custom.PullDownView;
import com.norsavan.custom.ScrollOverListView;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Acts as its own item click listener for the mail list and as the screen-side receiver of the
 * receive callbacks declared by IDoUpdateUI.
 */
public class ShowMailList extends Activity implements IDoUpdateUI, android.widget.AdapterView.OnItemClickListener
{

	private static final Logger logger = Logger.getLogger(ShowMailList.class);
	
    public LinearLayout m_info;
    public PullDownView mPullDownView;
    public LinearLayout m_layout_batchSelect;
    public RelativeLayout m_layout_search;
    public Button m_btn_beginSearch;
    private UpdateActivityReceiver receiver;
    public ScrollOverListView m_lv;
    public TextView m_tv;
    public TextView m_no_item;
    public MailListAdapter m_la;
    /**
     * The list that context menu actions, item clicks and clearAllCheckState read by index; it is
     * reassigned to m_tempMailListObject when search ends or a received mail is added.
     */
    public MailList_Object m_mailListObject;
    /**
     * Holds the list row under the context menu, already reduced by one to a list index in
     * onCreateContextMenu, and reused by onContextItemSelected and the forward action.
     */
    public int m_position;
    public Button m_btn_mark;
    public Button m_btn_Del2Draft;
    public Button m_btn_revert;
    public ImageButton m_imagebutton_refrash;
    public ImageButton m_imagebutton_write;
    public ImageButton m_imagebutton_closeSearch;
    public EditText m_searchKeyWord;
    public ProgressBar m_progressBar_title_bar;
    public boolean isAllowFetchMail;
    public Spinner batchSpinner;
    public Button m_clickForMoreButton;
    /**
     * Id of the mail under the context menu; the delete and revert actions use it, and in search
     * mode it also finds the row to drop from the hits.
     */
    public long m_checkedMlId;
    /**
     * Full name of the folder from the intent, defaulting to INBOX; it is used to test for local
     * folders, to detect the trash folder and to look up m_curFolder.
     */
    public String m_localContextFolderName;
    public int m_sum;
    public boolean m_complete;
    public int m_failDownload;
    public UserAccount m_currentUserAccount;
    public ProgressDialog m_progressDialog;
    public MailListGetIntentData m_mailListGetIntentData;
    public MyProgress m_myProgress;
    public int m_curSel_star;    
    /**
     * Search hits; onStart rebuilds this for a search launch by filtering m_tempMailListObject,
     * and the delete action removes rows from it while in search.
     */
    public static MailList_Object m_searchedList;
    /**
     * Set to -1 when the back key is pressed.
     */
    public static long m_curThread_id;
    public static int allInboxSortMethod;
    public static int draftInboxSortMethod;
    public static int starInboxSortMethod;
    /**
     * Handler built with this activity; the shown code sends nothing to it directly and only
     * passes it to ReadMailListAction.
     */
    public final Handler m_handler = new MailListHandlerCallBack(this);
    /**
     * Receives the numbered progress and refresh messages sent from this class and is handed to
     * every list action and receive thread.
     */
    public final Handler m_progressHandler = new Handler(new MailListProgressHandlerCallBack(this));
    /**
     * True while the screen shows search results; it is read from the isSearch extra and cleared
     * by the back key, except for folder type 4, where back finishes instead.
     */
    public boolean m_isInSearchResult;
    /**
     * Makes onStart filter a search launch only on the first start of this instance, not again
     * after every return to the activity.
     */
    private boolean isSearchReload;
    

    TextView titleName;
	

    
    public ShowMailList()
    {
        m_sum = 0;
        m_complete = false;
        m_failDownload = 0;
        m_currentUserAccount = new UserAccount();
        m_clickForMoreButton = null;
        m_curSel_star = 0;
        m_isInSearchResult = false;
        isSearchReload = false;
    }

    
    
  	/**
  	 * Full contents of the current folder; received mail is inserted here in sort order, and both
  	 * the search filter and hasSelect read from it.
  	 */
  	public static MailList_Object m_tempMailListObject = null;
  	/**
  	 * onPause sets this with m_firstVisiblePosition_sm; relocateAndRefleshListView scrolls back to
  	 * that row once and clears it, and onStart and onDestroy also clear it.
  	 */
  	public static boolean m_isSetPosition = false;
  	public static int m_firstVisiblePosition_sm = 0;
  	public static Object m_thread_lock = new Object();
  	/**
  	 * Folder being shown, looked up on the account by full name; static, so every instance of the
  	 * screen shares it.
  	 */
  	public static Folder m_curFolder = new Folder();
  	/**
  	 * Stays -1 until getCurAccountInfo reads the folderType extra (default 0); its value picks the
  	 * menu layouts and decides which received mail is added.
  	 */
  	public static int m_folderType = -1;
  	public static boolean m_isBack = false;
  	/**
  	 * Last search key; onStart lowercases it and matches it as a substring against several fields.
  	 */
  	public static String m_lastKey = "";
    
    
    
    /**
     * The three list objects are built before any listener or adapter is created, because those
     * read them. The intent must be resolved and m_localContextFolderName set before
     * getCurAccountInfo runs, since that method looks up the folder by this name.
     */
    public void onCreate(Bundle savedInstanceState) {
    	logger.info("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_mail_list);
        ZzyDoHandle.changeDipToPx(this);
        Intent intent = null ;
        titleName=(TextView)findViewById(R.id.titlebar_textView_text);
        
        
        m_mailListObject = new MailList_Object(this,m_progressHandler);
        m_searchedList = new MailList_Object(this,m_progressHandler);
        m_tempMailListObject = new MailList_Object(this,m_progressHandler);
        m_no_item = (TextView)findViewById(R.id.no_item);
        m_layout_batchSelect = (LinearLayout)findViewById(R.id.sml_layout_batchselect);
        m_layout_batchSelect.setVisibility(View.GONE);
        setCheckBoxListner();
        m_imagebutton_refrash = (ImageButton)findViewById(R.id.titlebar_imagebutton_refrash);
        m_imagebutton_write = (ImageButton)findViewById(R.id.titlebar_imagebutton_write);
        m_layout_search = (RelativeLayout)findViewById(R.id.sml_layout_search);
        m_btn_beginSearch = (Button)findViewById(R.id.sml_button_begin_search);
        m_btn_beginSearch.setOnClickListener(new MailListBtnBeginSearchListener(this));
        m_imagebutton_closeSearch = (ImageButton)findViewById(R.id.sml_button_close_search);
        m_imagebutton_closeSearch.setOnClickListener(new MailListBtnCloseSearchListener(this));
        m_tv = (TextView)findViewById(R.id.sml_show_none_result);
        m_searchKeyWord = (EditText)findViewById(R.id.sml_edit_searchkeyword);
        FrameLayout framelayout_white = (FrameLayout)findViewById(R.id.framelayout_white);
        framelayout_white.requestFocus();
        m_info = (LinearLayout)findViewById(R.id.read_net_info);
        // Returning true consumes every touch on the network info bar, so touches do not pass
        // through to the views beneath it.
        m_info.setOnTouchListener(new android.view.View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }

            
        });
        m_imagebutton_write.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v)
            {
                Intent intent = new Intent(ShowMailList.this,Send_Mail.class);
                intent.putExtra("username", m_currentUserAccount.username);
                startActivity(intent);
            }

            
        });
         // The checks run in order, and the first one that fails shows a toast and stops: offline
         // flag, no network connection, traffic over limit. If every mailbox is full, message -600
         // goes to the application instead. Only when all checks pass is a receive thread for this
         // account and folder queued on the shared receive manager, and the no-new-mail toast
         // armed for doAfterReceiveMail.
         m_imagebutton_refrash.setOnClickListener(new android.view.View.OnClickListener() 
         {
        	 public void onClick(View v) 
        	 {
                 if(!GlobleData.isOnline)
                     ZzyUtil.createToast(ShowMailList.this,R.string.mc_toast_recieve_fail_isonline,true).show();
                 else
                 if(!ZzyUtil.isConnected(ShowMailList.this))
                     ZzyUtil.createToast(ShowMailList.this,R.string.mc_toast_recieve_fail_net,true).show();
                 else
                 if(ZzyUtil.isTrafficOver(ShowMailList.this))
                     ZzyUtil.createToast(ShowMailList.this,R.string.recevie_mail_fail,true).show();
                 else
                 if(GlobleData.isAllUserMailFull())
                 {
                     Message msg = new Message();
                     msg.what = -600;
                     ((CrashApplication)getApplicationContext()).sendMessage(msg);
                 } else
                 {
                     int receiveMethod = 0;
                     MailListReceiveThread t = new MailListReceiveThread(ShowMailList.this, m_currentUserAccount, m_curFolder, receiveMethod, MailListReceiveThread.FETCH_SIGNAL_TYPE, m_progressHandler);
                     GlobleData.receiveMailManager.addReiceiveThread(t);
                     GlobleData.isShowNoNewMail = true;
                 }
        	 }
          });
        m_myProgress = (MyProgress)findViewById(R.id.Myprogress);
        m_myProgress.setVisibility(View.GONE);
        // After a restart, the launching intent comes back from the bundle under the key
        // intentData that onSaveInstanceState wrote, so the folder and account extras survive.
        if(savedInstanceState != null )
        	intent = (Intent)savedInstanceState.getParcelable((new StringBuilder("intent")).append("Data").toString());
        else intent = getIntent();
        String curFolderFullName = intent.getStringExtra("Folder");
        // A missing or empty Folder extra falls back to INBOX.
        if(curFolderFullName == null || curFolderFullName.length() == 0)
            curFolderFullName = "INBOX";
        
        m_localContextFolderName = curFolderFullName;
        mPullDownView = (PullDownView)findViewById(R.id.show_mail_list);
        m_la = new MailListAdapter(ShowMailList.this);
        mPullDownView.setOnPullDownListener(new MailListPullListener(this));
        // Item positions on this list are offset by one: onItemClick ignores position 0, and both
        // onItemClick and onCreateContextMenu subtract one to get the list index.
        m_lv = mPullDownView.getListView();
        m_lv.setClickable(true);
        registerForContextMenu(m_lv);
        registerForContextMenu(m_btn_mark);
        m_progressBar_title_bar = (ProgressBar)findViewById(R.id.progressBar_titlebar);
        // Mode 3 is the platform's local-search key mode, so typing on this screen goes to
        // onSearchRequested.
        setDefaultKeyMode(3);
        logger.info("end onCreate");   
        // Needs m_localContextFolderName already set, because the folder is looked up by that
        // name.
        getCurAccountInfo(intent);
        MailListDoHandle.initButtons(this);
        // Creates m_progressDialog, which onStart and relocateAndRefleshListView call isShowing
        // on, so this must run before the first start.
        initDialog();
        m_lv.setAdapter(m_la);
        m_lv.setOnItemClickListener(this);
        // The spinner gets a fixed prompt and two fixed items, in the order shown.
        batchSpinner = (Spinner)findViewById(R.id.sml_batch_spinner);
        batchSpinner.setPrompt("\u6807\u8BB0\u4E3A");
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {
"\u672A\u8BFB", "\u5DF2\u8BFB"
        });
        batchSpinner.setAdapter(aa);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Registers a fresh receiver on every start; onStop unregisters it. Outside search, the local
     * folder is loaded unless the progress dialog is showing. In search, the list is filtered once
     * and message -354281 is sent on every start. Last, the saved scroll position and progress
     * state are restored.
     */
    protected void onStart()
    {
        super.onStart();
        // Fast scrolling is on only when the global fastDrag setting is 0.
        if(GlobleData.fastDrag == 0)
            m_lv.setFastScrollEnabled(true);
        else
            m_lv.setFastScrollEnabled(false);
        receiver = new UpdateActivityReceiver(this);
        IntentFilter filter = new IntentFilter("update_activity_action");
        registerReceiver(receiver, filter);
        if(!m_isInSearchResult)
        {
            if(!m_progressDialog.isShowing())
                MailListDoHandle.handleLocalFolder(this);
        } else
        {
            // Filtering happens only when the activity was launched with isSearch true, and only
            // once per instance, because isSearchReload is set afterwards.
            if(getIntent() != null && getIntent().getBooleanExtra("isSearch", false) && !isSearchReload)
            {
                List m_finalMailListList = Collections.synchronizedList(new ArrayList());
                int type = getIntent().getIntExtra("folderType", 0);
                m_folderType = type;
                // Any exception from this action is printed and ignored, and filtering goes on
                // with whatever the temp list holds.
                ReadMailListAction action = new ReadMailListAction(this, m_handler);
                try {
                    action.doAction();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                // Loads the mail for this folder type into the temp list, which is the source that
                // is searched.
                m_tempMailListObject.readMailListByType(type);
                List mailListList = m_tempMailListObject.m_mailListList;
                // The match is a case-insensitive substring test on subject, receiver, sender or
                // cc, and null fields are skipped; for example, key Rep becomes rep and matches
                // the subject Re: report.
                String tempKey = m_lastKey.toLowerCase();
                for(int i = 0; i < mailListList.size(); i++)
                {
                    MailList mailList = (MailList)mailListList.get(i);
                    if(mailList.getSubject() != null && mailList.getSubject().toLowerCase().indexOf(tempKey) > -1 || mailList.getReceiver() != null && mailList.getReceiver().toLowerCase().indexOf(tempKey) > -1 || mailList.getSender() != null && mailList.getSender().toLowerCase().indexOf(tempKey) > -1 || mailList.getCc() != null && mailList.getCc().toLowerCase().indexOf(tempKey) > -1)
                        m_finalMailListList.add((MailList)mailListList.get(i));
                }

                // The hits replace m_searchedList's list outright, not merged with earlier
                // results.
                m_searchedList.m_mailListList = m_finalMailListList;
                isSearchReload = true;
            }
            m_progressHandler.sendEmptyMessage(-354281);
        }
        relocateAndRefleshListView();
        // Cleared even when relocation was skipped because the dialog was showing, so a saved
        // position is used at most once.
        m_isSetPosition = false;
        updateProgressState();
    }

    protected void onResume()
    {	
    	logger.info("onResume");
        super.onResume();
        NotificationHelper.setNotification(this);
        logger.info("end onResume");
    }

    /**
     * The receiver registered in onStart is released here, and the flags are reset so a receive
     * that ends later does not show the no-new-mail toast.
     */
    protected void onStop()
    {
        super.onStop();
        GlobleData.isShowNoNewMail = false;
        GlobleData.Have_new_Mail = true;
        unregisterReceiver(receiver);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The mark button gets the batch menu, and list rows get the row menu. Row menu items are
     * shown or hidden by fixed position, so reordering the menu resource changes which items these
     * calls affect.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(v.getId() == R.id.sml_btn_mark)
        {
        	getMenuInflater().inflate(R.menu.show_mail_list_batch, menu);
            menu.setHeaderTitle("\u6807\u8BB0\u4E3A");
        } else
        {
        	getMenuInflater().inflate(R.menu.show_mail_list_contextmenu, menu);
            android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo)menuInfo;
            // Row 0 holds no mail and gets an empty menu; for example, row 3 maps to index 2 in
            // m_mailListObject.
            m_position = info.position;
            m_position--;
            if(m_position < 0)
            {
                menu.clear();
                return;
            }
            MailList mailList = m_mailListObject.m_mailListList.get(m_position);
            m_checkedMlId = mailList.getId();
            String title = "";
            // Newlines are removed and the subject trimmed to make a one-line header; a null
            // subject gives an empty header.
            if(mailList.getSubject() != null)
                title = mailList.getSubject().replaceAll("\n", "").trim();
            menu.setHeaderTitle(title);
            boolean temp = mailList.isSeen();
            // Only one of positions 6 and 7 is shown, chosen by the mail's seen flag.
            if(!temp)
            {
                menu.getItem(6).setVisible(true);
                menu.getItem(7).setVisible(false);
            } else
            {
                menu.getItem(6).setVisible(false);
                menu.getItem(7).setVisible(true);
            }
            // Position 5 is hidden unless the folder is local or of type 2 and is the trash
            // folder; for local or type-2 folders, positions 1 to 3 are hidden too.
            menu.getItem(5).setVisible(false);
            if(FolderUtil.inLocalFolder(m_localContextFolderName) || 2 == m_folderType)
            {
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
                if(m_localContextFolderName.equals("INBOX.Trash"))
                    menu.getItem(5).setVisible(true);
            }
        }
    }

    /**
     * The read and unread batch ids are handled first: they act on m_tempMailListObject through
     * SetMailListSeenAction and return false without calling super. Every other id clears checks,
     * reads the row at m_position, runs its action and clears checks again.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {       
        case R.id.sml_contextmenu_unread:
            System.out.println("setunRead");
            MailListObjectWrapper wrapper = new MailListObjectWrapper(new SetMailListSeenAction(this, m_progressHandler, m_tempMailListObject, false), true);
            wrapper.GUIAction();
            return false;

        case R.id.sml_contextmenu_read:
            System.out.println("setRead");
            MailListObjectWrapper wrapper1 = new MailListObjectWrapper(new SetMailListSeenAction(this, m_progressHandler, m_tempMailListObject, true), true);
            wrapper1.GUIAction();
            return false;

        default:
        	logger.info((new StringBuilder("onContextItemSelected:")).append(item.getItemId()).toString());
            clearAllCheckState();
            // Depends on m_position still holding the index that onCreateContextMenu set for this
            // menu.
            MailList mailList = m_mailListObject.m_mailListList.get(m_position);
            switch(item.getItemId())
            {
            default:
                break;

            case R.id.sml_contextmenu_open:
                DatabaseHelper dbHelper = null;
                SQLiteDatabase db = null;
                // The click runs inside one transaction on a readable handle. endTransaction in
                // finally commits only if setTransactionSuccessful was reached, and any error goes
                // to the shared database error handler.
                try
                {
                    dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                    db = dbHelper.getReadableDatabase();
                    db.beginTransaction();
                    MailListDoHandle.clickMailListItem(this, m_position, db);
                    db.setTransactionSuccessful();
                }
                catch(Exception e) {
                    e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
                    ErrorDefine.handleDbError(this);
                }
                finally
                {
                    if(db != null)
                        db.endTransaction();
                    ZzyUtil.closeDatabase(dbHelper, db);
                }
                break;
                
            case R.id.sml_contextmenu_re:
            	MailListDoHandle.enterReplyMessage(this, false);
            	break;
            case R.id.sml_contextmenu_reall:
            	MailListDoHandle.enterReplyMessage(this, true);
            	break;
            case R.id.sml_contextmenu_forward:
            	Mail mail = null;
            	// The position is shared with ShowMessage through its static field, and then the
            	// full mail is read by the row's id.
            	ShowMessage.m_position = m_position;
            	long mlId = m_mailListObject.m_mailListList.get(ShowMessage.m_position).getId();
                DatabaseHelper dbhelper = null;
                SQLiteDatabase tdb = null;
                try{
                	dbhelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                    tdb = dbhelper.getReadableDatabase();
                    tdb.beginTransaction();
                    mail = m_mailListObject.readMailFromDb(mlId, tdb);
                    tdb.setTransactionSuccessful();
                }catch(Exception e){
                	e.printStackTrace();
                	ErrorDefine.handleDbError(this);
                }finally{
                	if(tdb != null)
                		tdb.endTransaction();
                    ZzyUtil.closeDatabase(dbhelper, tdb);
                }
                // mail stays null when the read throws, so nothing is forwarded after a database
                // error.
                if(mail != null)
                    MailUtil.forwardMail(this, mail);
            	break;
            	
            case R.id.sml_contextmenu_del:
                // In search mode the row is dropped from the hits at once, before the delete
                // action runs.
                if(m_isInSearchResult)
                {
                    MailList ml = m_searchedList.getMailListById(m_checkedMlId);
                    m_searchedList.m_mailListList.remove(ml);
                }
                // Type 3 in the trash folder asks for confirmation before deleting; elsewhere the
                // delete runs at once. Both paths act on m_tempMailListObject with m_checkedMlId.
                if(3 == m_folderType && m_curFolder.getName().equals("INBOX.Trash"))
                {
                    android.app.AlertDialog.Builder builder = ZzyUtil.createADBuilder(this, "\u5220\u9664\u786E\u8BA4", "");
                    builder.setMessage("\u786E\u5B9A\u5220\u9664\uFF1F");
                    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            MailListObjectWrapper wrapper = new MailListObjectWrapper(ShowMailList.this, new DelSingalMailListAction(ShowMailList.this, m_progressHandler, m_tempMailListObject, m_checkedMlId, m_folderType), true);
                            wrapper.GUIAction();
                        }

                        
                    });
                    builder.setNegativeButton(R.string.cancel, new BuilderListener(this, 2));
                    builder.show();
                } else
                {
                    MailListObjectWrapper wrapper2 = new MailListObjectWrapper(this, new DelSingalMailListAction(this, m_progressHandler, m_tempMailListObject, m_checkedMlId, m_folderType), true);
                    wrapper2.GUIAction();
                }
                break;
                
        	case R.id.sml_contextmenu_revert:
        		MailListObjectWrapper wrapper6 = new MailListObjectWrapper(this, new RevertSingalMailListAction(this, m_progressHandler, m_tempMailListObject, m_checkedMlId), true);
                wrapper6.GUIAction();
        		break;
        		
            case R.id.sml_contextmenu_setread:
                // Single-mail seen changes act on m_mailListObject, the shown list, using the
                // row's id.
                MailListObjectWrapper wrapper4 = new MailListObjectWrapper(this, new SetSingalMailListSeenAction(this, m_progressHandler, m_mailListObject, mailList.getId(), true), true);
                wrapper4.GUIAction();
                break;

            case R.id.sml_contextmenu_setunread:
                MailListObjectWrapper wrapper5 = new MailListObjectWrapper(this, new SetSingalMailListSeenAction(this, m_progressHandler, m_mailListObject, mailList.getId(), false), true);
                wrapper5.GUIAction();
                break;
            }
            clearAllCheckState();
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the first visible row so the next start can scroll back to it; these fields are
     * static, so every instance shares them.
     */
    protected void onPause()
    {
        super.onPause();
        if(m_lv != null)
        {
            m_firstVisiblePosition_sm = m_lv.getFirstVisiblePosition();
            m_isSetPosition = true;
        }
    }

    /**
     * Scans the temp list, not the shown one, and stops at the first checked mail; an empty list
     * gives false.
     */
    public boolean hasSelect()
    {
        boolean check = false;
        MailList mm;
        for(Iterator i1 = m_tempMailListObject.m_mailListList.iterator(); i1.hasNext();)
        {
            mm = (MailList)i1.next();
            if(mm.isCheck())
            {
                check = true;
                break;
            }
        }
        return check;
    }

    /**
     * The search bar opens only for folder type 3 on a non-local folder; returning true consumes
     * the request in every case.
     */
    public boolean onSearchRequested()
    {
        if(3 != m_folderType || FolderUtil.inLocalFolder(m_localContextFolderName))
            ;
        else
            MailListDoHandle.openSearchBar(this);
        return true;
    }

    private void setCheckBoxListner()
    {
        m_btn_mark = (Button)findViewById(R.id.sml_btn_mark);
        // The click is turned into a long click, which opens the batch context menu that onCreate
        // registered for this button.
        m_btn_mark.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v)
            {
                v.performLongClick();
            }

            
        });
        m_btn_Del2Draft = (Button)findViewById(R.id.sml_btn_delete);
        m_btn_Del2Draft.setOnClickListener(new MailListDel2TrashListener(this));
        m_btn_revert = (Button)findViewById(R.id.sml_btn_revert);
        m_btn_revert.setOnClickListener(new MailListRevertListener(this));
    }



    /**
     * Items are set by position for each folder type. Search results and type 4 show only position
     * 7 among 1 to 7. Type 3 shows 3 and 4, hides 7, and shows 1, 2, 5 and 6 only for non-local
     * folders. Other types show 1 and 4 and show 2 unless the type is 2. Position 0 is disabled
     * while the shown list is empty.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(4 == m_folderType || m_isInSearchResult)
        {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
            menu.getItem(6).setVisible(false);
            menu.getItem(7).setVisible(true);
        } else
        if(3 == m_folderType)
        {
            menu.getItem(3).setVisible(true);
            menu.getItem(4).setVisible(true);
            menu.getItem(7).setVisible(false);
            if(FolderUtil.inLocalFolder(m_localContextFolderName))
            {
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(5).setVisible(false);
                menu.getItem(6).setVisible(false);
            }
            else
            {
                menu.getItem(1).setVisible(true);
                menu.getItem(2).setVisible(true);
                menu.getItem(5).setVisible(true);
                menu.getItem(6).setVisible(true);
            }
        } else
        {
            menu.getItem(1).setVisible(true);
            if(2 == m_folderType)
                menu.getItem(2).setVisible(false);
            else
                menu.getItem(2).setVisible(true);
            menu.getItem(4).setVisible(true);
            menu.getItem(3).setVisible(false);
            menu.getItem(5).setVisible(false);
            menu.getItem(6).setVisible(false);
            menu.getItem(7).setVisible(false);
        }
        if(m_mailListObject.m_mailListList.size() == 0)
            menu.getItem(0).setEnabled(false);
        else
            menu.getItem(0).setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.show_mail_list_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        logger.info((new StringBuilder("onOptionsItemSelected:")).append(item.getItemId()).toString());
        switch(item.getItemId())
        {
        default:
            break;

        case R.id.sml_menu_allsel:
        	MailListDoHandle.setAllSelOrCanSel(this, true);
            break;

        case R.id.sml_menu_search:
        	MailListDoHandle.openSearchBar(this);
            break;
            
        case R.id.sml_menu_sort:
        	MailListDoHandle.sortMailList(this);
            break;
            
        case R.id.sml_menu_folderlist:
        	MailListDoHandle.enterFolderList(this);
            break;
            
        case R.id.sml_menu_mailcenter:
        	MailListDoHandle.enterMailCenter(this);
            break;
            
        case R.id.sml_menu_setting:
        	// Settings open with the account's index in the global account list.
        	MailListDoHandle.enterSetting(this, GlobleData.getIndexByAccount(m_currentUserAccount));
            break;
            
        case R.id.sml_menu_exit:
        	ZzyDoHandle.enterExit(this);
            break;
            
        case R.id.sml_menu_research:
        	MailListDoHandle.research(this);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Key code 4 is the back key. Back clears the thread id and any batch selection. Outside
     * search it falls to the default handling. In search, type 4 finishes the activity, and other
     * types leave search and restore the folder list, consuming the key.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent event)
    {
        if(KeyCode == 4)
        {
            m_curThread_id = -1L;
            // Visibility 0 is VISIBLE, so a shown batch bar is reset by unselecting everything.
            if(m_layout_batchSelect.getVisibility() == 0)
                MailListDoHandle.setAllSelOrCanSel(this, false);
            if(m_isInSearchResult)
            {
                if(4 == m_folderType)
                    finish();
                else
                {
                    m_isInSearchResult = false;
                    MailListDoHandle.setTitleBar(this);
                    clearAllCheckState();
                    // Switching back to the temp list shows the full folder again, because search
                    // results were kept only in m_searchedList.
                    m_mailListObject = m_tempMailListObject;
                    m_tv.setVisibility(View.GONE);
                    MailListDoHandle.afterRec(this);
                    // The more button and pull header come back only when the folder's settings
                    // call for them; otherwise the button is hidden.
                    if(FolderUtil.shouldShowForMore(m_curFolder, this))
                    {
                        m_progressBar_title_bar.setVisibility(View.GONE);
                        MailListDoHandle.showOrHideAddMoreButton(this, true);
                        mPullDownView.setShowHeader();
                    } else
                    {
                        MailListDoHandle.showOrHideAddMoreButton(this, false);
                    }
                    ((EditText)findViewById(R.id.sml_edit_searchkeyword)).setText("");
                }
                return true;
            } else
            {
                return super.onKeyDown(KeyCode, event);
            }
        } else
        {
            return super.onKeyDown(KeyCode, event);
        }
    }

    /**
     * Position 0 is ignored, and other rows map to index position minus one; for example, position
     * 1 opens the first mail in m_mailListObject.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        logger.info((new StringBuilder("onListItemClick:position--")).append(position).append(" id--").append(id).toString());
        if(position == 0)
            return;
        int index = position - 1;
        ((Adapter)parent.getAdapter()).getItem(index);
        clearAllCheckState();
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try
        {
            dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            MailListDoHandle.clickMailListItem(this, index, db);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));
            ErrorDefine.handleDbError(this);
        }
        finally
        {
            if(db != null)
                db.endTransaction();
            ZzyUtil.closeDatabase(dbHelper, db);
        }
    }

    public void doBeforeReceiveMail()
    {
        // Sends the same -101 that updateProgressState sends while the account is receiving.
        m_progressHandler.sendEmptyMessage(-101);
    }

    /**
     * Decides whether a received mail changes this screen. For type 3 and this account, a
     * non-local current folder with the mail's folder id gets the mail inserted in sort order.
     * Otherwise, the to-be-sent folder removes the mail by id, and the sent folder inserts it when
     * the ids match. For type 0, mail that belongs to the all-inbox view is inserted unless the
     * title holds a fixed marker string.
     */
    public void doReceivingMail(MailList maillist)
    {
        logger.info("start refleshData");
        Log.i("ShowMailList", (new StringBuilder("start refleshData:")).append(maillist).toString());
        if(maillist == null)
        {
            Log.e("ShowMailList", "doReceiveingMail:maillist is null...");
            return;
        }
        if(m_folderType == 3 && maillist.getAccountId() == m_currentUserAccount.accountId)
        {
            if(!FolderUtil.inLocalFolder(m_curFolder.getFullname()) && maillist.getFolderId() == m_curFolder.getId())
            {
                // While search results show, the mail is not added anywhere, not even to the temp
                // list.
                if(!m_isInSearchResult)
                {
                    m_tempMailListObject.addMailListSorted(maillist, MailUtil.getSortMethod());
                    m_mailListObject = m_tempMailListObject;
                    relocateAndRefleshListView();
                }
            } else
            if(m_curFolder.getFullname().equals("INBOX.ToBeSent"))
            {
                m_tempMailListObject.removeMailListById(maillist.getId());
                m_mailListObject = m_tempMailListObject;
                relocateAndRefleshListView();
                // Shows the empty-list label once removal leaves the adapter with no rows.
                if(m_la.getCount() <= 0)
                    m_no_item.setVisibility(View.VISIBLE);
            } else
            if(m_curFolder.getFullname().equals("INBOX.Sent") && maillist.getFolderId() == m_curFolder.getId())
            {	//receiving sent mails
                m_tempMailListObject.addMailListSorted(maillist, MailUtil.getSortMethod());
                m_mailListObject = m_tempMailListObject;
                relocateAndRefleshListView();
                if(m_la.getCount() > 0)
                    m_no_item.setVisibility(View.GONE);
            }
        }
        else
        if(m_folderType == 0 && FolderUtil.isMailListInAllInbox(maillist) && !titleName.getText().toString().contains("\u641C\u7D22\u7ED3\u679C"))
        {
            m_tempMailListObject.addMailListSorted(maillist, MailUtil.getSortMethod());
            m_mailListObject = m_tempMailListObject;
            relocateAndRefleshListView();
        }
        // Clears the new-mail notification whenever the temp list still has unread mail after the
        // update.
        if(m_tempMailListObject.hasUnreadMailList())
            PushNotifacationHelper.clearNewMailNotification(this);
        logger.info("end refleshData");
    }

    /**
     * Sends -102, then shows the no-new-mail toast only when no new mail arrived and a manual
     * refresh armed the toast; both flags are reset so the toast appears once.
     */
    public void doAfterReceiveMail(int msgFlag)
    {
        m_progressHandler.sendEmptyMessage(-102);
        if(!GlobleData.Have_new_Mail && GlobleData.isShowNoNewMail)
        {
            Toast.makeText(this, "\u6CA1\u6709\u65B0\u90AE\u4EF6\uFF01", 0).show();
            GlobleData.Have_new_Mail = true;
            GlobleData.isShowNoNewMail = false;
        }
    }

    /**
     * Unchecks only the shown list, then hides the batch bar whatever its state.
     */
    public void clearAllCheckState()
    {
        int size = m_mailListObject.m_mailListList.size();
		for(int i = 0; i < size; i++)
		{
			m_mailListObject.m_mailListList.get(i).setCheck(false);
		}
		
        m_layout_batchSelect.setVisibility(View.GONE);
    }



    private void initDialog()
    {
        // Style 0 is the spinner style; the dialog is indeterminate and cannot be cancelled by the
        // user.
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setProgressStyle(0);
        m_progressDialog.setIndeterminate(true);
        m_progressDialog.setCancelable(false);
    }

    /**
     * Reads the intent only while the folder type is -1 or no intent data exists; a new instance
     * starts with null data, so the intent is read once per instance. The account is found by
     * username in the global list, or the first account is used when the extra is absent. The
     * folder and its mail count are stored only when the folder exists with a nonzero id.
     */
    private void getCurAccountInfo(Intent intent)
    {	
        if(m_folderType == -1 || m_mailListGetIntentData == null)
        {
            m_folderType = intent.getIntExtra("folderType", 0);
            Object object = null;
            if(intent.getExtras() != null)
                object = intent.getExtras().get("CurrentUserAccount");
            m_mailListGetIntentData = new MailListGetIntentData();
            if(object != null)
            {
                m_currentUserAccount = GlobleData.getAccount(((UserAccount)object).username);
                m_curFolder = m_currentUserAccount.getFolderByFullName(m_localContextFolderName);
                if(m_curFolder == null || 0L == m_curFolder.getId())
                {
                }
                else
                {
                    m_mailListGetIntentData = new MailListGetIntentData(m_currentUserAccount);
                    m_mailListGetIntentData.m_folder = m_curFolder;
                    m_mailListGetIntentData.count = m_mailListGetIntentData.m_folder.getMailNum();
                }
            }
            else
            {
                m_currentUserAccount = new UserAccount(GlobleData.getAccountByIndex(this, 0));
                m_mailListGetIntentData = new MailListGetIntentData(m_currentUserAccount);
            }
            m_isInSearchResult = intent.getBooleanExtra("isSearch", false);
        }
        MailListDoHandle.setTitleBar(this);
    }

    /**
     * Sends -101 while the account is receiving and -354242 otherwise; search results skip both.
     */
    private void updateProgressState()
    {
        if(!m_isInSearchResult)
        {
            if(m_currentUserAccount.isReceivingMail)
                m_progressHandler.sendEmptyMessage(-101);
            else
                m_progressHandler.sendEmptyMessage(-354242);
        }
    }

    /**
     * Does nothing before the adapter exists or while the progress dialog shows; otherwise it
     * restores the saved scroll once and then tells the adapter its data changed.
     */
    public void relocateAndRefleshListView()
    {
        if(m_la == null)
            return;
        if(!m_progressDialog.isShowing())
        {
            if(m_isSetPosition)
            {
                m_lv.setSelection(m_firstVisiblePosition_sm);
                m_isSetPosition = false;
            }
            m_la.notifyDataSetChanged();
        }
    }
   
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the launching intent under the key that onCreate reads back after a restart.
        savedInstanceState.putParcelable((new StringBuilder("intent")).append("Data").toString(), getIntent());
    }

    protected void onDestroy()
    {
        // Clears the shared restore flag so a later instance does not jump to this one's saved
        // scroll position.
        m_isSetPosition = false;
        super.onDestroy();
    }


	 


}
