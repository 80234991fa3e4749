package com.renritec.bluetooth.ibridge;

import android.os.Handler;
import android.os.Looper;

/**
 * The two hooks of the connection layer: DataListener gets every chunk a link reads, and
 * MessageHandler gets the link events (6 connected, 7 disconnected, 11 write failed; obj is the
 * device, "exception" in the data the cause).
 */
public final class BridgeCallbacks {

    private BridgeCallbacks() {
    }

    public interface DataListener {
        void onData(ScannedBluetoothDevice device, byte[] data, int length);
    }

    public static class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }
    }
}
