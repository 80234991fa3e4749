package com.talnevel.welriren.utils;

import com.talnevel.core.PosManager;

public final class ExitHelper {

    public final static ExitHelper instance = new ExitHelper();

    private ExitHelper() {
    }

    /**
     * Releases the POS SDK and resets its state when it has been initialised
     */
    public final void resetPosConnection() {
        // Nothing happens unless the SDK reports that it is initialised; destroySDK runs before
        // resetPosStatus.
        if (PosManager.getInstance().isPosInited()) {
            PosManager.getInstance().destroySDK();
            PosManager.getInstance().resetPosStatus();
        }
    }

}
