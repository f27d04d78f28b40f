/*
 * Keeps one process-wide notification ringtone selection, created from the application context on
 * the first request. The selection is held both as a Ringtone to play or name and as a position in
 * RingtoneManager's notification list. DEFAULT_RING_POS stands for the system default notification
 * sound. setPos and setRingtoneUri update both values together, and getRingtoneUri turns the
 * position back into a Uri.
 */
package com.norsavan.client.setting;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 快捷设置中声音管理
 * 
 */
public class RingManager {
	public static final int NO_SOUND = -1;
	public static final int DEFAULT_RING_POS = -2;
	public static String DEFAULT_RING_NAME = "默认铃声";// 默认铃声的ring name的名称
	public static String SILENT_RING_NAME = "静音";// 无声的ring name的名称
	private static RingManager rm = null;
	private Context context = null;
	private RingtoneManager manager = null;
	private Ringtone ringtone = null;
	/**
	 * The starting value -10000 differs from NO_SOUND and DEFAULT_RING_POS, so a first setPos with
	 * either of them reaches the loading branch.
	 */
	private int pos = -10000;

	private RingManager(Context context) {
		this.context = context;
		this.manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
	}

	public static RingManager getRingManager(Context context) {
		if (rm == null) {
			rm = new RingManager(context.getApplicationContext());
		}
		Ringtone rt = rm.ringtone;
		return rm;
	}

	/**
	 * 播放铃声
	 */
	public void playRing() {
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * 获取当前铃声的名称
	 * 
	 * @return
	 */
	public String getRingtoneName() {
		// A null ringtone is reported as SILENT_RING_NAME.
		if (ringtone == null) {
			return SILENT_RING_NAME;
		} else {
			return ringtone.getTitle(context);
		}
	}

	/**
	 * 获取当前铃声的Uri
	 * 
	 * @return
	 */
	public Uri getRingtoneUri() {
		if (pos == DEFAULT_RING_POS) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			return manager.getRingtoneUri(pos);
		}
	}

	/**
	 * 设置当前铃声的Uri，使其再次播放该铃声
	 * 
	 * @param uri
	 */
	public void setRingtoneUri(Uri uri) {
		rm.ringtone = RingtoneManager.getRingtone(context, uri);
		rm.pos = rm.manager.getRingtonePosition(uri);
		// A non-null uri that the list does not contain, reported as position -1, is recorded as
		// DEFAULT_RING_POS, so getRingtoneUri then returns the default notification uri.
		if (uri != null && rm.pos == -1) {
			rm.pos = DEFAULT_RING_POS;
		}
	}
	
	public int getPos() {
		return pos;
	}

	/**
	 * 根据pos设置铃声
	 * 
	 * @param pos
	 */
	public void setPos(int pos) {
		// Only a changed position reloads the ringtone; setting the same value again keeps the
		// current Ringtone.
		if (this.pos != pos) {
			this.pos = pos;
			if (pos != DEFAULT_RING_POS) {
				rm.ringtone = rm.manager.getRingtone(pos);
			} else {
				rm.ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
		}
	}
}
