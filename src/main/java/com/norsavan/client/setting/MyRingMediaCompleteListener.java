/*
 * Stops a MediaPlayer and releases its resources when playback completes; seek completion does
 * nothing.
 */
package com.norsavan.client.setting;

import android.media.MediaPlayer;

/**
 * 自定义的多媒体播放完毕时的触发事件
 * 
 * 
 */
public class MyRingMediaCompleteListener implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.release();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}
}
