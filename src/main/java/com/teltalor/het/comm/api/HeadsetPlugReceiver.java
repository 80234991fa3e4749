/*
 * Receives headset plug broadcasts, reduces the state and microphone extras of each intent to one
 * detected flag, and notifies a registered listener only when that flag changes.
 */
package com.teltalor.het.comm.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 耳机监听
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Starts false, so an unplug or no-microphone broadcast before any plug changes nothing and
     * calls no listener.
     */
    public boolean detected = false;
    private OnHeadsetDetectedChangeListener listener;

    public void setOnHeadsetDetectedChangeListener(OnHeadsetDetectedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The constructor is public, so the system and app code can create instances.
     */
    public HeadsetPlugReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as -1 and so fall into the last branch.
        int hasMicrophone = intent.getIntExtra("microphone", -1);
        int state = intent.getIntExtra("state", -1);

        Log.d("HeadsetPlugReceiver", "STATE:" + state + " microphone:" + hasMicrophone);

        // Detected only for state 1 with microphone 1; a headset plugged in without a microphone
        // is handled like an unplug.
        if (1 == state && 1 == hasMicrophone) {
            Log.d("HeadsetPlugReceiver", "Plug!");
            setHeadsetDetected(true);
        } else if (0 == state && 1 == hasMicrophone) {
            Log.d("HeadsetPlugReceiver", "UnPlug!");
            setHeadsetDetected(false);
        } else {
            Log.d("HeadsetPlugReceiver", "Not Mic!");
            setHeadsetDetected(false);
        }
    }

    public void setHeadsetDetected(boolean isDetected) {
        Log.i("HeadsetPlugReceiver", "HeadsetPlugReceiver status change,detected:" + isDetected + "  ,this.detected:" + this.detected);
        // Equal repeats are dropped, so the listener hears each transition once, and the flag
        // still changes when no listener is set.
        if (this.detected != isDetected) {
            this.detected = isDetected;

            if (null != listener) {
                Log.i("HeadsetPlugReceiver", "HeadsetPlugReceiver onHeadsetDetectedChangeListener");
                listener.onHeadsetDetectedChanged(isDetected);
            }
        }
    }

    public interface OnHeadsetDetectedChangeListener {
        void onHeadsetDetectedChanged(boolean isDetected);
    }
}
