/*
 * Receives the stages of a card search as PosEnums values, plus CardInfo for a detected card;
 * every method returns void, so nothing flows back.
 */
package com.zalratec.core.callback;

import com.pos.device.PosEnums;
import com.pos.model.CardInfo;

/** Events of one card search opened with CardSearcher.open. */
public interface CardListener {
    void onPowerOn(PosEnums.PowerOnStatus status);

    void onCardDetected(PosEnums.CardType cardType, CardInfo cardInfo);

    void onCardError(PosEnums.ReadCardError error);

    void onCardPowerOn(PosEnums.CardType cardType, PosEnums.PowerOnResult result);
}
