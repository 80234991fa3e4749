/*
 * Holds a NativePosLib created in the constructor and turns its integer results into booleans or
 * returns them directly; isEnabled and isDisabled are true whenever the native call does not
 * return -1.
 */
package com.bbpos.audio;

import android.os.Handler;

final class DeviceSession{

    static {
        DeviceSession.class.getName();
        "0123456789ABCDEF".toCharArray();
    }
    private NativePosLib nativePosLib;


    protected DeviceSession(SessionOwner owner) {
        new Handler();
        byte state= 0;
        this.setState(state);
        this.nativePosLib = new NativePosLib();
    }

    private synchronized void setState(int state) {
    }

    protected final boolean isEnabled()
    {
        return this.nativePosLib.a(14, 1) != -1;
    }

    protected final boolean isDisabled()
    {
        return this.nativePosLib.a(14, 0) != -1;
    }

    protected final int getStatus()
    {
        return this.nativePosLib.a();
    }
}
