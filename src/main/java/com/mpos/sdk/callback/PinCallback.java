/*
 * Success delivers the entered PIN as a BytePacket; failure delivers a PosEnums.PinInputError
 * reason.
 */
package com.mpos.sdk.callback;

import com.pos.device.PosEnums;
import com.pos.model.BytePacket;

/** Outcome of a PIN entry on the reader's keypad. */
public interface PinCallback {
    void onSuccess(BytePacket pin);

    void onError(PosEnums.PinInputError error);
}
