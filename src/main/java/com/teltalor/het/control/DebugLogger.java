/*
 * Process-wide logger whose outputs are picked by a bitmask set through setLogLevel. Text lines go
 * to files in a per-device folder on external storage and/or to Logcat, and short or byte arrays
 * are dumped to files. getInstance creates the single instance on first use; the output methods
 * synchronize on it.
 */
package com.teltalor.het.control;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.teltalor.het.util.LogFileWriter;

import java.io.File;
import java.util.Date;

/**
 * 日志文件的输出类，输出方式会跟根据配置参数进行动态调整 
 */
public class DebugLogger implements LogLevelSetter {
    /** 输出级别的位掩码：1 写日志文件，2 输出到Logcat，4 转储数据 */
    private int logMask = 0;
    private File logFile;
    private static DebugLogger instance = null;

    /**
     * The folder is named CommDebug_<manufacturer>_<model> and makeDirs is called on it here;
     * logFile holds that directory path, which each writer call receives.
     */
    private DebugLogger() {
        logFile = null;
        String folderName = "CommDebug_" + Build.MANUFACTURER + "_" + Build.MODEL;
        File sdcardDir = Environment.getExternalStorageDirectory();
        logFile = new File(sdcardDir.getPath() + File.separator + folderName);
        LogFileWriter.makeDirs(logFile);
    }

    /** 设置输出的级别,<br>
     * @return 成功返回为true，否则为false
     */
    @Override
    public synchronized boolean setLogLevel(int level) {
        // Any value is accepted; e.g. 3 enables file and Logcat output but no dumps, and 4 enables
        // only dumps.
        logMask = level;
        return true;
    }

    /**
     * <p>获取当前配置的日志级别</p>
     *
     * @return 返回之前设置的LogLevel
     */
    public synchronized int getLogMask() {
        return logMask;
    }

    /**
     * 得到唯一的{@link DebugLogger}实例
     * @return {@link DebugLogger}的实例
     */
    public static DebugLogger getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    /**
     * <p>按当前的日志级别，将日志写入日志文件和/或输出到Logcat。<br>
     * Logcat的输出等级由tag的首字母决定。</p>
     */
    public synchronized void log(String tag, String msg) {
        // The timestamp is taken once and used in the file line and, for a null tag, as the Logcat
        // tag.
        String time = new Date().toLocaleString();
        if (0 != (logMask & 1))
            LogFileWriter.writeLog(logFile.getAbsolutePath(), tag, time, msg);
        if (0 != (logMask & 2)) {
            if (null == tag) {
                Log.d(time, msg);
                return;
            }
            // The tag's first byte picks the Logcat level, e.g. "I-CCommControllerEx.txt" logs at
            // info; unrecognized letters fall back to debug.
            switch(tag.getBytes()[0]) {
                case 'D':
                case 'd':
                    Log.d(tag, msg);
                    break;
                case 'I':
                case 'i':
                    Log.i(tag, msg);
                    break;
                case 'W':
                case 'w':
                    Log.w(tag, msg);
                    break;
                case 'E':
                case 'e':
                    Log.e(tag, msg);
                    break;
                default:
                    Log.d(tag, msg);
                    break;
            }
        }
    }

    /**
     * 将short[]类型的数据转成String后写入到日志文件里
     * @param tag 日志的标签
     * @param dumps 输出的数据
     */
    public void logShorts(String tag, short[] dumps) {
        // Passes isEnd as true, so the dump ends with a line break.
        dumpShorts(tag, dumps, true);
    }

    /**
     * 将byte[]类型的数据转成String后写入到日志文件里
     * @param tag 日志的标签
     * @param dumps 输出的数据
     */
    public void logBytes(String tag, byte[] dumps) {
        dumpBytes(tag, dumps, true);
    }

    /**
     * 将short[]类型的数据转成String后写入到日志文件里
     * @param tag 日志的标签
     * @param dumps 输出的数据
     * @param isEnd 输出后换行
     */
    public synchronized void dumpShorts(String tag, short[] dumps, boolean isEnd) {
        // Dumps ignore bits 1 and 2; only bit 4 enables them.
        if (0 != (logMask & 4)) {
            LogFileWriter.writeShorts(logFile.getAbsolutePath(), tag, dumps, isEnd);
        }
    }

    /**
     * 将byte[]类型的数据转成String后写入到日志文件里
     * @param tag 日志的标签
     * @param dumps 输出的数据
     * @param isEnd 输出后换行
     */
    public synchronized void dumpBytes(String tag, byte[] dumps, boolean isEnd) {
        if (0 != (logMask & 4)) {
            LogFileWriter.writeBytes(logFile.getAbsolutePath(), tag, dumps, isEnd);
        }
    }
}
