package com.norsavan.client.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.norsavan.client.R;
import com.norsavan.client.Setting;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;

import org.apache.log4j.Logger;

/**
 * New-mail ring choice of the system settings page: silent, the default notification sound or one
 * of the notification ringtones. A tap on an entry plays it; OK stores the choice in RingManager,
 * GlobleData (newVoicePos, newVoiceName) and system_property "newmail_ring".
 */
public class SettingSysVoiceClickListener implements View.OnClickListener {
	private static final Logger logger = Logger
			.getLogger(SettingSysVoiceClickListener.class);

	private Setting context;

	public SettingSysVoiceClickListener(Setting context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// settingSys is assigned after the SettingSys constructor that creates this listener, so
		// it is read at click time.
		chooseRing(context, context.settingSys == null ? null
				: context.settingSys.settingVideoTipTextView);
	}

	/**
	 * Shows the ring dialog; tip, if not null, gets the chosen ring's name.
	 */
	static void chooseRing(final Activity context, final TextView tip) {
		// Entry 0 is silent, entry 1 the default sound, entry i+2 ringtone position i of the
		// notification list, the same list and positions RingManager uses.
		RingtoneManager manager = new RingtoneManager(context.getApplicationContext());
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();
		int count = cursor == null ? 0 : cursor.getCount();
		final String[] names = new String[count + 2];
		final Uri[] uris = new Uri[count + 2];
		names[0] = RingManager.SILENT_RING_NAME;
		names[1] = RingManager.DEFAULT_RING_NAME;
		uris[1] = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		for (int i = 0; i < count; i++) {
			uris[i + 2] = manager.getRingtoneUri(i);
			names[i + 2] = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
		}
		if (cursor != null)
			cursor.close();

		int checked = -1;
		if (GlobleData.newVoicePos == RingManager.NO_SOUND) {
			checked = 0;
		} else if (GlobleData.newVoicePos == RingManager.DEFAULT_RING_POS) {
			checked = 1;
		} else if (GlobleData.newVoicePos >= 0 && GlobleData.newVoicePos < count) {
			checked = GlobleData.newVoicePos + 2;
		}
		final int[] chosen = { checked };
		final MediaPlayer[] player = { null };

		ZzyUtil.createADBuilder(context, GlobleData.REMIND_RING)
		.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chosen[0] = which;
				stopRing(player);
				player[0] = playRing(context, uris[which]);
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopRing(player);
				if (chosen[0] >= 0) {
					saveRing(context, chosen[0], uris[chosen[0]], names[chosen[0]]);
					if (tip != null)
						tip.setText(GlobleData.newVoiceName);
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopRing(player);
				dialog.dismiss();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				stopRing(player);
			}
		}).show();
	}

	/**
	 * Plays uri once; the player releases itself when done. Returns null for silent or when the
	 * sound cannot be played.
	 */
	private static MediaPlayer playRing(Activity context, Uri uri) {
		if (uri == null)
			return null;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, uri);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			MyRingMediaCompleteListener listener = new MyRingMediaCompleteListener();
			mp.setOnCompletionListener(listener);
			mp.setOnSeekCompleteListener(listener);
			mp.prepare();
			mp.start();
			return mp;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			mp.release();
			return null;
		}
	}

	private static void stopRing(MediaPlayer[] player) {
		if (player[0] == null)
			return;
		try {
			player[0].stop();
			player[0].release();
		} catch (IllegalStateException e) {
			// Already released by MyRingMediaCompleteListener after playing to the end.
		}
		player[0] = null;
	}

	private static void saveRing(Activity context, int entry, Uri uri, String name) {
		RingManager rm = RingManager.getRingManager(context);
		if (entry == 0) {
			rm.setPos(RingManager.NO_SOUND);
		} else if (entry == 1) {
			rm.setPos(RingManager.DEFAULT_RING_POS);
		} else {
			// setRingtoneUri loads the ringtone and looks its position up in the same list.
			rm.setRingtoneUri(uri);
		}
		GlobleData.newVoicePos = entry == 0 ? RingManager.NO_SOUND : rm.getPos();
		GlobleData.newVoiceName = name;
		logger.info("saveRing->newVoicePos:" + GlobleData.newVoicePos + " newVoiceName:" + name);

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = DatabaseHelper.getDatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			new SystemPropertyDB(db).updateOneSystemProperty("newmail_ring",
					GlobleData.newVoicePos + "");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			ErrorDefine.handleDbError(context);
		} finally {
			ZzyUtil.closeDatabase(dbHelper, db);
		}
	}
}
