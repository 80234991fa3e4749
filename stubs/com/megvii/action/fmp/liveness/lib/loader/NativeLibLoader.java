/*
 * Stand-in for the liveness engine's native library loader (outside code that can't be had): the
 * engine here is plain Java, so loading only marks it ready.
 */
package com.megvii.action.fmp.liveness.lib.loader;

public final class NativeLibLoader {
    private static boolean loaded;

    private NativeLibLoader() {
    }

    public static void load() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
