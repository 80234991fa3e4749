/*
 * Singleton logger that tags each message with the calling class and line, sends it to Android's
 * logcat and, when the file condition in writeToFile holds, appends it to a per-day GBK text file
 * on external storage. The first getInstance call fixes the instance and its class. Each public
 * method follows the same order: a level check, a tag built from the caller's stack frame, logcat,
 * and then writeToFile, which relies on ensureDir for the directory.
 */
package com.b.a.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class Logger {
    private static Logger instance;
    /**
     * The path under the external storage root is built once, when the class loads.
     */
    private static String logDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "cardswiper"
            + File.separator + "logs";

    private static String logFile = "ashua.log";
    private static SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private Class<?> logClass = null;
    /**
     * defaultLevel seeds each instance's level and also gates writeToFile. At level 4 only error
     * passes its level check.
     */
    private static int defaultLevel = 4;
    private int level = 4;

    public static Logger getInstance(Class<?> cls) {
        // Later calls return the first instance, and their cls is ignored.
        if (instance == null) {
            instance = new Logger(cls);
        }
        return instance;
    }

    private Logger(Class<?> cls) {
        level = defaultLevel;
        this.logClass = cls;
    }

    private void writeToFile(String msg, StringBuffer tag) {
        if (defaultLevel != 4) {
            // The day's file name is logFile, a dot and the yyyy-MM-dd date, so each day gets a
            // new file.
            String fileName = new StringBuffer().append(logFile).append(".")
                    .append(formatDate(dayFormat)).toString();

            StringBuffer buffer = new StringBuffer(formatDate(timeFormat))
                    .append("-").append(tag).append("  ").append(msg)
                    .append("\n");

            // When the directory cannot be created, the message stays out of the file and is only
            // in logcat.
            String dir = ensureDir(logDir);
            if (dir == null) {
                return;
            }
            try {
                File file = new File(logDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // seek to the current length makes each write an append. The file is opened and
                // closed once per message.
                RandomAccessFile logWriter = new RandomAccessFile(logDir + "/"
                        + fileName, "rw");
                logWriter.seek(logWriter.length());
                // The line is encoded as GBK through the Apache HTTP EncodingUtils helper.
                logWriter.write(EncodingUtils.getBytes(buffer.toString(), "GBK"));
                logWriter.close();
            } catch (Exception e) {
                // A failed write is printed and goes no further, so it does not reach the logging
                // caller.
                e.printStackTrace();
            }
        }
    }

    private String ensureDir(String dir) {
        // The path is built one segment at a time, and each missing level is made with mkdir.
        // success ends as the result of the last mkdir, which is the full path.
        boolean success = new File(dir).exists();
        if (!success) {
            StringBuffer path = new StringBuffer();

            String[] dirs = dir.split("/");
            for (int i = 0; i < dirs.length; i++) {
                path.append("/").append(dirs[i]);
                File file = new File(path.toString());

                if (!file.exists()) {
                    success = file.mkdir();
                }
            }
        }
        return success ? dir : null;
    }

    public String formatDate(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date());
    }

    public void debug(String str) {
        // debug logs only below level 2, info only below 3, and error at 4 or less.
        if (level < 2) {
            StringBuffer buffer = new StringBuffer();
            // Frame 0 is this method and frame 1 is its caller, so the tag reads like a class name
            // followed by a line in parentheses.
            StackTraceElement[] elements = new Throwable().getStackTrace();
            buffer.append(elements[1].getClassName());
            buffer.append("(");
            buffer.append(elements[1].getLineNumber());
            buffer.append(")");

            Log.d(buffer.toString(), str);

            writeToFile(str, buffer);
        }
    }

    public void error(String str) {
        if (level <= 4) {
            StringBuffer buffer = new StringBuffer();
            StackTraceElement[] elements = new Throwable().getStackTrace();
            buffer.append(elements[1].getClassName());
            buffer.append("(");
            buffer.append(elements[1].getLineNumber());
            buffer.append(")");

            Log.e(buffer.toString(), str);

            writeToFile(str, buffer);
        }
    }

    public int getLevel() {
        return level;
    }

    public void info(String str) {
        if (level < 3) {
            StringBuffer buffer = new StringBuffer();
            StackTraceElement[] elements = new Throwable().getStackTrace();
            buffer.append(elements[1].getClassName());
            buffer.append("(");
            buffer.append(elements[1].getLineNumber());
            buffer.append(")");

            Log.i(buffer.toString(), str);

            writeToFile(str, buffer);
        }
    }
}
