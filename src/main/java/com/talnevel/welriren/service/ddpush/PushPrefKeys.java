/*
 * Holds the fixed key strings for push settings (default account, server address and port, push
 * port, user name, sent and received packages) behind one shared instance with a getter per key.
 * The fields are static and the constructor is private, so INSTANCE is the only object, and each
 * getter returns the same string on every call.
 */
package com.talnevel.welriren.service.ddpush;

public final class PushPrefKeys {
    public static final PushPrefKeys INSTANCE = new PushPrefKeys();


    private static String defaultAccountKey = "defaultAccount";

    private static String SERVER_IP = "serverIp";

    private static String serverPortKey = "serverPort";

    private static String pushPortKey = "pushPort";

    private static String userNameKey = "userName";

    private static String sentPkgsKey = "sentPkgs";

    private static String receivePkgsKey = "receivePkgs";

    private PushPrefKeys() {
    }

    public final String getDefaultAccountKey() {
        return defaultAccountKey;
    }

    public final String getServerIp() {
        return SERVER_IP;
    }

    public final String getServerPortKey() {
        return serverPortKey;
    }

    public final String getPushPortKey() {
        return pushPortKey;
    }

    public final String getUserNameKey() {
        return userNameKey;
    }

    public final String getSentPkgsKey() {
        return sentPkgsKey;
    }

    public final String getReceivePkgsKey() {
        return receivePkgsKey;
    }
}
