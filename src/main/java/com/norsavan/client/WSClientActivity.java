/*
 * Entry activity that decides which screen to open and, while GlobleData.IS_LOGIN is false,
 * initializes global state. onCreate captures a recipient from a VIEW or SENDTO intent, or
 * attachments from a SEND intent. It then either routes at once when
 * GlobleData.IS_START_LOADING_DATA is set, or starts a background thread that loads settings
 * inside one database transaction and routes afterwards. Both paths end by setting IS_LOGIN, so
 * later launches skip initialization. Shared content with no account posts a message to the
 * main-thread Handler, which shows a toast and closes the activity; back kills the process.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norsavan.client.SendMail.SendMailDoHandle;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.SystemProperty;
import com.norsavan.client.logger.ConfigureLog4J;
import com.norsavan.client.push.PushNotifacationHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.ServerSetting;
import com.norsavan.data.ValidateAccount_Object;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class WSClientActivity extends Activity {
    
    private static final Logger logger = Logger.getLogger(WSClientActivity.class);
    ValidateAccount_Object vao = new ValidateAccount_Object();
    boolean paused; 
    /**
     * Recipient taken from a VIEW or SENDTO intent with ';' appended, or null when the intent
     * carried none; non-null steers routing toward composing a mail.
     */
    String SystemEmail = null; 
    /**
     * Attachments from a SEND or SEND_MULTIPLE intent and null for any other action, which is how
     * routing tells a share apart from a normal launch.
     */
    ArrayList<Attachment> attList = null;
    
    /**
     * Set when shared content arrives but there is no account; instead of starting a screen,
     * message 1 is posted so the toast and finish happen on the main thread.
     */
    boolean hasNoAccount = false; 
    /**
     * Created together with the activity on the main thread, so handleMessage runs there even when
     * the loading thread sends to it.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 is the no-account case: tell the user and close without routing anywhere.
            case 1:
                Toast.makeText(WSClientActivity.this, R.string.account_is_not_exist, Toast.LENGTH_SHORT)
                        .show();
                
                finish();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
        
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("onCreate");
        // The network flag is refreshed before any routing or service decision reads it.
        GlobleData.isNetConnect = ZzyUtil.isConnected(this);
        
        Intent intent = this.getIntent();
        String action = intent.getAction();
        if ((Intent.ACTION_VIEW.equals(action)) || (Intent.ACTION_SENDTO.equals(action))) {
            Uri u = intent.getData();
            if (u != null) {
                // For a mailto URI this is the text after the scheme; ';' is appended as a
                // separator.
                SystemEmail = u.getSchemeSpecificPart();
                SystemEmail += ";";
            }
        }else if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)){
            attList = new ArrayList<Attachment>();
            // handlerSendFile fills attList from the shared intent.
            SendMailDoHandle.handlerSendFile(this, attList, intent);
        }
        
      
        // Runs only when IS_START_LOADING_DATA is false and does the initialization and the
        // routing off the main thread.
        Thread loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.info("loadingThread");
                long curtime = new Date().getTime();
                
                DatabaseHelper dbHelper = null;
                SQLiteDatabase db = null;
                try{
                    dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                    db = dbHelper.getWritableDatabase();
                    // All writes of this run share one transaction; it is committed only if
                    // setTransactionSuccessful is reached, otherwise endTransaction in finally
                    // rolls it back.
                    db.beginTransaction();
                    
                    // These steps run only while IS_LOGIN is false, so a relaunch after the flag
                    // is set goes straight to routing.
                    if(!GlobleData.IS_LOGIN){
                        ConfigureLog4J.configure(WSClientActivity.this);
                        
                        TrafficHelper.trafficCountZeroToday();
                        
                        initSystemSetting(WSClientActivity.this, db);
                        
                        XMLReader.readGlobleData(WSClientActivity.this, db);
                        
                        ServerSetting.getInstance().readServerSetting(WSClientActivity.this);
                        
                        logger.info("GlobleData.IS_LOGIN:"+GlobleData.IS_LOGIN);
                        
                       
                        ZzyDoHandle.getCurSystemVersion(WSClientActivity.this,true, db);
                        
                        initMainActivity();
                    }
                    
                    
                    // Share launch: with no login yet, a local password and at least one account,
                    // LocalLogin receives the recipient or attachments; with zero accounts the
                    // no-account message is flagged; otherwise Send_Mail opens directly. A
                    // recipient wins over attachments.
                    if(SystemEmail != null || attList != null){
                        int accountsize = GlobleData.getAccountSize();
                        if ((!GlobleData.IS_LOGIN) && (GlobleData.localPass != null)
                                && (GlobleData.localPass.length() > 0)&&accountsize>0){
                            logger.info("frompush goto LocalLogin");
                            if(SystemEmail != null){
                                Intent mIntent2 = new Intent();
                                mIntent2.putExtra("SystemEmail", SystemEmail);
                                mIntent2.setClass(WSClientActivity.this, LocalLogin.class);
                                mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent2);
                            }else if(attList != null){
                                Intent mIntent2 = new Intent();
                                mIntent2.putExtra("attachList", attList);
                                mIntent2.setClass(WSClientActivity.this, LocalLogin.class);
                                mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent2);
                            }
                        } else if(accountsize == 0){
                            hasNoAccount = true;
                        }else{
                            if(SystemEmail != null){
                                Intent mIntent2 = new Intent();
                                mIntent2.putExtra("to", SystemEmail);
                                mIntent2.setClass(WSClientActivity.this, Send_Mail.class);
                                mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent2);
                            }else if(attList != null){
                                Intent mIntent2 = new Intent();
                                mIntent2.putExtra("attachList", attList);
                                mIntent2.putExtra("focus", "receiver");
                                mIntent2.setClass(WSClientActivity.this, Send_Mail.class);
                                mIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent2);
                            }
                        }
                    }else{
                            // Normal launch, checked in order: a pending push opens LocalLogin
                            // when the menu has not been shown and a local password exists, else
                            // MailCenter, consuming the push flag; a "login" extra opens ShowMenu;
                            // no login with a local password opens LocalLogin; otherwise
                            // CreateAccount with no accounts and ShowMenu with some.
                            if(GlobleData.isReceivePushMailMes){
                                GlobleData.isReceivePushMailMes = false;
                               if((!GlobleData.IS_LOGIN_SHOWMENU)&&(GlobleData.localPass != null && GlobleData.localPass.length()>0)){
                                   logger.info("frompush goto LocalLogin");
                                   startActivity(new Intent(WSClientActivity.this, LocalLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                               }
                               else{
                                   logger.info("frompush goto mailcenter");
                                   startActivity(new Intent(WSClientActivity.this, MailCenter.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                               }
                            }else if(getIntent().getBooleanExtra("login", false)){
                                logger.info("goto ShowMenu");
                                startActivity(new Intent(WSClientActivity.this, ShowMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }else if((!GlobleData.IS_LOGIN )&& (GlobleData.localPass != null && GlobleData.localPass.length()>0)){
                                logger.info("goto LocalLogin");
                                startActivity(new Intent(WSClientActivity.this, LocalLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }else{
                                if(GlobleData.getAccountSize()==0){
                                    logger.info("goto LocalLogin");
                                    startActivity(new Intent(WSClientActivity.this, CreateAccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }else{
                                    logger.info("goto ShowMenu");
                                    startActivity(new Intent(WSClientActivity.this, ShowMenu.class));
                                }
                            }
                        
                      
                      
                     
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
                    
                    // Even after an initialization failure the user is routed: LocalLogin if not
                    // logged in and a local password exists, else CreateAccount or ShowMenu by
                    // account count; any shared recipient or attachments are not passed on this
                    // path.
                    if(!GlobleData.IS_LOGIN &&(GlobleData.localPass != null && GlobleData.localPass.length()>0)){
                        startActivity(new Intent(WSClientActivity.this, LocalLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }else{
                        if(GlobleData.getAccountSize()==0){
                             startActivity(new Intent(WSClientActivity.this, CreateAccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }else
                              startActivity(new Intent(WSClientActivity.this, ShowMenu.class));
                    }
                   
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                    ZzyUtil.closeDatabase(dbHelper, db);
                    
                    // Sent after the database is closed; the Handler then shows the toast and
                    // finishes on the main thread.
                    if(hasNoAccount){
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
                // Set even when initialization failed, so the next launch does not repeat it.
                GlobleData.IS_LOGIN = true;

            }
        });
        
    
        
        
        
        logger.info("GlobleData.IS_START_LOADING_DATA:"+GlobleData.IS_START_LOADING_DATA +
                " GlobleData.START_PAGE_INDEX:"+GlobleData.START_PAGE_INDEX);
        // Fast path with no loading thread. && binds tighter than ||, so the first branch is taken
        // when nothing was shared or there are no accounts; e.g. a share with zero accounts is
        // routed by START_PAGE_INDEX, where 2 opens LocalLogin, 3 CreateAccount, a pending push
        // MailCenter, and 1 ShowMenu.
        if(GlobleData.IS_START_LOADING_DATA){
            Intent it = new Intent();
            
            if(SystemEmail == null  && attList == null || GlobleData.getAccountSize()<=0){
                if(GlobleData.START_PAGE_INDEX == 2){
                    it.setClass(this, LocalLogin.class);
                }else if(GlobleData.START_PAGE_INDEX == 3){
                    if(SystemEmail != null || attList != null){
                        // Shared content with no account: the no-account message is posted below
                        // instead of opening CreateAccount.
                        hasNoAccount = true;
                    }
                    it.setClass(this, CreateAccount.class);
                }else if(GlobleData.isReceivePushMailMes){
                    it.setClass(this, MailCenter.class);
                    GlobleData.isReceivePushMailMes = false;
                }else if(GlobleData.START_PAGE_INDEX == 1){
                    it.setClass(this, ShowMenu.class);
                }
            }else{
                    // Share with accounts: LocalLogin when not logged in with a local password,
                    // else Send_Mail; the recipient travels as "SystemEmail" to LocalLogin but as
                    // "to" to Send_Mail.
                    if(SystemEmail != null){
                        if((!GlobleData.IS_LOGIN )&& (GlobleData.localPass != null && GlobleData.localPass.length()>0)){
                            logger.info("frompush goto LocalLogin");
                            it.putExtra("SystemEmail", SystemEmail);
                            it.setClass(this, LocalLogin.class);
                        }else{
                            it.putExtra("to", SystemEmail);
                            it.setClass(this, Send_Mail.class);
                        }
                    }else if(attList != null){
                        if((!GlobleData.IS_LOGIN )&& (GlobleData.localPass != null && GlobleData.localPass.length()>0)){
                            logger.info("frompush goto LocalLogin");
                            it.putExtra("attachList", attList);
                            it.setClass(this, LocalLogin.class);
                        }else{
                            it.putExtra("attachList", attList);
                            it.putExtra("focus", "receiver");
                            it.setClass(this, Send_Mail.class);
                        }
                    } 
            }
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // On this path hasNoAccount can only have been set by the START_PAGE_INDEX 3 case
            // above.
            if(hasNoAccount){
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }else{
                startActivity(it);
            }
            GlobleData.IS_LOGIN = true;
        }else{
            loadingThread.start();
        }
        logger.info("end onCreate");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this activity as the current context for code that reads
        // GlobleData.currentContext.
        GlobleData.currentContext = this;
    }
    /**
     * Returns true when the "exit" extra equals "true" or its handling throws, and false when it
     * is absent or any other value. If "stopService" is also true it clears notifications, stops
     * MailService when a service intent was recorded, finishes and exits the process, so it does
     * not return then.
     */
    private boolean isStopService() {
        boolean flag = true;
        String isExit = getIntent().getStringExtra("exit");
        logger.info("isStopService:isExit--"+isExit+" " +
                "isStopService:"+getIntent().getBooleanExtra("stopService", false));
        if (isExit != null) {
            try {
                if (isExit.equals("true")) {
                    new NotificationHelper().notificationBarCancel(this);
                    if (getIntent().getBooleanExtra("stopService", false)) {
                        new NotificationHelper().clearNotification(this);
                        PushNotifacationHelper.clearNewMailNotification(this);
                        NotificationHelper.cancelSendMailNotification(this);

                        /* Stop the service */
                        if (GlobleData.serviceIntent != null) {
                            Log.e("Service", "stopping service...");
                            this.stopService(new Intent(this
                                    .getApplicationContext(), MailService.class));
                        }
                        finish();
                        System.exit(0);
                    }

                    return flag;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return flag;
            }

        }
        flag = false;

        return flag;
    }
    
    /**
     * Runs on the loading thread: registers this instance in ActivityContext, stores and starts
     * the MailService intent that TrafficStatus and backToBackGround later use through
     * GlobleData.serviceIntent, and refreshes the network flag.
     */
    private void initMainActivity(){
        
        ActivityContext.get().put(WSClientActivity.class, this);
        GlobleData.serviceIntent = new Intent(this.getApplicationContext(), MailService.class);
        startService(GlobleData.serviceIntent);
        
        if (ZzyUtil.isConnected(this)) {
            GlobleData.isNetConnect = true;
        } else {
            GlobleData.isNetConnect = false;
        }
    }
    
    
    
    @Override
    protected void onPause() {
        super.onPause();
            paused = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps this dispatcher out of the back stack once another screen covers
        // it.
        finish();	
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
    }
    
    @Override
    protected void onDestroy() {
        Log.e("WSClientActivity", "onDestroy...");
        super.onDestroy();
    }

    
    @Override
    public void onBackPressed() {
        // Back leaves the app by ending the process rather than returning to an earlier screen.
        backToBackGround();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backToBackGround ends the process, so for the back key the super call is not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToBackGround();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Cancels the notification-bar entry, stops MailService when launched with exit "true" and
     * stopService true, then kills this process and exits.
     */
    private void backToBackGround() {
        GlobleData.notification.notificationBarCancel(this);
        String isExit = this.getIntent().getStringExtra("exit");
        if (isExit != null) {
            if (isExit.equals("true")
                    && this.getIntent().getBooleanExtra("stopService", false)) {
                this.stopService(GlobleData.serviceIntent);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    
    
    /**
     * Inserts the default SystemProperty set only when no "email_subject_prefix" property is
     * stored, using that one name as the marker that defaults already exist, so repeated runs do
     * not insert them again.
     */
    private void initSystemSetting(Context ctx, SQLiteDatabase db){
        SystemProperty sysProperty = SystemProperty.getSystemProperty();
        SystemPropertyDB sysDB = new SystemPropertyDB(db); 
        if (null == sysDB.findSystemPropertyByName("email_subject_prefix")) {
            logger.warn("insert sys property");
            sysDB.insertSystemProperty(sysProperty);
        }
    }
    
}
