/*
 * Exposes device and app details through a singleton: OS release and model from Build, and the app
 * version, all read once when the class loads.
 */
package com.talnevel.welriren.global;

import android.os.Build;

public final class SystemInfoHolder {

    public static final class SystemInfo {
        private static String dynamicCode = "zaldalia";
        private static final String osRelease = Build.VERSION.RELEASE;
        private static final String deviceModel = Build.MODEL;
        /**
         * Read during class initialisation through the application instance, which throws if that
         * instance is unset, so SystemInfo must not load before onCreate has stored it.
         */
        private static final String appVersion = WelriRenApplication.Companion.getAppVersion();
        public static final SystemInfo INSTANCE;

        public final String getAppVersion() {
            return appVersion;
        }

        public final String getSysInfo() {
            StringBuilder builder = (new StringBuilder()).append("Android_");
            String part = osRelease;
            StringBuilder withRelease = builder.append(part).append("_");
            part = deviceModel;
            // Builds Android_<release>_<model>_<version>_dzgp; release 9, model X1 and version
            // 1.2.0 give Android_9_X1_1.2.0_dzgp.
            return withRelease.append(part).append("_").append(appVersion).append("_dzgp").toString();
        }

        public final String getDynamicCode() {
            return dynamicCode;
        }

        private SystemInfo() {
        }

        static {
            SystemInfo systemInfo = new SystemInfo();
            INSTANCE = systemInfo;
            dynamicCode = "zaldalia";
        }
    }
}
