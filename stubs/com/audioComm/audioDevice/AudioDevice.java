/*
 * Stand-in for the audio-jack library's link to a card reader (com.audioComm, not served; the
 * reader on the jack is a device that can't be had here). Only the members XPOSAudio calls: the
 * link opens and closes, and an exchange waits its timeout for a reply that no reader on this
 * host sends, then reports TIMEOUT with no data.
 */
package com.audioComm.audioDevice;

import android.util.Log;

public class AudioDevice {
    public static final int TIMEOUT = 1, NOT_OPEN = 2;
    private static final AudioDevice INSTANCE = new AudioDevice();

    private volatile boolean open;
    private volatile int timeoutMs = 5000;
    private boolean logcat;

    public static AudioDevice getInstance() {
        return INSTANCE;
    }

    /** The library's log files; this stand-in logs to logcat only. */
    public void setSdcardPath() {
    }

    public void setLogcat(boolean logcat, boolean toFile) {
        this.logcat = logcat;
    }

    public int open() {
        open = true;
        return 0;
    }

    public void close() {
        open = false;
    }

    public void setAsyncTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public ReadResult interacte(int channel, byte[] cmd) {
        if (!open) {
            return new ReadResult(NOT_OPEN, null);
        }
        if (logcat) {
            Log.d("AudioDevice", "no reader on the jack; " + (cmd == null ? 0 : cmd.length) + " bytes unanswered");
        }
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new ReadResult(TIMEOUT, null);
    }
}
