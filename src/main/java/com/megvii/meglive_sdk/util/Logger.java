/*
 * Static logging helpers switched by one shared flag: the tagged methods act only while enabled is
 * true, and logLong cuts a message into pieces of maxSegmentLength characters.
 */
package com.megvii.meglive_sdk.util;

/**
 * 日志工具类
 */
public final class Logger {

    public static boolean enabled;          // 是否输出日志
    private static int maxSegmentLength = 2000;

    public static void log(String tag, String message) {
        if (enabled) {
            new StringBuilder().append(tag).append(" === ").append(message);
        }

    }

    /**
     * Walks the message in [s, e) windows of 2000 characters, at most 100 of them, and the last
     * window ends at the message length. A 4500-character message gives 0–2000, 2000–4000 and
     * 4000–4500. Unlike the other methods, it does not check enabled.
     */
    public static void logLong(final String message) {

        int maxTimes = 100;

        int sl = maxSegmentLength;
        int bl = message.length();

        int s = 0;
        int e = sl;
        for (int i = 0; i < maxTimes; i ++) {
            if (bl <= e) {
                String substring = message.substring(s, bl);
                break;
            }

            String substring = message.substring(s, e);

            s = e;
            e += maxSegmentLength;
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            new StringBuilder().append(tag).append(" === ").append(message);
        }

    }

    public static void logWarning(String tag, String message) {
        if (enabled) {
            new StringBuilder().append(tag).append(" === ").append(message);
        }
    }
}
