/*
 * Posts and cancels status-bar notifications and plays sound and vibration alerts. Each
 * notification is keyed by a tag and id pair, such as "network"/10000 for the connection-mode
 * notice and "sendmail"/0 for send results, and a cancel only removes the notification posted with
 * the same pair. Notifications that open the app use getNotifyIntent. An instance also keeps a
 * list of pending NotificationMessage entries and the MediaPlayer from its latest ring.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationHelper {

	private static final Logger logger = Logger.getLogger(NotificationHelper.class);  

	private static String RECEIVE_MAIL = "receive_mail";
	public static class NotificationMessage {
		public String username;
		public String folder;
		long uid;
		public NotificationMessage(String username, String folder, long uid) {
			this.username = username;
			this.folder = folder;
			this.uid = uid;
		}
	}

	/**
	 * Filled by pushNotificationMessage and emptied by notificationBarCancel.
	 */
	private List<NotificationMessage> pendingMessage = new ArrayList<NotificationMessage>();

	MediaPlayer mMediaPlayer;
	/**
	 * tp indexes GlobleData.VOICE_INT to choose the ringtone type. If tp is out of range, the
	 * exception is caught by the outer catch and no sound plays. Sound starts only when the alarm
	 * stream volume is not 0.
	 */
	public void ring(Context context,int tp){
		try { 
			Log.i("NotificationHelper", "start ring...");
			Uri alert = RingtoneManager.getDefaultUri(GlobleData.VOICE_INT[tp]);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, alert);
            Log.i("NotificationHelper", "set data source...");
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
            
 			try {
				// Copied into a final local so the thread works on the player this call created,
				// even if a later ring call replaces mMediaPlayer.
				final MediaPlayer player = mMediaPlayer;
				Thread t = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									// Playback is cut off after 10 seconds. The finally block
									// releases the player even if stop throws, for example when
									// the player was never started because the alarm volume was 0.
									Thread.sleep(10 * 1000);
									player.stop();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									player.release();
								}
							}
						});
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void vibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// With repeat set to -1 the pattern plays once: wait 1 s, vibrate 1 s, pause 1 s, vibrate
		// 1 s, pause 1 s, giving two pulses over 5 seconds.
		long[] pattern = { 1000, 1000, 1000, 1000, 1000 }; 
		v.vibrate(pattern, -1);
	}
	
	/**
	 * 取消所有提醒消息
	 *
	 * @param context
	 */
	public void clearNotification(Context context) {
		// Clears the pending list and cancels the "newmail", "network", "storage" and receive-mail
		// notifications.
		notificationBarCancel(context);
		notifyNetWorkCancel(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel("storage", 0);
		nm.cancel(RECEIVE_MAIL, 0);
	}
	
	public static void notificationNetwork(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n ;
		String latestmsg ;
		// In online mode the notice shows whichever applies first: no connection, traffic over the
		// limit, or online. Offline mode always shows the offline notice. Only the traffic case
		// also stops the push service, and only when GlobleData.context is set.
		if (GlobleData.isOnline) {
			if(!ZzyUtil.isConnected(context)){
				n = new Notification(R.drawable.icon_j, "Bossmail手机邮：网络不可用", System.currentTimeMillis());
				latestmsg = "网络不可用";
			}else if(ZzyUtil.isTrafficOver(context)){
				n = new Notification(R.drawable.icon_l, "Bossmail手机邮：流量已达上限值", System.currentTimeMillis());
				latestmsg = "流量已达上限值";
				if(GlobleData.context!=null){
					GlobleData.context.stopPushService();//停止推送
				}
			}else{
				n = new Notification(R.drawable.icon, "Bossmail手机邮：在线模式", System.currentTimeMillis());
				latestmsg = "在线模式";
			}
		} else {
			n = new Notification(R.drawable.icon_h, "Bossmail手机邮：离线模式", System.currentTimeMillis());
			latestmsg = "离线模式";
		}
		// The assignment replaces any other flags, and an ongoing notification cannot be swiped
		// away by the user.
		n.flags = Notification.FLAG_ONGOING_EVENT;
        Context mContext = context.getApplicationContext();
        Intent appIntent = getNotifyIntent(context);
        n.setLatestEventInfo(context.getApplicationContext(), "Bossmail手机邮", latestmsg, PendingIntent.getActivity(mContext, 0, appIntent, 0));
        // Uses the same tag and id as notifyNetWorkCancel, so each call replaces the previous mode
        // notice instead of adding another.
        manager.notify("network", 10000, n);
	}

	/**
	 * Builds a launcher intent for the class named package name + ".WSClientActivity"; for package
	 * "p" it targets "p.WSClientActivity". NEW_TASK is needed because the intent is also started
	 * through notifications from outside an activity.
	 */
	public static Intent getNotifyIntent(Context context) {
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        String clsName =  context.getPackageName() + "." + WSClientActivity.class.getSimpleName();
        ComponentName cn = new ComponentName(context.getPackageName(), clsName );
        appIntent.setComponent(cn);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  |  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		return appIntent;
	}

	public void notificationBarCancel(Context context) {
		pendingMessage.clear();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel("newmail", 0);
	}

	public void notifyNetWorkCancel(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel("network", 10000);
	}

	public void pushNotificationMessage(NotificationMessage msg) {
		pendingMessage.add(msg);
	}

	/**
	 * Returns 0 whenever parsing fails; for example, both "abc" and null give 0.
	 */
	private int myParseInt(String val) {
		int i = 0;
		try {
			i = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * 取消模式状态栏通知
	 */
	public void notificationModeCancel(Activity context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel("mode", 0);	
	}
	
	public static void setNotification(Context context){
		// Only stores the context; nothing is posted here.
		GlobleData.currentContext = context;
	}
	
	public static void cancelSendMailNotification(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel("sendmail",0);	
	}
	
	/**
	 * 邮件发送结束后，状态栏提示操作结果
	 * @param context
	 * @param msg
	 */
	public static void sendMailFinish(Context context,int msg, String theme, String latestmsg,boolean succ)
	{
		// Cancels any earlier send notification first, so only the latest result is shown. msg is
		// a string resource used as the ticker, succ chooses the icon, and theme and latestmsg
		// become the title and text.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		cancelSendMailNotification(context);
		
		Notification nitification;
		if(succ)
			nitification = new Notification(R.drawable.noticepos1,context.getString(msg), System.currentTimeMillis());
		else
			nitification = new Notification(R.drawable.noticeneg1,context.getString(msg), System.currentTimeMillis());
		
		Intent intent  = getNotifyIntent(context);
			
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		nitification.setLatestEventInfo(context,theme,latestmsg,pendingIntent);
		nitification.contentIntent = pendingIntent;
		// OR-ed in so that any existing flags are kept; the notification disappears once tapped.
		nitification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify("sendmail", 0, nitification);
	}
	
	public static void notificationTest(String str,Context context){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = R.drawable.icon;
        n.flags = Notification.FLAG_ONGOING_EVENT; 
        n.tickerText = str;
        Intent intent = new Intent(context, context.getClass());
        // The tap intent reopens the caller's own class, and SINGLE_TOP reuses that activity if it
        // is already at the top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        n.setLatestEventInfo(context, "Bossmail手机邮", n.tickerText, pendingIntent);
        nm.notify("testnetwork", 0, n) ;  
	}
	
}
