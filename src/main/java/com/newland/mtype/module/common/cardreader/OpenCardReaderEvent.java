/*
 * Listener-side counterpart of CardReaderResult. The success constructors set the readers, plus
 * the card type and data when given. The cancel and failure constructors leave all three null.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * The end of waiting for a card: the modules that read it, a cancel, or a failure.
 */
public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {

    private ModuleType[] openedCardReaders;
    private OpenCardType cardType;
    private byte[] cardInfo;

    public OpenCardReaderEvent() {
        super();
    }

    public OpenCardReaderEvent(Throwable e) {
        super(e);
    }

    public OpenCardReaderEvent(ModuleType[] openedCardReaders) {
        super(true);
        this.openedCardReaders = openedCardReaders;
    }

    public OpenCardReaderEvent(ModuleType[] openedCardReaders, OpenCardType cardType, byte[] cardInfo) {
        // Delegates so the success flag is set through super(true); only after that are the card
        // type and data added.
        this(openedCardReaders);
        this.cardType = cardType;
        this.cardInfo = cardInfo;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public OpenCardType getCardType() {
        return cardType;
    }

    public byte[] getCardInfo() {
        return cardInfo;
    }
}
