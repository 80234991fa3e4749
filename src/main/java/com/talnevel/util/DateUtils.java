/*
 * Thin wrappers over SimpleDateFormat in the default locale; each formatting call builds its own
 * formatter, so no formatter is shared between threads.
 */
package com.talnevel.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 格式化当前时间
     * @param pattern 时间格式模版，如：yyyyMMdd
     */
    public static String formatNow(String pattern){
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date());
    }
    /**
     * 24-hour time of day without separators, so 14:05:09 becomes "140509".
     */
    public static String getTime(){
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Parses text with the given format; null when the text doesn't match it.
     */
    public static Date string2Date(String text, SimpleDateFormat format) {
        // The caller owns format, so sharing it across threads is the caller's concern;
        // DateFormat.parse may stop before the end of text and ignore whatever follows the match.
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats a date with the given pattern; "" for no date.
     */
    public static String date2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
