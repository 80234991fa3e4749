/*
 * Receives either the card's EmvCardInfo2 or the PosEnums trade status that ended the read.
 */
package com.zalratec.core.callback;

import com.pos.device.PosEnums;
import com.pos.model.EmvCardInfo2;

/** Outcome of a card read for a payment. */
public interface EmvResultCallback {
    void onCardInfo(EmvCardInfo2 cardInfo);

    void onEmvError(PosEnums.TradeStatus status);
}
