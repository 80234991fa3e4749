/*
 * Stand-in for the liveness engine's native library guard (outside code that can't be had): makes
 * sure the engine is loaded before its licence calls.
 */
package com.megvii.action.fmp.liveness.lib.util;

import com.megvii.action.fmp.liveness.lib.loader.NativeLibLoader;

public final class NativeLibrary {

    private NativeLibrary() {
    }

    public static void ensureLoaded() {
        if (!NativeLibLoader.isLoaded()) {
            NativeLibLoader.load();
        }
    }
}
