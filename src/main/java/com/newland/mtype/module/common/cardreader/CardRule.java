/*
 * Fallback rule passed to CardReader.openCardReader along with the card types.
 */
package com.newland.mtype.module.common.cardreader;

/**
 * Whether a chip card may fall back to its magnetic stripe.
 */
public enum CardRule {
    ALLOW_LOWER, UN_ALLOW_LOWER
}
