/*
 * Android service that hosts the mail client's background work. onCreate registers an SD-card
 * mount receiver, starts the connection monitor, the global-data loader and the LoopHelper thread,
 * and may check for a client update. Each onStart either drops the push connection when traffic is
 * over the limit, or fetches the sequence and IHOST2 from the server and starts push. A static map
 * records which account and folder pairs have already been fetched once, and a handler turns
 * update result codes into messages on the current screen. Context, sequence, hosts and push
 * objects are shared with the other threads through GlobleData.
 */
package com.norsavan.client.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.norsavan.client.ConnectionManager;
import com.norsavan.client.MailList.Data.MailListGetIntentData;
import com.norsavan.client.broadcast.ConnectionChangeReceiver;
import com.norsavan.client.broadcast.SDCardReceiver;
import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.loop.LoopHelper;
import com.norsavan.client.push.PushHelper;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.calneno.server.data.Sequence;
import org.calneno.server.data.ServerList;

public class MailService extends Service {
    private static final Logger logger = Logger.getLogger(MailService.class);

    private static final String TAG = "MailService";

    /**
     * Bound clients receive this binder and call getService to reach this instance directly, which
     * works only within the same process.
     */
    private MailBinder mBinder = new MailBinder();

    public class MailBinder extends Binder {
        public MailService getService() {
            return MailService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.info("MailService onBind...");
        Log.e(TAG, "mail service onBind~~~");
        // onCreate, onStart and onBind all store this service as the global context, so one is set
        // even when the service was only bound.
        GlobleData.context = MailService.this;
        return mBinder;
    }

    private Thread thread = null;
    private LoopHelper loop = null;
    private ConnectionChangeReceiver m_networkStateReceiver;
    private SDCardReceiver sDCardReceiver;

    /**
     * The null check makes repeated calls start just one loop thread per instance. loop keeps the
     * LoopHelper so that onDestroy and cancleSystemAlarm can reach it.
     */
    private void startLoopThread() {
        logger.info("start loop...");
        if (thread == null) {
            loop = new LoopHelper(this);
            thread = new Thread(loop);
            thread.start();
        }
    }

    /**
     * 首次接收过的账户信息(key=用户名+文件夹)
     */
    public static HashMap<String, Boolean> firstmap = new HashMap<String, Boolean>();

    @Override
    public void onCreate() {
        logger.info("MailService onCreate...");
        super.onCreate();
        GlobleData.context = MailService.this;
        sDCardReceiver = new SDCardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file URI, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("file");
        registerReceiver(sDCardReceiver, intentFilter);
        // Both threads are constructed directly rather than through getInstance, and their run
        // loops have no exit, so they keep running after onDestroy.
        new ConnectionThread(this).start();
        new CheckGlobleDataThread(this).start();
        startLoopThread();
        // The update check at creation runs only with traffic under the limit and a live
        // connection. It passes false, so it follows the auto-check setting.
        if (!ZzyUtil.isTrafficOver() && ZzyUtil.isConnected(this)) {
            checkUpdate(false);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        logger.info("MailService onStart...");
        super.onStart(intent, startId);
        GlobleData.context = MailService.this;

        // 流量超了就不起服务了
        if (ZzyUtil.isTrafficOver()) {
            stopPushService();
        } else {
            getDataFromServer();
            startPushService();
        }
    }

    @Override
    public void onDestroy() {
        logger.info("MailService onDestroy...");
        Log.e(TAG, "mail service onDestroy~~~");
        // Setting stop asks the loop to end. loop is set by startLoopThread during onCreate, so it
        // is present here.
        loop.stop = true;
        unregisterReceiver(sDCardReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.info("MailService onUnbind...");
        Log.e(TAG, "mail service onUnbind~~~");
        return super.onUnbind(intent);
    }

    public String getSystemTime() {
        Time t = new Time();
        t.setToNow();
        return t.toString();
    }

    public void cancleSystemAlarm() {
        if (loop != null) {
            loop.stopAlarm();
        }
    }

    /**
     * 除一个人的所有首次记录
     */
    public static void removeFirstReceive(String username) {
        Iterator<String> iter = firstmap.keySet().iterator();
        while (iter.hasNext()) {
            String u = iter.next();
            if (u.indexOf(username) == 0) {
                iter.remove();
            }
        }
    }

    /**
     * 判断是否是第一次收邮件
     */
    public static boolean isFirstRecive(MailListGetIntentData m) {
        // Returns true only on the first call for a key, because that call stores false under it.
        // Later calls see a non-null value and return false until removeFirstReceive clears the
        // key.
        boolean result = false;
        // 判断是否在缓存中存放了这个账户(前缀)的邮件，判断是否首次收取邮件
        if (firstmap.get(makeKey(m)) == null) {
            firstmap.put(makeKey(m), false);
            result = true;
        }
        return result;
    }

    public static String makeKey(MailListGetIntentData m) {
        return new StringBuilder(String.valueOf(m.username)).append('\u0010').append(m.m_folder.getFullname()).toString();
    }

    // 检查更新
    private void checkUpdateThread(SQLiteDatabase db, boolean isFromShowMenu) {
        // The flag spans the synchronous versionUpdate call. An exception skips the reset and is
        // handled by checkUpdate's catch.
        GlobleData.isUpdating = true;
        ZzyDoHandle.versionUpdate(this, db, isFromShowMenu, progressHandler);
        GlobleData.isUpdating = false;
    }

    /**
     * The handler is created with the service, so it runs on the main thread. Each result code
     * picks one ErrorDefine handler, unknown codes fall back to the general failure, and nothing
     * is shown while no screen is current.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case -610003:
                if (GlobleData.currentContext != null) {
                    ErrorDefine.handleUpdate_No_Need(GlobleData.currentContext);
                }
                break;

            case -610002:
                if (GlobleData.currentContext != null) {
                    ErrorDefine.handleUpdate_Sdcard_Is_Full(GlobleData.currentContext);
                }
                break;

            case -610001:
                if (GlobleData.currentContext != null) {
                    ErrorDefine.handleUpdate_Sdcard_Is_Unmount(GlobleData.currentContext);
                }
                break;

            case -610000:
                if (GlobleData.currentContext != null) {
                    ErrorDefine.handleUpdateFail(GlobleData.currentContext);
                }
                break;

            default:
                if (GlobleData.currentContext != null) {
                    ErrorDefine.handleUpdateFail(GlobleData.currentContext);
                }
                break;
            }
            return false;
        }
    });

    /**
     * Does nothing unless a push connection exists and is connected.
     */
    public void stopPushService() {
        // 断开连接
        if (GlobleData.notificationService != null && GlobleData.notificationService.getXmppManager() != null && GlobleData.notificationService.getXmppManager().getConnection() != null &&
                GlobleData.notificationService.getXmppManager().getConnection().isConnected()) {
            GlobleData.notificationService.disconnect();
        }
    }

    /**
     * <br>
     * 功能简述:启动推送。即Service 方式启动推送
     */
    public void startPushService2() {
        // A notification service whose manager is disconnected is reconnected. With no
        // notification service at all, a held ServiceManager is restarted unless traffic is over
        // the limit. A notification service with no manager is left as it is.
        if (GlobleData.notificationService != null) {
            if (GlobleData.notificationService.getXmppManager() != null && !GlobleData.notificationService.getXmppManager().isConnected()) {
                GlobleData.notificationService.connect();
            }
        } else {
            // 如果为空，重新连接服务器。
            if (GlobleData.xmppService != null) {
                if (!ZzyUtil.isTrafficOver(this)) {
                    GlobleData.xmppService.startService();
                }
            }
        }
    }

    /**
     * 启动推送
     */
    public void startPushService() {
        logger.info("start push...");
        // Skipped entirely when traffic is over the limit; PushHelper makes the actual connection.
        if (!ZzyUtil.isTrafficOver(this)) {
            PushHelper.startPushConnect(this);
        }
    }

    /**
     * 检查邮件客户端更新
     */
    public void checkUpdate(final boolean isFromShowMenu) {
        new Thread(new Runnable() {
            public void run() {
                // 已登录且客户端在前台时才检查更新
                while (!GlobleData.IS_LOGIN || !ZzyUtil.isClientRunTop(MailService.this) || !GlobleData.IS_LOGIN_SHOWMENU) {
                    try {
                        Thread.sleep(100);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DatabaseHelper dbHelper = null;
                SQLiteDatabase db = null;
                try {
                    // 取得数据库连接
                    dbHelper = DatabaseHelper.getDatabaseHelper(MailService.this.getApplicationContext());
                    db = dbHelper.getWritableDatabase();
                    // 来自菜单的检查更新强制检查
                    if (isFromShowMenu) {
                        checkUpdateThread(db, isFromShowMenu);
                    } else {
                        if (!GlobleData.isChecked) {
                            // 如果未检查，执行检查
                            SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
                            String autoCheckUpdateFlg = systemPropertyDB.findSystemPropertyByName("is_auto_checkupdate");
                            // 设置为自动更新(0)时检查
                            if ("0".equals(autoCheckUpdateFlg)) {
                                checkUpdateThread(db, isFromShowMenu);
                            }
                            GlobleData.isChecked = true;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported as the general failure code through the handler, so
                    // its message shows on the main thread.
                    Message msg = progressHandler.obtainMessage();
                    msg.what = -610000;
                    progressHandler.sendMessage(msg);
                }
                finally {
                    // 关闭数据库连接
                    ZzyUtil.closeDatabase(dbHelper, db);
                }
            }
        }).start();
    }

    /**
     * 启动时连接服务器获取host地址等
     */
    private void getDataFromServer() {
        new Thread(new Runnable() {
            public void run() {
                // 判断网络是否连接
                try {
                    // Runs only when a connection exists at the start; otherwise it logs and ends,
                    // and nothing here retries.
                    if (ZzyUtil.isConnected(MailService.this)) {
                        // Waits in 100 ms steps until an account exists or a global username is
                        // set.
                        while (GlobleData.getAccountSize() <= 0 && GlobleData.username.equals("")) {
                            Thread.sleep(100);
                        }
                        logger.info("ZzyUtil.isConnected(WSClientActivity.this):true");
                        // Registers only when no sequence is held, and stores the new one under
                        // system_sequence in the system property table.
                        if (-1 == GlobleData.sequence) {
                            Sequence seq = ConnectionManager.Register2(MailService.this, GlobleData.REGISTEREX_INFO, GlobleData.UNIQUE_ID);
                            GlobleData.sequence = seq.sequence;
                            SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(getApplicationContext()).getWritableDatabase();
                            DBUtil.insertOrUpdateOneSystemProperty(MailService.this, "system_sequence", String.valueOf(GlobleData.sequence), db);
                            logger.info("GlobleData.sequence:" + GlobleData.sequence);
                        }

                        // note:: IHOST2
                        if (GlobleData.IHOST2.equals("")) {
                            // Prefers the earliest-added account's username and falls back to the
                            // global username, then takes the first server returned as IHOST2,
                            // just as ConnectionThread does.
                            String username = "";
                            if (GlobleData.getAccountByAddTime() != null) {
                                username = GlobleData.getAccountByAddTime().username;
                            } else {
                                username = GlobleData.username;
                            }
                            ServerList serverList = ConnectionManager.GetServerListEx(MailService.this, String.valueOf(GlobleData.sequence), username,
                                    12);
                            GlobleData.IHOST2 = serverList.server[0];
                            logger.info("GlobleData.IHOST2:" + GlobleData.IHOST2);
                        }
                    } else {
                        logger.info("ZzyUtil.isConnected(WSClientActivity.this):false");
                    }
                }
                catch (Exception e) {
                    // Any failure ends this thread after logging; the next onStart starts a fresh
                    // attempt.
                    e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
                }
            }
        }).start();
    }
}
