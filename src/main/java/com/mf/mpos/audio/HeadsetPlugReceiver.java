/*
 * Tracks whether a wired headset is plugged in. The constructor reads the current state from
 * AudioManager. Each ACTION_HEADSET_PLUG broadcast then updates plugged and tells
 * Controller.pluginListener of the plug-in or plug-out, passing the headset name from the intent.
 */
package com.mf.mpos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.mf.mpos.command.Controller;

/**
 * Follows the headset jack: the reader draws power from it, so nothing is sent while unplugged.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    public boolean plugged;

    @SuppressWarnings("deprecation")
    public HeadsetPlugReceiver(AudioManager audioManager) {
        plugged = audioManager != null && audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A broadcast without a state extra counts as unplugged, and any state other than 1
            // does too.
            plugged = intent.getIntExtra("state", 0) == 1;
            Log.w("mf.audio.track", "headset plugged " + plugged);
            if (plugged)
                Controller.pluginListener.onPluginIn(intent.getStringExtra("name"));
            else
                Controller.pluginListener.onPluginOut(intent.getStringExtra("name"));
        }
    }
}
