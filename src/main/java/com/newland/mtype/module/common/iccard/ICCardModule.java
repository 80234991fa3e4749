/*
 * Drives contact chip cards slot by slot, and every operation names both an ICCardSlot and an
 * ICCardType. powerOn returns bytes and powerOff ends use of the card. call sends one APDU and
 * waits up to the given time. checkSlotsState reports every slot's ICCardSlotState in a single
 * map.
 */
package com.newland.mtype.module.common.iccard;

import com.newland.mtype.Module;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The contact chip card slots.
 */
public interface ICCardModule extends Module {

    byte[] call(ICCardSlot card, ICCardType icCardType, byte[] apduCommand, long time, TimeUnit timeUnit);

    Map<ICCardSlot, ICCardSlotState> checkSlotsState();

    void powerOff(ICCardSlot card, ICCardType icCardType);

    byte[] powerOn(ICCardSlot card, ICCardType icCardType);

    void setICCardType(ICCardSlot card, ICCardType icCardType);
}
