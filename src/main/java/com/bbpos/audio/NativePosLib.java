/*
 * Loads the native library "pos" once, when the class is initialised, and declares its native
 * entry points.
 */
package com.bbpos.audio;

public final class NativePosLib {

    static {
        System.loadLibrary("pos");
    }

    public NativePosLib() {
    }

    public final native int a(int param, int value);

    public final native int a(String param, int value);

    public final native int a();

    public final native int b();
}
