/*
 * Static helpers that build a phone id and append raw bytes to per-phone log files. logDir is
 * shared static state that only getDeviceId sets. Until getDeviceId has run with a context that
 * has an external files folder, writeLog does nothing. getStorageDir reads the same folder but
 * never sets logDir.
 */
package com.newland.core.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's id and the folder where the audio code keeps its debug logs.
 */
public final class DeviceInfo {

    /**
     * volatile, so a folder set by getDeviceId on one thread is seen by writeLog on another.
     */
    private static volatile File logDir;

    private DeviceInfo() {
    }

    /** The phone model and system version, which the audio timing is tuned by. */
    public static String getDeviceId(Context context) {
        // Side effect: the log folder is refreshed every time an id is asked for, and becomes null
        // again if external storage is unavailable.
        logDir = context.getExternalFilesDir(null);
        // The id is the model name, an underscore, then the system version string.
        return Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /** The app's external files folder, or "" when there is none. */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static File getFile(String dir, String name) {
        return new File(dir, name);
    }

    /** Appends the bytes to a log file named after the phone, when there is a log folder. */
    public static void writeLog(byte[] data, String deviceId, String name) {
        // Read once into a local, so the null check and the file path use the same value even if
        // getDeviceId runs meanwhile.
        File dir = logDir;
        if (dir == null || "".equals(deviceId)) {
            return;
        }
        FileOutputStream out = null;
        try {
            // The true flag opens in append mode, so repeated calls with the same id and name keep
            // growing one file named id_name.
            out = new FileOutputStream(new File(dir, deviceId + "_" + name), true);
            out.write(data);
        } catch (IOException e) {
            // A write failure is only printed; the caller gets no signal and the stream is still
            // closed below.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
