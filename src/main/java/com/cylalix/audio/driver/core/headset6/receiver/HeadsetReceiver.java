package com.cylalix.audio.driver.core.headset6.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

/**
 * Shows the headset and microphone state and turns the music volume up to the maximum
 * while a headset is plugged in, restoring the previous volume when it is unplugged.
 */
public class HeadsetReceiver extends BroadcastReceiver {

	/**
	 * The same instance must see both plug and unplug broadcasts, since the saved volume and
	 * plugged flag live in these fields.
	 */
	private AudioManager audioManager;
	/**
	 * Stays false until a plug broadcast, so an unplug seen first leaves the volume untouched.
	 */
	private boolean headsetPlugged;
	private int savedVolume;
	private int maxVolume;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The microphone extra is read independently of the state extra, so one broadcast can show
		// two toasts.
		if(intent.hasExtra("microphone")){
			int hasMicroPhone = intent.getIntExtra("microphone", 0/* default state is not connected */);
			String message = "没有检测到麦克风";
			if (hasMicroPhone == 1) {
				message = "已检测到麦克风";
			}
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		if(intent.hasExtra("state")){
			if (audioManager == null) {
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			}
			// A missing or unreadable state value counts as unplugged through the 0 default.
			if (intent.getIntExtra("state", 0/* default state is not connected */)==0) {
				// Restores only after a plug was seen here; otherwise savedVolume is still 0 and
				// would mute the stream.
				if (headsetPlugged) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
				headsetPlugged = false;
			}else if (intent.getIntExtra("state", 0/* default state is not connected */)==1) {
				// Read before raising the volume, so the value restored later is the user's level
				// and not the maximum.
				if (!headsetPlugged) {
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
				}
				headsetPlugged = true;
				maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
			}
		}
	}

}
