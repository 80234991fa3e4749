/*
 * The states a slot reports through ICCardModule.checkSlotsState, from empty to powered.
 */
package com.newland.mtype.module.common.iccard;

/**
 * What is in a slot.
 */
public enum ICCardSlotState {
    NO_CARD, CARD_INSERTED, CARD_POWERED
}
