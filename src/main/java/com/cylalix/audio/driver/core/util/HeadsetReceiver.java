/*
 * Reacts to broadcasts with "microphone" and "state" extras by showing a toast for each. On state
 * 1 it saves the music-stream volume and raises that stream to its maximum; on state 0 it restores
 * the saved volume, but only if this receiver last saw a connect. State lives in the receiver
 * instance, and the AudioManager is fetched on first use.
 */
package com.cylalix.audio.driver.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

/**
 * 处理耳机插拔及音量相关的逻辑
 */
public class HeadsetReceiver extends BroadcastReceiver {
	private boolean headsetConnected = false;
	private int maxVolume;
	private int savedVolume;
	private AudioManager audioManager;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (intent.hasExtra("microphone")) {
			Toast.makeText(context,
					intent.getIntExtra("microphone", 0) == 1 ? "已检测到麦克风"
							: "没有检测到麦克风", Toast.LENGTH_LONG).show();

		}
		if (intent.hasExtra("state")) {
			if (audioManager == null) {
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
			}
			if (intent.getIntExtra("state", 0) == 0) {
				if (headsetConnected) { // 恢复原始音量
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							savedVolume, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				headsetConnected = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				headsetConnected = true;
				savedVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVolume, AudioManager.FLAG_SHOW_UI); // 设置音量
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
