package com.talnevel.util;

import android.annotation.SuppressLint;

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
    public static String getTime(){
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("hhmmss", Locale.getDefault());
        return sdf.format(new Date());
    }
}
