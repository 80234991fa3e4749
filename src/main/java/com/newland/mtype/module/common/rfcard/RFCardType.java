/*
 * The card kinds that RFCardModule searches for or powers on, reported back in RFResult.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * Contactless card types.
 */
public enum RFCardType {
    ACARD, BCARD, M1CARD
}
