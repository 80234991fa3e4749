/*
 * Callback that receives each push message as a plain string.
 */
package com.talnevel.welriren.service.ddpush;

public interface PushMessageListener {
    void onPushMessage(String message);
}
