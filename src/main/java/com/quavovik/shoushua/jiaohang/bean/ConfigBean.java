/*
 * Shared app-wide static settings: the preference file and key names, session key and random
 * strings, timeout and retry counts, and details of the current device. Apart from the constants,
 * every field is public static and non-final, so any code can read or change it without
 * synchronization.
 */
package com.quavovik.shoushua.jiaohang.bean;

public class ConfigBean {
    /**********    SP文件名  **************/
    public static final String SHAREDPREFERENCES = "peripheral_sp";

    /**********    上次连接成功的设备  **************/
    public static final String LAST_DEVICE = "last_device";

    public static final String FNTK = "FNTK";

    /**
     * Starts false, and any code can change it because it is a plain static field.
     */
    public static boolean isSetUpSecureChunnel = false;

    /**********    蓝牙名称  **************/
    public static final String BTNAME = "";
    /**********    添加 **************/
    public static final boolean  ADD_FLAG= false;

    public static String pub_key;

    public static String cipher_key;

    public static String mac_key;

    public static String random1;

    public static String random2;

    /***
     * 超时次数：普通5次
     * **/
    public static int TIMEOUT_COMMON = 5;

    /***
     * 超时次数：加强15次
     * * **/
    public static int TIMEOUT_LONG = 15;

    /**
     *
     * 超时重试次数 ：2次
     */
    public static int TIMES_RETRY = 2;

    public static String current_firmware;

    public static String current_posType;

    public static String current_serial;

    public static String current_upgrade_firmware = "1.0.3";
}
