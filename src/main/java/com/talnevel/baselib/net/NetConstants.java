/*
 * Process-wide mutable strings; the MD5 hex of encryptKeyName is the fallback response key in both
 * XML converters.
 */
package com.talnevel.baselib.net;

public class NetConstants {

    public static String sdkVersion = "Android_1.0.2_11_1.0.2_jsd";

    public static String cachedToken = "";
    public static String cachedSessionId = "";

    public static String encryptKeyName = "<encrypt-key-name>";

}
