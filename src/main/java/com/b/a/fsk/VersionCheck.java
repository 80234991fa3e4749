package com.b.a.fsk;

public final class VersionCheck {
    private static String[] verArr = new String[]{"vAC3.00", "vAC3.01", "TAC3.00"};

    /**
     * Each entry is used as a regular expression, so its characters are matched as a pattern
     * rather than as literal text; a null version throws.
     */
    public static boolean matchesVersion(String version) {
        for (String matches : verArr) {
            if (version.matches(matches)) {
                return true;
            }
        }
        return false;
    }
}
