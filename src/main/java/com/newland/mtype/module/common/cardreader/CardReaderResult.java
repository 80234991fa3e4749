/*
 * Immutable result of a card read. The constructor stores the three values as given and the
 * getters return those same references, arrays included, so a caller that changes getCardInfo's
 * array changes the result's.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

/**
 * The card the reader found: the modules that read it, how it was presented and what the reader
 * read from it.
 */
public class CardReaderResult {

    private final ModuleType[] moduleTypes;
    private final OpenCardType cardType;
    private final byte[] cardInfo;

    public CardReaderResult(ModuleType[] moduleTypes, OpenCardType cardType, byte[] cardInfo) {
        this.moduleTypes = moduleTypes;
        this.cardType = cardType;
        this.cardInfo = cardInfo;
    }

    public ModuleType[] getModuleTypes() {
        return moduleTypes;
    }

    public OpenCardType getCardType() {
        return cardType;
    }

    public byte[] getCardInfo() {
        return cardInfo;
    }
}
