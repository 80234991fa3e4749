/*
 * Part of the stand-in for the K205 reader SDK (com.nexgo), which no registry serves: the
 * listener, with only the members XgdPosListener implements.
 */
package com.nexgo.b;

public interface b_2 {
    /** The search ended without finding the reader asked for; device is null. */
    void a(c_2 device);

    /** The reader's serial number. */
    void cG(String sn);

    /** The MAC the reader computed, as hex. */
    void cH(String mac);

    void onError(int code, String msg);
}
