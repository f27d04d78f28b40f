/*
 * Shows the list of mail accounts with inbox, star and draft buttons, and starts the first mail
 * fetch for accounts that still need one. onCreate reads the "UserPos" extra, builds the list
 * adapter and buttons, and creates the progress dialog. onStart loads cached folder data,
 * registers a receiver for "update_activity_action", and starts a background thread that fetches
 * mail for accounts still flagged for their first fetch. Progress display goes through
 * m_progressHandler, which receives the empty messages -101 and -102 from updateProgressState and
 * from the IDoUpdateUI receive callbacks. Menus and list clicks pass the chosen row position to
 * MailCenterDoHandle.setCurAccount before opening, fetching or deleting. The receiver is
 * registered in onStart and unregistered in onStop, so those two calls must stay paired.
 */
package com.norsavan.client;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavan.client.MailList.MailListDoHandle;
import com.norsavan.client.MailList.dbaction.MailCenterReadCacheDataAction;
import com.norsavan.client.MailList.dbaction.MailListObjectWrapper;
import com.norsavan.client.broadcast.IDoUpdateUI;
import com.norsavan.client.broadcast.UpdateActivityReceiver;
import com.norsavan.client.dbpojo.MailList;
import com.norsavan.client.mailCenter.MailCenterBtnDraftListener;
import com.norsavan.client.mailCenter.MailCenterBtnMyStarListener;
import com.norsavan.client.mailCenter.MailCenterBtnShowInBoxListener;
import com.norsavan.client.mailCenter.MailCenterCacheData;
import com.norsavan.client.mailCenter.MailCenterDoHandle;
import com.norsavan.client.mailCenter.MailCenterListAdapter;
import com.norsavan.client.mailCenter.MailCenterProgressHandlerCallBack;
import com.norsavan.client.progress.ProgressActionWrapper;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.custom.ImageTextButton;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import org.apache.log4j.Logger;

public class MailCenter extends ListActivity implements IDoUpdateUI
{
	private static final Logger logger = Logger.getLogger(MailCenter.class) ;
	/**
	 * 全局进度条
	 * */
	public  ProgressBar m_progressBar_title_bar;
	public  ProgressDialog m_progressDialog;
	/**
	 * Account that the menus and list click act on; onCreate replaces this default with a
	 * UserAccount built from the account at m_currrentUserPos.
	 */
	public  UserAccount m_currentUserAccount = new UserAccount();
	/**
	 * Static, so the value is shared by every instance of this screen; the context-menu receive
	 * action fetches mail for this position.
	 */
	public static int m_currrentUserPos = 0;
	public static int m_sel_user;
	public static String selectname;
	public       ListView     m_lv;
	private      MailCenterListAdapter m_mclAdapter;
	private  ImageTextButton      m_btn_showinbox;
	private  ImageTextButton      m_btn_mystar;
	private  ImageTextButton      m_btn_draft;
	public       ProgressActionWrapper m_pa;
	/**
	 * Every progress message sent from this class goes to this handler, whose callback is given
	 * this activity.
	 */
	public final Handler       m_progressHandler = new Handler(new MailCenterProgressHandlerCallBack(this));
	/**
	 * Holds the value MailListDoHandle.receiveMail returned for the latest automatic fetch; it is
	 * set to -1 whenever a context item is chosen or the back key is pressed.
	 */
	public static long         m_thread_id;//停止多用户连续收取
	
	public 	int unreadInbox = 0;
    public 	int countInbox  = 0;
    public 	int unreadStar  = 0;
    public 	int countStar   = 0;
    public 	int unreadDraft = 0;
    public 	int countDraft  = 0;
	
    private UpdateActivityReceiver receiver;
    
	   /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	logger.info("onCreate") ;
        super.onCreate(savedInstanceState);
        GlobleData.IS_LOGIN_SHOWMENU = true;
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mailcenter);
        ((TextView)findViewById(R.id.titlebar_textView_text)).setText(R.string.mc_title_str);
        m_lv=(ListView) findViewById(android.R.id.list);
        m_lv.setFastScrollEnabled(true);
        registerForContextMenu(m_lv);//注册上下文菜单
        
        ZzyDoHandle.changeDipToPx(this);
        
        // Read before the account lookup below; 0 when the intent carries no "UserPos" extra.
        m_currrentUserPos = getIntent().getIntExtra("UserPos", 0);
        //设置当前的操作
        m_currentUserAccount = new UserAccount(GlobleData.getAccountByIndex(this, m_currrentUserPos));
       
        initButtons();
        initUserList();
        m_progressBar_title_bar=(ProgressBar)findViewById(R.id.progressBar_titlebar);
        logger.info("end onCreate") ;
        initDialog();
    }

    
    /**
     * Each listener is given this activity so it can act on the screen's state when its button is
     * pressed.
     */
    private void initButtons()
    {
    	m_btn_showinbox = (ImageTextButton) findViewById(R.id.mailcenter_btn_showinbox);
    	m_btn_showinbox.setOnClickListener(new MailCenterBtnShowInBoxListener(this));
    	
    	m_btn_mystar = (ImageTextButton)findViewById(R.id.mailcenter_btn_mystar);
    	m_btn_mystar.setOnClickListener(new MailCenterBtnMyStarListener(this));
    	
    	m_btn_draft = (ImageTextButton)findViewById(R.id.mailcenter_btn_draft);
    	m_btn_draft.setOnClickListener(new MailCenterBtnDraftListener(this));
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	logger.info("onStart") ;
    	// Reads cached folder data through MailCenterReadCacheDataAction, which reports back
    	// through m_progressHandler; GUIAction starts it.
    	MailListObjectWrapper wrapper = new MailListObjectWrapper(new MailCenterReadCacheDataAction(this, m_progressHandler),true);
    	wrapper.GUIAction();
    	
    	// Stores this activity as GlobleData.currentContext.
    	NotificationHelper.setNotification(this);
    	// A new receiver is registered on every onStart, and onStop unregisters it, so at most one
    	// registration is active per start/stop cycle.
    	receiver =new UpdateActivityReceiver(this);
    	IntentFilter filter =new IntentFilter("update_activity_action");
		registerReceiver(receiver, filter);
    	//第一次登录，自动收取所有帐户里的邮件
    	synchronized(ShowMailList.m_thread_lock){
    		logger.info("循环所有用户，开始收取邮件...") ;
    		new Thread(){
    			public void run(){
    				int size = GlobleData.getAccountSize();
    				for(int i=0;i<size;i++){
    					UserAccount ua = GlobleData.getAccountByIndex(MailCenter.this,i);
    					// An account is fetched only when all five checks pass: recvTime above 0,
    					// isFirstFetch set, a network connection present, online mode on, and the
    					// traffic limit not reached.
    					if(ua.recvTime>0&&ua.isFirstFetch&&ZzyUtil.isConnected( MailCenter.this )&&GlobleData.isOnline&&!ZzyUtil.isTrafficOver(MailCenter.this)){//第一次没收取的就收取
    						GlobleData.ISALL            = true;
    						GlobleData.ERRORCONLLECTION ="";
    						m_thread_id = MailListDoHandle.receiveMail(MailCenter.this,i,m_progressHandler);
    					}
    					// Cleared for every index, whether or not that account was fetched.
    					ua.isFirstFetch = false;
    				}
    			};
    		}.start();
    	}
    	// Runs right after the thread is started, so it shows the isReceivingMail flags as they
    	// are at that moment.
    	updateProgressState();
    	logger.info("end onStart") ;
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	unregisterReceiver(receiver);
    }
    
    /**
     * Sends -101 as soon as one account is receiving, and -102 only if none is. For example, with
     * three accounts where the second is receiving, the loop stops after two checks and sends
     * -101.
     */
    private void updateProgressState(){
    	boolean isShowProgress = false;
    	for(UserAccount ua : GlobleData.getAccountList()){
    		if(ua.isReceivingMail){
    			isShowProgress = true;
    			break;
    		}
    	}
    	if(isShowProgress){
    		m_progressHandler.sendEmptyMessage(-101);
    	}else{
    		m_progressHandler.sendEmptyMessage(-102);	
    	}
    }
    
    /**
     * Refreshes the three folder buttons for the folders "INBOX", "INBOX.Star" and "INBOX.Drafts",
     * then tells the adapter to redraw the account rows; doReceivingMail calls it for each
     * received list.
     */
    public void refreshViewShow()
    {
    	logger.info("refreshViewShow") ;
    	MailCenterDoHandle.setImageButtonText(this, m_progressHandler,m_btn_showinbox,R.string.mc_button_inbox_str,"INBOX");
    	MailCenterDoHandle.setImageButtonText(this, m_progressHandler,m_btn_mystar,R.string.mc_button_star_str,"INBOX.Star");
    	MailCenterDoHandle.setImageButtonText(this, m_progressHandler,m_btn_draft,R.string.mc_button_draft_str,"INBOX.Drafts");
    	m_mclAdapter.notifyDataSetChanged();
    }
    
    private void initUserList()
    {
    	m_mclAdapter =new  MailCenterListAdapter(this);
    	this.setListAdapter(m_mclAdapter);
    }
    
    private void initDialog()
    {
    	m_progressDialog = new ProgressDialog(this);
    	m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	m_progressDialog.setIndeterminate(true);
    	// Because the dialog is not cancelable, the back key cannot dismiss it; it must be
    	// dismissed in code.
    	m_progressDialog.setCancelable(false);
    }
    
    /*菜单设置*/
    @Override   
    public boolean onCreateOptionsMenu(Menu menu) 
    {   
   	    super.onCreateOptionsMenu(menu);
        MenuInflater inflater=getMenuInflater();
        inflater.inflate( R.menu.mailcenter_menu, menu );
        return  true ;   
    }
    /**
     * A fetch checks four conditions in order: offline mode, no network, traffic over the limit,
     * and all mailboxes full. The first one that fails shows a toast, or for full mailboxes sends
     * message -600 to the application, and the item returns false. If all pass, the global flags
     * are reset and mailFetch is called with -1.
     */
    @Override   
    public boolean onOptionsItemSelected( MenuItem item )
    {
    	logger.info("onOptionsItemSelected:"+item.getItemId());
    	boolean ret = true;  
        switch(item.getItemId()) 
        {
	        case R.id.mc_mailfetch:
	        	if(!GlobleData.isOnline){//离线模式
		        	ZzyUtil.createToast(this, R.string.mc_toast_recieve_fail_isonline,true).show();
		        	ret = false;
		        	break;
	        	}else if(!ZzyUtil.isConnected(this)){//网络不可用
		        	ZzyUtil.createToast(this, R.string.mc_toast_recieve_fail_net,true).show();
		        	ret = false;
		        	break;
	        	}else if(ZzyUtil.isTrafficOver(this)){//流量超上限值
		        	ZzyUtil.createToast(this, R.string.recevie_mail_fail,true).show();
		        	ret = false;
		        	break;
	        	}else if(GlobleData.isAllUserMailFull()){//内存已满
	    			Message msg = new Message();
	    			msg.what = -600;
	    			((CrashApplication)getApplicationContext()).sendMessage(msg);
		        	ret = false;
		        	break;
	        	}
        		GlobleData.ISALL=true;
        		GlobleData.ERRORCONLLECTION="";
	        	MailCenterDoHandle.mailFetch(this,-1);
	            break;
	        case R.id.mc_send:
	        	MailCenterDoHandle.enterWriteMail(this);
	            break;
	        case R.id.mc_mailsetting:
	        	MailCenterDoHandle.enterMailSetting(this);
	            break;
	        case R.id.mc_accountmanage:
	        	MailCenterDoHandle.enterAccountSetting(this);
	            break;
	        // Unknown items return false so that other handlers can process them.
	        default :
	        	ret = false;
        } 
        return ret;   
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	MenuInflater inflater=getMenuInflater();
    	inflater.inflate(R.menu.mailcenter_contextmenu, menu);
        // The cast holds because only m_lv is registered for a context menu. setCurAccount runs
        // before the header below reads m_currentUserAccount.
        MailCenterDoHandle.setCurAccount(this,((AdapterView.AdapterContextMenuInfo)menuInfo).position);
        // The alias is used as the header only when it is non-null and non-empty; otherwise the
        // username is shown.
        if(m_currentUserAccount.alias!=null&&!"".equals(m_currentUserAccount.alias))
        	menu.setHeaderTitle(m_currentUserAccount.alias);
        else
        	menu.setHeaderTitle(m_currentUserAccount.username);
        selectname = m_currentUserAccount.username;
    }
    
    @Override 
    public boolean onContextItemSelected( MenuItem item )
    {
    	// Reset for every item, including ones handed on to the superclass.
    	m_thread_id = -1;
    	logger.info("onContextItemSelected:"+item.getItemId());
    	boolean ret = true;  
    	switch(item.getItemId())
        {   
    		case R.id.mc_contextmenu_item_open:
    			MailCenterDoHandle.enterFolderList(this);
    		    break;
    		case R.id.mc_contextmenu_item_write:
    			MailCenterDoHandle.longTuchEnterWriteMail(this);
	    	    break;
    		case R.id.mc_contextmenu_item_receive:
    	    	if(!GlobleData.isOnline){//离线模式
    	        	ZzyUtil.createToast(this, R.string.mc_toast_recieve_fail_isonline,true).show();
    	        	ret = false;
    	        	break;
            	}else if(!ZzyUtil.isConnected(this)){//网络不可用
    	        	ZzyUtil.createToast(this, R.string.mc_toast_recieve_fail_net,true).show();
    	        	ret = false;
    	        	break;
    	    	}else if(ZzyUtil.isTrafficOver(this)){//流量超上限值
    	        	ZzyUtil.createToast(this, R.string.recevie_mail_fail,true).show();
    	        	ret = false;
    	        	break;
            	}else if(GlobleData.isAllUserMailFull()){//内存已满
	    			Message msg = new Message();
	    			msg.what = -600;
	    			((CrashApplication)getApplicationContext()).sendMessage(msg);
		        	ret = false;
		        	break;
	        	}
    			// Runs only after the same four checks as the options-menu fetch, and fetches mail
    			// for m_currrentUserPos.
    			MailCenterDoHandle.mailFetch(this,m_currrentUserPos);
    		    break;
    		case R.id.mc_contextmenu_item_setting:
    	    	MailCenterDoHandle.enterMailSetting(this);
	    	    break;
    		case R.id.mc_contextmenu_item_delete:
    			MailCenterDoHandle.deleteAccount(this);
	    	    break;
    		default:
    			ret = super.onContextItemSelected(item);
        }  
        return ret;
    }
    
    @Override
    public void onBackPressed()
    {
    	// The cache is cleared before ShowMenu is started. CLEAR_TOP removes activities above an
    	// existing ShowMenu in the task, and finish closes this screen.
    	MailCenterCacheData.removeCacheMap();
    	
    	Intent intent = new Intent(this,ShowMenu.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }
    
    public boolean onKeyDown(int KeyCode,KeyEvent event)
    {
    	// 4 is Android's back key code. This branch also resets m_thread_id, which onBackPressed
    	// does not, and the event still reaches the superclass.
    	if(4 == KeyCode){
    		MailCenterCacheData.removeCacheMap();
    		m_thread_id = -1;
    		Intent intent = new Intent(this,ShowMenu.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		finish();
    	}
    	
    	return super.onKeyDown(KeyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	MailCenterDoHandle.setCurAccount(this, position);
    	// setCurAccount must run first so that the position chosen here decides the account passed
    	// along.
    	MailCenterDoHandle.enterMailList(this,2,m_currentUserAccount);
    	super.onListItemClick(l, v, position, id);
    }
    
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the cache again, because the activity can be destroyed without either back-key
		// path running.
		MailCenterCacheData.removeCacheMap();
	}

	@Override
	public void doAfterReceiveMail(int msgFlag) {
		// Sends -102 whatever msgFlag holds.
		m_progressHandler.sendEmptyMessage(-102);
	}

	@Override
	public void doBeforeReceiveMail() {
		m_progressHandler.sendEmptyMessage(-101);
	}

	public void doReceivingMail(MailList ml) {
		// Called for each received mail list, so the buttons and rows update while the fetch runs.
		refreshViewShow();
	}
	
	
}
