/*
 * A static holder for one shared DcBleAPI; createDcTokenAPI replaces it with a new DcBleAPIImpl on
 * every call.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.Context;

public class DcBleSDK {

    private static DcBleAPI dcBleAPI;

    public synchronized static DcBleAPI createDcTokenAPI(Context context) {
        dcBleAPI = new DcBleAPIImpl(context);
        return dcBleAPI;
    }

    /**
     * Returns null until createDcTokenAPI has run.
     */
    public synchronized static DcBleAPI getInstance() {
        return dcBleAPI;
    }
}
